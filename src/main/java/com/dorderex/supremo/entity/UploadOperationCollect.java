/*
 * Holds one camera operation only through setters: the class has no getter, operType is an int and
 * every other field is a string.
 */
package com.dorderex.supremo.entity;

/**
 * One operation done on the camera, collected for upload.
 */
public class UploadOperationCollect {

	private String createTime;
	private int operType;
	private String picSize;
	private String positionGPS;
	private String cameraMAC;

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public void setOperType(int operType) {
		this.operType = operType;
	}

	public void setPicSize(String picSize) {
		this.picSize = picSize;
	}

	public void setPositionGPS(String positionGPS) {
		this.positionGPS = positionGPS;
	}

	public void setCameraMAC(String cameraMAC) {
		this.cameraMAC = cameraMAC;
	}
}
