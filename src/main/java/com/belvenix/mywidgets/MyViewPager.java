/*
 * A ViewPager that claims a touch gesture once the finger moves far enough sideways between
 * events, so child views stop getting it.
 */
package com.belvenix.mywidgets;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.belvenix.util.CommonUtil;

public class MyViewPager extends ViewPager {
	
	float preX;
	float distance;
	public MyViewPager(Context context) {
		super(context);
		// A 4dp threshold in pixels, for example 8px at a density of 2.
		distance = CommonUtil.dip2px(context, 4);
	}
	public MyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		distance = CommonUtil.dip2px(context, 4);
	}
	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		boolean res = super.onInterceptTouchEvent(event);
		if (event.getAction() == MotionEvent.ACTION_DOWN){
			preX = event.getX();
		}else{
			// A move under the threshold resets preX, so only a sideways step larger than the
			// threshold between two events takes over the gesture.
			if (Math.abs(event.getX() - preX) > distance){
				res = true;
			}else{
				preX = event.getX();
			}
		}
		return res;
	}

}
