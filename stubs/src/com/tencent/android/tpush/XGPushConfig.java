// Stand-in for the XG push XGPushConfig: the device token, which here is a fixed one per app.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	private XGPushConfig() {
	}

	public static String getToken(Context context) {
		return "xg-" + context.getPackageName();
	}
}
