/*
 * Collects a user name and password, posts them to a login endpoint on a background task, and on
 * an "ok" reply stores the returned account fields through ProfileUtil and finishes with result
 * code LOGIN_SUCCESS. A login can start from three places: the login button, a result returned by
 * the registration screen, or a local broadcast with action "receivedata". Each of these copies
 * the credentials into the username and pwd fields and the edit texts, then runs a new LoginTask.
 * LoginTask takes no parameters and reads those shared fields instead. The receiver is registered
 * in onCreate and unregistered in onDestroy.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.LoginResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class LoginActivity extends SwipeBackActivity implements View.OnClickListener {
	EditText editTextUserName;
	EditText editTextUserPassword;
	Button buttonLogin,buttonRegister,buttonQQLogin,buttonleft;
	TextView textViewtitle,textViewFindPwd;
	/**
	 * Shared with LoginTask: doInBackground reads username and pwd when it runs, so both must be
	 * set before execute() is called.
	 */
	String username;
	String pwd;
	private static final String tag="LoginActivity";
	/**
	 * Tags the registration request so onActivityResult can recognise its reply.
	 */
	private static final int REQUEST_CODE = 1;
	private static final String ACTION = "verification_new";
	private static final String SOURCE = "yaoyiyao";
	String[] error = new String[] { "用户不存在，或者被删除","密码错误" };
	/**
	 * Result code handed to setResult after a successful login, for the caller to compare against.
	 */
	public static final int LOGIN_SUCCESS = 100;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// Broadcasts are delivered later on the main thread, so the edit texts set up by initView
		// exist by the time onReceive touches them.
		LocalBroadcastManager.getInstance(this).registerReceiver(broadcastReceiver, new IntentFilter(
				"receivedata"));
		initView();
	}
	/**
	 * Makes this activity the click listener for the back button, the find-password link and both
	 * buttons. The edit texts are only looked up here and are read later in onClick.
	 */
	public void initView() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView)findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_login);
		textViewFindPwd = (TextView) findViewById(R.id.textViewFindPwd);
		textViewFindPwd.setOnClickListener(this);
		editTextUserName = (EditText) findViewById(R.id.editTextUserName);
		editTextUserPassword = (EditText) findViewById(R.id.editTextUserPassword);
		buttonLogin = (Button) findViewById(R.id.buttonLogin);
		buttonLogin.setOnClickListener(this);
		buttonRegister = (Button) findViewById(R.id.buttonRegister);
		buttonRegister.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		int id =v.getId();
		if(id ==R.id.buttonleft){
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else if (id == R.id.buttonLogin) {
			// Input is trimmed, so a name made only of spaces becomes empty and is rejected with a
			// toast and a shake of the login button.
			username = editTextUserName.getText().toString().trim();
			if("".equals(username)||username==null){
				CommonUtil.makeToast(this, R.string.enterphone);
				Animation shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake);
				buttonLogin.startAnimation(shake);
				return;
			}
			// The password is trimmed the same way, so leading or trailing spaces are never sent.
			pwd = editTextUserPassword.getText().toString().trim();
			if("".equals(pwd)||pwd==null){
				CommonUtil.makeToast(this, R.string.enterpwd);
				Animation shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake);
				buttonLogin.startAnimation(shake);
				return;
			}
			// Both fields are filled at this point, and LoginTask picks them up from the activity.
			new LoginTask().execute();
		}else if (id == R.id.buttonRegister) {
			Intent intent = new Intent(LoginActivity.this,RegisterActivity_V2.class);
			// Started for a result so the registration screen can hand credentials back to
			// onActivityResult.
			startActivityForResult(intent, REQUEST_CODE);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}else if (id == R.id.textViewFindPwd) {
			Intent intent = new Intent(LoginActivity.this,FindPasswordActivity.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}
	
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any result code is accepted: a returned data intent is enough to fill both fields from
		// its "username" and "pwd" extras and log in at once.
		if (requestCode == REQUEST_CODE) {
			if (data != null) {
				username = data.getExtras().getString("username");
				editTextUserName.setText(username);
				pwd = data.getExtras().getString("pwd");
				editTextUserPassword.setText(pwd);
				Log.e(tag, "username = "+username);
				new LoginTask().execute();
			}

		}
	}
	
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Paired with the registration in onCreate so the receiver does not outlive the activity.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(broadcastReceiver);
		CommonUtil.freeToast();
	}

	/**
	 * Lets another component start an automatic login by sending a local "receivedata" broadcast
	 * carrying "username" and "pwd" extras.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				username = intent.getExtras().getString("username");
				editTextUserName.setText(username);
				pwd = intent.getExtras().getString("pwd");
				editTextUserPassword.setText(pwd);
				new LoginTask().execute();
			}
		}
	};
	
	/**
	 * Each instance sends one login request. The loading dialog shown in onPreExecute is dismissed
	 * first thing in onPostExecute, whatever the outcome.
	 */
	private class LoginTask extends AsyncTask<Object, Void, Void> {
		LoginResponse loginResponse;
		Dialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(LoginActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Created before the request so onPostExecute always finds an object to read, even
			// when the reply fills nothing.
			loginResponse = new LoginResponse();
			// Form body in the shape username=...&password=...&cflag=...&time_str=..., where
			// time_str is the current epoch time in milliseconds.
			String input = new StringBuilder().append("username=")
					.append(username).append("&password=")
					.append(pwd).append("&cflag=").append(ProfileUtil.get_Flag(LoginActivity.this))
					.append("&time_str=").append(Long.toString(System.currentTimeMillis()))
					.toString();
			String jsonString = WAPIUtil.postParam("http://shake.example/uc_yaoyiyao/synchronous.php?action=verification_new2", input);
			WAPIUtil.convertSingleObject(loginResponse, jsonString);		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// There are three outcomes. "ok" with data stores the profile and closes the screen.
			// "no" shows the server message and shakes the button. Any other status, or "ok"
			// without data, only closes the dialog.
			if (loginResponse != null&&"ok".equals(loginResponse.status)) {
				if(loginResponse.data!=null){
					CommonUtil.makeToast(LoginActivity.this, R.string.login_suc);
					// uid arrives as a string and is parsed to an int, which ProfileUtil keeps as
					// the login state.
					ProfileUtil.save_LoginState(LoginActivity.this, Integer.valueOf(loginResponse.data.uid));
					ProfileUtil.save_UserName(LoginActivity.this, loginResponse.data.username);
					ProfileUtil.save_UserMobile(LoginActivity.this, loginResponse.data.mobile);
					// The nickname is saved only when present, so a previously stored nickname is
					// left as it was when the reply has none.
					if(loginResponse.data.nickname!=null){
						ProfileUtil.save_NickName(LoginActivity.this, loginResponse.data.nickname);
					}																	
					// Sends the intent that started this activity back as the result data.
					Intent it = getIntent();	
					setResult(LOGIN_SUCCESS, it);
					finish();
					overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				}
				
			}else if(loginResponse!=null&&"no".equals(loginResponse.status)){
				CommonUtil.makeToast(LoginActivity.this, loginResponse.message);
				Animation shake = AnimationUtils.loadAnimation(LoginActivity.this, R.anim.shake);
				buttonLogin.startAnimation(shake);
			}		
		}
	}
	
	@Override
	protected void onResume() {
		// Each resume is reported to both analytics services, and onPause reports the matching
		// pause.
		super.onResume();
		//百度统计代码
		StatService.onResume(this);
		//腾讯统计
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//百度统计代码
		StatService.onPause(this);
		//腾讯统计
		com.tencent.stat.StatService.onPause(this);
	}
}
