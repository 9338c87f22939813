package com.belvenix.response;

import java.io.Serializable;

/**
 * The picture urls of the shop banner.
 */
public class ShoppingAdsImgData implements Serializable {

	private static final long serialVersionUID = 2840682917962504438L;
	public String[] imgUrl;
}
