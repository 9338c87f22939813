package com.belvenix.response;

import java.io.Serializable;

/**
 * One of the user's own tips or anti-fraud posts, as shown by MyUGCDetailActivity.
 */
public class MyUGCDetailResponse implements Serializable {

	private static final long serialVersionUID = 3185402611786021347L;
	public String status;
	public String message;
	public MyUGCDetailData data;
}
