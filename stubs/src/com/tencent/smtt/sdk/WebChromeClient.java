// Stand-in for the X5 browser's WebChromeClient: the full-screen custom view events of an X5
// WebView, handed on from the platform WebView underneath. The defaults do nothing.
package com.tencent.smtt.sdk;

import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;

public class WebChromeClient {

	public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
	}

	public void onHideCustomView() {
	}
}
