/*
 * Holds the fields parsed from one camera XML reply. Each SendCmdParseEntity query sets only the
 * fields its reply carries, and the rest stay null, so callers read only the getters that match
 * the query they made.
 */
package com.tortetec.util;

import java.util.List;

/** A parsed camera reply: the fields a reply may carry (see SendCmdParseEntity). */
public class ParseResult {
	private String cmd;
	private String status;
	/**
	 * Text of the reply's Value element, e.g. "4" from <Value>4</Value>; it stays null when the
	 * reply has no Value.
	 */
	private String value;
	private String string;
	private String SSID;
	private String PASSPHRASE;
	private List<FileItem> fileItemList;

	public String getCmd() {
		return cmd;
	}

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getString() {
		return string;
	}

	public void setString(String string) {
		this.string = string;
	}

	public String getSSID() {
		return SSID;
	}

	public void setSSID(String SSID) {
		this.SSID = SSID;
	}

	public String getPASSPHRASE() {
		return PASSPHRASE;
	}

	public void setPASSPHRASE(String PASSPHRASE) {
		this.PASSPHRASE = PASSPHRASE;
	}

	public List<FileItem> getFileItemList() {
		return fileItemList;
	}

	/**
	 * The list is stored as given, not copied.
	 */
	public void setFileItemList(List<FileItem> fileItemList) {
		this.fileItemList = fileItemList;
	}
}
