/*
 * Builds, but does not show, a dialog with a spinner above the text "加载中..." in a translucent
 * black box sized in dp.
 */
package com.belvenix.mywidgets;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 加载中对话框
 */
public class LoadingDialog {

	public static Dialog createLoadingDialog(Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		// 16dp in pixels: at density 3.0 this is 48 px.
		int padding = (int) (16 * density);

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER);
		layout.setPadding(padding, padding, padding, padding);
		// Black at alpha 200 of 255, so the content behind shows faintly.
		layout.setBackgroundColor(Color.argb(200, 0, 0, 0));

		ProgressBar progressBar = new ProgressBar(context);
		layout.addView(progressBar);

		TextView textView = new TextView(context);
		textView.setText("加载中...");
		textView.setTextColor(Color.WHITE);
		textView.setPadding(0, padding / 2, 0, 0);
		layout.addView(textView);

		Dialog dialog = new Dialog(context);
		// Must come before setContentView; requesting window features afterwards throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layout);
		// A transparent window background leaves only the translucent box visible.
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// Touches outside do not close it; Dialog's default cancelable setting still lets the back
		// key close it.
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
}
