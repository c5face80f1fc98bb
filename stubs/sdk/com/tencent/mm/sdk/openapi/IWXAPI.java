package com.tencent.mm.sdk.openapi;

import android.content.Intent;

/** Stand-in for the messenger share SDK: the calls the app makes. */
public interface IWXAPI {

	boolean isWXAppInstalled();

	boolean registerApp(String appId);

	boolean sendReq(BaseReq req);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
