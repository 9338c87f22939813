/*
 * ViewPager whose touch interception behaves as normal, except that an IllegalArgumentException
 * thrown while deciding is caught.
 */
package com.belvenix.gallery;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 图片浏览用的ViewPager。多指缩放时ViewPager取触点下标可能越界抛出IllegalArgumentException，
 * 这里吞掉该异常，不拦截这次事件，交给PhotoView处理缩放。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// Returning false leaves the gesture with the child view.
			return false;
		}
	}
}
