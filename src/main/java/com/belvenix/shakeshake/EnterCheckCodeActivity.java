/*
 * Runs the SMS-code step shared by password recovery and registration, where curType picks the
 * server action and the next screen. onCreate starts a one-second countdown: the timer thread
 * posts CHANGE_MSG to handler, which updates the disabled repost button until it re-enables.
 * Tapping repost chains GetCheckCodeTask, which fetches and DES-decrypts a server code, into
 * GetSMSCheckCodeTask, which asks for the SMS and restarts the countdown. Tapping next sends the
 * typed code through CheckCodeTask and, on status "ok", moves to the following activity.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.CheckCodeResponse;
import com.belvenix.response.FindPwdResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

// 1 for findpassword, 2 for register
public class EnterCheckCodeActivity extends SwipeBackActivity implements View.OnClickListener {

	private static final String tag = "EnterCheckCodeActivity";

	Button buttonleft, buttonRepost, buttonNext;

	TextView textViewtitle, textViewMobile, textViewNext;

	EditText editTextCheckCode;

	/**
	 * IMEI goes into every request; netCheckCode holds the decrypted server code that
	 * GetSMSCheckCodeTask sends as vcode.
	 */
	String IMEI, netCheckCode;

	/**
	 * Trimmed user input, sent as sms_code by CheckCodeTask.
	 */
	String localSMSCheckCode;

	String username, mobile;

	// 以下为注册时的用户信息
	String pwd, invitation_code;

	private final int CHANGE_TIME = 1000; // 1 second

	private final int CHANGE_MSG = 1;

	private final int REPOST_TIME = 60; // 60 seconds

	/**
	 * Seconds left before repost is allowed, shown on buttonRepost and reset to REPOST_TIME by
	 * enableRepostBtn.
	 */
	int curTime = REPOST_TIME;

	Timer timer;

	EnterCheckCodeTimerTask timerTask;

	/**
	 * Built during construction on the main thread, so view updates run there even though the
	 * ticks come from the Timer thread.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.what == CHANGE_MSG) {
				// From 60, each tick decrements and relabels (59, 58, … 1); the tick that finds 1
				// calls enableRepostBtn(true), about 59 seconds after the first tick.
				if (curTime > 1) {
					curTime--;
					buttonRepost.setText(curTime+"秒后重新获取");

				} else {
					enableRepostBtn(true);
				}
			}
		}

	};

	private final int TYPE_FINDPASSWORD = 1;

	private final int TYPE_REGISTER = 2;

	int curType;

	/**
	 * Shared by GetCheckCodeTask, which shows it, and GetSMSCheckCodeTask, which dismisses it when
	 * the chain succeeds.
	 */
	Dialog g_progressDialog = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_entercheckcode);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// When CommonUtil.isZeroString(IMEI) holds, the id from ProfileUtil.get_VisIMEI is used
		// instead.
		IMEI = tm.getDeviceId();
		if (CommonUtil.isZeroString(IMEI))
			IMEI = ProfileUtil.get_VisIMEI(this);

		initView();
		// Must follow initView, because the first tick, fired with no delay, writes to
		// buttonRepost.
		startTimer();

	}

	public void initView() {
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		mobile = intent.getStringExtra("mobile");
		// A missing extra falls back to the password-recovery flow.
		curType = intent.getIntExtra("type", TYPE_FINDPASSWORD);
		// 如果是注册则还需要接收用户注册信息
		if (curType == TYPE_REGISTER) {
			pwd = intent.getStringExtra("pwd");
			invitation_code = intent.getStringExtra("invitation_code");
		}

		// 返回按钮
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		// 标题
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_entercheckcode);
		// 手机号
		textViewMobile = (TextView) findViewById(R.id.textViewMobile);
		textViewMobile.setText(mobile);
		// 验证码编辑框
		editTextCheckCode = (EditText) findViewById(R.id.editTextCheckCode);
		// 重新获取按钮
		buttonRepost = (Button) findViewById(R.id.buttonRepost);
		// Stays disabled until the countdown finishes and enableRepostBtn(true) runs.
		buttonRepost.setEnabled(false);
		buttonRepost.setOnClickListener(this);
		// 下一步/完成
		buttonNext = (Button) findViewById(R.id.buttonNext);
		buttonNext.setOnClickListener(this);
		textViewNext = (TextView) findViewById(R.id.textViewNext);
		if (curType == TYPE_FINDPASSWORD)
			textViewNext.setText(R.string.cc_type_findpassword);
		else if (curType == TYPE_REGISTER)
			textViewNext.setText(R.string.cc_type_register);

	}

	public void enableRepostBtn(boolean bol) {
		// Reset in both branches, so the next countdown always starts from 60 seconds.
		curTime = REPOST_TIME;
		buttonRepost.setEnabled(bol);
		if (bol) {
			stopTimer();
			buttonRepost.setText("重新获取");
			buttonRepost.setTextColor(Color.WHITE);
			buttonRepost.setBackgroundResource(R.drawable.findpwd_btn_bg_btn);

		} else {
			// Safe to call here because enabling the button stopped the timer and nulled both
			// fields, so fresh ones are built.
			startTimer();
			buttonRepost.setText(curTime+"秒后重新获取");
			buttonRepost.setTextColor(Color.parseColor("#7FFFFFFF"));
			buttonRepost.setBackgroundResource(R.drawable.repost_btn_bg_btn);
		}
	}

	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new EnterCheckCodeTimerTask();
		}

		// First tick at once, then one every CHANGE_TIME milliseconds.
		timer.schedule(timerTask, 0, CHANGE_TIME);
	}

	public void stopTimer() {
		if (timer != null) {
			// A cancelled java.util.Timer cannot schedule again, so both fields are nulled to make
			// startTimer create new instances.
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonRepost:
			// Starts the chain GetCheckCodeTask, then GetSMSCheckCodeTask; the button is only
			// re-disabled if the SMS request returns "ok".
			new GetCheckCodeTask().execute();
			break;
		case R.id.buttonNext:
			localSMSCheckCode = editTextCheckCode.getText().toString().trim();
			// An empty entry gets a toast and a shake of the next button instead of a request.
			if (!("".equals(localSMSCheckCode)) && localSMSCheckCode != null) {
				new CheckCodeTask().execute();
			} else {
				CommonUtil.makeToast(this, R.string.entercheckcode);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
				buttonNext.startAnimation(shake); // 给组件播放动画效果
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
		// Stops ticks from reaching handler after the activity is gone.
		stopTimer();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics StatService classes get paired resume/pause calls.
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	/**
	 * 验证获取短信验证码是否正确
	 * 
	 */
	private class CheckCodeTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		FindPwdResponse findPwdResponse;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(EnterCheckCodeActivity.this);
			progressDialog.show();
			findPwdResponse = new FindPwdResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The body is identical for both types; only the action in the URL differs.
			String input = null;
			if (curType == TYPE_FINDPASSWORD) {
				input = "&imei=" + IMEI + "&step=2&cflag=" + ProfileUtil.get_Flag(EnterCheckCodeActivity.this) + "&sms_code=" + localSMSCheckCode;
			} else if (curType == TYPE_REGISTER) {
				input = "&imei=" + IMEI + "&step=2" + "&cflag=" + ProfileUtil.get_Flag(EnterCheckCodeActivity.this) + "&sms_code=" + localSMSCheckCode;

			}

			String url = null;
			if (curType == TYPE_FINDPASSWORD)
				url = "http://yao.shakeapp.example/uc_yaoyiyao/synchronous.php?action=findpwd";
			else
				url = "http://yao.shakeapp.example/uc_yaoyiyao/synchronous.php?action=register_new";
			String targetUrl = url;
			String json = WAPIUtil.postParam(targetUrl, input);

			// The JSON reply fills the status and message fields of findPwdResponse.
			WAPIUtil.convertSingleObject(findPwdResponse, json);

			return null;
		}

		protected void onPostExecute(Void result) {
			progressDialog.dismiss();

			// Only "ok" and "no" are handled; any other status just leaves the dialog dismissed.
			if (findPwdResponse != null && "ok".equals(findPwdResponse.status)) {
				Intent intent = null;
				if (curType == TYPE_REGISTER) {//注册的
					// Registration goes to CheckSucceedActivity with the password and server
					// message.
					if (CommonUtil.bYaoYiYao||  CommonUtil.bHNJSYaoYaoKan) {
						intent = new Intent(EnterCheckCodeActivity.this, CheckSucceedActivity.class);
					}
					intent.putExtra("pwd", pwd);
					intent.putExtra("message", findPwdResponse.message);
				} else if (curType == TYPE_FINDPASSWORD) {//忘记密码
					// Recovery passes mobile on to EnterNewPasswordActivity, where step 3 follows.
					intent = new Intent(EnterCheckCodeActivity.this, EnterNewPasswordActivity.class);
					intent.putExtra("mobile", mobile);
				}
				intent.putExtra("username", username);
				intent.putExtra("type", curType);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

			} else if (findPwdResponse != null && "no".equals(findPwdResponse.status)) {
				CommonUtil.makeToast(EnterCheckCodeActivity.this, findPwdResponse.message);
			}

		};
	}

	/**
	 * 请求服务器发送短信验证码
	 * 
	 */
	private class GetSMSCheckCodeTask extends AsyncTask<Object, Void, Void> {

		FindPwdResponse findPwdResponse;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			findPwdResponse = new FindPwdResponse();

		}

		@Override
		protected Void doInBackground(Object... params) {
			String input = null;
			if (curType == TYPE_FINDPASSWORD) {
				// Step 1 asks the server to send the SMS; the registration body also carries
				// password, cflag and invitation_code.
				input = "&imei=" + IMEI + "&step=1" + "&username=" + username + "&mobile=" + mobile + "&vcode=" + netCheckCode;
			} else if (curType == TYPE_REGISTER) {
				input = "&imei=" + IMEI + "&step=1" + "&username=" + username + "&mobile=" + mobile + "&password=" + pwd + "&cflag=" + ProfileUtil.get_Flag(EnterCheckCodeActivity.this) + "&vcode=" + netCheckCode + "&invitation_code="
						+ invitation_code;
			}

			String url = null;
			if (curType == TYPE_FINDPASSWORD)
				url = "http://yao.shakeapp.example/uc_yaoyiyao/synchronous.php?action=findpwd";
			else
				url = "http://yao.shakeapp.example/uc_yaoyiyao/synchronous.php?action=register_new";
			String targetUrl = url;
			String json = WAPIUtil.postParam(targetUrl, input);

			WAPIUtil.convertSingleObject(findPwdResponse, json);

			return null;
		}

		protected void onPostExecute(Void result) {
			// Closes the dialog GetCheckCodeTask opened and left showing for this request.
			if (g_progressDialog != null) {
				g_progressDialog.dismiss();
			}

			if (findPwdResponse != null && "ok".equals(findPwdResponse.status)) {
				// Disabling resets curTime and restarts the countdown.
				enableRepostBtn(false); // 不能点击重新获取
			} else if (findPwdResponse != null && "no".equals(findPwdResponse.status)) {
				CommonUtil.makeToast(EnterCheckCodeActivity.this, findPwdResponse.message);
			}

		};
	}

	public class EnterCheckCodeTimerTask extends TimerTask {

		@Override
		public void run() {

			// Runs on the Timer thread, so it only posts a message and leaves view work to
			// handler.
			Message msg = handler.obtainMessage(CHANGE_MSG);
			handler.sendMessage(msg);
		}

	}

	/**
	 * 获取服务器端验证码
	 * 
	 */
	private class GetCheckCodeTask extends AsyncTask<Object, Void, Void> {

		CheckCodeResponse checkCodeResponse;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			g_progressDialog = LoadingDialog.createLoadingDialog(EnterCheckCodeActivity.this);
			g_progressDialog.show();
			checkCodeResponse = new CheckCodeResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String targetUrl = "http://yao.shakeapp.example/uc_yaoyiyao/synchronous.php?action=verify_code";
			// Only the IMEI is posted; the reply's data field holds the encrypted code.
			String json = WAPIUtil.postCheckCode(targetUrl, IMEI);

			WAPIUtil.convertSingleObject(checkCodeResponse, json);

			return null;
		}

		protected void onPostExecute(Void result) {

			// The IMEI is checked only after the request has completed.
			if (IMEI != null && !"".equals(IMEI)) {// IMEI不为空
				if (checkCodeResponse != null && "ok".equals(checkCodeResponse.status)) {
					try {
						DES crypt = new DES("DES_KEY_PLACEHOLDER");
						// A decryption exception falls through to the catch below, which dismisses
						// the dialog and shows a toast.
						netCheckCode = crypt.decrypt(checkCodeResponse.data);
						if (netCheckCode != null) {
							// The dialog stays open on this path until GetSMSCheckCodeTask
							// finishes.
							new GetSMSCheckCodeTask().execute();
						} else {
							if (g_progressDialog != null) {
								g_progressDialog.dismiss();
							}
							CommonUtil.makeToast(EnterCheckCodeActivity.this, "获取服务器验证码为空！");
						}

					} catch (Exception e) {
						e.printStackTrace();

						if (g_progressDialog != null) {
							g_progressDialog.dismiss();
						}
						CommonUtil.makeToast(EnterCheckCodeActivity.this, "获取服务器验证码异常！");
					}
				} else {
					if (g_progressDialog != null) {
						g_progressDialog.dismiss();
					}
					if (checkCodeResponse != null) // 获取验证码错误时
						CommonUtil.makeToast(EnterCheckCodeActivity.this, checkCodeResponse.message);
				}
			} else {
				if (g_progressDialog != null) {
					g_progressDialog.dismiss();
				}
				CommonUtil.makeToast(EnterCheckCodeActivity.this, "获取手机IMEI号异常！");
			}

		};
	}

}
