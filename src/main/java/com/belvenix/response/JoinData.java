/*
 * Serializable record of eight public strings; StartTime, EndTime and readnum stay unparsed text
 * for callers to convert.
 */
package com.belvenix.response;

import java.io.Serializable;

public class JoinData implements Serializable{
	 public String Id;
	public String  Subject;
	public String  Addr;
	public String  StartTime;
	public String  EndTime;
	public String  readnum;
	public String  Status;
	public String  ImgUrl;
}
