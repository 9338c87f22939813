package com.belvenix.response;

import java.io.Serializable;

/**
 * The participants of a city event, one page; info.num is the page count.
 */
public class JoinListResponse implements Serializable {

	private static final long serialVersionUID = 3778616536602480995L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public JoinListData[] data;
}
