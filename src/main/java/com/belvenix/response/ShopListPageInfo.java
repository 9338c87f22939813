package com.belvenix.response;

import java.io.Serializable;

/**
 * Paging details of a list: this page, the page count and the page size.
 */
public class ShopListPageInfo implements Serializable {

	private static final long serialVersionUID = 1046348891308963848L;
	public int page;
	public int num;
	public int perpage;
}
