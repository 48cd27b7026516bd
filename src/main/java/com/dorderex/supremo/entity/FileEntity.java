package com.dorderex.supremo.entity;

import java.io.Serializable;

/**
 * One file on the camera's card: its download link, name, camera path and time. Equality is by
 * identity, which the selection lists rely on.
 */
public class FileEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private String url;
	private String name;
	private String path;
	private String time;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
