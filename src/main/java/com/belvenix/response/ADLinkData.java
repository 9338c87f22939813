/*
 * Serializable holder of four public string fields, with no behavior.
 */
package com.belvenix.response;

import java.io.Serializable;

public class ADLinkData implements Serializable {

	public String adlink;
	public String duration;
	public String image;
	public String func;

}
