/*
 * Splash screen that starts two background tasks: one fetches an advertisement image and the other
 * fetches the news category list, then opens FrameActivity with that list. The ad task stores the
 * ad's display duration through ProfileUtil, and the title task reads that stored value back to
 * decide how long to wait before switching screens. The title task also waits until at least two
 * seconds have passed since onCreate. onCreate also fills shared photo paths in CommonUtil and
 * makes sure a visitor identifier is stored. If the category list cannot be loaded, a message is
 * shown and the screen stays.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.app.MyApplication;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.response.AdResponse;
import com.belvenix.response.TvTitleResponse;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;

import java.util.Random;

public class MainActivity extends Activity {
	private BitmapUtils bitmapUtils;
	private final int nDelayTime = 3000;
	private ImageView imageViewAd;
	private TextView textView1;	
	private MainActivity activity;
	private TvTitleResponse titleResponse;	
	private AdResponse adResponse;
	private static final String tag = "MainActivity";
	/**
	 * Set at the start of onCreate; LoadTitleInfoAsync measures elapsed time from it.
	 */
	long timestart;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		timestart = System.currentTimeMillis();
		activity = this;
		setContentView(R.layout.activity_main_v1);
		CommonUtil.lTimeMill = System.currentTimeMillis();
		bitmapUtils = BitmapHelp.getBitmapUtils(getApplicationContext());
		textView1 = (TextView) findViewById(R.id.textView1);
		imageViewAd=(ImageView) findViewById(R.id.imageViewAd);
		// Fixed temp file locations under CommonUtil.basepath, kept in static CommonUtil fields
		// for later use.
		CommonUtil.takephotopath = CommonUtil.basepath + "/" + CommonUtil.ugcDir
				+ "/" + "takephototemp.jpg";
		CommonUtil.takephotoagainstpath = CommonUtil.basepath + "/" + CommonUtil.againstDir
				+ "/" + "takephototemp.jpg";
		CommonUtil.takephotouserheadpath = CommonUtil.basepath + "/" + CommonUtil.userheadDir
				+ "/" + "userheadtemp.jpg";
		CommonUtil.userheadpath = CommonUtil.basepath + "/" + CommonUtil.userheadDir
				+ "/" + "userhead.jpg";
		// Only the title task decides when to leave this screen; the ad task only affects the
		// image and the stored duration.
		new LoadAdvInfoTask().execute();
		new LoadTitleInfoAsync().execute();
		//判断本地是否有imei，如果没有就随机生成一个写入preferences，就是用来区分一个匿名用户的
		String strIMEI = ProfileUtil.get_VisIMEI(this);
		// The generated ID has 15 characters: a zero-padded random number below 1000000, then the
		// literal 699, then the last six digits of the current millisecond time. For example,
		// random 4217 and a time ending in 123456 give 004217699123456.
		if(strIMEI == null || "".equals(strIMEI)){
			Random random = new Random();
			int randomFNum = random.nextInt(1000000);
			String randomLNUM = String.valueOf(System.currentTimeMillis());
			randomLNUM = randomLNUM.substring(randomLNUM.length()-6, randomLNUM.length());
			strIMEI = String.format("%06d699%s", randomFNum,randomLNUM);
			// Saved once, so later launches reuse the same value.
			ProfileUtil.save_VisIMEI(this, strIMEI);
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}	
	
	private class LoadTitleInfoAsync extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh response object for each run, filled in doInBackground and read in
			// onPostExecute.
			titleResponse = new TvTitleResponse();		
		}
		@Override
		protected Void doInBackground(Void... params) {
			String jsonString = WAPIUtil.http_get_content1("http://category.example:8080/v1/getcategorylist.php?type=news", MainActivity.this);
			WAPIUtil.convertSingleObject(titleResponse, jsonString);
			long timeend = System.currentTimeMillis();
			// Pads the splash to at least two seconds. If 500 ms have passed since onCreate, it
			// sleeps another 1500 ms; after two seconds it does not sleep at all.
			if(timeend - timestart <2000){
				try {
					Thread.sleep(2000 - (timeend - timestart));
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only status "ok" with a non-empty data array moves on. "ok" with an empty array does
			// nothing, while any other status, or null data, shows the no-title message.
			if ("ok".equals(titleResponse.status)&&titleResponse.data!=null) {
				if (titleResponse.data.length!=0) {
					Handler handler = new Handler();
					Runnable runnable = new Runnable(){  
					    public void run() {  
					    	Intent intent = new Intent(MainActivity.this,FrameActivity.class);
					    	// The category list is passed both as an intent extra and through
					    	// MyApplication.
					    	intent.putExtra("tvtitleresponse", titleResponse);
					    	((MyApplication) getApplication()).setTitleResponse(titleResponse);
							startActivity(intent);
							finish();
					    }     
					};
					// The stored duration is in seconds, and appending "000" turns it into
					// milliseconds, so "5" becomes 5000. A negative value falls back to 3000 ms.
					long lDuration = Integer.parseInt(ProfileUtil.get_Duration(activity)+"000") >= 0?Long.parseLong(ProfileUtil.get_Duration(activity)+"000"):3000;
					handler.postDelayed(runnable, lDuration); 
				}
			}else {
				CommonUtil.makeToast(MainActivity.this, R.string.no_titleinfo);
				textView1.setVisibility(View.VISIBLE);
				textView1.setTextColor(getResources().getColor(R.color.yellowcolor));
				textView1.setText(R.string.no_titleinfo);	
			}
		}
	}
	//加载广告信息
	private class LoadAdvInfoTask extends AsyncTask<Object, Void, Void> {
		private String image;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Created in onPreExecute so onPostExecute can always read its status.
			adResponse = new AdResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
				// The body reads source=yaoyiyao&cflag=..., and the same flag is also passed to
				// postParam1 as its own argument.
				String input = new StringBuilder().append("source=")
						.append("yaoyiyao").append("&cflag=")
						.append(ProfileUtil.get_Flag(activity)).toString();
				String jsonString = WAPIUtil.postParam1("http://shake.example/plugin.php?id=cutv_shake:api_get_front_in_ad", input, activity, ProfileUtil.get_Flag(activity));
				WAPIUtil.convertSingleObject(adResponse, jsonString);
				System.out.println("广告信息======="+jsonString);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if ("ok".equals(adResponse.status)) {
				// An ad whose image field is empty is ignored entirely, so neither its duration
				// nor its image is applied.
				if(adResponse.ad!=null&&!"".equals(adResponse.ad.image)){
					//保存广告展示的持续时间
					ProfileUtil.save_Duration(activity, adResponse.ad.duration);
				    bitmapUtils.display(imageViewAd, adResponse.ad.image);
				}
				
			} else if ("no".equals(adResponse.status)) {
				// A "no" status only logs the server message; leaving the splash still depends on
				// the title task.
				Log.e(tag, adResponse.message);
			}			
		}
	}
				

	@Override
	protected void onResume() {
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
