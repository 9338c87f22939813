package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of a program or notice list; info.num is the page count.
 */
public class ProgramInfoResponse implements Serializable {

	private static final long serialVersionUID = 549472173659695466L;
	public String status;
	public String message;
	public PagerInfo info;
	public CompereData[] data;
}
