/*
 * A popup that opens below an anchor view and shows the QuickActions added to it. Subclasses build
 * the view in createContentView, and show builds a fresh one every time. A click on an entry calls
 * onQuickActionClicked, which passes the widget and the position to the listener and then
 * dismisses.
 */
package com.belvenix.quick_action_bar;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 悬浮菜单：锚定在点击的控件上的PopupWindow，点击某一项后回调监听并关闭
 */
public abstract class QuickActionWidget extends PopupWindow {

	public interface OnQuickActionClickListener {
		void onQuickActionClicked(QuickActionWidget widget, int position);
	}

	protected Context mContext;
	/**
	 * Actions keep the order they were added in, and that index is the position the listener
	 * receives.
	 */
	protected ArrayList<QuickAction> mQuickActions = new ArrayList<QuickAction>();
	private OnQuickActionClickListener mOnQuickActionClickListener;
	private Object mTag;

	public QuickActionWidget(Context context) {
		super(context);
		mContext = context;
		setFocusable(true);
		setOutsideTouchable(true);
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setWidth(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public void setTag(Object tag) {
		mTag = tag;
	}

	public Object getTag() {
		return mTag;
	}

	public void addQuickAction(QuickAction action) {
		// Null actions are skipped, so positions only count real entries.
		if (action != null) {
			mQuickActions.add(action);
		}
	}

	public void setOnQuickActionClickListener(OnQuickActionClickListener listener) {
		mOnQuickActionClickListener = listener;
	}

	public void show(View anchor) {
		// The content is rebuilt on every show, so actions added after an earlier show appear too.
		setContentView(createContentView());
		showAsDropDown(anchor);
	}

	protected void onQuickActionClicked(int position) {
		if (mOnQuickActionClickListener != null) {
			mOnQuickActionClickListener.onQuickActionClicked(this, position);
		}
		// The popup closes after every click, whether or not a listener is set.
		dismiss();
	}

	/** 由子类根据mQuickActions生成菜单内容 */
	protected abstract View createContentView();
}
