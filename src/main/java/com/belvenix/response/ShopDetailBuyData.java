package com.belvenix.response;

import java.io.Serializable;

/**
 * What an exchange needs: goods name, points, the user's points and mail address.
 */
public class ShopDetailBuyData implements Serializable {

	private static final long serialVersionUID = 6559864579977592430L;
	public String name;
	public String user_credits;
	public String ext_price;
	public String mail_addr;
}
