package com.belvenix.gallery;

import android.annotation.TargetApi;
import android.view.View;

/**
 * View.postOnAnimation exists only from API level 16, so callers must check the SDK level before
 * calling this.
 */
@TargetApi(16)
public class SDK16 {
	/**
	 * Runs the runnable on the next animation frame of the view.
	 * 
	 * @param view
	 * @param r
	 */
	public static void postOnAnimation(View view, Runnable r) {
		view.postOnAnimation(r);
	}
}
