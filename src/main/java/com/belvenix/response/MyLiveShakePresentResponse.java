package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the user's shake prizes; info.page is the page count.
 */
public class MyLiveShakePresentResponse implements Serializable {

	private static final long serialVersionUID = 2263366438777281200L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public MyLiveShakePresentData[] data;
}
