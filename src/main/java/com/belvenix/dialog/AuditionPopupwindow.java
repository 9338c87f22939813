/*
 * Attaches a dropdown menu with four fixed entries to an image view, so a tap on the view shows
 * the menu below it. Tapping any entry, whatever its position, opens LoginActivity for a result
 * with request code 5 and the RS_FLAG extra under the key "Flag", then dismisses the menu. The
 * instance comes from a lazily created singleton, and buildPopWindow must run before a tap can
 * show anything. The lifecycle overrides only report events to the tracing agent around the
 * superclass calls.
 */
package com.belvenix.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.belvenix.bean.PopMenu;
import com.belvenix.shakeshake.LoginActivity;
import com.networkbench.agent.impl.api.v2.TraceFieldInterface;
import com.networkbench.agent.impl.background.NBSApplicationStateMonitor;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.networkbench.agent.impl.instrumentation.NBSInstrumented;
import com.networkbench.agent.impl.instrumentation.NBSTraceEngine;

@NBSInstrumented
public class AuditionPopupwindow extends Activity implements TraceFieldInterface{
	private Context context ;
	protected static final String RS_FLAG = "RS_FLAG";
	private PopupWindow popupWindow;
	private PopMenu popMenu;
	/**
	 * Shared by every caller of getInstance, so context and popMenu hold whatever the latest
	 * buildPopWindow call set.
	 */
	private static AuditionPopupwindow instance;
	private Context current_activity;

	/**
	 * 获取单例
	 */
	public synchronized static AuditionPopupwindow getInstance() {
		// The method is synchronized, so two first calls on different threads still create a
		// single instance.
		if (instance == null) {
			instance = new AuditionPopupwindow();
		}
		return instance;
	}

	public void buildPopWindow(Activity activity, ImageView popWind) {
		// Each call overwrites the stored context and builds a new menu, replacing the one used by
		// earlier click handlers.
		context = activity;
		String[] s1 = { "登录", "注销","使用说明","关于软件" };
		popMenu = new PopMenu(context);
		popMenu.addItems(s1);
		popMenu.setOnItemClickListener(popmenuItemClickListener);
		popWind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				NBSEventTraceEngine.onClickEventEnter(v, this);
				popMenu.showAsDropDown(v);
				NBSEventTraceEngine.onClickEventExit();
			}
		});
		

	}

	/**
	 * popwindow中的子view监听
	 */
	AdapterView.OnItemClickListener popmenuItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			NBSEventTraceEngine.onItemClickEnter(view, position, this);
			// The item view's context is cast to Activity below, so the menu must be shown from an
			// Activity context or the cast fails.
			current_activity = view.getContext();
			System.out.println("下拉菜单点击" + position);
			Intent it = new Intent();
			it.putExtra("Flag", RS_FLAG);
			it.setClass(current_activity, LoginActivity.class);
			((Activity)current_activity).startActivityForResult(it, 5);
			// Dismissing after starting the login screen leaves no menu open when the user
			// returns.
			popMenu.dismiss();
			NBSEventTraceEngine.onItemClickExit();
		}
	};

	@Override
	protected void onCreate(Bundle lastInstanceState) {
		super.onCreate(lastInstanceState);
		NBSTraceEngine.startTracing(this.getClass().getSimpleName());
	}

	public void onPostCreate(Bundle savedInstanceState) {
		NBSEventTraceEngine.onPostCreateEvent(this.getClass().getSimpleName());
		super.onPostCreate(savedInstanceState);
	}

	public void onPostResume() {
		NBSEventTraceEngine.onPostResumeEvent(this.getClass().getSimpleName());
		super.onPostResume();
	}

	public void onStart() {
        NBSApplicationStateMonitor.getInstance().activityStarted(this.getClass().getSimpleName());
        super.onStart();
    }

    public void onStop() {
        NBSApplicationStateMonitor.getInstance().activityStopped(this.getClass().getSimpleName());
        super.onStop();
    }
}
