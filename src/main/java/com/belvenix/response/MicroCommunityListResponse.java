package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of posts; info.num is the page count.
 */
public class MicroCommunityListResponse implements Serializable {

	private static final long serialVersionUID = 202749031632829508L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public MicroCommunityListData[] data;
}
