/*
 * Keeps one lazily built xUtils BitmapUtils for the app, with disk and memory caching under
 * CommonUtil.basepath. Every call resets the default loading and failure images, so the
 * placeholder passed by the most recent caller applies to all users of the shared instance.
 */
package com.belvenix.util;

import android.content.Context;

import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

public class BitmapHelp {
	private static BitmapUtils bitmapUtils;


	private BitmapHelp() {
	}

	public static BitmapUtils getBitmapUtils(Context appContext) {
		if (bitmapUtils == null) {
			bitmapUtils = new BitmapUtils(appContext, CommonUtil.basepath + "/xcache/image");
			bitmapUtils.configDiskCacheEnabled(true);
			bitmapUtils.configMemoryCacheEnabled(true);
			bitmapUtils.configDefaultCacheExpiry(889032704L);
		}
		bitmapUtils.configDefaultLoadFailedImage(R.drawable.loading_thumb);
		bitmapUtils.configDefaultLoadingImage(R.drawable.loading_thumb);
		return bitmapUtils;
	}
	/**
	 * The one-argument overload builds the instance if needed; its default placeholders are then
	 * replaced with defaulticon.
	 */
	public static BitmapUtils getBitmapUtils(Context appContext,int defaulticon) {
		if(bitmapUtils == null){
			getBitmapUtils(appContext);
		}
		bitmapUtils.configDefaultLoadFailedImage(defaulticon);
		bitmapUtils.configDefaultLoadingImage(defaulticon);
		return bitmapUtils;
	}

}
