/*
 * Shows the details of one shop item, identified by the "tid" extra, and lets a logged-in user
 * start an exchange for it. onCreate binds the views and runs GetShopDetailInfoTask. That task
 * fetches the item off the UI thread, then in onPostExecute fills the views, sets the exchange
 * button state and starts a one-second countdown to the item's end time. The countdown runs on a
 * Timer whose task only posts a message to handler, so getDistanceTime refreshes the label on the
 * UI thread; onDestroy stops it. A click on the enabled exchange button either sends a logged-out
 * user to LoginActivity or runs GetBuyInfoTask, whose reply opens the exchange or address screen.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.ShopDetailBuyResponse;
import com.belvenix.response.ShopDetailResponse_V1;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ShopDetailActivity_V1 extends SwipeBackActivity implements View.OnClickListener{
	private static final String tag="ShopDetailActivity_V1";
	private AsyncImageLoader asyImg;
	Button buttonleft;
	TextView textViewtitle;
	TextView textViewName;
	TextView textViewScore;
 	TextView textViewNum;
	TextView textViewEndTime;
	TextView textViewLeftTime;
	TextView textViewPrice;
	TextView textViewGetType;
	RelativeLayout rl_GetAddr;
	TextView textViewGetAddr;
	TextView textViewContent;
	TextView textViewMoreInfoTips;
	RelativeLayout rl_GetArea;
	TextView textViewGetArea;
	RelativeLayout rl_GetTime;
	TextView textViewGetTime;
	ImageView imageViewTopImg;
	Button buttonExchange;
	RelativeLayout rlbuy;
	
	ShopDetailResponse_V1 shopDetailResponse_V1;
	
	String tid;
	int type;			//type == 1 hides the exchange button

	/**
	 * End of the item in epoch milliseconds, parsed from the seconds value in the detail reply;
	 * the end-time label and the countdown both read it.
	 */
	long endtime;
	/**
	 * Created lazily by startTimer and set back to null by stopTimer, because a cancelled Timer or
	 * TimerTask cannot be scheduled again.
	 */
	Timer  timer;
	ShopDetailTimerTask timerTask;
	
	private final int LEFTTIME_MSG = 1;
	private final int LEFTTIME_TIME = 1000;
	
	/**
	 * Written by getDistanceTime: false once the end time has passed, so onPostExecute does not
	 * start the countdown for an expired item.
	 */
	boolean bStartTimer = true;
	/**
	 * Set in onDestroy so a detail request that finishes after the activity is gone does not start
	 * a timer that nothing would stop.
	 */
	boolean bDestroyed = false;
	
	/**
	 * Built as a field while the activity is constructed on the main thread, so its messages are
	 * handled there; this lets the timer thread refresh the countdown text without touching views
	 * itself.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == LEFTTIME_MSG) {
				textViewLeftTime.setText(getDistanceTime(endtime));
			}
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopdetail_v1);
		tid = getIntent().getStringExtra("tid");
		// type defaults to 0, which keeps the exchange button visible.
		type = getIntent().getIntExtra("type", 0);
		initView();
		// The request starts only after initView, since onPostExecute writes into the bound views.
		new GetShopDetailInfoTask().execute();
	}
	public void initView(){
		asyImg = new AsyncImageLoader();
	    buttonleft = (Button) findViewById(R.id.buttonleft);
	    buttonleft.setVisibility(View.VISIBLE);
	    buttonleft.setOnClickListener(this);
	    textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_shop_detail);
		textViewScore = (TextView) findViewById(R.id.textViewScore);
		buttonExchange = (Button) findViewById(R.id.buttonExchange);
		textViewName = (TextView) findViewById(R.id.textViewName);
		imageViewTopImg = (ImageView) findViewById(R.id.imageViewTopImg);
		imageViewTopImg.setOnClickListener(this);
		textViewNum = (TextView) findViewById(R.id.textViewNum);
		textViewEndTime = (TextView) findViewById(R.id.textViewEndTime);
		textViewLeftTime = (TextView) findViewById(R.id.textViewLeftTime);
		textViewPrice = (TextView) findViewById(R.id.textViewPrice);
		textViewGetType = (TextView) findViewById(R.id.textViewGetType);
		rl_GetAddr = (RelativeLayout) findViewById(R.id.rl_GetAddr);
		textViewGetAddr = (TextView) findViewById(R.id.textViewGetAddr);
		textViewContent = (TextView) findViewById(R.id.textViewContent);
		textViewMoreInfoTips = (TextView) findViewById(R.id.textViewMoreInfoTips);
		textViewMoreInfoTips.setOnClickListener(this);
		rl_GetArea = (RelativeLayout) findViewById(R.id.rl_GetArea);
		textViewGetArea = (TextView) findViewById(R.id.textViewGetArea);
		rl_GetTime = (RelativeLayout) findViewById(R.id.rl_GetTime);
		textViewGetTime = (TextView) findViewById(R.id.textViewGetTime);
		rlbuy = (RelativeLayout) findViewById(R.id.rlbuy);
		if(type == 1){
			buttonExchange.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Formats the time left until endTime (epoch ms) as zero-padded days, hours, minutes and
	 * seconds, or returns the expired label once the current time reaches it; each call also
	 * updates bStartTimer. Each unit is the whole count of that unit in diff minus what the larger
	 * units already took: diff 90061000 gives day 1, hour 25-24=1, minute 1501-1440-60=1 and
	 * second 90061-86400-3600-60=1, shown as 01天01小时01分钟01秒.
	 */
	public String getDistanceTime(long endTime){
		long curTime = System.currentTimeMillis();
		String leftTime = null;
		if (curTime >= endTime) {
			bStartTimer = false;
			leftTime = "已经过期";
		} else {
			bStartTimer = true;
			long diff = endTime - curTime;

			long sec = 1000;
			long min = sec * 60;
			long hour = min * 60;
			long day = hour * 24;

			long day_val = diff / day;
			long hour_val = diff / hour - day_val * 24;
			long min_val = diff / min - day_val * 24 * 60 - hour_val * 60;
			long sec_val = diff / sec - day_val * 24 * 60 * 60
					- hour_val * 60 * 60 - min_val * 60;

			leftTime = String.format("%02d天%02d小时%02d分钟%02d秒", day_val,
					hour_val, min_val, sec_val);
		}
		return leftTime;

	}
	public void startTimer(){
		if(timer == null)
			timer = new Timer();
		if(timerTask == null)
			timerTask = new ShopDetailTimerTask();
		// The first tick comes after one second, then one every second; each tick only posts
		// LEFTTIME_MSG to handler.
		timer.schedule(timerTask, 1000, 1000);
	}
	public void stopTimer(){
		if(timer != null){
			// Both are nulled so a later startTimer builds fresh objects.
			timer.cancel();
			timer = null;
		}
		if(timerTask != null){
			timerTask.cancel();
			timerTask = null;
		}
	}
	public class ShopDetailTimerTask extends TimerTask{
		@Override
		public void run() {
			// Runs on the Timer's own thread, so it hands the update to handler instead of setting
			// text.
			Message msg = handler.obtainMessage(LEFTTIME_MSG);
			handler.sendMessage(msg);
		}
	}
	@Override
	public void onClick(View v) {
		int id = v.getId();
		// buttonExchange only gets this listener when the reply's isok is "1", so its branch runs
		// only for an enabled button.
		if(id == R.id.buttonleft){
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}else if(id == R.id.buttonExchange){
			// A negative login state counts as not logged in; the same value is sent as uid in the
			// order request.
			if(ProfileUtil.get_LoginState(this) < 0){
				CommonUtil.makeToast(this, "请先登录才能兑换商品！");
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			else{
				new GetBuyInfoTask().execute();
			}
			
		}
		else if(id == R.id.textViewMoreInfoTips){
			// Ignores clicks made before the detail reply arrives or when the reply carried no
			// data.
			if(shopDetailResponse_V1 != null && shopDetailResponse_V1.data != null){
				Intent intent = new Intent(this,WebViewActivity.class);
				intent.putExtra("url", shopDetailResponse_V1.data.detail_url);
				intent.putExtra("title", "商品简介");
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
		}else if(id == R.id.imageViewTopImg){
			if(shopDetailResponse_V1 != null && shopDetailResponse_V1.data != null && !"".equals(shopDetailResponse_V1.data.att)){
				Intent intent = new Intent(this,ShopDetailPicActivity.class);
				intent.putExtra("type", "shop");
				intent.putExtra("pic", shopDetailResponse_V1.data.att);
				startActivity(intent);
			}
		}
	}
	
	private class GetShopDetailInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object is made on the UI thread for each run; doInBackground fills
			// it and onPostExecute reads it, so all three steps share this field.
			shopDetailResponse_V1 = new ShopDetailResponse_V1();
			progressDialog = LoadingDialog.createLoadingDialog(ShopDetailActivity_V1.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// time_str carries the current time in milliseconds with each request.
			String input = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(ShopDetailActivity_V1.this) + "&tid="
					+ tid + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String json = WAPIUtil.postParam("http://api.shakeshop.example/plugin.php?id=cutv_shake:api_get_auction_detail_v2", input);
			// The reply is parsed into the object created in onPreExecute; the return value is not
			// used.
			WAPIUtil.convertSingleObject(shopDetailResponse_V1, json);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// The dialog is dismissed on every outcome before the status is checked; a status
			// other than "ok" or "no" leaves the screen unchanged.
			progressDialog.dismiss();
			if (shopDetailResponse_V1 != null
					&& "ok".equals(shopDetailResponse_V1.status)) {
				if(shopDetailResponse_V1.data != null){
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
					// starttimeto is in seconds, and appending three zeros turns it into
					// milliseconds, e.g. "1500000000" becomes 1500000000000; it must be a numeric
					// string or Long.valueOf throws.
					endtime = Long.valueOf(shopDetailResponse_V1.data.starttimeto+ "000");
					textViewEndTime.setText(df.format(endtime));
					// Set once right away so the label is filled before the first timer tick a
					// second later; this call also decides bStartTimer.
					textViewLeftTime.setText(getDistanceTime(endtime));
					if(bStartTimer && !bDestroyed)
						startTimer();
					if(!"".equals(shopDetailResponse_V1.data.starttimefrom)){
					
					}
					// Each optional pickup row (address, area, time) is hidden when its value is
					// an empty string and shown with the value otherwise.
					if("".equals(shopDetailResponse_V1.data.getaddr)){
						rl_GetAddr.setVisibility(View.GONE);
					}
					else{
						rl_GetAddr.setVisibility(View.VISIBLE);
						textViewGetAddr.setText(shopDetailResponse_V1.data.getaddr);
					}
					if("".equals(shopDetailResponse_V1.data.getarea)){
						rl_GetArea.setVisibility(View.GONE);
					}
					else{
						rl_GetArea.setVisibility(View.VISIBLE);
						textViewGetArea.setText(shopDetailResponse_V1.data.getarea);
					}
					if("".equals(shopDetailResponse_V1.data.gettime)){
						rl_GetTime.setVisibility(View.GONE);
					}
					else{
						rl_GetTime.setVisibility(View.VISIBLE);
						textViewGetTime.setText(shopDetailResponse_V1.data.gettime);
					}
					if("".equals(shopDetailResponse_V1.data.detail_url)){
						
					}
					// isok "0" means sold out and "1" available; any other value, including null,
					// shows the not-started label with the button disabled. Only the "1" case
					// attaches the click listener.
					if("0".equals(shopDetailResponse_V1.data.isok)){
						buttonExchange.setEnabled(false);
						buttonExchange.setText("已兑完");
					}else if("1".equals(shopDetailResponse_V1.data.isok)){
						buttonExchange.setEnabled(true);
						buttonExchange.setOnClickListener(ShopDetailActivity_V1.this);
						buttonExchange.setText("立即兑换");
					}else{
						buttonExchange.setEnabled(false);
						buttonExchange.setText("尚未开始");
					}
					textViewGetType.setText(shopDetailResponse_V1.data.gettype);
					textViewPrice.setText(shopDetailResponse_V1.data.real_price);
					textViewName.setText(shopDetailResponse_V1.data.name);
					textViewScore.setText(shopDetailResponse_V1.data.ext_price);
					textViewNum.setText(shopDetailResponse_V1.data.stock);
					textViewContent.setText(shopDetailResponse_V1.data.post_info);
					// The top image is loaded from att into imageViewTopImg by the asynchronous
					// loader.
					asyImg.LoadImage(shopDetailResponse_V1.data.att, imageViewTopImg);
				}
			}else if(shopDetailResponse_V1 != null
					&& "no".equals(shopDetailResponse_V1.status)){
				CommonUtil.makeToast(ShopDetailActivity_V1.this, shopDetailResponse_V1.message);
			}
		}
	}
	private class GetBuyInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		ShopDetailBuyResponse shopDetailBuyResponse;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each exchange attempt gets its own response object, held by this task.
			shopDetailBuyResponse = new ShopDetailBuyResponse();
			progressDialog = LoadingDialog.createLoadingDialog(ShopDetailActivity_V1.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Sends the login state as uid, together with cflag, tid and the current time.
			String input = "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(ShopDetailActivity_V1.this) + "&uid="
					+ + ProfileUtil.get_LoginState(ShopDetailActivity_V1.this) + "&tid="
					+ tid + "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String json = WAPIUtil.postParam("http://api.shakeshop.example/plugin.php?id=cutv_shake:api_auction_order_car_v2", input);
			WAPIUtil.convertSingleObject(shopDetailBuyResponse, json);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (shopDetailBuyResponse != null
					&& "ok".equals(shopDetailBuyResponse.status)) {
				// On success the reply data and the item's tid are passed on to
				// ShopExchangeActivity.
				Intent intent = new Intent(ShopDetailActivity_V1.this,ShopExchangeActivity.class);
				intent.putExtra("detail", shopDetailBuyResponse.data);
				intent.putExtra("tid", tid);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}else{
				if(shopDetailBuyResponse != null
						&& "no".equals(shopDetailBuyResponse.status)){
					CommonUtil.makeToast(ShopDetailActivity_V1.this, shopDetailBuyResponse.message);
					// A refusal shakes the exchange button as well as showing the server message.
					Animation shake = AnimationUtils.loadAnimation(ShopDetailActivity_V1.this, R.anim.shake);  
					buttonExchange.startAnimation(shake); 
				}
				// Checked apart from status: the code no_bind_addr sends the user to
				// AddressActivity.
				if("no_bind_addr".equals(shopDetailBuyResponse.code)){
					Intent intent = new Intent(ShopDetailActivity_V1.this,AddressActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
				}
			}
			
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Both StatService classes are notified in the same lifecycle calls: resume here, pause in
		// onPause.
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
		// The flag is set here, so a detail reply that arrives later does not start the countdown
		// again; stopTimer ends the tick messages to handler.
		bDestroyed = true;
		stopTimer();
		CommonUtil.freeToast();
	}

}
