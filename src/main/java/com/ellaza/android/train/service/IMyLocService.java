/*
 * Service interface that clients use to register and unregister attention callbacks, request item
 * refreshes, report GPS fixes and switch the cell location provider on or off.
 */
package com.ellaza.android.train.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * CoreService的定位服务接口，客户端在同一进程内通过Stub绑定。
 */
public interface IMyLocService extends IInterface {

	void registerAttention(IMyLocAttention atta, String userType) throws RemoteException;

	void unRegisterAttention(IMyLocAttention atta, String userType) throws RemoteException;

	void refreshItems(boolean resetControlMap, String userType, String theme, int speed, int grade)
			throws RemoteException;

	/** 注意：经度在前 */
	void onGpsLocationChanged(double longtitude, double latitude, float accuracy) throws RemoteException;

	void addCellLocationProvider(boolean isAdd) throws RemoteException;

	public static abstract class Stub extends Binder implements IMyLocService {

		private static final String DESCRIPTOR = "com.ellaza.android.train.service.IMyLocService";

		public Stub() {
			attachInterface(this, DESCRIPTOR);
		}

		public static IMyLocService asInterface(IBinder obj) {
			// Returns the Stub registered under this descriptor in the same process. For a binder
			// without that local interface, queryLocalInterface gives null, so this returns null
			// rather than a proxy.
			return obj == null ? null : (IMyLocService) obj.queryLocalInterface(DESCRIPTOR);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}
	}
}
