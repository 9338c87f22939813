package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the user's point record; info.num is the page count.
 */
public class MyScoreRecordResponse implements Serializable {

	private static final long serialVersionUID = 8145444562725576795L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public MyScoreRecordData[] data;
}
