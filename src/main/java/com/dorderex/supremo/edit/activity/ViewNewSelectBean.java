package com.dorderex.supremo.edit.activity;

/**
 * The clip being cut: its file path and its length in milliseconds.
 */
public class ViewNewSelectBean {
	private String path;
	private long duration;

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}
}
