package com.belvenix.response;

import java.io.Serializable;

/**
 * One group of a group list; imgUrl is a drawable resource id.
 */
public class GroupItemResponse implements Serializable {

	private static final long serialVersionUID = 1L;
	public int imgUrl;
	public String title;
	public String address;
	public String introduction;
}
