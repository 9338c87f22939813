/*
 * Shows one coupon, whose id comes from the launching intent, and lets a logged-in user exchange
 * points for it. onCreate binds the views, then GetCouponDetailInfoTask posts an info request in
 * the background and parses the reply into the shared couponDetailResponse field. The click
 * handlers and showNoticeDialog read that field. Once the detail loads, a Timer thread sends a
 * message every second, and the handler rebuilds the countdown text on the main thread. The
 * exchange path runs from the button through a login check and a confirmation dialog to
 * ExchangeCouponTask, and onDestroy stops the timer.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.CouponDetailResponse;
import com.belvenix.response.ExchangeCouponResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CouponDetailActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private static final String tag = "CouponDetailActivity";

	private AsyncImageLoader asyImg;

	Button buttonleft;
	TextView textViewtitle;
	Button buttonExchange;

	ImageView imageViewTopImg;
	TextView textViewName;//商品名称
	TextView textViewContent;//第一部分的一些介绍
	TextView textViewScore;//积分
	TextView textViewStore;//库存
	TextView textViewPrice;//市场价
	TextView textViewEndTime;//商品结束时间
	TextView textViewLeftTime;//倒计时
	TextView textViewMoreInfoTips;//商品简介
	RelativeLayout rlbuy;//立即购买的外层

	/**
	 * Coupon id taken from the "id" intent extra and sent in both requests. If the extra is absent
	 * it is null and is concatenated as the text "null".
	 */
	String id;
	/**
	 * Stays null until the detail task's onPreExecute sets it, and is filled only after the
	 * background request. Handlers therefore check it and its data for null before use.
	 */
	CouponDetailResponse couponDetailResponse;

	/**
	 * Message code that ShopDetailTimerTask sends and the handler matches.
	 */
	private final int LEFTTIME_MSG = 1;
	private final int LEFTTIME_TIME = 1000;
	Timer timer;//倒计时线程发送方
	ShopDetailTimerTask timerTask;// 倒计时

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupondetail);

		id=getIntent().getStringExtra("id");

		initView();
		new GetCouponDetailInfoTask().execute();
		// 检查是否开启右划退出
		getSwipeBackLayout().setEnableGesture(
				getIntent().getBooleanExtra("EnableGesture", true));
	}

	public void initView() {
		asyImg = new AsyncImageLoader();

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_coupondetail);

		imageViewTopImg = (ImageView) findViewById(R.id.imageViewTopImg);
		imageViewTopImg.setOnClickListener(this);
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewMoreInfoTips = (TextView) findViewById(R.id.textViewMoreInfoTips);
		textViewMoreInfoTips.setOnClickListener(this);
		textViewContent = (TextView) findViewById(R.id.textViewContent);
		textViewScore = (TextView) findViewById(R.id.textViewScore);
		textViewStore = (TextView) findViewById(R.id.textViewStore);
		textViewPrice = (TextView) findViewById(R.id.textViewPrice);
		textViewEndTime = (TextView) findViewById(R.id.textViewEndTime);
		textViewLeftTime = (TextView) findViewById(R.id.textViewLeftTime);
		buttonExchange = (Button) findViewById(R.id.buttonExchange);
		buttonExchange.setOnClickListener(this);
		rlbuy = (RelativeLayout) findViewById(R.id.rlbuy);
	}

	/**
	 * Rewritten by every getDistanceTime call: true while the end time lies ahead, false once it
	 * has passed. onPostExecute reads it to decide whether to start the timer.
	 */
	boolean bStartTimer = true;// 是否启动倒计时线程发送消息
	/**
	 * End time in epoch milliseconds, set when the detail loads and re-read by the handler on each
	 * tick.
	 */
	long endtime;

	// 剩余的有效时间处理
	public String getDistanceTime(long endtime) {
		// Current time in milliseconds, compared with endtime.
		long str = System.currentTimeMillis();
		String leftTime = "";
		if (str >= endtime) {
			bStartTimer = false;
			leftTime = "已经过期";
		} else {
			bStartTimer = true;
			long day = 0;
			long hour = 0;
			long min = 0;
			long sec = 0;
			long time = endtime - str;

			// Each unit subtracts the larger units already counted. For 90061000 ms left: day = 1,
			// hour = 25 - 24 = 1, min = 1501 - 1440 - 60 = 1, sec = 90061 - 86400 - 3600 - 60 = 1.
			day = time / (24 * 60 * 60 * 1000);
			hour = (time / (60 * 60 * 1000) - day * 24);
			min = ((time / (60 * 1000)) - day * 24 * 60 - hour * 60);
			sec = (time / 1000 - day * 24 * 60 * 60 - hour * 60 * 60 - min * 60);
			// %02d pads to two digits but does not cap them, so 100 or more days print in full.
			leftTime = String.format("%02d天%02d时%02d分%02d秒", day, hour, min, sec);
		}
		return leftTime;
	}

	/**
	 * Existing timer and task objects are reused if present. The first tick comes one second after
	 * scheduling, then one every second.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}

		if (timerTask == null) {
			timerTask = new ShopDetailTimerTask();
		}

		timer.schedule(timerTask, 1000, 1000);
	}

	/**
	 * Nulls both fields so that a later startTimer builds new objects. Fields that are already
	 * null are skipped.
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
	 * Created in a field initializer during construction on the main thread, so handleMessage runs
	 * there and may update views.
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

	// 倒计时线程的处理
	public class ShopDetailTimerTask extends TimerTask {

		@Override
		public void run() {
			// run executes on the Timer's own thread, so it only posts a message instead of
			// touching the view.
			Message msg = handler.obtainMessage(LEFTTIME_MSG);

			handler.sendMessage(msg);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {
			this.finish();
			this.overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		} else if (id == R.id.textViewMoreInfoTips) {
			// Ignored until the detail has loaded, because the page URL comes from it.
			if (couponDetailResponse == null
					|| couponDetailResponse.data == null)
				return;
			Intent intent = new Intent(this, WebViewActivity.class);
			intent.putExtra("url", couponDetailResponse.data.moreurl);
			intent.putExtra("title", "商品简介");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		} else if (id == R.id.imageViewTopImg) {
			// An empty image URL means there is no picture to open.
			if (couponDetailResponse == null
					|| couponDetailResponse.data == null
					|| "".equals(couponDetailResponse.data.imgurl))
				return;
			Intent intent = new Intent(this, ShopDetailPicActivity.class);
			intent.putExtra("type", "shop");
			intent.putExtra("pic", couponDetailResponse.data.imgurl);
			startActivity(intent);
		} else if (id == R.id.buttonExchange) {
			// A negative login state means the user is not logged in. Otherwise the same value is
			// later sent as the uid of the exchange.
			if(ProfileUtil.get_LoginState(this) < 0) {
				CommonUtil.makeToast(this, "请先登录才能兑换商品！");
				Intent intent = new Intent(this, LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			} else {
				showNoticeDialog();
			}
		}
	}

	private void showNoticeDialog() {
		// The dialog message quotes the credit cost, so nothing is shown before the detail
		// arrives.
		if (couponDetailResponse == null || couponDetailResponse.data == null)
			return;
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exchangecoupon_title);
		builder.setMessage("本次兑换将消费" + couponDetailResponse.data.credit + "积分！");
		builder.setPositiveButton(R.string.exchange_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// 跳转兑换流程
						dialog.dismiss();
						// The exchange request starts only after the user confirms.
						new ExchangeCouponTask().execute();
					}
				});
		builder.setNegativeButton(R.string.exchange_no,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		Dialog noticeDialog = builder.create();
		noticeDialog.show();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Both analytics services get the same resume and pause calls.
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
		// Stops the timer so that its thread no longer posts ticks after the activity is
		// destroyed.
		stopTimer();
		CommonUtil.freeToast();
	}

	// 异步任务获取商品详情
	private class GetCouponDetailInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A new empty response that doInBackground fills in place. This also clears any
			// earlier detail.
			couponDetailResponse = new CouponDetailResponse();
			progressDialog = LoadingDialog.createLoadingDialog(CouponDetailActivity.this);
			progressDialog.show();
		}

		protected Void doInBackground(Object... params) {
			// Form body appended to the request: the info action plus the coupon id.
			String input = "&action=info&id=" + id;
			String json = WAPIUtil.postParam("http://coupons.example/plugin.php?id=cutv_shake:api_get_coupons", input);
			// Parses the JSON into the shared object. onPostExecute reads it afterwards on the
			// main thread.
			WAPIUtil.convertSingleObject(couponDetailResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// Only the statuses "ok" and "no" are handled. Any other status leaves the views
			// unchanged without a message.
			if (couponDetailResponse != null && "ok".equals(couponDetailResponse.status)) {
				if (couponDetailResponse.data != null) {
					asyImg.LoadImage(couponDetailResponse.data.imgurl, imageViewTopImg);
					textViewName.setText(couponDetailResponse.data.name);
					textViewContent.setText(couponDetailResponse.data.description);
					textViewScore.setText(couponDetailResponse.data.credit);
					textViewStore.setText(couponDetailResponse.data.has_count);
					textViewPrice.setText(couponDetailResponse.data.price + "元");
					// 设置中划线
					textViewPrice.setPaintFlags(textViewPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);// 中划线标记

					// 获取结束时间
					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					// The server gives seconds, so appending "000" turns, for example, "1500" into
					// 1500000 milliseconds.
					endtime = Long.valueOf(couponDetailResponse.data.stop_time + "000");// 返回的上是s，系统是ms，需要转化。
					textViewEndTime.setText(df.format(endtime));
					// Called before the check below because this call sets bStartTimer.
					textViewLeftTime.setText(getDistanceTime(endtime));
					// The countdown runs only if the coupon has not already expired.
					if (bStartTimer) {
						// 启动定时线程
						startTimer();
					}

					if ("".equals(couponDetailResponse.data.moreurl)) {
					}
				} 
			} else if (couponDetailResponse != null && "no".equals(couponDetailResponse.status)) {
				// On "no", the server's own message is shown to the user.
				CommonUtil.makeToast(CouponDetailActivity.this, couponDetailResponse.message);
			}
		}
	}

	// 异步任务进行商品兑换
	private class ExchangeCouponTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		ExchangeCouponResponse exchangeCouponResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Each exchange gets its own response object, which is kept in the task rather than in
			// the activity.
			exchangeCouponResponse = new ExchangeCouponResponse();
			progressDialog = LoadingDialog.createLoadingDialog(CouponDetailActivity.this);
			progressDialog.show();
		}

		protected Void doInBackground(Object... params) {
			// The body carries the coupon id, the stored flag and the login state as uid.
			String input = "&action=couponsbuy&id=" + id + "&cflag=" + ProfileUtil.get_Flag(CouponDetailActivity.this)
					+ "&uid=" + Integer.toString(ProfileUtil.get_LoginState(CouponDetailActivity.this));
			String json = WAPIUtil.postParam("http://coupons.example/plugin.php?id=cutv_shake:api_get_coupons", input);
			WAPIUtil.convertSingleObject(exchangeCouponResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (exchangeCouponResponse != null && "ok".equals(exchangeCouponResponse.status)) {
				// Shows the remaining stock count returned by the server instead of reloading the
				// whole detail.
				textViewStore.setText(exchangeCouponResponse.data.has_count);
				CommonUtil.makeToast(CouponDetailActivity.this, exchangeCouponResponse.message);
			} else if (exchangeCouponResponse != null && "no".equals(exchangeCouponResponse.status)){
				// A refusal shows the server's message and leaves the stock count as it was.
				CommonUtil.makeToast(CouponDetailActivity.this, exchangeCouponResponse.message);
			}
		}
	}
}
