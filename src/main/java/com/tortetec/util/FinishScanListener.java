/*
 * Gets both results of WifiAPUtil.checkDeviceConnect, called on that method's background thread.
 */
package com.tortetec.util;

import java.util.ArrayList;

public interface FinishScanListener {

	void onFinishScan(ArrayList<ClientScanResult> clients);

	void onDeviceConnect(String device_ip);
}
