/*
 * Runs a two-step phone registration screen: the user requests an SMS code, then submits phone,
 * SMS code and an optional invitation code. Requesting a code chains two background tasks,
 * GetVCodeTask then GetCodeTask. The first fetches an encrypted value keyed by the device id, and
 * the second sends it along with the phone number. A successful request disables the request
 * button and starts a countdown: a Timer posts ticks to a main-thread Handler, which lowers
 * curTime and finally re-enables the button. RegisteStage1Task submits the registration and, on
 * success, returns the decrypted username and password to the caller as the activity result.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.des.DES;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.CheckCodeResponse;
import com.belvenix.response.RegisterResponse;
import com.belvenix.response.RegisterResponse_V1;
import com.belvenix.response.RegisterUserInfo;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * Handles every click itself in onClick, so each listener set in initView points back to this
 * activity.
 */
public class RegisterActivity_V2 extends SwipeBackActivity implements View.OnClickListener{
	
	/**
	 * Log tag used when the decrypted user id and name are logged.
	 */
	private static final String tag = "RegisterActivity_V2";
	
	Button buttonleft;
	TextView textViewtitle;
	
	RelativeLayout rl_stage1 , rl_inviteCode;
	EditText editTextPhone , editTextCode , editTextInviteCode;
	Button buttonGetCode , buttonStage1;
	TextView textViewInvite;
	
	/**
	 * Form values and the device id, set on the main thread in onClick and onCreate and read by
	 * the tasks' doInBackground on a worker thread.
	 */
	String name , password ,IMEI , phone , inviteCode , smsCode;
	
    /**
     * Timer period in milliseconds between countdown ticks.
     */
    private final int CHANGE_TIME = 1000;// 改变时间
    /**
     * Message code the timer task sends and the handler checks in msg.what.
     */
    private final int CHANGE_MSG = 1;
    /**
     * Countdown length in seconds before a new SMS code may be requested.
     */
    private final int REPOST_TIME = 60;
    /**
     * Seconds left in the countdown; reset by enableRepostBtn and decremented by the handler, both
     * on the main thread.
     */
    int curTime = REPOST_TIME;
    
    /**
     * Timer and task are recreated on each start, because stopTimer cancels and clears both.
     */
    Timer timer;
    EnterCheckCodeTimerTask timerTask;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        setContentView(R.layout.activity_register_v2);
	  
	        // Every server call sends this device id; if CommonUtil.isZeroString(IMEI) holds, the
	        // value from ProfileUtil.get_VisIMEI is used instead.
	        TelephonyManager tm = (TelephonyManager)this.getSystemService(Context.TELEPHONY_SERVICE); 
	        IMEI = tm.getDeviceId();
	        if(CommonUtil.isZeroString(IMEI))
	        	IMEI = ProfileUtil.get_VisIMEI(this);
	        
	    	initView();
	}
	
	public void initView(){
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_register);	
		
		rl_stage1 = (RelativeLayout) findViewById(R.id.rl_stage1);
		rl_stage1.setVisibility(View.VISIBLE);
		
		editTextPhone = (EditText) findViewById(R.id.editTextPhone);
		editTextCode = (EditText) findViewById(R.id.editTextCode);
		
		buttonGetCode = (Button) findViewById(R.id.buttonGetCode);
		buttonGetCode.setOnClickListener(this);
		
		buttonStage1 = (Button) findViewById(R.id.buttonStage1);
		buttonStage1.setOnClickListener(this);
		
		textViewInvite = (TextView) findViewById(R.id.textViewInvite);
		// ORs in the underline flag so the existing paint flags stay set.
		textViewInvite.setPaintFlags(textViewInvite.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		textViewInvite.setOnClickListener(this);
		
		// The invitation section is shown only after textViewInvite is tapped, but its field is
		// read on every submit.
		rl_inviteCode = (RelativeLayout) findViewById(R.id.rl_inviteCode);
		editTextInviteCode = (EditText) findViewById(R.id.editTextInviteCode);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		if(viewId==R.id.buttonleft){
			finish();
			// Called right after finish so the slide animation replaces the default exit
			// transition.
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else if(viewId == R.id.buttonGetCode){
			phone = editTextPhone.getText().toString().trim();
			if("".equals(phone) || phone==null){
				CommonUtil.makeToast(RegisterActivity_V2.this, R.string.enterphone);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);// 加载动画资源文件
				buttonGetCode.startAnimation(shake); // 给组件播放动画效果
				return;
			}
			// Starts the chain that ends in GetCodeTask; the countdown begins only once that
			// second request reports "ok".
			new GetVCodeTask().execute();
		}else if(viewId == R.id.buttonStage1){
			inviteCode = editTextInviteCode.getText().toString().trim();
			// An empty invitation code is sent as "0".
			if("".equals(inviteCode) || inviteCode==null)
				inviteCode = "0";
			
			phone = editTextPhone.getText().toString().trim();
			if("".equals(phone) || phone==null){
				CommonUtil.makeToast(RegisterActivity_V2.this, R.string.enterphone);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);// 加载动画资源文件
				buttonStage1.startAnimation(shake); // 给组件播放动画效果
				return;
			}
			
			smsCode = editTextCode.getText().toString().trim();
			if("".equals(smsCode) || smsCode==null){
				CommonUtil.makeToast(RegisterActivity_V2.this, R.string.entercheckcode);
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);// 加载动画资源文件
				buttonStage1.startAnimation(shake); // 给组件播放动画效果
				return;
			}
			
			new RegisteStage1Task().execute();
		}else if(viewId == R.id.textViewInvite){
			rl_inviteCode.setVisibility(View.VISIBLE);
		}
	}
	
	
	/**
	 * First step of a code request: posts only the device id and parses the reply into
	 * checkCodeResponse.
	 */
	private class GetVCodeTask extends AsyncTask<Object, Void, Void> {
		
		CheckCodeResponse checkCodeResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			checkCodeResponse = new CheckCodeResponse();
		}	
		
		@Override
		protected Void doInBackground(Object... params) {
			String resultString = WAPIUtil.postCheckCode("http://shake-service.example/uc_yaoyiyao/synchronous.php?action=verify_code" , IMEI);
		    WAPIUtil.convertSingleObject(checkCodeResponse, resultString);
			return null;
		}
		
		@Override 
		protected void onPostExecute(Void result) { 
			// On "ok" the data field is DES-decrypted and passed as GetCodeTask's only argument;
			// if decryption fails, a toast is shown and no SMS request is sent. A status other
			// than "ok" or "no" shows nothing.
			if(checkCodeResponse!=null && "ok".equals(checkCodeResponse.status)){
				try {
					 DES des = new DES("DES_KEY_PLACEHOLDER");
					 String resultStr = des.decrypt(checkCodeResponse.data);
					 new GetCodeTask().execute(resultStr);
				} catch (Exception e) {
					e.printStackTrace();
					CommonUtil.makeToast(RegisterActivity_V2.this, "获取服务器验证码异常！");
				}
				
			}else if(checkCodeResponse!=null && "no".equals(checkCodeResponse.status)){
				CommonUtil.makeToast(RegisterActivity_V2.this, checkCodeResponse.message);
			}
		}
		
	}
	
	/**
	 * Second step: sends phone, device id, the ProfileUtil flag, the current time in milliseconds
	 * and the value decrypted by GetVCodeTask, which must arrive as a String in params[0].
	 */
	private class GetCodeTask extends AsyncTask<Object, Void, Void> {
		
		Dialog progressDialog;
		RegisterResponse registerResponse;
		
		@Override  
		protected void onPreExecute() {
			super.onPreExecute();
			registerResponse = new RegisterResponse();
			progressDialog = LoadingDialog.createLoadingDialog(RegisterActivity_V2.this);
			progressDialog.show();
		}	
		
		@Override
		protected Void doInBackground(Object... params) {
			String resultString = WAPIUtil.postParam("http://shake-service.example/uc_yaoyiyao/synchronous.php?action=smscode_v4" , "&imei="+IMEI+"&source=yaoyiyao&mobile="+phone+
					"&cflag="+ProfileUtil.get_Flag(RegisterActivity_V2.this)+"&time_str="+Long.toString(System.currentTimeMillis())+
					"&vcode="+(String)params[0]);
		    WAPIUtil.convertSingleObject(registerResponse, resultString);
			return null;
		}
		
		@Override 
		protected void onPostExecute(Void result) {
			// Dismissed before the status check so the loading dialog closes on every outcome.
			progressDialog.dismiss();
			if(registerResponse!=null && "ok".equals(registerResponse.status)){
				CommonUtil.makeToast(RegisterActivity_V2.this, registerResponse.message);
				// Passing false disables the button and starts the countdown.
				enableRepostBtn(false);
			}else if(registerResponse!=null && "no".equals(registerResponse.status)){
				CommonUtil.makeToast(RegisterActivity_V2.this, registerResponse.message);
			}
		}
		
	}
	
	/**
	 * Submits registration step 1 with the SMS code, invitation code and phone read in onClick.
	 */
	private class RegisteStage1Task extends AsyncTask<Object, Void, Void> {
		
		Dialog progressDialog;
		RegisterResponse_V1 registerResponse;
		
		@Override  
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(RegisterActivity_V2.this);
			progressDialog.show();
			registerResponse = new RegisterResponse_V1();
		}	
		
		@Override
		protected Void doInBackground(Object... params) {
			String resultString = WAPIUtil.postParam("http://shake-service.example/uc_yaoyiyao/synchronous.php?action=register_new_v4" , "&imei="+IMEI+"&source=yaoyiyao&step=1"+
					"&cflag="+ProfileUtil.get_Flag(RegisterActivity_V2.this)+"&time_str="+Long.toString(System.currentTimeMillis())+
					"&smscode="+smsCode+"&invitation_code="+inviteCode+"&mobile="+phone);
		    WAPIUtil.convertSingleObject(registerResponse, resultString);
			return null;
		}
		
		@Override 
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if(registerResponse!=null && "ok".equals(registerResponse.status)){
				RegisterUserInfo registerUserInfo = new RegisterUserInfo();
				DES des = new DES("DES_KEY_PLACEHOLDER");
				try {
					// The user info arrives DES-encrypted inside data; decrypting or parsing it
					// can throw, and the catch below reports that as a toast.
					String registerUserInfoJson = des.decrypt(registerResponse.data.userinfo);
					
					WAPIUtil.convertSingleObject(registerUserInfo , registerUserInfoJson);
					Log.e(tag,"uid = "+registerUserInfo.uid+"-- username = "+registerUserInfo.username);
					// An empty username or password keeps the user here; otherwise both return to
					// the caller as "username" and "pwd" extras with RESULT_OK.
					if("".equals(registerUserInfo.username)||"".equals(registerUserInfo.password)){
						CommonUtil.makeToast(RegisterActivity_V2.this, "返回内容为空！");
					}else{
						CommonUtil.makeToast(RegisterActivity_V2.this, registerResponse.message);
						Intent intent = new Intent();
						intent.putExtra("username" , registerUserInfo.username);
						intent.putExtra("pwd" , registerUserInfo.password);
						RegisterActivity_V2.this.setResult(RESULT_OK, intent);
						RegisterActivity_V2.this.finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
					}
					
				} catch (Exception e) {
					CommonUtil.makeToast(RegisterActivity_V2.this, "返回内容异常！");
					e.printStackTrace();
				}
			}else if(registerResponse!=null && "no".equals(registerResponse.status)){
				CommonUtil.makeToast(RegisterActivity_V2.this, registerResponse.message);
			}
		}
		
	}
	
	/**
	 * Switches the request button between its ready state (true) and its countdown state (false);
	 * both paths first reset curTime to REPOST_TIME.
	 */
	public void enableRepostBtn(boolean bol) {
		curTime = REPOST_TIME;
		buttonGetCode.setEnabled(bol);
		if (bol == true) {
			stopTimer();
			buttonGetCode.setText("获取短信\n验 证 码");
			buttonGetCode.setTextColor(Color.WHITE);
			buttonGetCode.setBackgroundResource(R.drawable.getcode_btn);
		} else {
			startTimer();
			buttonGetCode.setText("" + curTime + "秒后\n重新获取");
			// Half-transparent white text marks the button as waiting.
			buttonGetCode.setTextColor(Color.parseColor("#7FFFFFFF"));
			buttonGetCode.setBackgroundResource(R.drawable.getcode_on);
		}
	}
	
	/**
	 * 开启计时器
	 */
	public void startTimer() {
		// Cancels any running timer first, so the checks below always create a fresh Timer and
		// task; a cancelled TimerTask cannot be scheduled again.
		stopTimer();
		if (timer == null) {
			timer = new Timer();
		}

		if (timerTask == null) {
			timerTask = new EnterCheckCodeTimerTask();
		}

		// With delay 0 the first tick arrives at once. Starting from 60, that tick shows 59, later
		// ticks count down to 1, and the next tick re-enables the button, about 59 seconds after
		// the request.
		timer.schedule(timerTask, 0, CHANGE_TIME);

	}

	/**
	 * 停止计时器
	 */
	public void stopTimer() {
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (timerTask != null) {
			timerTask.cancel();
			timerTask = null;
		}
	}
	

	/**
	 * Runs on the Timer's own thread, so it only posts a message and leaves UI changes to the
	 * handler.
	 */
	public class EnterCheckCodeTimerTask extends TimerTask {
		@Override
		public void run() {
			Message message = handler.obtainMessage(CHANGE_MSG);
			handler.sendMessage(message);
		}
	}
	
	/**
	 * Built while the activity is constructed on the main thread, so handleMessage runs there and
	 * may update the button.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == CHANGE_MSG) {
				// Counts down while more than one second remains; at 1 the countdown ends and
				// enableRepostBtn(true) stops the timer.
				if (curTime > 1) {
					curTime--;
					buttonGetCode.setText(curTime + "秒后\n重新获取");
				} else {
					enableRepostBtn(true);
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
		// Stops the timer so no further ticks reach the handler after the activity is destroyed.
		stopTimer();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Each resume and pause is reported to two statistics services.
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}
	
}
