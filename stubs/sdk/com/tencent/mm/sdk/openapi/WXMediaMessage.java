package com.tencent.mm.sdk.openapi;

/** Stand-in for the messenger share SDK: the shared message. */
public class WXMediaMessage {

	public WXWebpageObject mediaObject;

	public String title;

	public String description;

	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject mediaObject) {
		this.mediaObject = mediaObject;
	}
}
