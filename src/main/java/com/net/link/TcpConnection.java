package com.net.link;

import android.os.Handler;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * One TCP link to a system. Constructing it starts a TcpReceiver thread, which connects and
 * reconnects.
 */
public final class TcpConnection {
	String host = "";
	int port;
	String tag = "";
	// 心跳上行数值
	String heartbeatPayload;
	// 心跳回复数据
	String replyKey;
	// 上次发送时间
	long lastSendTime = 0;
	// 心跳检测失败累计
	int failCount = 0;
	Handler handler = null;
	Socket socket = null;
	volatile boolean running = true;
	Handler mainHandler = new Handler();
	Runnable heartbeatTask = new HeartbeatTask(this);

	// 构造
	public TcpConnection(Handler handler, com.zendebex.layout.SystemData system) {
		this.handler = handler;
		host = system.getIp();
		port = system.getPort();
		tag = system.getName();
		heartbeatPayload = system.getHeartbeatTx();
		replyKey = system.getHeartbeatRx();
		new TcpReceiver(this).start();
	}

	/**
	 * Stops the heartbeat and closes the socket. TcpReceiver still reconnects while running is
	 * true.
	 */
	public final void disconnect() {
		mainHandler.removeCallbacks(heartbeatTask);
		try {
			if (socket != null) {
				socket.close();
				socket = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public final void stop(boolean status) {
		this.running = false;
	}

	/**
	 * Writes only while fewer than three heartbeats of this connection are unanswered. Returns
	 * false when nothing was written.
	 */
	public final boolean send(byte[] body) {
		boolean sended = false;
		try {
			if (socket != null) {
				if (!socket.isClosed()) {
					if (!socket.isOutputShutdown()) {
						if (failCount < 3) {
							if (body != null) {
								OutputStream output = socket.getOutputStream();
								output.write(body);
								output.flush();
								sended = true;
								lastSendTime = System.currentTimeMillis();
							}
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return sended;
	}
}
