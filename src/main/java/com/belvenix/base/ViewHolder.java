/*
 * Row holder: it inflates a layout once, stores itself in the root view's tag, and caches child
 * views by id, so recycled rows skip repeated findViewById calls; setters return this, so they can
 * be chained.
 */
package com.belvenix.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvenix.util.BitmapHelp;

/**
 * 通用的行ViewHolder，缓存行内控件
 */
public class ViewHolder {

	/**
	 * Cache from view id to child view, filled lazily by getView.
	 */
	private final SparseArray<View> views;
	private final View convertView;
	private final Context context;
	private int position;

	private ViewHolder(Context context, ViewGroup parent, int layoutId, int position) {
		this.context = context;
		this.position = position;
		this.views = new SparseArray<View>();
		this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
		// The tag is what lets get() recover this holder from a recycled row.
		this.convertView.setTag(this);
	}

	public static ViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
		if (convertView == null) {
			return new ViewHolder(context, parent, layoutId, position);
		}
		// A non-null convertView must have come from this class, since its tag is cast to
		// ViewHolder.
		ViewHolder holder = (ViewHolder) convertView.getTag();
		// A recycled holder serves a new row, so its position is overwritten.
		holder.position = position;
		return holder;
	}

	public View getView(int viewId) {
		View view = views.get(viewId);
		// Lookup result is cached on first use; later calls read the SparseArray.
		if (view == null) {
			view = convertView.findViewById(viewId);
			views.put(viewId, view);
		}
		return view;
	}

	public View getConvertView() {
		return convertView;
	}

	public int getPosition() {
		return position;
	}

	public ViewHolder setText(int viewId, String text) {
		((TextView) getView(viewId)).setText(text);
		return this;
	}

	/** 加载网络图片 */
	public ViewHolder setImageUrl(int viewId, String url) {
		// The image loader receives the application context rather than the row's context.
		BitmapHelp.getBitmapUtils(context.getApplicationContext()).display(getView(viewId), url);
		return this;
	}

	/**
	 * This overload sets a local drawable resource directly, with no loader.
	 */
	public ViewHolder setImageUrl(int viewId, int resId) {
		((ImageView) getView(viewId)).setImageResource(resId);
		return this;
	}
}
