/*
 * Serializable record of five public strings; its fixed serialVersionUID keeps stored instances
 * readable after compatible class edits.
 */
package com.belvenix.response;

import java.io.Serializable;

public class ChannelData implements Serializable {
	private static final long serialVersionUID = -4837435336980318172L;

	public String catid;
	public String thumb;
	public String catname;
	public String url;
	public String description;

}
