/*
 * Runs a two-stage phone registration screen in which stage one requests and checks an SMS code
 * and stage two submits a username, password and invite code. The get-code button chains two
 * tasks: GetVCodeTask fetches a check code for this IMEI and decrypts it, then GetCodeTask sends
 * it with the phone number to request the SMS and starts a 60-second countdown. The countdown is
 * driven by a Timer whose ticks reach the main thread through the handler. onClick copies input
 * into shared fields before any task starts, and the background tasks read those fields; stage
 * two's success broadcasts the credentials locally and closes the screen.
 */
package com.belvenix.shakeshake;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.CheckCodeResponse;
import com.belvenix.response.RegisterResponse;
import com.belvenix.response.RegisterStep2Response_V1;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class RegisterActivity_V1 extends SwipeBackActivity implements View.OnClickListener{
	private static final String tag = "RegisterActivity";
	
	Button buttonleft;
	TextView textViewtitle;
	Button buttonGetCode,buttonStage1,buttonStage2,buttonInviteCode;
	
	EditText editTextPhone,editTextCode,editTextName,editTextPWD,editTextInviteCode;
	RelativeLayout rl_stage1,rl_stage2;
	
	/**
	 * Filled from the inputs in onClick and read later on background threads; smsCode from stage
	 * one is sent again in stage two, so it must stay set between the two stages.
	 */
	String IMEI,phone,smsCode,name,password,inviteCode;
	
	TranslateAnimation translateAnimationIn;
	
	Timer timer;
	EnterCheckCodeTimerTask timerTask;
	
	/**
	 * Milliseconds between countdown ticks; CHANGE_MSG is the message code each tick sends to the
	 * handler.
	 */
	private final int CHANGE_TIME = 1000;
	private final int CHANGE_MSG = 1;
	
	private final int REPOST_TIME = 60;
	/**
	 * Seconds left before the get-code button is enabled again; enableRepostBtn resets it to 60.
	 */
	int curTime = REPOST_TIME;
	
    @SuppressLint("HandlerLeak")
	Handler handler = new Handler(){
    	@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHANGE_MSG) {
				if (curTime > 1) {
					curTime--;
					buttonGetCode.setText(curTime+ "秒后\n重新获取");
				}else {
					enableRepostBtn(true);
				}
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_register_v1);
		
        // The IMEI is sent as the imei parameter on every request below, and the backup value is
        // used when the device gives no usable ID.
        TelephonyManager tm = (TelephonyManager) getSystemService( Context.TELEPHONY_SERVICE );
		IMEI = tm.getDeviceId();
		if (CommonUtil.isZeroString(IMEI)) {//IMEI无效时改用备用IMEI
			IMEI = ProfileUtil.get_VisIMEI(this);
		}
		
		initView();
	}
	
	public void initView(){
		buttonleft = (Button)findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_register);

		rl_stage1 = (RelativeLayout) findViewById(R.id.rl_stage1);
		rl_stage1.setVisibility(View.VISIBLE);
		editTextPhone = (EditText)findViewById(R.id.editTextPhone);
		editTextCode = (EditText)findViewById(R.id.editTextCode);
		buttonGetCode = (Button) findViewById(R.id.buttonGetCode);
		buttonGetCode.setOnClickListener(this);
		buttonStage1 = (Button) findViewById(R.id.buttonStage1);
		buttonStage1.setOnClickListener(this);
	
		rl_stage2 = (RelativeLayout) findViewById(R.id.rl_stage2);
		rl_stage2.setVisibility(View.GONE);
		editTextName = (EditText) findViewById(R.id.editTextName);
		editTextPWD = (EditText) findViewById(R.id.editTextPWD);
		editTextInviteCode = (EditText) findViewById(R.id.editTextInviteCode);
		buttonInviteCode = (Button) findViewById(R.id.buttonInviteCode);
		buttonInviteCode.setOnClickListener(this);
		buttonStage2 = (Button) findViewById(R.id.buttonStage2);
		buttonStage2.setOnClickListener(this);
		
		initAnimationTranslate();
	}
	
	public void initAnimationTranslate() {
		// Slides a view in from one full own width to the right to its final place over 200 ms; it
		// is played when stage two appears.
		translateAnimationIn = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0.0f,  
                Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);  
		translateAnimationIn.setDuration(200);  
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonGetCode :
			phone = editTextPhone.getText().toString().trim();
			// An empty trimmed number shows a toast and shakes the button instead of sending any
			// request.
			if (!"".equals(phone)&&phone!=null) {
				new GetVCodeTask().execute();
			}else{
				CommonUtil.makeToast(RegisterActivity_V1.this, R.string.enterphone);
				Animation shake=AnimationUtils.loadAnimation(RegisterActivity_V1.this, R.anim.shake);
				buttonGetCode.startAnimation(shake);
			}
			break;
		case R.id.buttonStage1 :
			phone = editTextPhone.getText().toString().trim();
			if (!"".equals(phone)&&phone!=null) {
				// Stage one needs a non-empty phone and code, although the stage-one request
				// itself carries only the IMEI and the SMS code.
				smsCode = editTextCode.getText().toString().trim();
				if (!"".equals(smsCode)&&smsCode!=null) {
					new RegisteStage1Task().execute();
				}else{
					CommonUtil.makeToast(RegisterActivity_V1.this, R.string.entercheckcode);
					Animation shake=AnimationUtils.loadAnimation(RegisterActivity_V1.this, R.anim.shake);
					buttonStage1.startAnimation(shake);
				}
			}else{
				CommonUtil.makeToast(RegisterActivity_V1.this, R.string.enterphone);
				Animation shake=AnimationUtils.loadAnimation(RegisterActivity_V1.this, R.anim.shake);
				buttonStage1.startAnimation(shake);
			}
			break;
		case R.id.buttonInviteCode :
			// Only hides this button; it is shown again when stage one succeeds.
			buttonInviteCode.setVisibility(View.GONE);
			break;
		case R.id.buttonStage2 :
			inviteCode = editTextInviteCode.getText().toString().trim();
			// An empty invite code becomes "0", so invitation_code is always sent.
			if ("".equals(inviteCode)||inviteCode == null) {
				inviteCode = "0";//邀请码默认为0
			} 
			name = editTextName.getText().toString().trim();
			// Name is checked before password, so a missing name is reported first even when both
			// are empty.
			if (!"".equals(name)&& name != null) {
				password = editTextPWD.getText().toString().trim();
				if (!"".equals(password)&&password!=null) {
					new RegisteStage2Task().execute(); 
				}else{
					CommonUtil.makeToast(RegisterActivity_V1.this, R.string.enterpwd);
					Animation shake=AnimationUtils.loadAnimation(RegisterActivity_V1.this, R.anim.shake);
					buttonStage2.startAnimation(shake);
				}
			}else{
				CommonUtil.makeToast(RegisterActivity_V1.this, R.string.enterusername);
				Animation shake=AnimationUtils.loadAnimation(RegisterActivity_V1.this, R.anim.shake);
				buttonStage2.startAnimation(shake);
			}
			break;

		default:
			break;
		}		
	}
	
	/**
	 * 设置是否可以重新获取 ，同时修改显示的MSG
	 * @param bol
	 */
	public void enableRepostBtn(boolean bol) {
		// Reset in both branches, so a new countdown starts at 60 and the enabled state is ready
		// for the next round.
		curTime = REPOST_TIME;
		buttonGetCode.setEnabled(bol);
		if (bol==true) {
			// Enabling stops the ticks; disabling below starts them and greys the label.
			stopTimer();
			buttonGetCode.setText("获取短信\n验 证 码");
			buttonGetCode.setTextColor(Color.WHITE);
			buttonGetCode.setBackgroundResource(R.drawable.getcode_btn);
			
		}else{
			startTimer();
			buttonGetCode.setText(curTime+"秒后\n重新获取");
			buttonGetCode.setTextColor(Color.parseColor("#7FFFFFFF"));
			buttonGetCode.setBackgroundResource(R.drawable.getcode_on);
		}
		
	}
	/**
	 * 开始计时
	 */
	public void startTimer(){
		// Cancels any running countdown first, so repeated requests never run two timers; after
		// that both fields are null, so a fresh Timer and task are always built.
		stopTimer();
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new EnterCheckCodeTimerTask();
		}
		// First tick runs at once, then one runs every 1000 ms until stopTimer.
		timer.schedule(timerTask, 0, CHANGE_TIME);
	}
	/**
	 * end 计时器
	 */
	public void stopTimer(){
		if (timer != null) {
			// A cancelled java.util.Timer or TimerTask cannot be scheduled again, so both are
			// dropped and startTimer creates new ones.
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	
	public class EnterCheckCodeTimerTask extends TimerTask{

		@Override
		public void run() {
			// Runs on the Timer's own thread; posting through the handler moves the button update
			// onto the main thread.
			Message msg = handler.obtainMessage(CHANGE_MSG);
			handler.sendMessage(msg);
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
		// Stops the ticks so the handler no longer updates views after the activity is destroyed.
		stopTimer();
	}
	
	@Override
	protected void onResume(){
		super.onResume();
		// Starts analytics session tracking; onPause ends it.
		StatService.onResume(this);//百度统计
		com.tencent.stat.StatService.onResume(this);//腾讯统计
	}
	@Override
	protected void onPause(){
		super.onPause();
		StatService.onPause(this);//百度统计
		com.tencent.stat.StatService.onPause(this);//腾讯统计
	}

	/**
	 * 1.获取验证码
	 * 2.解码
	 * 3.获取短信验证码
	 *
	 */
	private class GetVCodeTask extends AsyncTask<Object, Void, Void>{
		/**
		 * Created in onPreExecute and filled in doInBackground from the parsed server reply.
		 */
		CheckCodeResponse checkCodeResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			checkCodeResponse = new CheckCodeResponse();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			String api = "http://api.example/uc_yaoyiyao/synchronous.php?action=verify_code";
			// Posts the IMEI to get an encrypted check code that must be decrypted before the SMS
			// can be requested.
			String responStr = WAPIUtil.postCheckCode(api, IMEI);
			WAPIUtil.convertSingleObject(checkCodeResponse, responStr);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			//解码
			if (checkCodeResponse != null && "ok".equals(checkCodeResponse.status)) {
				try {
					// If decryption throws, a toast is shown and no SMS request is sent.
					DES crypt = new DES("YOUR_DES_KEY");
					String netCheckCode = crypt.decrypt(checkCodeResponse.data);
					
					new GetCodeTask().execute(netCheckCode);
			    } catch (Exception e) {
			        e.printStackTrace();
			        CommonUtil.makeToast(RegisterActivity_V1.this, "获取服务器验证码异常！");
			    }
			} else if (checkCodeResponse != null && "no".equals(checkCodeResponse.status)) {
				CommonUtil.makeToast(RegisterActivity_V1.this, checkCodeResponse.message);
			}
		}
	}
	
	/**
	 * 获取短信验证码
	 *
	 */
	private class GetCodeTask extends AsyncTask<Object, Void, Void>{

		Dialog progressDialog;
		RegisterResponse registerResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			registerResponse = new RegisterResponse();
			// Shown before the request and dismissed in onPostExecute whatever the status.
			progressDialog = LoadingDialog.createLoadingDialog(RegisterActivity_V1.this);
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			String api = "http://api.example/uc_yaoyiyao/synchronous.php?action=smscode";
			
			// params[0] is the decrypted check code passed in by GetVCodeTask, and time_str is the
			// current time in epoch milliseconds.
			String param = "&imei="+IMEI
					+"&source=yaoyiyao"
					+"&mobile="+phone
					+"&cflag="+ProfileUtil.get_Flag(RegisterActivity_V1.this)
					+"&time_str="+Long.toString(System.currentTimeMillis())//当前时间 毫秒
					+"&vcode="+(String)params[0];
			
			String responStr = WAPIUtil.postParam(api, param);
			WAPIUtil.convertSingleObject(registerResponse, responStr);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (registerResponse != null && "ok".equals(registerResponse.status)) {
				CommonUtil.makeToast(RegisterActivity_V1.this, registerResponse.message);
				// Only a successful SMS request disables the button and starts the countdown; a
				// failure leaves it clickable.
				enableRepostBtn(false);//重新开始计时
			} else if (registerResponse != null && "no".equals(registerResponse.status)) {
				CommonUtil.makeToast(RegisterActivity_V1.this, registerResponse.message);
			}
		}
	}
	
	/**
	 * 验证短信验证码
	 * step = 1
	 *
	 */
	private class RegisteStage1Task extends AsyncTask<Object, Void, Void>{

		Dialog progressDialog;
		RegisterResponse registerResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(RegisterActivity_V1.this);
			progressDialog.show();
			registerResponse = new RegisterResponse();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			// Stage one and stage two post to the same action and differ by the step value and the
			// fields sent.
			String api = "http://api.example/uc_yaoyiyao/synchronous.php?action=register_new_v4";
			
			String param = "&imei="+IMEI
					+"&source=yaoyiyao"
					+"&step=1"
					+"&cflag="+ProfileUtil.get_Flag(RegisterActivity_V1.this)
					+"&time_str="+Long.toString(System.currentTimeMillis())//当前时间 毫秒
					+"&smscode="+smsCode;
			
			String responStr = WAPIUtil.postParam(api, param);
			WAPIUtil.convertSingleObject(registerResponse, responStr);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (registerResponse != null && "ok".equals(registerResponse.status)) {
				// On success, stage one is hidden and the invite button and stage two appear, with
				// stage two sliding in.
				rl_stage1.setVisibility(View.GONE);
				buttonInviteCode.setVisibility(View.VISIBLE);
				rl_stage2.setVisibility(View.VISIBLE);
				rl_stage2.startAnimation(translateAnimationIn);
			} else if (registerResponse != null && "no".equals(registerResponse.status)) {
				CommonUtil.makeToast(RegisterActivity_V1.this, registerResponse.message);
			}
		}
	}
	
	/**
	 * 提交用户名、密码和邀请码
	 * step = 2
	 *
	 */
	private class RegisteStage2Task extends AsyncTask<Object, Void, Void>{

		Dialog progressDialog;
		RegisterStep2Response_V1 registerStep2Response_V1;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(RegisterActivity_V1.this);
			progressDialog.show();
			registerStep2Response_V1 = new RegisterStep2Response_V1();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			String api = "http://api.example/uc_yaoyiyao/synchronous.php?action=register_new_v4";
			
			// The code goes as sms_code here but as smscode in stage one; it reuses the value that
			// stage one checked.
			String param = "&imei="+IMEI
					+"&source=yaoyiyao"
					+"&step=2"
					+"&cflag="+ProfileUtil.get_Flag(RegisterActivity_V1.this)
					+"&time_str="+Long.toString(System.currentTimeMillis())//当前时间 毫秒
					+"&sms_code="+smsCode
					+"&username="+name
					+"&password="+password
					+"&invitation_code="+inviteCode;
			
			String responStr = WAPIUtil.postParam(api, param);
			WAPIUtil.convertSingleObject(registerStep2Response_V1, responStr);
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (registerStep2Response_V1 != null && "ok".equals(registerStep2Response_V1.status)) {
				
				CommonUtil.makeToast(RegisterActivity_V1.this, registerStep2Response_V1.message);
				
				//广播用户名密码并finish()
				Intent intent=new Intent("receivedata");
				intent.setPackage(getPackageName());
				intent.putExtra("username", name);
				intent.putExtra("pwd", password);
				LocalBroadcastManager.getInstance(RegisterActivity_V1.this).sendBroadcast(intent);
				
				// Closes the screen with the same transition as the back button.
				finish();
				RegisterActivity_V1.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			} else if (registerStep2Response_V1 != null && "no".equals(registerStep2Response_V1.status)) {
				CommonUtil.makeToast(RegisterActivity_V1.this, registerStep2Response_V1.message);
			}
		}
	}
	

	
}
