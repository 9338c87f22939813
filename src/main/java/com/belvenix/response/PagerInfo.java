package com.belvenix.response;

import java.io.Serializable;

/**
 * Paging details of a list; num is the page count.
 */
public class PagerInfo implements Serializable {

	private static final long serialVersionUID = 4462617481220105393L;
	public int num;
}
