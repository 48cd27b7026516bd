package com.tortetec.util;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * The phone's hotspot: its state and its clients.
 */
public class WifiAPUtil {

	private static final String TAG = "WifiAPUtil";

	public enum WIFI_AP_STATE {
		WIFI_AP_STATE_DISABLING, WIFI_AP_STATE_DISABLED, WIFI_AP_STATE_ENABLING, WIFI_AP_STATE_ENABLED, WIFI_AP_STATE_FAILED
	}

	private WifiManager mWifiManager;

	public WifiAPUtil(Context context) {
		mWifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
	}

	/**
	 * WifiManager.getWifiApState is hidden, so it is called by reflection. Its values 10 to 14 are
	 * disabling, disabled, enabling, enabled and failed; anything else counts as failed.
	 */
	public WIFI_AP_STATE getWifiApState() {
		try {
			Method method = mWifiManager.getClass().getMethod("getWifiApState");
			int state = (Integer) method.invoke(mWifiManager);
			if (state >= 10 && state <= 14) {
				return WIFI_AP_STATE.values()[state - 10];
			}
		} catch (Exception e) {
			Log.e(TAG, "getWifiApState " + e);
		}
		return WIFI_AP_STATE.WIFI_AP_STATE_FAILED;
	}

	/** The camera's MAC: the BSSID of the Wi-Fi the phone is on. */
	public String getDeviceMac() {
		return mWifiManager.getConnectionInfo().getBSSID();
	}

	/**
	 * On a new thread, reads the kernel's ARP table (the hotspot's clients), then reports the IP
	 * of the client whose MAC is mac, or null when none is. With reachableOnly, a client that
	 * does not answer within a second is left out.
	 */
	public void checkDeviceConnect(final String mac, final boolean reachableOnly, final FinishScanListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ArrayList<ClientScanResult> clients = new ArrayList<ClientScanResult>();
				String deviceIp = null;
				try {
					BufferedReader br = new BufferedReader(new FileReader("/proc/net/arp"));
					String line;
					while ((line = br.readLine()) != null) {
						// IP address, HW type, Flags, HW address, Mask, Device
						String[] parts = line.trim().split(" +");
						if (parts.length < 4 || !parts[3].matches("..:..:..:..:..:..")) {
							continue;
						}
						if (reachableOnly && !InetAddress.getByName(parts[0]).isReachable(1000)) {
							continue;
						}
						clients.add(new ClientScanResult(parts[0], parts[3]));
						if (parts[3].equalsIgnoreCase(mac)) {
							deviceIp = parts[0];
						}
					}
					br.close();
				} catch (Exception e) {
					Log.e(TAG, "checkDeviceConnect " + e);
				}
				listener.onFinishScan(clients);
				listener.onDeviceConnect(deviceIp);
			}
		}).start();
	}
}
