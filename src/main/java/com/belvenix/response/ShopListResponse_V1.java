package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the points shop list; info.num is the page count.
 */
public class ShopListResponse_V1 implements Serializable {

	private static final long serialVersionUID = 8499231747882425341L;
	public String status;
	public String message;
	public PagerInfo info;
	public ShopListData_V1[] data;
}
