// Stand-in for the X5 browser's QbSdk: there is no X5 core to load, so preInit does nothing and the
// X5 WebView runs on the platform WebView.
package com.tencent.smtt.sdk;

import android.content.Context;

public class QbSdk {

	private QbSdk() {
	}

	public static void preInit(Context context) {
	}
}
