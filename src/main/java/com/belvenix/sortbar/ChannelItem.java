/*
 * Public-field record holding a name, a pinyin string, indexes, a logo value and three channel
 * arrays.
 */
package com.belvenix.sortbar;

public class ChannelItem {
	public String item_name;
	public String pinyin;
	public int ll_index;

	public int item_logo;
	public String []channel_name;	
	public String []channel_id;	
	public String []channel_tid;
	public boolean bFirstItem = false;	
	public int yPosition;
}
