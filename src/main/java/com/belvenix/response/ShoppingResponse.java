/*
 * Serializable holder of an int image value plus desc and price strings.
 */
package com.belvenix.response;

import java.io.Serializable;

public class ShoppingResponse implements Serializable {
	
	//图片角标
	public int image;
	//描述
	public String desc;	
	//金额
	public String price;
	
}
