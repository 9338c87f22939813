/*
 * A status plus two NewsData arrays, data and recommend; NewsResponse_YSZ nests this.
 */
package com.belvenix.response;

import java.io.Serializable;

public class SubNewsResponse implements Serializable {

	private static final long serialVersionUID = 5037736312633957760L;

	public String status;
	public NewsData[] data;
	public NewsData[] recommend;
}
