/*
 * Serializable goods entry of string fields: id, name, att, ext and real price, number, getaddr
 * and the other get fields, starttimeto, post_info and detail_url.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One goods item of the auction shop list.
 */
public class ShopListItemInfo implements Serializable {

	private static final long serialVersionUID = 3099864082619331506L;
	public String tid;
	public String name;
	public String att;
	public String ext_price;
	public String real_price;
	public String number;
	public String gettype;
	public String getaddr;
	public String gettime;
	public String starttimeto;
	public String post_info;
	public String detail_url;
}
