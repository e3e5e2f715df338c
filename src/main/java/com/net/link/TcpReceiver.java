/*
 * Keeps the TcpConnection's socket connected, reconnecting one second after any failure, and
 * shares socket, running and failCount with HeartbeatTask. Each connect schedules the heartbeat
 * three seconds later on mainHandler. Every read is posted as message 6, and a read equal to
 * replyKey also clears failCount and posts message 9 with the tag.
 */
package com.net.link;

import android.os.Message;
import android.util.Log;

import java.io.InputStream;
import java.net.Socket;
import java.util.Arrays;

final class TcpReceiver extends Thread {
	private TcpConnection connection;

	TcpReceiver(TcpConnection connection) {
		this.connection = connection;
	}

	@Override
	public final void run() {
		// Thread.run() does nothing for a subclass started without a Runnable, so this call has no
		// effect.
		super.run();

		while (this.connection.running) {
			// 重新连接
			try {
				if (this.connection.socket != null) {
					if (!this.connection.socket.isClosed()) {
						this.connection.socket.close();
						this.connection.socket = null;
					}
				}

				// This connect has no timeout; a failure is caught below and retried after the
				// sleep.
				this.connection.socket = new Socket(this.connection.host,
						this.connection.port);
				// 启动心跳
				this.connection.mainHandler.postDelayed(
						this.connection.heartbeatTask, 3000);
				while (this.connection.running) {
					// HeartbeatTask may close and null the socket from the main thread, which ends
					// this loop or makes the read throw, leading to a reconnect.
					if (this.connection.socket == null) {
						break;
					}

					if (this.connection.socket.isClosed()) {
						break;
					}

					// 获取输入流
					final InputStream input = this.connection.socket
							.getInputStream();
					byte[] buffer = new byte[10240];
					if (this.connection.socket != null) {
						if (!this.connection.socket.isClosed()) {
							if (!this.connection.socket.isInputShutdown()) {
								if (this.connection.running) {
									int length = input.read(buffer);
									if (length != -1) {
										if (length > 0) {
											byte[] bytes = new byte[length];
											for (int i = 0; i < length; i++) {
												bytes[i] = buffer[i];
											}

											// 是否心跳回复
											if (Arrays.equals(bytes,
													(this.connection.replyKey
															.getBytes()))) {
												// Only a read that exactly equals replyKey counts as
												// a reply. A reply split across reads or joined with
												// other data does not match.
												// The count is cleared on the heartbeat's thread, after the
												// heartbeat this reply answers was counted.
												this.connection.mainHandler.post(() -> this.connection.failCount = 0);
												Message message = this.connection.handler
														.obtainMessage();
												message.what = 9;
												message.obj = this.connection.tag;
												message.sendToTarget();
											}

											Log.e("message=", new String(bytes));
											DataPacket packet = new DataPacket();
											packet.setTag(this.connection.tag);
											packet.setData(bytes);
											Message message = this.connection.handler
													.obtainMessage();
											// Heartbeat replies are forwarded here too, after
											// message 9.
											message.what = 6;
											message.obj = packet;
											message.sendToTarget();
										}
									}
								}
							}
						}
					}

					try {
						// An urgent byte probes the link; if it throws, the loop exits and the
						// outer loop reconnects.
						this.connection.socket.sendUrgentData(0xFF);
					} catch (Exception e) {
						break;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
}
