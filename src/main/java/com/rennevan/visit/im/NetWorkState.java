/*
 * Remembers the last connected network's type, name and Wi-Fi info, and on each update sets
 * connected and shouldReconnected. shouldReconnected becomes true only when a connected network
 * differs from the remembered one: the first connection, a new type or name, or another Wi-Fi
 * SSID. The constructor runs the first update from the system's active network. A missing or
 * not-connected network clears this memory, so the next connection counts as the first.
 */
package com.rennevan.visit.im;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;

class NetWorkState {
	private static final String NAME_WIFI = "WIFI";

	private static final String NAME_MOBILE = "MOBILE";
	/**
	 * lastType -1 together with lastName null means no network is remembered.
	 */
	int lastType = -1;
	String lastName;
	public boolean shouldReconnected;
	boolean connected;
	private Context mContext;
	private WifiInfo wifiInfo;

	public NetWorkState(Context context) {
		mContext = context;
		updateCurrentNetWorkState(null);
	}

	@Override
	public String toString() {
		return "NetWorkState\r\n  <<<<<<" + "\r\n     NAME_WIFI=" + NAME_WIFI + "\r\n     NAME_MOBILE = "
				+ NAME_MOBILE + "\r\n     lastType = " + lastType + "\r\n     lastName = " + lastName
				+ "\r\n     connected = " + connected + "\r\n     wifiInfo = " + wifiInfo
				+ "\r\n     shouldReconnected = " + shouldReconnected + "\r\n  >>>>>>";
	}

	/**
	 * 更新当前网络信息
	 * 
	 * @param systemNetWorkInfo
	 */
	void updateCurrentNetWorkState(NetworkInfo systemNetWorkInfo) {
		System.out.println("[[updateCurrentNetWorkState]] Current network Info : " + systemNetWorkInfo);
		NetworkInfo info = systemNetWorkInfo;
		// Null means the active network is read from ConnectivityManager instead of using a
		// passed-in one.
		if (info == null) {
			ConnectivityManager cManager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = cManager.getActiveNetworkInfo();
		}

		if (info != null) {

			int curType = info.getType();
			String curName = info.getTypeName();
			NetworkInfo.State state = info.getState();

			// Any state but CONNECTED, such as CONNECTING, resets the memory just as a missing
			// network does.
			if (state != NetworkInfo.State.CONNECTED) {
				connected = false;
				lastType = -1;
				lastName = null;
				shouldReconnected = false;
				wifiInfo = null;
			} else {
				connected = true;
				shouldReconnected = false;
				// Right after construction or after a disconnect, this branch marks the connection
				// as new.
				if (lastType == -1 && lastName == null) {
					// 初始化阶段
					lastType = curType;
					lastName = curName;
					shouldReconnected = true;

					if (!TextUtils.isEmpty(lastName) && lastName.equals(NAME_WIFI)) {
						WifiManager wifi_service = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
						wifiInfo = wifi_service.getConnectionInfo();
					} else {
						wifiInfo = null;
					}
				} else if (lastType == curType && (TextUtils.isEmpty(lastName) || lastName.equals(curName))) {
					// 网络类型没变, 且名字也没变
					if (!TextUtils.isEmpty(lastName) && lastName.equals(NAME_WIFI)) {
						WifiManager wifi_service = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
						WifiInfo curWifiInfo = wifi_service.getConnectionInfo();
						// If either SSID is unknown, the network counts as unchanged and no
						// reconnect is asked for.
						if (wifiInfo != null && wifiInfo.getSSID() != null && curWifiInfo != null
								&& curWifiInfo.getSSID() != null) {
							// Example: remembered SSID A and current SSID B give shouldReconnected
							// true and store B's info.
							if (wifiInfo.getSSID().equals(curWifiInfo.getSSID())) {
								shouldReconnected = false;
								wifiInfo = curWifiInfo;
								lastName = NAME_WIFI;
								lastType = ConnectivityManager.TYPE_WIFI;
							} else {
								// 不是同一个wifi
								shouldReconnected = true;
								wifiInfo = curWifiInfo;
								lastName = NAME_WIFI;
								lastType = ConnectivityManager.TYPE_WIFI;
							}
						} else {
							shouldReconnected = false;
							wifiInfo = curWifiInfo;
							lastName = NAME_WIFI;
							lastType = ConnectivityManager.TYPE_WIFI;
						}
					} else {
						// The same non-Wi-Fi type and name, for example MOBILE twice in a row,
						// asks for no reconnect.
						shouldReconnected = false;
						wifiInfo = null;
						lastType = curType;
						lastName = curName;
					}
				} else {
					// Type or name changed, e.g. WIFI to MOBILE; wifiInfo is taken from the
					// current network here.
					shouldReconnected = true;
					lastType = curType;
					lastName = curName;
					if (!TextUtils.isEmpty(lastName) && lastName.equals(NAME_WIFI)) {
						WifiManager wifi_service = (WifiManager) mContext.getSystemService(Context.WIFI_SERVICE);
						wifiInfo = wifi_service.getConnectionInfo();
					} else {
						wifiInfo = null;
					}
				}
			}

		} else {
			lastType = -1;
			lastName = null;
			connected = false;
			shouldReconnected = false;
			wifiInfo = null;
		}
		// toString lists the tracked fields for this log line.
		System.out.println("[[NetWorkState::updateCurrentNetWorkState]] NetWorkState info = " + this.toString());
	}
}
