/*
 * Wraps a full-screen PopupWindow that shows one message with an OK button. The constructor
 * inflates the layout and sets up the window. showAtLocation displays it and, when bAutoDismiss is
 * set, schedules a close after AUTO_DISMISS_TIME. Either the OK button or that timer can close the
 * window first.
 */
package com.belvenix.mywidgets;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 结果提示弹窗（抽奖结果、签到结果）：半透明全屏背景上居中显示一段文字，点“确定”关闭。
 * bAutoDismiss 为 true 时，弹出 2 秒后自动关闭。
 * 内含一个 PopupWindow 而不继承它：调用方传 findViewById(..) 给 showAtLocation，
 * 编译所用的 android-all 里 PopupWindow 还有 showAtLocation(IBinder,..)，继承时两者都匹配。
 */
public class ShowMsgPopWindow {
	private static final int AUTO_DISMISS_TIME = 2000;

	PopupWindow popupWindow;
	View view;
	TextView textViewMsg;
	Button buttonOk;
	boolean bAutoDismiss;

	public ShowMsgPopWindow(Activity context, boolean autoDismiss, String msg) {
		popupWindow = new PopupWindow(context);
		bAutoDismiss = autoDismiss;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.showmsg_popwindow, null);
		textViewMsg = (TextView) view.findViewById(R.id.textViewMsg);
		textViewMsg.setText(msg);
		buttonOk = (Button) view.findViewById(R.id.buttonOk);
		// onClickListener is a field initializer, so it already holds its value before this
		// constructor body runs.
		buttonOk.setOnClickListener(onClickListener);

		popupWindow.setContentView(view);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		popupWindow.setAnimationStyle(R.style.AnimTop);
		// A translucent black background dims everything behind the message, since the window
		// covers the whole screen.
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		popupWindow.setBackgroundDrawable(dw);
	}

	public void showAtLocation(View parent, int gravity, int x, int y) {
		popupWindow.showAtLocation(parent, gravity, x, y);
		if (bAutoDismiss) {
			// new Handler() binds to the calling thread's looper, so this must be called from a
			// thread that has one, such as the UI thread.
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// The user may already have closed the window with OK, so dismiss is only
					// called while it is still showing.
					if (popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
				}
			}, AUTO_DISMISS_TIME);
		}
	}

	View.OnClickListener onClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			popupWindow.dismiss();
			NBSEventTraceEngine.onClickEventExit();
		}
	};
}
