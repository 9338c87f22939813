/*
 * Status and message plus a data object whose imgUrl array lists the banner pictures.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * The shop banner pictures.
 */
public class ShoppingAdsResponse implements Serializable {

	private static final long serialVersionUID = 7054385397470073223L;
	public String status;
	public String message;
	public ShoppingAdsImgData data;
}
