/*
 * Collects a new password in the recovery flow and posts it as step 3 to the findpwd action, with
 * the device IMEI. On status "ok" it opens CheckSucceedActivity with the mobile number as
 * username, the password and the type it received; on "no" it shows the server message. Username
 * and mobile are not sent in this request.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.FindPwdResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class EnterNewPasswordActivity extends SwipeBackActivity implements View.OnClickListener {

	private static final String tag = "EnterNewPasswordActivity";

	Button buttonleft, buttonCommit;

	EditText editTextNewPassword;

	String IMEI;

	TextView textViewtitle;

	String newPassword;

	String username, mobile;

	int curType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_new_password);
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// When CommonUtil.isZeroString(IMEI) holds, the id from ProfileUtil.get_VisIMEI is used,
		// as on the check-code screen.
		IMEI = tm.getDeviceId();
		if (CommonUtil.isZeroString(IMEI))
			IMEI = ProfileUtil.get_VisIMEI(this);

		initView();

	}

	public void initView() {
		Intent intent = getIntent();
		username = intent.getStringExtra("username");
		mobile = intent.getStringExtra("mobile");
		// The default 1 matches the password-recovery type of EnterCheckCodeActivity.
		curType = intent.getIntExtra("type", 1);

		// 返回按钮
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_enternewpassword);

		// 完成
		buttonCommit = (Button) findViewById(R.id.buttonCommit);
		buttonCommit.setOnClickListener(this);
		editTextNewPassword = (EditText) findViewById(R.id.editTextNewPassword);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonCommit:
			newPassword = editTextNewPassword.getText().toString().trim();
			// A blank entry gets a toast and a shake of the commit button instead of a request.
			if (!("".equals(newPassword)) && newPassword != null) {
				new CommitNewPasswordTask().execute();
			} else {
				CommonUtil.makeToast(this, R.string.enternewpassword);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); // 加载动画资源文件
				buttonCommit.startAnimation(shake); // 给组件播放动画效果
			}
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}

	private class CommitNewPasswordTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		FindPwdResponse findPwdResponse;

		@Override
		protected void onPreExecute() {

			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(EnterNewPasswordActivity.this);
			progressDialog.show();
			findPwdResponse = new FindPwdResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// The step is matched to the earlier steps only through the IMEI.
			String input = "&imei=" + IMEI + "&step=3" + "&password=" + newPassword;
			String targetUrl = "http://yao.shakeapp.example/uc_yaoyiyao/synchronous.php?action=findpwd";

			String json = WAPIUtil.postParam(targetUrl, input);

			WAPIUtil.convertSingleObject(findPwdResponse, json);

			return null;
		}

		protected void onPostExecute(Void result) {
			progressDialog.dismiss();

			// Any other status, or a failed request, just closes the dialog with no message.
			if (findPwdResponse != null && "ok".equals(findPwdResponse.status)) {
				Intent intent = new Intent(EnterNewPasswordActivity.this, CheckSucceedActivity.class);
				// The "username" extra carries mobile, not the username received.
				intent.putExtra("username", mobile);
				intent.putExtra("pwd", newPassword);
				intent.putExtra("type", curType);
				startActivity(intent);
				finish();
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);

			} else if (findPwdResponse != null && "no".equals(findPwdResponse.status)) {
				CommonUtil.makeToast(EnterNewPasswordActivity.this, findPwdResponse.message);
			}

		};
	}

}
