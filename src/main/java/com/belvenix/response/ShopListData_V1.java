package com.belvenix.response;

import java.io.Serializable;

/**
 * One goods item of the points shop list.
 */
public class ShopListData_V1 implements Serializable {

	private static final long serialVersionUID = 6095416304504639693L;
	public String tid;
	public String att;
	public String name;
	public String stock;
	public String ext_price;
	public String gettype;
	public String isok;
}
