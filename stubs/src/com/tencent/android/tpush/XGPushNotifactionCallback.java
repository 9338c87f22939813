// Stand-in for the XG push XGPushNotifactionCallback: handed each push notification instead of the
// SDK showing it.
package com.tencent.android.tpush;

public interface XGPushNotifactionCallback {
	void handleNotify(XGNotifaction notifaction);
}
