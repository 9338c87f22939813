/*
 * Serializable reply: a status string plus an array of NewsData entries.
 */
package com.belvenix.response;

import java.io.Serializable;

public class SearchResponse implements Serializable{

	private static final long serialVersionUID = 3148340883597700430L;
	public String status;
	public NewsData[] data;

}
