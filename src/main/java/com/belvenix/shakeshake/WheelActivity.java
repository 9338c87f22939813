/*
 * Shows a web page inside the Tencent X5 WebView with a back button and a fixed title. During
 * initBase the page URL is built by WAPIUtil from the stored login state and user name, then
 * loaded. The back button finishes the activity. onDestroy releases the WebView before the base
 * class tears down.
 */
package com.belvenix.shakeshake;

import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;
import com.tencent.smtt.sdk.WebView;

public class WheelActivity extends BaseActivity implements View.OnClickListener{

	Button buttonleft;
	TextView textViewtitle;
	WebView webview;
	private static final String tag = "WheelActivity";
	@Override
	protected int setLayoutId() {
		return R.layout.activity_wheel;
	}
	@Override
	protected void initBase() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_wheel);
		webview =  (WebView) findViewById(R.id.webview);
		// The login state value is turned into a string and passed to WAPIUtil as the user id.
		String userid = String.valueOf(ProfileUtil.get_LoginState(WheelActivity.this));
		String username = ProfileUtil.get_UserName(WheelActivity.this);
		String url = WAPIUtil.getWheelURL(userid,username);
		Log.i(tag, "url ==== "+url);
		webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		int id = v.getId();
		switch (id) {
		case R.id.buttonleft:
			this.finish();
			break;
		default:
			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	@Override
	protected void onDestroy() {
		// The WebView is destroyed before super.onDestroy() so its resources are freed while the
		// activity is still being torn down.
		webview.destroy();
		super.onDestroy();
	}

}
