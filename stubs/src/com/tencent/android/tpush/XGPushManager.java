// Stand-in for the XG push XGPushManager: there is no push service, so registering does nothing;
// the notification callback the app sets is kept, for a test to hand it a notification.
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushManager {
	private static XGPushNotifactionCallback notifactionCallback;

	private XGPushManager() {
	}

	public static void registerPush(Context context) {
	}

	public static void unregisterPush(Context context) {
	}

	public static void setNotifactionCallback(XGPushNotifactionCallback callback) {
		notifactionCallback = callback;
	}

	public static XGPushNotifactionCallback getNotifactionCallback() {
		return notifactionCallback;
	}
}
