/*
 * Serializable record of six strings plus a nested ChannelData array, so one entry carries its
 * subcategorylist records directly.
 */
package com.belvenix.response;

import java.io.Serializable;

public class DemandListData implements Serializable {
	private static final long serialVersionUID = 963327189250056347L;

	public String catid;
	public String thumb;
	public String url;
	public String catname;
	public String description;
	public String categorylist;

	public ChannelData[] subcategorylist;

}
