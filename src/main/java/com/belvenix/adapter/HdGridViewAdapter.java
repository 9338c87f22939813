/*
 * Binds HomePageTheme items to grid cells with an image and a title, and forces every cell to a
 * square one third of the screen wide.
 */
package com.belvenix.adapter;

import android.content.Context;
import android.widget.AbsListView;

import com.belvenix.base.MySuperBaseAdapter;
import com.belvenix.base.ViewHolder;
import com.belvenix.response.HomePageTheme;
import com.belvenix.util.ScreenUtil;
import com.belvenix.xiangyang.R;

import java.util.List;

public class HdGridViewAdapter extends MySuperBaseAdapter<HomePageTheme> {

	private int width;

	public HdGridViewAdapter(List list, Context context, int layourid) {
		super(list, context, layourid);
		// Integer division, so a 1080-pixel screen gives (1080 - 2) / 3 = 359 pixels per side.
		width = (ScreenUtil.getScreenWidth(context) - 2) / 3;
	}

	@Override
	public void convert(ViewHolder holder, HomePageTheme t) {
		// img must hold a decimal integer, or parseInt throws NumberFormatException and binding
		// the cell fails.
		holder.setImageUrl(R.id.iv_hudong_element, Integer.parseInt(t.img))
				.setText(R.id.tv_hudong_element, t.title);
		holder.getView(R.id.ll_hudong_item).setLayoutParams(
				new AbsListView.LayoutParams(width,width));
	}
}
