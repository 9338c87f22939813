// Stand-in for the X5 browser's IX5WebChromeClient: only its CustomViewCallback, told when a
// full-screen custom view is closed.
package com.tencent.smtt.export.external.interfaces;

public interface IX5WebChromeClient {

	interface CustomViewCallback {
		void onCustomViewHidden();
	}
}
