package com.belvenix.response;

import java.io.Serializable;

/**
 * One coupon of the coupon list.
 */
public class CouponListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String imgurl;
	public String name;
	public String credit;
}
