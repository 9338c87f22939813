/*
 * Groups three strings with a radiolist array of NewsData entries; not Serializable.
 */
package com.belvenix.response;

public class FMDemandData{
	public String catid;
	public String catname;
	public String url;
	public NewsData[] radiolist;
}
