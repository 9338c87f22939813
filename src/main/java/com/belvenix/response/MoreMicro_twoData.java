/*
 * Holds one entry's fid, gzid, weiba_name and imgUrl, each as a plain string.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One microbar of a category.
 */
public class MoreMicro_twoData implements Serializable {

	private static final long serialVersionUID = 6976964687577392957L;

	public String fid;
	public String gzid;
	public String weiba_name;
	public String imgUrl;
}
