package com.net.link;

import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class ProtocolThread extends Thread {
	private Socket tcpSocket = null;
	private DatagramSocket udpSocket = null;
	private OutputStream tcpOutput = null;
	private InputStream tcpInput;
	private volatile boolean running;
	private Handler handler = null;
	private String host = "";
	private int port;
	private int localPort;
	private String protocol = "";
	private String tcpFlag = "";
	private String tag = "";
	private boolean local;

	public ProtocolThread(Handler handler, com.zendebex.layout.SystemData system) {
		this.handler = handler;
		this.host = system.getIp();
		this.running = true;
		this.port = system.getPort();
		this.localPort = system.getOrigin();
		this.tag = system.getName();
		this.protocol = system.getProtocol();
		this.tcpFlag = system.getAccept();
	}

	/**
	 * All closes share one try, so an IOException skips the later ones; closing a socket makes a
	 * read or receive blocked in run() throw.
	 */
	public final void close() {
		try {
			if (tcpInput != null) {
				tcpInput.close();
			}
			if (tcpOutput != null) {
				tcpOutput.close();
			}
			if (tcpSocket != null) {
				tcpSocket.close();
			}

			if (udpSocket != null) {
				udpSocket.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * The argument is ignored; the TCP loop reads the flag only between connections, and the UDP
	 * loop before each receive.
	 */
	public final void stop(boolean status) {
		this.running = false;
	}

	public final void send(byte[] body) {
		try {
			if (this.protocol.equals("tcp")) {
				if (this.tcpFlag.equals("0")) {
					if (!this.local) {
						if (body != null) {
							if (body != null) {
								this.tcpOutput.write(body);
							}
						}
					}
				}
			}

			if (this.protocol.equals("udp")) {
				if (!this.local) {
					if (body != null) {
						Log.e("utp_msg", new String(body));
						DatagramPacket pack = null;
						int length = body.length;
						try {
							InetAddress address = InetAddress
									.getByName(this.host);
							pack = new DatagramPacket(body, length, address,
									this.port);
							this.udpSocket.send(pack);
						} catch (UnknownHostException e) {
							e.printStackTrace();
							Log.e("error", "ok");
						}
					}
				}
			}

			if (this.protocol.equals("http")) {
				if (!this.local) {
					if (body != null) {
						String bodyStr = new String(body);
						String url = "";
						if (!bodyStr.equals("")) {
							// 转化中文
							String regEx = "[\\u4e00-\\u9fa5]";
							Pattern pat = Pattern.compile(regEx);
							Matcher matcher = pat.matcher(bodyStr);
							String tmp = bodyStr;
							// The matcher walks the unchanged bodyStr, so a repeated character is
							// found again after tmp has already lost it, and replaceAll then
							// returns tmp unchanged.
							while (matcher.find()) {
								String key = matcher.group(0);
								String value = URLEncoder.encode(key, "utf-8");
								String result = replaceAll(tmp, key, value);
								tmp = result;
								url = result;
							}

							if (!url.equals("")) {
								url = this.host + url;
							} else {
								url = this.host + bodyStr;
							}
							URL getURL = new URL(url);
							HttpURLConnection connection = (HttpURLConnection) getURL
									.openConnection();
							if (Build.VERSION.SDK != null
									&& Build.VERSION.SDK_INT > Build.VERSION_CODES.HONEYCOMB_MR2) {
								connection.setRequestProperty("Connection",
										"close");
							}
							connection.setConnectTimeout(30000);
							connection.setReadTimeout(30000);
							// This blocks the caller for up to the 30 s timeouts; a failure,
							// including an error status, is caught below and posts nothing.
							InputStream input = connection.getInputStream();
							String content = readStream(input);
							input.close();
							connection.disconnect();
							Message message = handler.obtainMessage();
							message.what = 5;
							message.obj = content;
							message.sendToTarget();
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public final boolean isRunning() {
		return running;
	}

	public final boolean isLocal() {
		return local;
	}

	private static String readStream(InputStream inputStream)
			throws IOException {
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		int i = -1;
		byte[] buffer = new byte[4096];
		while ((i = inputStream.read(buffer, 0, buffer.length)) != -1) {
			bo.write(buffer, 0, i);
		}

		return new String(bo.toByteArray(), "utf-8");
	}

	/**
	 * Copies the text before each occurrence plus value, continues after the key and appends the
	 * rest: str "a中b中c", key "中" and value "%X" give "a%Xb%Xc".
	 */
	private static String replaceAll(String str, String key, String value) {
		String result = "";
		while (true) {
			if (str.indexOf(key) == -1) {
				break;
			}
			int len = str.indexOf(key);
			if (len != str.length()) {
				result = result + str.substring(0, len) + value;
				str = str.substring(len + key.length(), str.length());
			}
		}
		return result + str;
	}

	@Override
	public final void run() {
		Log.e("ip=", this.host);
		try {
			if (this.host.equals("127.0.0.1")) {
				this.local = true;
			}

			if (this.protocol.equals("tcp")) {
				if (this.tcpFlag.equals("0")) {
					if (!this.local) {
						// Each pass replaces the socket and connects with a 5 s timeout; a failed
						// connect or read lands in the catch, then the 1 s sleep comes before the
						// retry.
						while (running) {
							try {
								if (tcpSocket != null) {
									tcpSocket.close();
									tcpSocket = null;
								}
								tcpSocket = new Socket();
								InetSocketAddress address = new InetSocketAddress(
										this.host, this.port);
								tcpSocket.connect(address, 5000);
								tcpInput = tcpSocket.getInputStream();
								tcpOutput = tcpSocket.getOutputStream();
								while (!tcpSocket.isClosed()) {
									if (tcpSocket.isConnected()) {
										byte[] buffer = new byte[10240];
										// Each read of up to 10240 bytes becomes one DataPacket of
										// exact length, so packets follow TCP reads, not the
										// sender's writes.
										int bytes = tcpInput.read(buffer, 0,
												buffer.length);
										if (bytes != -1) {
											if (bytes > 0) {
												byte[] data = new byte[bytes];
												for (int j = 0; j < bytes; j++) {
													data[j] = buffer[j];
												}
												DataPacket packet = new DataPacket();
												packet.setTag(this.tag);
												packet.setData(data);
												Message message = handler
														.obtainMessage();
												message.what = 6;
												message.obj = packet;
												message.sendToTarget();
											}
										}
									}
									try {
										// One urgent byte probes the link; if it throws, the outer
										// loop reconnects after the sleep.
										tcpSocket.sendUrgentData(0xFF);
									} catch (Exception e) {
										break;
									}
								}
							} catch (IOException e) {
								e.printStackTrace();
							}
							Thread.sleep(1000);
						}
					}
				}
			}

			if (this.protocol.equals("udp")) {
				if (!this.local) {
					Log.e("isutp=", "ok");
					receiveUdp();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The socket is bound once and reused; a bind or receive error ends the thread with no retry.
	 */
	private void receiveUdp() {
		Log.e("udp=", "ok");
		try {
			Log.e("origin=", String.valueOf(this.localPort));
			if (udpSocket == null) {
				udpSocket = new DatagramSocket(this.localPort);
			}

			try {
				while (running) {
					// A longer datagram is cut to 1024 bytes; getLength() counts the bytes kept.
					byte[] buffer = new byte[1024];
					DatagramPacket pack = new DatagramPacket(buffer,
							buffer.length);
					this.udpSocket.receive(pack);
					byte[] bytes = new byte[pack.getLength()];
					for (int i = 0; i < pack.getLength(); i++) {
						bytes[i] = buffer[i];
					}
					DataPacket packet = new DataPacket();
					packet.setTag(this.tag);
					packet.setData(bytes);
					Message message = this.handler.obtainMessage();
					message.what = 6;
					message.obj = packet;
					message.sendToTarget();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
	}
}
