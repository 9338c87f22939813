package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of micro community forums; info.num is the page count.
 */
public class MicroCommunityResponse implements Serializable {

	private static final long serialVersionUID = 3434145591540266433L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public MicroCommunityData[] data;
}
