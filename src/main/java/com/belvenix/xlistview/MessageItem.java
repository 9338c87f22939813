/*
 * Holds the values of one chat message for the adapter. They are set once in the constructor, and
 * there are no setters.
 */
package com.belvenix.xlistview;

/**
 * 聊天列表的一条消息
 */
public class MessageItem {

	private int type;
	private String name;
	private String date;
	private String content;
	private String headImgUrl;
	// true：对方发来的消息（显示在左边）；false：自己发的（显示在右边）
	private boolean isComing;
	private int isNew;

	public MessageItem(int type, String name, String date, String content,
			String headImgUrl, boolean isComing, int isNew) {
		this.type = type;
		this.name = name;
		this.date = date;
		this.content = content;
		this.headImgUrl = headImgUrl;
		this.isComing = isComing;
		this.isNew = isNew;
	}

	public String getName() {
		return name;
	}

	public String getDate() {
		return date;
	}

	public String getContent() {
		return content;
	}

	public String getHeadImgUrl() {
		return headImgUrl;
	}

	public boolean isComing() {
		return isComing;
	}
}
