/*
 * Serializable reply: a status string and an array of NewsData entries.
 */
package com.belvenix.response;

import java.io.Serializable;

public class UGCListResponse implements Serializable {

	private static final long serialVersionUID = 1975067794161757106L;

	public String status;
	public NewsData[] data;
}
