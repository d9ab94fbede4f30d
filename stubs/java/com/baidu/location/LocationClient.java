// Stand-in for Baidu's com.baidu.location.LocationClient: this device has no positioning, so the client
// reports the last known position that was given to setLastKnownLocation (none: no fix is reported).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

  private static BDLocation sLastKnown;

  private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
  private final Handler mHandler = new Handler(Looper.getMainLooper());
  private boolean mStarted;

  public LocationClient(Context context) {
  }

  public static void setLastKnownLocation(BDLocation location) {
    sLastKnown = location;
  }

  public void registerLocationListener(BDLocationListener listener) {
    mListeners.add(listener);
  }

  /** Starts the client; the last known position, if any, reaches the listeners on the main thread. */
  public void start() {
    mStarted = true;
    final BDLocation fix = sLastKnown;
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

  public void stop() {
    mStarted = false;
  }
}
