/*
 * Takes network-provider fixes from LocationManager, converts them with CoordinateConverter, and
 * sends each converted point to reverse geocoding. When the geocoder answers, onResult puts "city"
 * and "address" extras on the stored location and passes it to every registered listener.
 * mLocation is the state shared by the two callbacks, so a result is always reported with the
 * newest fix, even if it answers an older request. No fix arrives until enableLocation is called.
 */
package com.ellaza.android.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.ellaza.android.search.SearcherListener;
import com.ellaza.android.search.geocode.InverseGecodeObject;
import com.ellaza.android.search.geocode.InverseGeocodeSearcher;
import com.ellaza.android.search.geocode.InverseGeocodeSearcherImpl;
import com.ellaza.map.CoordinateConverter;

import java.util.ArrayList;

/**
 * 基站/网络定位：从LocationManager的网络定位取得位置，转换为地图坐标(GCJ-02)，
 * 经逆地理编码后在extras中带上"city"和"address"，再通知各监听者。
 */
public class CellLocationProvider implements LocationListener, SearcherListener {

	private final LocationManager mLocationManager;

	private final InverseGeocodeSearcher mInverseGeocodeSearcher;

	private final ArrayList<LocationListener> mListeners = new ArrayList<LocationListener>();

	private long mMinInterval = 15000L;

	private boolean mEnabled = false;

	private Location mLocation;

	public CellLocationProvider(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mInverseGeocodeSearcher = new InverseGeocodeSearcherImpl(context);
		mInverseGeocodeSearcher.setOnResultListener(this);
	}

	public void addLocationListener(LocationListener listener) {
		mListeners.add(listener);
	}

	public void clearLocationListener() {
		mListeners.clear();
	}

	public void enableLocation() {
		mEnabled = true;
		// A minimum distance of 0 means updates are paced only by mMinInterval; calling this again
		// with the same listener replaces the earlier request, which setCellMinInterval relies on.
		mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, mMinInterval, 0, this);
	}

	public void disableLocation() {
		mEnabled = false;
		mLocationManager.removeUpdates(this);
		mInverseGeocodeSearcher.cancel();
	}

	/** 两次定位的最长间隔；网络定位只按最短间隔请求，此值不起作用 */
	public void setCellMaxInterval(long interval) {
	}

	/** 两次定位的最短间隔，已启用时按新间隔重新请求 */
	public void setCellMinInterval(long interval) {
		mMinInterval = interval;
		if (mEnabled) {
			enableLocation();
		}
	}

	@Override
	public void onLocationChanged(Location loc) {
		// The converter takes latitude first but returns longitude at index 0 and latitude at
		// index 1.
		double[] lngLat = CoordinateConverter.convert(loc.getLatitude(), loc.getLongitude());
		// The location is copied, so the caller's object is left unchanged while provider, time
		// and accuracy carry over.
		mLocation = new Location(loc);
		mLocation.setLongitude(lngLat[0]);
		mLocation.setLatitude(lngLat[1]);
		// The searcher takes integer 1/100000-degree units, latitude first; for example, 39.5
		// degrees becomes 3950000, and the cast truncates any fraction.
		mInverseGeocodeSearcher.getInverseGeocding((int) (lngLat[1] * 100000), (int) (lngLat[0] * 100000));
	}

	@Override
	public void onResult(Object object, int info, int state) {
		Location loc = mLocation;
		// A result that comes before any fix has no location to report.
		if (loc == null) {
			return;
		}
		Bundle b = new Bundle();
		// These defaults are kept when the search fails, meaning a state other than 200 or an
		// object of another type.
		b.putString("address", "当前位置");
		b.putString("city", "");
		if (state == 200 && object instanceof InverseGecodeObject) {
			InverseGecodeObject inverse = (InverseGecodeObject) object;
			b.putString("city", inverse.getCity());
			// A POI address that is only a single space counts as empty, so the default address
			// stays, though the city is still set.
			if (inverse.getPoiAddress() != null && !inverse.getPoiAddress().equalsIgnoreCase(" ")) {
				b.putString("address", inverse.getCity() + inverse.getArea() + inverse.getPoiAddress());
			}
		}
		loc.setExtras(b);
		// The listeners are called over a copy, so a listener may add or clear listeners during
		// the callback.
		for (LocationListener listener : new ArrayList<LocationListener>(mListeners)) {
			listener.onLocationChanged(loc);
		}
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}
}
