package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the user's coupons; info.num is the page count.
 */
public class MyCouponRecordResponse implements Serializable {

	private static final long serialVersionUID = 390255368711262835L;

	public String status;
	public String message;
	public ShopListPageInfo info;
	public MyCouponRecordData[] data;
}
