/*
 * Keeps a TCP client connected to host and port on its own thread, reconnecting one second after
 * any loss. After each new connection it writes a fixed 8-byte sequence once, then posts every
 * read as an uppercase hex string in message 4. write() uses the output stream that run() opened.
 */
package com.net.link;

import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class TcpClientThread extends Thread {
	private Socket socket = null;
	private InputStream input;
	private OutputStream output;
	private volatile boolean running;
	private Handler handler = null;
	private String host = "";
	private boolean firstSend=true;
	private int port;

	public TcpClientThread(Handler handler, String host, int port) {
		this.handler = handler;
		this.host = host;
		this.running = true;
		this.port = port;
	}

	/**
	 * Masks each byte to 0–255 and pads it to two digits: bytes 0x0A and -1 give "0AFF". Only the
	 * first n bytes are used.
	 */
	private static String toHexString(byte[] arrB, int n) {
		StringBuffer sb = new StringBuffer("");
		for (int i = 0; i < n; i++) {
			int intTmp = arrB[i] & 0xFF;
			// 把负数转换为正数
			String hexString = Integer.toHexString(intTmp);
			if (hexString.length() == 1) {
				// 得到一位的进行补0操作
				sb.append("0");
			}
			sb.append(hexString);
		}
		return sb.toString().toUpperCase();
	}

	public final void close() {
		try {
			if (input != null) {
				input.close();
			}
			if (output != null) {
				output.close();
			}

			if (socket != null) {
				socket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The argument is ignored; run() checks the flag only between connections.
	 */
	public final void stop(boolean status) {
		this.running = false;
	}

	/**
	 * Before run() connects, output is null and the exception is only printed, so the bytes are
	 * dropped.
	 */
	public final void write(byte[] body) {
		try {
			output.write(body);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isRunning() {
		return running;
	}

	@Override
	public final void run() {
		try {
			while (running) {
				try {
					if (socket != null) {
						socket.close();
						socket = null;
					}
					socket = new Socket();
					InetSocketAddress address = new InetSocketAddress(
							this.host, this.port);
					socket.connect(address, 5000);
					input = socket.getInputStream();
					output = socket.getOutputStream();
					while (!socket.isClosed()) {
						if (socket.isConnected()) {
							if (!socket.isOutputShutdown()) {
								// firstSend is set back to true whenever the probe or an
								// IOException ends a connection, so each new connection sends the
								// sequence again.
								if (firstSend) {
									byte[] first = new byte[8];
									first[0] = 0x1B;
									first[1] = (byte) 'C';
									first[2] = (byte) 0xDD;
									first[3] = (byte) 0x0D;
									first[4] = (byte) 0x0A;
									first[5] = (byte) 0x20;
									first[6] = (byte) 0x1F;
									first[7] = (byte) 0x80;
									write(first);
									firstSend = false;
								}
							}
							byte[] buffer = new byte[1024];
							int bytes = input.read(buffer, 0, buffer.length);
							if (bytes != -1) {
								String data = toHexString(buffer, bytes);
								Message message = handler.obtainMessage();
								message.what = 4;
								message.obj = data;
								message.sendToTarget();
							}
						}
						try {
							// A probe that throws ends this connection; the outer loop sleeps one
							// second and reconnects.
							socket.sendUrgentData(0xFF);
						} catch (Exception e) {
							firstSend = true;
							break;
						}
					}
				} catch (IOException e) {
					e.printStackTrace();
					firstSend=true;
				}
				Thread.sleep(1000);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
