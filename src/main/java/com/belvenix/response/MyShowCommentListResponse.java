/*
 * Serializable reply of status, message, MCommentData entries and a ShopListPageInfo object.
 */
package com.belvenix.response;

import java.io.Serializable;

public class MyShowCommentListResponse implements Serializable {
	public String message;
	public MCommentData[] data;
	public String status;
	public ShopListPageInfo info;
	
}
