// Stand-in for Baidu's com.baidu.location.LocationClient: the device's newest last known position
// (Android's LocationManager), with its address from Android's Geocoder, reaches the listeners.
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
import java.util.Locale;

public class LocationClient {

  private final Context mContext;
  private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private volatile boolean mStarted;

  public LocationClient(Context context) {
    mContext = context;
  }

  public void registerLocationListener(BDLocationListener listener) {
    mListeners.add(listener);
  }

  /** Without a known position (or the permission to read it) no fix is reported. */
  public void start() {
    mStarted = true;
    final Location last = lastKnown();
    // In this stub, when no position or address is found, nothing reaches the listeners; Baidu's
    // LocationClient instead reports a BDLocation whose location type gives the error.
    if (last == null) {
      return;
    }
    new Thread(new Runnable() {
      @Override
      public void run() {
        final BDLocation fix = address(last);
        if (fix == null) {
          return;
        }
        mHandler.post(new Runnable() {
          @Override
          public void run() {
            if (mStarted) {
              for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
                listener.onReceiveLocation(fix);
              }
            }
          }
        });
      }
    }).start();
  }

  public void stop() {
    mStarted = false;
  }

  private Location lastKnown() {
    LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
    Location newest = null;
    try {
      for (String provider : manager.getProviders(true)) {
        Location location = manager.getLastKnownLocation(provider);
        if (location != null && (newest == null || location.getTime() > newest.getTime())) {
          newest = location;
        }
      }
    } catch (SecurityException e) {
      Log.w("LocationClient", "no location permission", e);
    }
    return newest;
  }

  /** Looks the address up over the network, so it runs off the main thread. */
  private BDLocation address(Location location) {
    try {
      List<Address> found = new Geocoder(mContext, Locale.CHINA)
          .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
      if (found != null && !found.isEmpty()) {
        Address a = found.get(0);
        return new BDLocation(a.getLocality(), a.getSubLocality(), a.getThoroughfare());
      }
    } catch (Exception e) {
      Log.w("LocationClient", "cannot look up the address", e);
    }
    return null;
  }
}
