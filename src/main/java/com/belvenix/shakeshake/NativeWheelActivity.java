/*
 * Runs a prize-wheel screen that loads prize names and a count text from the server, then spins
 * the wheel image to the region matching each draw result. onCreate hides the wheel and starts
 * GetWheelInfoTask, whose completion fills the texts and reveals the wheel with a rotate-in
 * animation. A start tap sets bStart and runs GetWheelResultTask. A successful draw stores the
 * target in newAngle and starts a five-second spin, and animationListener shows the outcome when
 * the spin ends. bStart is cleared either at the end of the spin or when the draw request fails,
 * which keeps one draw in progress at a time.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.app.MyApplication;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.ShowMsgPopWindow;
import com.belvenix.response.WheelInfoResponse;
import com.belvenix.response.WheelResultResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.Random;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class NativeWheelActivity extends SwipeBackActivity implements View.OnClickListener{

	private static final String tag = "NativeWheelActivity";
	
	Button buttonleft;
	TextView textviewtitle;
	
	ImageView imageViewWheel;
	Button buttonStart;
	TextView textViewFirstPresent;
	TextView textViewSecondPresent;
	TextView textViewThirdPresent;
	TextView textViewCount;
	RelativeLayout rl_wheel;
	
	RotateAnimation rotateAnimation;
	Animation mAnim_center_rotate;
	
	/**
	 * Set while a draw request or spin is in progress; start taps are ignored while it is true.
	 */
	boolean bStart;
	/**
	 * Total rotation of the last spin in degrees, including the ten extra full turns added by
	 * getNewAngle.
	 */
	int newAngle;
	
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		
		
		@Override
		public void onAnimationStart(Animation animation) {
						
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
						
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			
			bStart = false;
			// A positive login-state value counts as signed in; the same value is sent as uid in
			// both requests.
			if(ProfileUtil.get_LoginState(NativeWheelActivity.this) > 0){
				// Reducing modulo 360 removes the extra turns, so 3720 becomes 120, which
				// compareAngle maps to the second-prize message.
				String tips = compareAngle(newAngle % 360);
				ShowMsgPopWindow showMsgPopWindow = new ShowMsgPopWindow(NativeWheelActivity.this,false,tips);
				showMsgPopWindow.showAtLocation((View) NativeWheelActivity.this.findViewById(R.id.main),Gravity.CENTER, 0, 0);	
			}else{
				CommonUtil.makeToast(NativeWheelActivity.this, "请先登录才能参与大转盘！");
				Intent intent = new Intent(NativeWheelActivity.this, LoginActivity.class);
				NativeWheelActivity.this.startActivity(intent);
				NativeWheelActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				return;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_native_wheel);
		initView();
		new GetWheelInfoTask().execute();
	}
	
	public void initView(){
		
		rl_wheel = (RelativeLayout)findViewById(R.id.rl_wheel);	
		// Kept invisible until the info request finishes, then shown with the rotate-in animation.
		rl_wheel.setVisibility(View.INVISIBLE);
		mAnim_center_rotate = AnimationUtils.loadAnimation(this, R.anim.center_rotate);
	
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textviewtitle = (TextView) findViewById(R.id.textviewtitle);
		// A static flag picks one of two title strings.
		if(CommonUtil.bHNJSYaoYaoKan){
			textviewtitle.setText(R.string.title_activity_native_wheel_v1);
		}
		else{
			textviewtitle.setText(R.string.title_activity_native_wheel);
		}
		imageViewWheel = (ImageView) findViewById(R.id.imageViewWheel);
		buttonStart = (Button) findViewById(R.id.buttonStart);
		buttonStart.setOnClickListener(this);
		textViewFirstPresent =  (TextView) findViewById(R.id.textViewFirstPresent);
		textViewSecondPresent = (TextView) findViewById(R.id.textViewSecondPresent);
		textViewThirdPresent = (TextView) findViewById(R.id.textViewThirdPresent);
		textViewCount = (TextView) findViewById(R.id.textViewCount);
	
		bStart = false;
		newAngle = 0;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
			case R.id.buttonleft:
				this.finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
				break;
			case R.id.buttonStart:
				// Ignores taps while a draw is pending or the wheel is still spinning.
				if(bStart)
					return;
				bStart =true;
				new GetWheelResultTask().execute();
				break;
		}
	}
	
	/**
	 * Maps a draw code to a landing angle. Codes 1, 2 and 3 give 0, 120 and 240 degrees, the prize
	 * regions. Any other code picks 60, 180 or 300, the regions between them.
	 */
	public int getNewAngle(int draw){
		
	    Random rand = new Random();        

	    int mAngle=0;
	    if(draw ==1){
	    	mAngle =0;//第一个中奖区域
	    }
	    else if(draw ==2){
	    	mAngle =120;//第二个中奖区域
	    }
	    else if(draw==3){
	    	mAngle=240;//第三个中奖区域
	    }
	    else{
			// nextInt(3) yields 0 to 2, so mAngle is 60, 180 or 300.
			int mId = rand.nextInt(3)+0;
			mAngle = 60+120*mId;//随机三个没中奖区域一个
	    }

        // Adding 3600 makes the wheel turn ten full times before it settles; draw 3 gives 3840.
        return mAngle+3600;
	}
	
	/**
	 * Expects an angle already reduced modulo 360. Each of the six region angles from getNewAngle
	 * has a message, and any other value returns an empty string.
	 */
	public String compareAngle(int newAngle){
		String tips = "";
		
		switch (newAngle) {
			case 60:
				tips = "真遗憾！\n再接再厉！";
				break;
			case 180:
				tips = "真遗憾！\n要加油哦！";
				break;
			case 300:
				tips = "真可惜！ \n谢谢参与！";
				break;
			case 0:
				tips = "恭喜您！\n抽中一等奖！";
				break;
			case 120:
				tips = "恭喜您！\n抽中二等奖！";
				break;
			case 240:
				tips = "恭喜您！\n抽中三等奖！";
				break;
		}
		return tips;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}
	
    @Override
    protected void onResume() {
        super.onResume();
        StatService.onResume(this);
        com.tencent.stat.StatService.onResume(this); 
    }
    protected void onPause() {
        super.onPause();        
        StatService.onPause(this);
        com.tencent.stat.StatService.onPause(this); 
    }
	
	private class GetWheelInfoTask extends AsyncTask<Object,  Void, Void> {
		Dialog progressDialog;
		WheelInfoResponse wheelInfoResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			progressDialog =  LoadingDialog.createLoadingDialog(NativeWheelActivity.this);	
			progressDialog.show();	
			// A new response object for each run, filled in the background and read in
			// onPostExecute.
			wheelInfoResponse = new WheelInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {	
			String httpUrl = "http://shake.example/plugin.php?id=cutv_plate:cutv_plate_v1&action=info";
			// uid is the login-state value as a decimal string.
			String postParam = "ChannelFlag=" + ProfileUtil.get_Flag(NativeWheelActivity.this)
							+ "&uid=" + Integer.toString(ProfileUtil.get_LoginState(NativeWheelActivity.this));
			
			String postResult = WAPIUtil.postParam(httpUrl, postParam);
			WAPIUtil.convertSingleObject(wheelInfoResponse, postResult);
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Prize texts are filled on an ok reply with data. A "no" reply shows its message and
			// still fills the texts when data is present.
			if(wheelInfoResponse != null && "ok".equals(wheelInfoResponse.status) && wheelInfoResponse.data != null){
				
				textViewCount.setText("*"+wheelInfoResponse.data.content);
				textViewFirstPresent.setText("一等奖："+wheelInfoResponse.data.first.name);
				textViewSecondPresent.setText("二等奖："+wheelInfoResponse.data.second.name);
				textViewThirdPresent.setText("三等奖："+wheelInfoResponse.data.third.name);
			}
			else if(wheelInfoResponse != null && "no".equals(wheelInfoResponse.status))
			{
				CommonUtil.makeToast(NativeWheelActivity.this, wheelInfoResponse.message);

			    if(wheelInfoResponse.data != null){
					textViewCount.setText("*"+wheelInfoResponse.data.content);
					textViewFirstPresent.setText("一等奖："+wheelInfoResponse.data.first.name);
					textViewSecondPresent.setText("二等奖："+wheelInfoResponse.data.second.name);
					textViewThirdPresent.setText("三等奖："+wheelInfoResponse.data.third.name);
			    }

			}
			// The wheel is revealed whatever the reply.
			rl_wheel.setVisibility(View.VISIBLE);
			rl_wheel.startAnimation(mAnim_center_rotate);
		}
	}
	

	
	private class GetWheelResultTask extends AsyncTask<Object,  Void, Void> {
		Dialog progressDialog;
		WheelResultResponse wheelResultResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();			
			progressDialog =  LoadingDialog.createLoadingDialog(NativeWheelActivity.this);	
			progressDialog.show();	
			wheelResultResponse = new WheelResultResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {	
			String httpUrl = "http://shake.example/plugin.php?id=cutv_plate:cutv_plate_v1&action=draw";
			String postParam = "ChannelFlag=" + ProfileUtil.get_Flag(NativeWheelActivity.this)
							+ "&uid=" + Integer.toString(ProfileUtil.get_LoginState(NativeWheelActivity.this));
			
			String postResult = WAPIUtil.postParam(httpUrl, postParam);
			WAPIUtil.convertSingleObject(wheelResultResponse, postResult);
		
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if(wheelResultResponse != null && "ok".equals(wheelResultResponse.status)){
				
				// The draw code is read only on an ok reply.
				newAngle = getNewAngle(wheelResultResponse.data.draw);
				
				// Each spin starts from 0 degrees and pivots on the image centre. fillAfter keeps
				// the wheel at its final angle after the animation, and the decelerate
				// interpolator slows it toward the end.
				rotateAnimation = new RotateAnimation (0.0f, newAngle,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f );
				rotateAnimation.setDuration(5000);
				rotateAnimation.setFillAfter(true);
				rotateAnimation.setInterpolator(new DecelerateInterpolator());
				rotateAnimation.setAnimationListener(animationListener);
				imageViewWheel.startAnimation(rotateAnimation);
				
				// Set after a successful draw as a shared flag on the application class.
				MyApplication.userCenterChanged = true;
			}
			else
			{
				// On failure the lock is released here, since no spin and no animation end will
				// follow.
				bStart =false;
				if(wheelResultResponse != null && "no".equals(wheelResultResponse.status))
				{
					CommonUtil.makeToast(NativeWheelActivity.this, wheelResultResponse.message);
				}
			}
			
		}
	}
}
