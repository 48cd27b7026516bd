package com.tortetec.util;

/** One movie size of the camera's list (cmd 3030). */
public class ParseRecSizeResult {
	private String name;
	private String index;

	public ParseRecSizeResult(String name, String index) {
		this.name = name;
		this.index = index;
	}

	public String getIndex() {
		return index;
	}

	public String getName() {
		return name;
	}
}
