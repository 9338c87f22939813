package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the auction shop list.
 */
public class ShopListResponse implements Serializable {

	private static final long serialVersionUID = 4028141558662632311L;
	public ShopListPageInfo info;
	public ShopListItemInfo[] data;
}
