package com.tencent.mm.sdk.openapi;

/** Stand-in for the messenger share SDK: the request that sends a message. */
public class SendMessageToWX {

	public static class Req extends BaseReq {

		public WXMediaMessage message;
	}
}
