/*
 * TextView that always reports itself focused, so a single-line marquee keeps scrolling without
 * real focus.
 */
package com.belvenix.mywidgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 一直跑马灯的TextView：总是当作获得焦点，单行超长文字一直滚动
 */
public class AlwaysMarqueeTextView extends TextView {

	public AlwaysMarqueeTextView(Context context) {
		super(context);
	}

	public AlwaysMarqueeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean isFocused() {
		return true;
	}
}
