package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the program suggestion threads; info.num is the page count.
 */
public class ProgramSuggestionListResponse implements Serializable {

	private static final long serialVersionUID = 1449423883290385762L;
	public String status;
	public String message;
	public PagerInfo info;
	public ProgramSuggestionListData[] data;
}
