/*
 * Starts password recovery. It fetches an encrypted check code from the server using the device
 * IMEI, decrypts it and draws it as an image. When the user enters a mobile number and a matching
 * check code, it posts a step 1 find-password request. On success it opens EnterCheckCodeActivity
 * with username, mobile and type 1 and closes itself. GetCheckCodeTask writes netCheckCode and
 * onClick compares the typed code against it. checkBitmap belongs to this activity and is recycled
 * when replaced and in onDestroy.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.CheckCodeResponse;
import com.belvenix.response.FindPwdResponse;
import com.belvenix.util.CheckCodeUtil;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class FindPasswordActivity extends SwipeBackActivity implements View.OnClickListener {
	private final static String tag = "FindPasswordActivity";
	Button buttonleft;
	TextView textViewtitle;
	FrameLayout fl_CheckCode;
	ImageView imageViewCheckCode;
	Button buttonRefresh;
	Button buttonGetSMSCode;

	EditText editTextUserName;
	EditText editTextMobile;
	EditText editTextCheckCode;
	
	/**
	 * Device identifier sent with both requests. It comes from TelephonyManager, or from the
	 * stored profile value when CommonUtil.isZeroString accepts the device value.
	 */
	String IMEI ;
	
	/**
	 * The image currently shown for the check code. The old bitmap is recycled before a new one is
	 * drawn.
	 */
	Bitmap checkBitmap = null;
	/**
	 * Stays null until a code has been fetched and decrypted, so the SMS request is refused until
	 * then.
	 */
	String netCheckCode;//网络验证码
	String localCheckCode;//本地所填验证码
	
	String username = "";
	String mobile ;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpassword);
		//此处IMEI是必须的!!
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);  
		IMEI = tm.getDeviceId();
		if(CommonUtil.isZeroString(IMEI)){
			IMEI = ProfileUtil.get_VisIMEI(FindPasswordActivity.this);
		}
		
		initView();
		// The first check code is requested as soon as the views exist.
		new GetCheckCodeTask().execute();
	}
	
	public void initView(){

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_findpassword);
		
		fl_CheckCode =(FrameLayout)findViewById(R.id.fl_CheckCode);
		imageViewCheckCode = (ImageView)findViewById(R.id.imageViewCheckCode);
		buttonRefresh = (Button)findViewById(R.id.buttonRefresh);
		buttonRefresh.setOnClickListener(this);
		buttonGetSMSCode = (Button)findViewById(R.id.buttonGetSMSCode);
		buttonGetSMSCode.setOnClickListener(this);
		
		editTextUserName = (EditText)findViewById(R.id.editTextUserName);
		editTextMobile = (EditText)findViewById(R.id.editTextMobile);
		editTextCheckCode = (EditText)findViewById(R.id.editTextCheckCode);
		
	}

	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id==R.id.buttonleft){
			finish();
			overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
		}else if(id==R.id.buttonRefresh){
			// Stays disabled until GetCheckCodeTask.onPostExecute re-enables it, so refreshes
			// cannot overlap.
			buttonRefresh.setEnabled(false);
			//清空imageViewCheckCode
			imageViewCheckCode.setImageBitmap(null);
			new GetCheckCodeTask().execute();
		}else if(id==R.id.buttonGetSMSCode){
			username = editTextUserName.getText().toString().trim();
			mobile = editTextMobile.getText().toString().trim();
			// The value has been trimmed, so whitespace-only input is also treated as empty.
			if("".equals(mobile)||mobile==null){
				CommonUtil.makeToast(FindPasswordActivity.this, R.string.entermobile);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); 
				buttonGetSMSCode.startAnimation(shake);
				return;
			}
			
			localCheckCode = editTextCheckCode.getText().toString().trim();
			if("".equals(localCheckCode)||localCheckCode==null){
				CommonUtil.makeToast(FindPasswordActivity.this, R.string.entercheckcode);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); 
				buttonGetSMSCode.startAnimation(shake);
				return;
			}
			
			// The typed code must exactly equal the decrypted server code, case included. A null
			// netCheckCode, meaning no code was fetched, also fails.
			if(netCheckCode==null||!(localCheckCode.equals(netCheckCode))){
				CommonUtil.makeToast(FindPasswordActivity.this, R.string.entercheckcode2);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake); 
				buttonGetSMSCode.startAnimation(shake);
				return;
			}
			
			// Username may be empty; only the mobile number and the check code are checked before
			// sending.
			new GetSMSCheckCodeTask().execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
		// Frees the bitmap's memory once the screen is gone. Setting the field to null stops later
		// code from using a recycled bitmap.
		if(checkBitmap!=null&&!checkBitmap.isRecycled()){
			checkBitmap.recycle();
			checkBitmap = null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		//腾讯
		com.tencent.stat.StatService.onResume(this);
		
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		//腾讯
		com.tencent.stat.StatService.onPause(this);
		
	}
	
	private class GetCheckCodeTask extends AsyncTask<Object, Void, Void> {
		CheckCodeResponse checkCodeResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			checkCodeResponse = new CheckCodeResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String methodName = "synchronous.php?action=verify_code";
			String url = "http://app-server.example/uc_yaoyiyao/"+ methodName;
			
			// The check code is requested for this IMEI; the later find-password request sends the
			// same IMEI.
			String info = WAPIUtil.postCheckCode(url,IMEI);
			WAPIUtil.convertSingleObject(checkCodeResponse, info);			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Re-enabled on every outcome so the user can always refresh again.
			buttonRefresh.setEnabled(true);
			if(IMEI!=null&& !("").equals(IMEI) ){
				
				if (checkCodeResponse != null && "ok".equals(checkCodeResponse.status)) {
					// 客户端解密并显示出来
					try {
						// If decryption throws, netCheckCode keeps its previous value. The same
						// catch covers bitmap creation and shows an error toast.
						DES crypt = new DES("DES_KEY_PLACEHOLDER");
						netCheckCode = crypt.decrypt(checkCodeResponse.data);
						Log.i(tag, "netCheckCode == " + netCheckCode);

						if(checkBitmap!=null&&!checkBitmap.isRecycled()){
							checkBitmap.recycle();
						}
						// The image is drawn at the frame's current width and height, with 25sp
						// text converted to pixels.
						checkBitmap = CheckCodeUtil.createBitmap(fl_CheckCode.getWidth(),
								fl_CheckCode.getHeight(), netCheckCode, CommonUtil.sp2px(FindPasswordActivity.this, 25));
						
						if(checkBitmap!=null){
							imageViewCheckCode.setImageBitmap(checkBitmap);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
						CommonUtil.makeToast(FindPasswordActivity.this, "获取服务器验证码异常！");
					}

				} else if (checkCodeResponse != null) {
					
					// Any status other than "ok" shows the same slow-down toast, and the server
					// message is only logged.
					CommonUtil.makeToast(FindPasswordActivity.this, "请慢点刷新");
					
					Log.i(tag, "message == " + checkCodeResponse.message);
				}
			}else{
				CommonUtil.makeToast(FindPasswordActivity.this, "获取手机IMEI号异常！");
			}
		}
	}
	
	private class GetSMSCheckCodeTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		FindPwdResponse findPwdResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(FindPasswordActivity.this);
			progressDialog.show();
			findPwdResponse = new FindPwdResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String methodName = "synchronous.php?action=findpwd";
			String url = "http://app-server.example/uc_yaoyiyao/"+ methodName;
			
			// step=1 marks this as the first request of the recovery flow; vcode carries the code
			// the user typed.
			String sendMsg = "&imei="+IMEI+"&step=1&username="+username
					+"&mobile="+mobile+"&cflag="+ProfileUtil.get_Flag(FindPasswordActivity.this)+"&vcode="+localCheckCode;
			
			String info = WAPIUtil.postParam(url, sendMsg);
			WAPIUtil.convertSingleObject(findPwdResponse, info);			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed first so it closes whatever the response is.
			progressDialog.dismiss();
			if (findPwdResponse != null && "ok".equals(findPwdResponse.status)) {
				
				
				Intent intent = new Intent(FindPasswordActivity.this, EnterCheckCodeActivity.class);
				intent.putExtra("username", username);
				intent.putExtra("mobile", mobile);
				intent.putExtra("type", 1);
				startActivity(intent);
				// The activity finishes, so going back from the next screen skips this form.
				finish();
				overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
			} else if (findPwdResponse != null && "no".equals(findPwdResponse.status)){
				CommonUtil.makeToast(FindPasswordActivity.this, findPwdResponse.message);
			}
		}
	}
}
