package com.belvenix.response;

import java.io.Serializable;

/**
 * City events, one page; info.num is the page count.
 */
public class JoinResponse implements Serializable {

	private static final long serialVersionUID = 3656093188501912564L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public JoinData[] data;
}
