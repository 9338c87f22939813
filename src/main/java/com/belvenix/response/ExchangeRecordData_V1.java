package com.belvenix.response;

import java.io.Serializable;

/**
 * One gift of the user's exchange record.
 */
public class ExchangeRecordData_V1 implements Serializable {

	private static final long serialVersionUID = 1L;
	public String image;
	public String name;
	public String cur_price;
	public String poststatus;
	public String tid;
}
