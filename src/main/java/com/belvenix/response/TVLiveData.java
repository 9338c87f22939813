/*
 * One channel as four strings: id, title, type and the live stream url.
 */
package com.belvenix.response;

import java.io.Serializable;

/**
 * One live TV channel.
 */
public class TVLiveData implements Serializable {

	private static final long serialVersionUID = 6377497561042971565L;
	public String id;
	public String title;
	public String type;
	public String liveurl;
}
