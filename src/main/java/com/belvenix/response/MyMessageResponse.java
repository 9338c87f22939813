package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the user's messages; info.num is the page count.
 */
public class MyMessageResponse implements Serializable {

	private static final long serialVersionUID = 6689056860722653581L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public MyMessageData[] data;
}
