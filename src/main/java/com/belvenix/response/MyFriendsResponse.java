package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the user's friends; info.num is the page count.
 */
public class MyFriendsResponse implements Serializable {

	private static final long serialVersionUID = 807473503753127420L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public MyFriendsData[] data;
}
