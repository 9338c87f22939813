package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of shows; info.num is the page count.
 */
public class MyShowListResponse implements Serializable {

	private static final long serialVersionUID = 4981418677749823206L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public MyShowListData[] data;
}
