package com.belvenix.response;

import java.io.Serializable;

/**
 * One group-buy order of the user; add_time is in epoch seconds.
 */
public class MyGrouponData implements Serializable {

	private static final long serialVersionUID = 144848166078109414L;

	public String order_no;
	public String goods_name;
	public String default_image;
	public SpecQuantity[] spec_quantity;
	public String add_time;
	public String totalprice;
	public String statedesc;
	public String orderstate;
	public String payment_code;
	public String payment_url;

	/**
	 * One ordered spec and its quantity.
	 */
	public static class SpecQuantity implements Serializable {

		private static final long serialVersionUID = 4373673592129797062L;

		public String spec;
		public String qty;
	}
}
