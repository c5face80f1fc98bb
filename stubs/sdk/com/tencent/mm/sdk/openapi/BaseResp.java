package com.tencent.mm.sdk.openapi;

/** Stand-in for the messenger share SDK: the messenger's answer (0 ok, -2 cancelled, -4 denied). */
public class BaseResp {

	public int errCode;
}
