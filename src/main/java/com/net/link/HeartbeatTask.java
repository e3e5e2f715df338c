package com.net.link;

import android.os.Message;
import android.util.Log;

import java.io.IOException;

/**
 * Posted on mainHandler every 3 seconds. It sends heartbeatPayload only when nothing was sent for
 * at least 3 seconds.
 */
final class HeartbeatTask implements Runnable {
	private TcpConnection connection;

	HeartbeatTask(TcpConnection connection) {
		this.connection = connection;
	}

	public final void run() {
		Log.e("run", "start");
		if (System.currentTimeMillis() - this.connection.lastSendTime >= 3000) {
			Log.e("on_TCP", "OK");
			boolean sended = this.connection.send(this.connection.heartbeatPayload
					.getBytes());
			// Counts each heartbeat. A matching reply resets the count to 0 on this thread, so
			// three unanswered heartbeats make send refuse to write.
			this.connection.failCount++;
			if (!sended) {
				Log.e("restr_tcp", "ok");
				// 重置状态
				this.connection.failCount = 0;
				Message message = this.connection.handler.obtainMessage();
				message.what = 10;
				message.obj = this.connection.tag;
				message.sendToTarget();

				// 停掉心跳任务
				this.connection.mainHandler
						.removeCallbacks(this.connection.heartbeatTask);
				// Closing the socket makes TcpReceiver's read loop end, and it then reconnects.
				if (this.connection.socket != null) {
					if (!this.connection.socket.isClosed()) {
						try {
							this.connection.socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
						this.connection.socket = null;
						Log.e("socket", "close");
					}
				}
				// The next connect posts the heartbeat again.
				return;
			}
		}
		// 每3秒执行1次
		this.connection.mainHandler.postDelayed(this, 3000);
	}
}
