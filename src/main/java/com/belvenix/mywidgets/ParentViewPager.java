/*
 * A ViewPager that leaves horizontal drags to a nested ViewPager when that inner pager has more
 * than one page.
 */
package com.belvenix.mywidgets;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 外层ViewPager：手指落在内层ViewPager（如新闻头图）上时，横向滑动交给内层翻页，其他地方翻自己的页
 */
public class ParentViewPager extends ViewPager {

	public ParentViewPager(Context context) {
		super(context);
	}

	public ParentViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		// ViewPager asks canScroll about each child under the touch point. Answering true for an
		// inner pager with two or more pages keeps this pager from taking the drag, while zero or
		// one page lets it take the drag.
		if (v != this && v instanceof ViewPager) {
			PagerAdapter adapter = ((ViewPager) v).getAdapter();
			return adapter != null && adapter.getCount() > 1;
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
