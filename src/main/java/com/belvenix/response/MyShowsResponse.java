/*
 * Status, message and the show categories as an array, with no paging info.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The show categories.
 */
public class MyShowsResponse implements Serializable {

	private static final long serialVersionUID = 3330004827781221024L;

	public String status;
	public String message;
	public MyShowsData[] data;
}
