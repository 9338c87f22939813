/*
 * Popup menu built in code: a white ListView backed by an ArrayAdapter over a string list, inside
 * a PopupWindow 150dp wide. Callers add items, set a click listener, then show it below an anchor
 * view.
 */
package com.belvenix.bean;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import java.util.ArrayList;

/**
 * 下拉菜单：在指定控件下方弹出一列文字菜单
 */
public class PopMenu {

	/**
	 * The same list instance backs the adapter, so appending here and notifying refreshes the
	 * menu.
	 */
	private ArrayList<String> itemList;
	private ArrayAdapter<String> adapter;
	private ListView listView;
	private PopupWindow popupWindow;

	public PopMenu(Context context) {
		itemList = new ArrayList<String>();
		adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, itemList);
		listView = new ListView(context);
		listView.setBackgroundColor(Color.WHITE);
		listView.setAdapter(adapter);
		// 150dp converted to pixels: at density 2.0 this gives 300 px.
		int width = (int) (150 * context.getResources().getDisplayMetrics().density);
		popupWindow = new PopupWindow(listView, width, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable, so the popup receives key events while it is shown.
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(true);
		// 有背景时点击外部才会关闭
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
	}

	/** 添加菜单项 */
	public void addItems(String[] items) {
		for (String s : items) {
			itemList.add(s);
		}
		// A single notify after the whole batch, not one per item.
		adapter.notifyDataSetChanged();
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		// Clicking an item does not close the popup here; the listener must call dismiss() if it
		// should close.
		listView.setOnItemClickListener(listener);
	}

	/** 在parent下方弹出 */
	public void showAsDropDown(View parent) {
		popupWindow.showAsDropDown(parent);
	}

	public void dismiss() {
		popupWindow.dismiss();
	}
}
