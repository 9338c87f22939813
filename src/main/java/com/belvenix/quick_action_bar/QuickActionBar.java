/*
 * Lays out each added QuickAction as a horizontal row of text entries with their icons above, on a
 * rounded light background.
 */
package com.belvenix.quick_action_bar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 横排的悬浮菜单，每一项为图标加文字
 */
public class QuickActionBar extends QuickActionWidget {

	public QuickActionBar(Context context) {
		super(context);
	}

	@Override
	protected View createContentView() {
		// All sizes are in dp and are scaled by screen density. For example, 8 dp at density 2
		// gives 16 px of padding.
		float density = mContext.getResources().getDisplayMetrics().density;
		int pad = (int) (8 * density);
		LinearLayout bar = new LinearLayout(mContext);
		bar.setOrientation(LinearLayout.HORIZONTAL);
		bar.setPadding(pad, pad / 2, pad, pad / 2);
		GradientDrawable bg = new GradientDrawable();
		bg.setColor(Color.parseColor("#F5F5F5"));
		// The stroke width is density cut to an int, so 1.5 gives a 1 px border.
		bg.setStroke((int) density, Color.parseColor("#BBBBBB"));
		bg.setCornerRadius(4 * density);
		bar.setBackgroundDrawable(bg);
		int iconSize = (int) (32 * density);
		for (int i = 0; i < mQuickActions.size(); i++) {
			QuickAction action = mQuickActions.get(i);
			TextView item = new TextView(mContext);
			item.setText(action.mTitle);
			item.setTextColor(Color.parseColor("#333333"));
			item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			item.setGravity(Gravity.CENTER);
			item.setPadding(pad, 0, pad, 0);
			if (action.mDrawable != null) {
				// setCompoundDrawables uses the drawable's current bounds, so they are set to the
				// icon size first or the icon would not show.
				action.mDrawable.setBounds(0, 0, iconSize, iconSize);
				item.setCompoundDrawables(null, action.mDrawable, null, null);
			}
			// A final copy is needed for the listener. The position equals the action's index in
			// mQuickActions.
			final int position = i;
			item.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					onQuickActionClicked(position);
				}
			});
			bar.addView(item);
		}
		return bar;
	}
}
