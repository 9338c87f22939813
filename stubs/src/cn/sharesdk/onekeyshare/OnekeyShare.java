// Stand-in for ShareSDK's OnekeyShare: collects what to share; there is no share dialog or service,
// so show() only keeps this share in OnekeyShare.last for a test to read; the callback set with
// setCallback hears nothing until a test, playing the share dialog, reports a result to it.
package cn.sharesdk.onekeyshare;

import android.content.Context;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {
	public static OnekeyShare last;

	public boolean disableSSO;
	public String title;
	public String titleUrl;
	public String text;
	public String imagePath;
	public String imageUrl;
	public String url;
	public String comment;
	public String site;
	public String siteUrl;
	public ShareContentCustomizeCallback customizeCallback;
	public PlatformActionListener callback;

	public void disableSSOWhenAuthorize() {
		disableSSO = true;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTitleUrl(String titleUrl) {
		this.titleUrl = titleUrl;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public void setSite(String site) {
		this.site = site;
	}

	public void setSiteUrl(String siteUrl) {
		this.siteUrl = siteUrl;
	}

	public void setShareContentCustomizeCallback(ShareContentCustomizeCallback callback) {
		this.customizeCallback = callback;
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		last = this;
	}
}
