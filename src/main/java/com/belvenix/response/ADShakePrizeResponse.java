package com.belvenix.response;

import java.io.Serializable;

/**
 * The prizes of an ad shake task.
 */
public class ADShakePrizeResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public String status;
	public String message;
	public ADShakePrizeData[] data;
}
