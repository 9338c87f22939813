// Stand-in for the X5 browser's WebSettings: the settings of the platform WebView under an X5 WebView.
package com.tencent.smtt.sdk;

public class WebSettings {

	public enum TextSize {
		SMALLER, NORMAL, LARGER, LARGEST
	}

	private final android.webkit.WebSettings mSettings;

	WebSettings(android.webkit.WebSettings settings) {
		mSettings = settings;
	}

	public void setJavaScriptEnabled(boolean flag) {
		mSettings.setJavaScriptEnabled(flag);
	}

	public void setSupportZoom(boolean support) {
		mSettings.setSupportZoom(support);
	}

	public void setDomStorageEnabled(boolean flag) {
		mSettings.setDomStorageEnabled(flag);
	}

	@SuppressWarnings("deprecation")
	public void setTextSize(TextSize t) {
		mSettings.setTextSize(android.webkit.WebSettings.TextSize.valueOf(t.name()));
	}
}
