/*
 * Holds one hotspot client as read from the ARP table: its IP and hardware address, fixed at
 * construction.
 */
package com.tortetec.util;

/**
 * One client of the phone's hotspot.
 */
public class ClientScanResult {

	private String IpAddr;
	private String HWAddr;

	public ClientScanResult(String ipAddr, String hWAddr) {
		IpAddr = ipAddr;
		HWAddr = hWAddr;
	}

	public String getIpAddr() {
		return IpAddr;
	}

	public String getHWAddr() {
		return HWAddr;
	}
}
