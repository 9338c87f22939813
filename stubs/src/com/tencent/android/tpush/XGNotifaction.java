// Stand-in for the XG push XGNotifaction: the title, content and custom content (JSON text) of a
// push notification. No push service delivers any here; a test makes one and hands it to the
// callback that XGPushManager keeps.
package com.tencent.android.tpush;

public class XGNotifaction {
	private final String title;
	private final String content;
	private final String customContent;

	public XGNotifaction(String title, String content, String customContent) {
		this.title = title;
		this.content = content;
		this.customContent = customContent;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}

	public String getCustomContent() {
		return customContent;
	}

	/**
	 * The SDK's own display of the notification; there is none here, so it does nothing.
	 */
	public void doNotify() {
	}

	@Override
	public String toString() {
		return "XGNotifaction [title=" + title + ", content=" + content + ", customContent=" + customContent + "]";
	}
}
