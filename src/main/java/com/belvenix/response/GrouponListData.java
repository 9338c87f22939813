package com.belvenix.response;

import java.io.Serializable;

/**
 * One goods entry of the group-buy list.
 */
public class GrouponListData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String group_id;
	public String default_image;
	public String goods_name;
	public String group_price;
	public String price;
	public String ordercount;
}
