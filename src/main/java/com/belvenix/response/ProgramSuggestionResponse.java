package com.belvenix.response;

import java.io.Serializable;

/**
 * One page of the program suggestion list; info.num is the page count.
 */
public class ProgramSuggestionResponse implements Serializable {

	private static final long serialVersionUID = 4753207921150280153L;
	public String status;
	public String message;
	public PagerInfo info;
	public ProgramSuggestionData[] data;
}
