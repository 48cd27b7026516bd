package com.dorderex.supremo.entity;

import java.util.List;

/**
 * The operations collected for upload during one connection.
 */
public class UploadMsgCollect {

	private List<UploadOperationCollect> upOperationC;

	public List<UploadOperationCollect> getUpOperationC() {
		return upOperationC;
	}

	public void setUpOperationC(List<UploadOperationCollect> upOperationC) {
		this.upOperationC = upOperationC;
	}
}
