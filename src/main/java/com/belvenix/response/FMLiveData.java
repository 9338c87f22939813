/*
 * Holds one channel's id, title, type, stream address and thumbnail address as plain strings.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One live radio channel.
 */
public class FMLiveData implements Serializable {

	private static final long serialVersionUID = 1L;
	public String id;
	public String title;
	public String type;
	public String liveurl;
	public String thumburl;
}
