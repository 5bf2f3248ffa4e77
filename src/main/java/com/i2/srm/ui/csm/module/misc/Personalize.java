package com.i2.srm.ui.csm.module.misc;

/** The signed-in user's display preferences (ModelManager.getPersonalize). */
public class Personalize {
	private String resultDisplayBatchSize;

	/** The page size of the result lists the user chose, or null. */
	public String getResultDisplayBatchSize() {
		return resultDisplayBatchSize;
	}

	public void setResultDisplayBatchSize(String resultDisplayBatchSize) {
		this.resultDisplayBatchSize = resultDisplayBatchSize;
	}
}
