package com.belvenix.response;

import java.io.Serializable;

/**
 * One show category with up to three shows to preview.
 */
public class MyShowsData implements Serializable {

	private static final long serialVersionUID = 2617639352776096911L;

	public String fid;
	public String name;
	public String icon;
	public String todayposts;
	public MyShowListData[] top3_video_list;
}
