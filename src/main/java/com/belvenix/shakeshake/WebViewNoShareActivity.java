/*
 * Reuses WebViewActivity with its own layout and an empty initShareButton, so the share button is
 * never looked up, shown or wired.
 */
package com.belvenix.shakeshake;

import com.belvenix.xiangyang.R;

/**
 * 不带分享的网页页面：标题栏显示"title"，加载"url"；其余同 WebViewActivity
 */
public class WebViewNoShareActivity extends WebViewActivity {

	@Override
	protected int setLayoutId() {
		return R.layout.activity_webviewnoshare;
	}

	@Override
	protected void initShareButton() {
		// 这个页面没有分享按钮
	}
}
