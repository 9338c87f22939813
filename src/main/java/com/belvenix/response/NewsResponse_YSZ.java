/*
 * Serializable reply pairing status and message with a NewsInfo_YSZ and a nested SubNewsResponse.
 */
package com.belvenix.response;

import java.io.Serializable;

public class NewsResponse_YSZ implements Serializable{

	public String status;
	public String message;
	
	public NewsInfo_YSZ info;
	public SubNewsResponse data;

}
