package com.dorderex.supremo.util;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Reads the state of the phone's Wi-Fi.
 */
public class WifiAdminTool {

	private WifiManager wifiManager;

	public WifiAdminTool(Context context) {
		wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	public boolean isWifiEnabled() {
		return wifiManager.isWifiEnabled();
	}

	public String getSSID() {
		return wifiManager.getConnectionInfo().getSSID();
	}

	public String getBSSID() {
		return wifiManager.getConnectionInfo().getBSSID();
	}

	/** The camera type code: 8 for an access point's BSSID, 0 for an empty one. */
	public int isThiEYECamera(String bssid) {
		if (bssid.equals("")) {
			return 0;
		}
		return 8;
	}
}
