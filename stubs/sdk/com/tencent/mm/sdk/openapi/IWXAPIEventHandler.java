package com.tencent.mm.sdk.openapi;

/** Stand-in for the messenger share SDK: receives what the messenger hands back. */
public interface IWXAPIEventHandler {

	void onReq(BaseReq req);

	void onResp(BaseResp resp);
}
