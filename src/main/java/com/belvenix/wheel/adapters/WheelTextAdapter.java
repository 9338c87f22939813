/*
 * Supplies one TextView per wheel item, with an optional left icon taken from icons at the same
 * index. A TextView passed back as convertView is reused; any other view is replaced by a new one
 * with centered 18sp text and 8dp padding.
 */
package com.belvenix.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 滚轮的文字项，可带图标（icons[i]对应items[i]）
 */
public class WheelTextAdapter implements WheelViewAdapter {

	private Context context;
	private String[] items;
	private int[] icons;
	private DataSetObservable observable = new DataSetObservable();

	public WheelTextAdapter(Context context, String[] items) {
		this(context, items, null);
	}

	public WheelTextAdapter(Context context, String[] items, int[] icons) {
		this.context = context;
		this.items = items;
		this.icons = icons;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	public CharSequence getItemText(int index) {
		if (index >= 0 && index < items.length) {
			return items[index];
		}
		// An out-of-range index shows an empty row rather than throwing.
		return "";
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView textView;
		if (convertView instanceof TextView) {
			textView = (TextView) convertView;
		} else {
			int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
			textView = new TextView(context);
			textView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			textView.setGravity(Gravity.CENTER);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
			textView.setTextColor(Color.parseColor("#333333"));
			textView.setPadding(padding, padding, padding, padding);
			textView.setCompoundDrawablePadding(padding);
		}
		textView.setText(getItemText(index));
		// The icon is cleared whenever there is none for this index, so a reused view does not
		// keep the icon of its last item.
		if (icons != null && index >= 0 && index < icons.length) {
			textView.setCompoundDrawablesWithIntrinsicBounds(icons[index], 0, 0, 0);
		} else {
			textView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
		}
		return textView;
	}

	@Override
	public View getEmptyItem(View convertView, ViewGroup parent) {
		return null;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// Observers are kept in the DataSetObservable that this adapter owns.
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
