/*
 * Keeps one process-wide binding to the location service in static fields. getServie returns the
 * cached IMyLocService once connected; otherwise it starts a bind and returns null, and the caller
 * learns the outcome through its ServiceConnectedListener. mConnection calls that listener with
 * true on connect and false on disconnect. isBindingService blocks a second bind while one is
 * pending, and is cleared on failure, connect or disconnect.
 */
package com.ellaza.android.train.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

public class EnterService {
	
	private static IMyLocService mService;
	
	private static boolean isBindingService = false;
	
	private static ServiceConnectedListener mServiceConnectedListener;
	
	public static IMyLocService getService(){
		return mService;
	}
	
	public interface ServiceConnectedListener{
		void onServiceConnected(boolean isSuccess);
	}
	
	private static ServiceConnection mConnection = new ServiceConnection() {
		// 连接服务端
		public void onServiceConnected(ComponentName className, final IBinder service) {
			mService = IMyLocService.Stub.asInterface(service);
			isBindingService = false;
			if(mServiceConnectedListener != null){
				mServiceConnectedListener.onServiceConnected(true);
			}
		}

		// 断开服务端
		public void onServiceDisconnected(ComponentName className) {
			mService = null;
			isBindingService = false;
			if(mServiceConnectedListener != null){
				mServiceConnectedListener.onServiceConnected(false);
			}
		}
	};
	
	public static IMyLocService getServie(final Context context, final String userid, final ServiceConnectedListener listener) {
		// Each call replaces the listener, so only the latest caller hears about the connection.
		mServiceConnectedListener = listener;
		if (mService != null) {
			return mService;
		}
		if (isBindingService) {
			// A bind is already pending; the caller has to wait for the listener.
			return null;
		}
		isBindingService = true;
		try {
			Intent bindServie = new Intent();
			bindServie.setAction("com.ellaza.android.train.service.CoreService");
			bindServie.setPackage(context.getPackageName());
			// Binds by action name within this package, creating the service if needed.
			if (!context.bindService(bindServie, mConnection, Context.BIND_AUTO_CREATE)) {
				// bindService returned false, so no callback will come; clearing the flag lets a
				// later call try again.
				isBindingService = false;
			}
		} catch (Exception e) {
			isBindingService = false;
			e.printStackTrace();
		}
		return null;
	}
	
	public static IMyLocService getServie(final Context context, final String userid, Intent bindServie, final ServiceConnectedListener listener) {
		mServiceConnectedListener = listener;
		if (mService != null) {
			return mService;
		}
		if (isBindingService) {
			return null;
		}
		isBindingService = true;
		try {
			// Unlike the other overload, this one does not set the package; it keeps the caller's
			// Intent and overwrites only its action.
			bindServie.setAction("com.ellaza.android.train.service.CoreService");
			if (!context.bindService(bindServie, mConnection, Context.BIND_AUTO_CREATE)) {
				isBindingService = false;
			}
		} catch (Exception e) {
			isBindingService = false;
			e.printStackTrace();
		}
		return null;
	}

}
