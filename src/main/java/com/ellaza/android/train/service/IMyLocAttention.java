/*
 * Callback interface through which a location service tells clients about its state: refresh
 * start, service availability, network, the user's position, empty data, and channels added,
 * updated, deleted or given a new image. Stub attaches itself under the interface descriptor, so
 * queryLocalInterface on it returns the same object, and asBinder returns itself.
 */
package com.ellaza.android.train.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * 定位服务的回调接口，由CoreService向注册的客户端广播。
 */
public interface IMyLocAttention extends IInterface {

	void onStartRefreshed(String ids) throws RemoteException;

	void onServieStateChanged(boolean avail) throws RemoteException;

	void onNetworkChanged(boolean network) throws RemoteException;

	/**
	 * Latitude comes before longitude here, the reverse of IMyLocService.onGpsLocationChanged.
	 */
	void onMyLocationChanged(double lat, double lng, float accuracy, String city, String addr) throws RemoteException;

	void onDataNullState(boolean avail) throws RemoteException;

	void onChannelDeleted(int channelIndex, String channelId) throws RemoteException;

	void onChannelUpdated(int channelIndex, String channelId, int itemNum, String name, String iconUrl, double lat,
			double lng) throws RemoteException;

	void onChannelAdded(int channelIndex, String channelId, int itemNum, String name, String iconUrl)
			throws RemoteException;

	void onChannelUpdateImage(int channelIndex, String channelId, int itemNum, String name, String imageUrl,
			double lat, double lng) throws RemoteException;

	void InfoAttention(String key, int cnt, String data) throws RemoteException;

	public static abstract class Stub extends Binder implements IMyLocAttention {

		private static final String DESCRIPTOR = "com.ellaza.android.train.service.IMyLocAttention";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
