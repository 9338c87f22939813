/*
 * Builds the change-avatar popup: a full-width, content-height window. The two photo choices share
 * the caller's listener, and the cancel entry just dismisses the popup.
 */
package com.belvenix.mywidgets;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.PopupWindow;

import com.belvenix.xiangyang.R;

/**
 * 更换头像弹出框：拍照、从相册选择、取消
 */
public class SelectPicPopupWindow extends PopupWindow {

	public SelectPicPopupWindow(Activity context, View.OnClickListener itemsOnClick) {
		super(context);
		View view = LayoutInflater.from(context).inflate(R.layout.user_select_pic_popup, null);
		// Both photo entries share one listener, so the caller tells them apart by the clicked
		// view's id.
		view.findViewById(R.id.tv_take_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.tv_pick_photo).setOnClickListener(itemsOnClick);
		view.findViewById(R.id.user_tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(view);
		this.setWidth(LayoutParams.MATCH_PARENT);
		this.setHeight(LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		this.setOutsideTouchable(true);
		// A background drawable, even a fully clear one, is set along with the focusable and
		// outside-touchable flags so that outside taps and the back key can dismiss the popup.
		this.setBackgroundDrawable(new ColorDrawable(0x00000000));
	}
}
