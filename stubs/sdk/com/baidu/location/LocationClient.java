// Stand-in for the Baidu location SDK's LocationClient (the SDK is not available here): a request
// takes the platform's last known location (GPS, then network) with address fields from
// android.location.Geocoder and hands it to every registered listener on the main thread.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context context;
	private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private LocationClientOption option;
	private boolean started;
	private BDLocation lastLocation;

	public LocationClient(Context context) {
		this.context = context;
	}

	public void registerLocationListener(BDLocationListener listener) {
		listeners.add(listener);
	}

	public boolean isStarted() {
		return started;
	}

	public void start() {
		started = true;
	}

	public void setLocOption(LocationClientOption option) {
		this.option = option;
	}

	/** The last location handed to the listeners, or null before the first one. */
	public BDLocation getLastKnownLocation() {
		return lastLocation;
	}

	/** Looks the location up in the background; nothing reaches the listeners when there is none. */
	public void requestLocation() {
		new Thread() {
			@Override
			public void run() {
				final BDLocation location = locate();
				if (location != null) {
					mainHandler.post(new Runnable() {
						@Override
						public void run() {
							lastLocation = location;
							for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
								listener.onReceiveLocation(location);
							}
						}
					});
				}
			}
		}.start();
	}

	private BDLocation locate() {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		BDLocation bd = new BDLocation();
		Location loc = null;
		try {
			loc = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			bd.locType = BDLocation.TypeGpsLocation;
			if (loc == null) {
				loc = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
				bd.locType = BDLocation.TypeNetWorkLocation;
			}
		} catch (SecurityException e) {
			Log.w("LocationClient", "no location permission", e);
		}
		if (loc == null) {
			return null;
		}
		bd.latitude = loc.getLatitude();
		bd.longitude = loc.getLongitude();
		try {
			List<Address> list = new Geocoder(context).getFromLocation(bd.latitude, bd.longitude, 1);
			if (list != null && !list.isEmpty()) {
				Address a = list.get(0);
				bd.addrStr = a.getAddressLine(0);
				bd.province = a.getAdminArea();
				bd.city = a.getLocality();
				bd.district = a.getSubLocality();
				bd.street = a.getThoroughfare();
			}
		} catch (Exception e) {
			Log.w("LocationClient", "geocoding failed", e);
		}
		return bd;
	}
}
