package com.belvenix.response;

import java.io.Serializable;

/**
 * One coupon of the user; end_time is in epoch seconds.
 */
public class MyCouponRecordData implements Serializable {

	private static final long serialVersionUID = 7702857201512645237L;

	public String imgurl;
	public String name;
	public String end_time;
	public String code;
	public String status;
}
