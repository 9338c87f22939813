/*
 * Shares a title, a target link and one image link to QZone through the Tencent SDK: share2QZone
 * packs them into a Bundle and doShareToQzone sends it from a newly started thread.
 */
package com.belvenix.util;

import android.app.Activity;
import android.os.Bundle;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

import java.util.ArrayList;

public class QZoneUtil {
	public static int shareType;
	public static Tencent mTencent = null;
	public static String mAppid = "YOUR_QQ_APP_ID";

	public static void share2QZone(final Activity activity, String tilte,
			String url, String imageUrl, IUiListener iul) {
		// The Tencent instance is created once, with the first caller's activity and mAppid, and
		// reused by every later share.
		if (null == mTencent) {
			mTencent = Tencent.createInstance(mAppid, activity);
		}
		QZoneUtil.shareType =  1;
		final Bundle params = new Bundle();
		params.putInt("req_type", shareType);
		
		params.putString("title",
				tilte);
		params.putString(
				"targetUrl",
				url);
		// The image key takes a list, so the single image link is wrapped in a one-item list.
		ArrayList<String> imageUrls = new ArrayList<String>();
		imageUrls.add(imageUrl);
		params.putStringArrayList("imageUrl", imageUrls);
		QZoneUtil.doShareToQzone(activity, params, iul);
	}

	private static void doShareToQzone(final Activity activity,
			final Bundle params, final IUiListener iul) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				mTencent.shareToQzone(activity, params,  iul);
			}
		}).start();
	}
}
