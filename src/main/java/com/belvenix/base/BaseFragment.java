/*
 * Fragment base class: the host activity is kept from onAttach, and onCreateView inflates the
 * subclass layout, then runs the subclass setup and load hooks in a fixed order.
 */
package com.belvenix.base;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Fragment基类：onCreateView 载入 setLayoutId() 的布局，再依次调用 initBase(view) 和 doBase()
 */
public abstract class BaseFragment extends Fragment {

	/**
	 * Set in onAttach, so it is available inside initBase and doBase.
	 */
	protected Activity activity;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		this.activity = activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// attachToRoot is false because the fragment manager adds the returned view to the
		// container itself.
		View view = inflater.inflate(setLayoutId(), container, false);
		// Views are bound before doBase runs, so loading code can fill them directly.
		initBase(view);
		doBase();
		return view;
	}

	/** 布局id */
	protected abstract int setLayoutId();

	/** 初始化控件 */
	protected abstract void initBase(View view);

	/** 加载数据 */
	protected abstract void doBase();
}
