/*
 * One menu entry, holding an icon looked up from a resource id and a title.
 */
package com.belvenix.quick_action_bar;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * 悬浮菜单中的一项：图标和文字
 */
public class QuickAction {

	public Drawable mDrawable;
	public String mTitle;

	public QuickAction(Context ctx, int drawableId, String title) {
		// Resources.getDrawable throws when the id does not exist.
		mDrawable = ctx.getResources().getDrawable(drawableId);
		mTitle = title;
	}
}
