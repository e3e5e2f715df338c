/*
 * Pairs bytes read from a link with that link's tag; receiver threads post it as a message object.
 */
package com.net.link;

public final class DataPacket {
	private String tag = "";
	private byte[] data;

	public final String getTag() {
		return tag;
	}

	public final void setTag(String tag) {
		this.tag = tag;
	}

	public final void setData(byte[] data) {
		this.data = data;
	}

	public final byte[] getData() {
		return data;
	}
}
