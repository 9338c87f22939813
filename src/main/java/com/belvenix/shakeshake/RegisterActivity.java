/*
 * Registers a user account in two steps, starting with a picture verification code checked on the
 * device. GetCheckCodeTask sends the device IMEI and decrypts the returned code into netCheckCode.
 * It draws the code as a bitmap in the check-code frame. The register button checks the form
 * fields in order and compares the typed code with netCheckCode. Only then does
 * GetSMSCheckCodeTask post the first registration step. On success it hands the form values to
 * EnterCheckCodeActivity and closes.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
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
import com.belvenix.response.RegisterResponse;
import com.belvenix.util.CheckCodeUtil;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 用户注册页面
 *
 */
public class RegisterActivity extends SwipeBackActivity implements View.OnClickListener {
	private static final String tag = "RegisterActivity";
	private static final String SOURCE = "yaoyiyao";//api来源
	private static final String ACTION = "register";

	EditText editTextUserName,editTextUserPassword,editTextMobile,editTextCheckCode,editTextInviteFriendCode;
	TextView textViewtitle;
	Button buttonleft,buttonRegister,buttonRefresh;
	ImageView imageViewCheckCode;
	FrameLayout fl_CheckCode;
	/**
	 * Filled from the form when register is tapped and read later by GetSMSCheckCodeTask on its
	 * background thread.
	 */
	String IMEI,username,pwd,mobile,localCheckCode,invitation_code;//本地手机IMEI号,用户名,密码,手机号,本地验证码,邀请码
	/**
	 * Plain-text code decrypted from the server reply; it stays null until a fetch succeeds, which
	 * makes every register attempt fail the code check.
	 */
	String netCheckCode;//网络验证码
	String[] error={"用户名不合法！","包含不允许注册的词语！","用户名已经存在！","Email格式有误！","Email不允许注册！","该 Email已经被注册！","注册信息异常！","手机号异常！"};
	Bitmap checkBitmap=null;
	TextView textViewAgreement;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// 获取手机IMEI号
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		// The telephony device id is tried first, and the profile's stored value is used when
		// CommonUtil.isZeroString returns true for it.
		IMEI=tm.getDeviceId();
		if(CommonUtil.isZeroString(IMEI))
			IMEI=ProfileUtil.get_VisIMEI(this);
		
		
		initView();
		
		// Fetches the first picture code right after the views exist; the refresh button repeats
		// this fetch.
		new GetCheckCodeTask().execute();
	}

	public void initView() {
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_register);
		
		buttonRegister=(Button) findViewById(R.id.buttonRegister);
		buttonRegister.setOnClickListener(this);
		
		editTextUserName=(EditText) findViewById(R.id.editTextUserName);
		editTextUserPassword=(EditText) findViewById(R.id.editTextUserPassword);
		editTextMobile=(EditText) findViewById(R.id.editTextMobile);
		editTextCheckCode=(EditText) findViewById(R.id.editTextCheckCode);
		editTextInviteFriendCode=(EditText) findViewById(R.id.editTextInviteFriendCode);
		
		fl_CheckCode=(FrameLayout) findViewById(R.id.fl_CheckCode);
		imageViewCheckCode=(ImageView) findViewById(R.id.imageViewCheckCode);
	
		buttonRefresh=(Button) findViewById(R.id.buttonRefresh);
		buttonRefresh.setOnClickListener(this);
		
		textViewAgreement=(TextView) findViewById(R.id.textViewAgreement);
		textViewAgreement.setMovementMethod(LinkMovementMethod.getInstance());
		
		// The agreement title depends on the CommonUtil.bYaoYiYao build flag.
		final String keyString = CommonUtil.bYaoYiYao?"《摇一摇软件许可及服务协议》":"《摇看软件许可及服务协议》";
		//设置可点击的协议文字
		SpannableString sp = new SpannableString("点击上面的"+"\"获取短信验证码\""+"按钮，即表示你同意"+keyString);
		// Only the trailing agreement title is clickable. If keyString has n characters, the span
		// covers the last n characters of the sentence.
		sp.setSpan(new MyURLSpan(keyString), sp.length()-keyString.length(), sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		textViewAgreement.setText(sp);
		// The agreement text is fully built but hidden.
		textViewAgreement.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else if (id == R.id.buttonRegister) {
			username=editTextUserName.getText().toString().trim();
			// Fields are checked in order: user name, password, mobile, then picture code. The
			// first empty one gets its own toast and shakes the register button.
			if (!"".equals(username)&&username!=null) {
				pwd=editTextUserPassword.getText().toString().trim();
				if (!"".equals(pwd)&&pwd!=null) {
					mobile=editTextMobile.getText().toString().trim();
					if (!"".equals(mobile)&&mobile!=null) {
						localCheckCode=editTextCheckCode.getText().toString().trim();
						if (!"".equals(localCheckCode)&&localCheckCode!=null) {
							// 检查验证码
							if(netCheckCode!=null&& localCheckCode.equals(netCheckCode)){
								invitation_code=editTextInviteFriendCode.getText().toString().trim();
								// An empty invitation code is sent as "0".
								if ("".equals(invitation_code)||invitation_code==null) {
									invitation_code="0";
								}
								new GetSMSCheckCodeTask().execute();
							}else{
								CommonUtil.makeToast(this,R.string.entercheckcode2);
								// 加载动画
								Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
								buttonRegister.startAnimation(shake);
							}
						}else{
							CommonUtil.makeToast(this,R.string.entercheckcode);
							// 加载动画
							Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
							buttonRegister.startAnimation(shake);
						}
					}else{
						CommonUtil.makeToast(this,R.string.entermobile);
						// 加载动画
						Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
						buttonRegister.startAnimation(shake);
					}
				}else{
					CommonUtil.makeToast(this,R.string.enterpwd);
					// 加载动画
					Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
					buttonRegister.startAnimation(shake);
				}
			}else{
				CommonUtil.makeToast(this,R.string.enterusername);
				// 加载动画
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				buttonRegister.startAnimation(shake);
			}
		}else if (id == R.id.buttonRefresh) {
			// Refresh stays disabled until the fetch finishes, so only one fetch runs at a time.
			// Clearing the image means the view no longer holds the bitmap that the fetch will
			// recycle.
			buttonRefresh.setEnabled(false);
			imageViewCheckCode.setImageBitmap(null);
			new GetCheckCodeTask().execute();
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
		// Frees the last code bitmap; the recycled check keeps a second call from doing anything.
		if(checkBitmap!=null && !checkBitmap.isRecycled()){
			checkBitmap.recycle();
			checkBitmap=null;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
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
     * Click target for the agreement title; it opens the agreement page in WebViewActivity with
     * the title as the screen title.
     */
    private class MyURLSpan extends ClickableSpan {
		String keyString;
		public MyURLSpan(String key){
			keyString=key;
		}
		@Override
		public void onClick(View widget) {
			Intent intent = new Intent(RegisterActivity.this,WebViewActivity.class);
			intent.putExtra("title",keyString);
			intent.putExtra("url", "http://api.shakeserver.example//plugin.php?id=cutv_shake:viewthread&tid=32136");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,R.anim.push_left_out);
		}
	}

	
	/**
     * 后台获取注册验证码
     * */
	private class GetCheckCodeTask extends AsyncTask<Object, Void, Void> {
		CheckCodeResponse checkCodeResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response per run, so a failed parse leaves the status null and no old code
			// is reused.
			checkCodeResponse = new CheckCodeResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String strUrl = "http://api.shakeserver.example/uc_yaoyiyao/synchronous.php?action=verify_code";
			// The device IMEI is sent even if it is empty; the empty case is reported only after
			// the reply.
			String strResponse = WAPIUtil.postCheckCode(strUrl, IMEI);
			WAPIUtil.convertSingleObject(checkCodeResponse, strResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Re-enabled first, so refresh works again whether this fetch succeeded or failed.
			buttonRefresh.setEnabled(true);
			
			if(IMEI!=null && !"".equals(IMEI)){
				if (null!=checkCodeResponse&&"ok".equals(checkCodeResponse.status)) {
					try{
						// 取回 字符串验证码
						DES crypt = new DES("DES_KEY_PLACEHOLDER");  
						// The server sends the code DES-encrypted under a fixed key; the decrypted
						// text becomes the expected input.
						netCheckCode=crypt.decrypt(checkCodeResponse.data);  
						// 显示验证码
						if(checkBitmap!=null && !checkBitmap.isRecycled()){
							checkBitmap.recycle();
						}
						
						/***
						 * 设置验证码 
						 */
						checkBitmap = CheckCodeUtil.createBitmap(fl_CheckCode.getWidth(), fl_CheckCode.getHeight(), netCheckCode, CommonUtil.sp2px(RegisterActivity.this, 25));
						if(checkBitmap!=null)
							imageViewCheckCode.setImageBitmap(checkBitmap);
					}catch(Exception e){
						e.printStackTrace();
						CommonUtil.makeToast(RegisterActivity.this,"获取服务器验证码异常！");
					}
				} else if(null!=checkCodeResponse) {
					// Any status other than "ok" shows the server's message.
					CommonUtil.makeToast(RegisterActivity.this,checkCodeResponse.message);
				}
			}else{
				CommonUtil.makeToast(RegisterActivity.this,"获取手机IMEI号异常，请使用手机注册！");
			}
		}
	}
	
	/**
     * 后台获取短信验证码
     * */
	private class GetSMSCheckCodeTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Blocks the screen with a loading dialog until the reply arrives; onPostExecute dismisses
		 * it on every outcome.
		 */
		Dialog progressDialog;
		RegisterResponse registerResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(RegisterActivity.this);
			progressDialog.show();
			registerResponse = new RegisterResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// step=1 marks the first registration step. It sends the form values, the typed
			// picture code as vcode, and the invitation code.
			String strParam = "&imei="+IMEI+"&step=1"+"&username="+username+"&mobile="+mobile+"&password="+pwd+"&cflag="
			+ProfileUtil.get_Flag(RegisterActivity.this)+"&vcode="+localCheckCode+"&invitation_code="+invitation_code;
			String strUrl = "http://api.shakeserver.example/uc_yaoyiyao/synchronous.php?action=register_new";
			String strResponse = WAPIUtil.postParam(strUrl, strParam);
			WAPIUtil.convertSingleObject(registerResponse, strResponse);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// 移除进度条
			progressDialog.dismiss();
			
			if (null != registerResponse) {
				// The form values and type 2 go to the code entry screen. This screen finishes, so
				// Back does not return to the filled form.
				if ("ok".equals(registerResponse.status)) {
					// 跳转到验证码的页面
					Intent intent=new Intent(RegisterActivity.this,EnterCheckCodeActivity.class);
					// 参数
					intent.putExtra("username",username);
					intent.putExtra("pwd",pwd);
					intent.putExtra("mobile",mobile);
					intent.putExtra("type",2);
					intent.putExtra("invitation_code",invitation_code);
					startActivity(intent);
					finish();
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				} else if ("no".equals(registerResponse.status)) {
					CommonUtil.makeToast(RegisterActivity.this, registerResponse.message);
				}
			}
			
			
		}
	}
	
}
