/*
 * Shows the confirmation screen after a password reset or a registration, chosen by the "type"
 * extra of the starting intent. initBase reads the username, password and optional message from
 * that intent, picks the title and tip texts for the chosen case, and keeps the credentials in
 * fields. The back button just closes the screen. The return-to-login button sends the credentials
 * in a "receivedata" broadcast before closing, so a receiver registered for that action can fill
 * them in.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

/**
 * 注册成功或者 重设密码成功。
 * 
 *
 */
public class CheckSucceedActivity extends BaseActivity implements
		View.OnClickListener {
	private final static String tag = "CheckSucceedActivity";
	/**
	 * These are the values the "type" extra is compared against. Any other value leaves the title,
	 * tips and message view as the layout defines them.
	 */
	private final int TYPE_FINDPASSWORD = 1;
	private final int TYPE_REGISTER = 2;

	Button buttonleft;
	Button buttonBackLogin;

	int curType;
	TextView textViewMSG;
	TextView textViewtitle;
	TextView textViewTips;
	String username;
	String newPassword;
	String message;

	@Override
	protected int setLayoutId() {
		return R.layout.activity_checksucceed;
	}

	@Override
	protected void initBase() {

		Intent intent = getIntent();
		// A missing "type" extra falls back to the password-reset case.
		curType = intent.getIntExtra("type", TYPE_FINDPASSWORD);

		username = intent.getStringExtra("username");
		newPassword = intent.getStringExtra("pwd");

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		buttonBackLogin = (Button) findViewById(R.id.buttonBackLogin);
		buttonBackLogin.setOnClickListener(this);

		textViewMSG = (TextView) findViewById(R.id.textViewMSG);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewTips = (TextView) findViewById(R.id.textViewTips);

		if (curType == TYPE_FINDPASSWORD) {
			textViewtitle.setText(R.string.title_activity_password_reset_suc);
			textViewTips.setText(R.string.password_reset_succeed);
			textViewMSG.setVisibility(View.GONE);

		} else if (curType == TYPE_REGISTER) {
			textViewtitle.setText(R.string.title_activity_register_suc);
			textViewTips.setText(R.string.register_succeed);
			textViewMSG.setVisibility(View.VISIBLE);

			// The message is read only for registrations. A null extra leaves the message view
			// with its layout text.
			message = intent.getStringExtra("message");
			if (message != null) {
				// Turns a literal backslash followed by n into a real line break, so a text sent
				// as one\ntwo shows on two lines.
				textViewMSG.setText(message.replace("\\n", "\n"));
			}
		}

	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonBackLogin:
			// The "receivedata" broadcast stays inside this app (a local broadcast), so the
			// username and password only reach the login screen's receiver.
			Intent intent = new Intent("receivedata");
			intent.setPackage(getPackageName());
			intent.putExtra("username", username);
			intent.putExtra("pwd", newPassword);
			LocalBroadcastManager.getInstance(this).sendBroadcast(intent);

			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}


}
