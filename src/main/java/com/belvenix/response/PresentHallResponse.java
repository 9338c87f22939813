package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the gift hall; info.num is the page count.
 */
public class PresentHallResponse implements Serializable {

	private static final long serialVersionUID = 7077138932235548584L;
	public String status;
	public String message;
	public PagerInfo info;
	public PresentHallData[] data;
}
