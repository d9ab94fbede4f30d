package com.rennevan.visit.location;

import android.content.Context;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;

import de.greenrobot.event.EventBus;

/**
 * One-shot location request: the first fix is posted on the default EventBus as a BDLocation,
 * then the client stops.
 */
public class LocationManager implements BDLocationListener {

	private final LocationClient mClient;

	public LocationManager(Context context) {
		mClient = new LocationClient(context);
		mClient.registerLocationListener(this);
	}

	public void requestLocation() {
		mClient.start();
	}

	@Override
	public void onReceiveLocation(BDLocation location) {
		mClient.stop();
		if (location != null) {
			EventBus.getDefault().post(location);
		}
	}
}
