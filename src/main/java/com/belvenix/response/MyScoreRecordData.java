package com.belvenix.response;

import java.io.Serializable;

/**
 * One change of the user's points; score carries its sign.
 */
public class MyScoreRecordData implements Serializable {

	private static final long serialVersionUID = 2041864219273586605L;

	public String type;
	public String content;
	public String score;
	public String dateline;
}
