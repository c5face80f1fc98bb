package com.tencent.mm.sdk.openapi;

/** Stand-in for the messenger share SDK: a request sent to the messenger. */
public class BaseReq {

	public String transaction;
}
