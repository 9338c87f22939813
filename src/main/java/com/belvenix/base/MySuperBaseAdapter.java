/*
 * Adapter base class that holds the caller's list and forwards each row to ViewHolder for
 * inflation or reuse, then to the subclass convert for binding.
 */
package com.belvenix.base;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 通用Adapter：每行载入 itemLayoutId 的布局，由子类在 convert 中通过 ViewHolder 填数据
 */
public abstract class MySuperBaseAdapter<T> extends BaseAdapter {

	/**
	 * The caller's list is kept, not copied, so changes to it show after notifyDataSetChanged.
	 */
	protected List<T> list;
	protected Context context;
	protected int itemLayoutId;

	public MySuperBaseAdapter(List<T> list, Context context, int itemLayoutId) {
		this.list = list;
		this.context = context;
		this.itemLayoutId = itemLayoutId;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The row position doubles as the id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// ViewHolder either inflates itemLayoutId or reuses the recycled row; convert then
		// overwrites every field.
		ViewHolder holder = ViewHolder.get(context, convertView, parent, itemLayoutId, position);
		convert(holder, getItem(position));
		return holder.getConvertView();
	}

	public abstract void convert(ViewHolder holder, T item);
}
