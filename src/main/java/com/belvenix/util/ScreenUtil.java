/*
 * Reads display metrics from the context's resources to give the screen width and convert dp to
 * pixels.
 */
package com.belvenix.util;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * 屏幕尺寸相关
 */
public class ScreenUtil {

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.widthPixels;
	}

	public static int dp2px(Context context, float dpValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Uses the same rounding as CommonUtil.dip2px: 3 dp at density 1.5 becomes 5 px.
		return (int) (dpValue * scale + 0.5f);
	}
}
