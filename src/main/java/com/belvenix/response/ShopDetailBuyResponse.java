package com.belvenix.response;

import java.io.Serializable;

/**
 * Answer to an exchange request; code "no_bind_addr" means no address is set.
 */
public class ShopDetailBuyResponse implements Serializable {

	private static final long serialVersionUID = 4970560776412250211L;
	public String status;
	public String message;
	public String code;
	public ShopDetailBuyData data;
}
