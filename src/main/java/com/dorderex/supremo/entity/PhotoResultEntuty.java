package com.dorderex.supremo.entity;

/** The camera's reply to taking a photo (cmd 1001). */
public class PhotoResultEntuty {
	private String freepicnum;

	public PhotoResultEntuty(String freepicnum) {
		this.freepicnum = freepicnum;
	}

	/** Photos that still fit on the card. */
	public String getFreepicnum() {
		return freepicnum;
	}
}
