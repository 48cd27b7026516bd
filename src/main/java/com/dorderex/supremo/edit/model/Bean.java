package com.dorderex.supremo.edit.model;

/**
 * One trimmed segment of the cutter: its number, its file path (name) and its length in ms.
 */
public class Bean {
	public String id;
	public String name;
	public long duration;

	public Bean(String id, String name, long duration) {
		this.id = id;
		this.name = name;
		this.duration = duration;
	}
}
