package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the vote list; info.num is the page count.
 */
public class VoteInfoResponse implements Serializable {

	private static final long serialVersionUID = 8824299833444123777L;
	public String status;
	public String message;
	public PagerInfo info;
	public VoteData[] data;
}
