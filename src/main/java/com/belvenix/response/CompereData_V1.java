/*
 * Serializable record of four strings and one string array, imagelist.
 */
package com.belvenix.response;

import java.io.Serializable;

public class CompereData_V1 implements Serializable {

	public String column;
	public String content;
	public String name;
	public String photo;
	public String[] imagelist;
}
