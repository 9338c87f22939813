/*
 * Lets the user change their password. onCreate resolves a device identifier, and initView sets up
 * the title bar buttons and a show/hide toggle. Tapping the right button checks the three fields
 * in order and starts CompleteChangePWDTask only if all are filled and the two new entries match.
 * The task reads oldpwd, newpwd and IMEI from the activity and posts them with profile data. On an
 * "ok" status it closes the screen; otherwise it shows the server's message or a generic one.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.LikeResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ChangePasswordActivity extends SwipeBackActivity implements View.OnClickListener {
	private final static String tag = "ChangePasswordActivity";

	EditText editTextOldPWD;
	EditText editTextNewPWD;
	EditText editTextConfirmPWD;
	ImageView imageViewShowHidePWD;
	Button buttonleft;
	Button buttonright;
	TextView textViewtitle;
	/**
	 * Trimmed values saved during validation; the background task reads oldpwd and newpwd from
	 * these fields, not from the EditTexts, so they must be set before execute().
	 */
	String oldpwd;
	String newpwd;
	String confirmpwd;
	String IMEI;
	/**
	 * True while the three fields show plain text; flipped by each tap on the eye icon.
	 */
	boolean bShowPWD;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changepwd);
		TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
		IMEI = tm.getDeviceId();
		// 如果为空或者长度为0
		if (CommonUtil.isZeroString(IMEI)) {
			// Uses the identifier kept by ProfileUtil instead; this is the value later sent as
			// imei.
			IMEI = ProfileUtil.get_VisIMEI(this);
		}

		initView();
	}

	/**
	 * 初始化View
	 */
	public void initView() {
		// 初始化密码显隐
		bShowPWD = false;

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setText("完成");
		buttonright.setVisibility(View.VISIBLE);
		buttonright.setOnClickListener(this);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_changepwd);

		editTextOldPWD = (EditText) findViewById(R.id.editTextOldPWD);
		editTextNewPWD = (EditText) findViewById(R.id.editTextNewPWD);
		editTextConfirmPWD = (EditText) findViewById(R.id.editTextConfirmPWD);
		imageViewShowHidePWD = (ImageView) findViewById(R.id.imageViewShowHidePWD);
		imageViewShowHidePWD.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.buttonleft) {

			this.finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);

		} else if (id == R.id.buttonright) {

			// Trimming means a field holding only spaces counts as empty, and surrounding spaces
			// are never sent.
			oldpwd = editTextOldPWD.getText().toString().trim();
			if ("".equals(oldpwd) || oldpwd == null) {
				CommonUtil.makeToast(ChangePasswordActivity.this, R.string.enteroldpwd);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				buttonright.startAnimation(shake);
				return;
			}
			newpwd = editTextNewPWD.getText().toString().trim();
			if ("".equals(newpwd) || newpwd == null) {
				CommonUtil.makeToast(ChangePasswordActivity.this, R.string.enternewpwd);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				buttonright.startAnimation(shake);
				return;
			}
			confirmpwd = editTextConfirmPWD.getText().toString().trim();
			if ("".equals(confirmpwd) || confirmpwd == null) {
				CommonUtil.makeToast(ChangePasswordActivity.this, R.string.enternewpwdagain);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				buttonright.startAnimation(shake);
				return;
			}
			// Exact, case-sensitive match of the trimmed texts, checked only once all three are
			// non-empty; "abc " and "abc" match because both trim to "abc".
			if (!newpwd.equals(confirmpwd)) {
				CommonUtil.makeToast(ChangePasswordActivity.this, R.string.enternewpwderror);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				buttonright.startAnimation(shake);
				return;
			}
			// Runs the request off the UI thread, using the fields that were just validated and
			// stored.
			new CompleteChangePWDTask().execute();

		} else if (id == R.id.imageViewShowHidePWD) {
			// Updates all three fields and the icon together, so they always share one visibility
			// state.
			bShowPWD = bShowPWD ? false : true;
			if (bShowPWD) {
				editTextOldPWD.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				editTextNewPWD.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				editTextConfirmPWD.setInputType(InputType.TYPE_CLASS_TEXT
						| InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				imageViewShowHidePWD.setImageResource(R.drawable.pwd_show);
			} else {
				editTextOldPWD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				editTextNewPWD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				editTextConfirmPWD.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				imageViewShowHidePWD.setImageResource(R.drawable.pwd_hide);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page to both analytics services; onPause makes the matching calls.
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}

	private class CompleteChangePWDTask extends AsyncTask<Object, Void, Void> {
		LikeResponse likeResponse;
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog
					.createLoadingDialog(ChangePasswordActivity.this);
			progressDialog.show();
			// Created before the background step so convertSingleObject has an object to fill;
			// this keeps likeResponse non-null in onPostExecute.
			likeResponse = new LikeResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Builds a form body of &key=value pairs; for example, IMEI "123" yields
			// "&imei=123&username=…".
			String objectData = "&imei=" + IMEI + "&username=" + ProfileUtil.get_UserName(ChangePasswordActivity.this) + "&cflag="
					+ ProfileUtil.get_Flag(ChangePasswordActivity.this);
			objectData += "&mobile=" + ProfileUtil.get_UserMobile(ChangePasswordActivity.this) + "&oldpwd=" + oldpwd + "&newpwd=" + newpwd;
			String Params = WAPIUtil.postParam("http://shake.example/uc_yaoyiyao/synchronous.php?action=changepwd", objectData);
			WAPIUtil.convertSingleObject(likeResponse, Params);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// On "ok", shows the server message and leaves with the same transition as the left
			// button. On "no", stays so the user can correct the input. Any other status,
			// including one the parse left unset, gets the generic network-failure toast.
			if (likeResponse != null && "ok".equals(likeResponse.status)) {
				CommonUtil.makeToast(ChangePasswordActivity.this, likeResponse.message);

				ChangePasswordActivity.this.finish();
				ChangePasswordActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else if (likeResponse != null && "no".equals(likeResponse.status)) {
				CommonUtil.makeToast(ChangePasswordActivity.this, likeResponse.message);
			} else {
				CommonUtil.makeToast(ChangePasswordActivity.this, "修改密码失败，请检查网络后重试");
			}
		}
	}
}
