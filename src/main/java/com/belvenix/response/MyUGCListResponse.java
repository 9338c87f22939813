package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the user's own tips or anti-fraud posts; info.num is the page count.
 */
public class MyUGCListResponse implements Serializable {

	private static final long serialVersionUID = 7567629889010753899L;
	public String status;
	public String message;
	public PagerInfo info;
	public MyUGCListData[] data;
}
