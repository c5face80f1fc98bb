package com.tencent.mm.sdk.openapi;

/** Stand-in for the messenger share SDK: a web page to share. */
public class WXWebpageObject {

	public String webpageUrl;
}
