package com.belvenix.response;

import java.io.Serializable;

/**
 * One thread of the program suggestion list.
 */
public class ProgramSuggestionListData implements Serializable {

	private static final long serialVersionUID = 5968142498118957178L;
	public String image;
	public String title;
	public String dateline;
	public String tid;
	public String fid;
}
