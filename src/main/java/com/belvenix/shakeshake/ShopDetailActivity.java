/*
 * Shows one shop item passed in through the launching Intent, lets the user pick a quantity and
 * exchange it for points, and keeps a once-per-second countdown to the item's end time. onCreate
 * reads the item and its list position, then initView fills the views and, while the end time lies
 * ahead, starts a Timer whose task posts a message that the main-thread handler turns into fresh
 * countdown text. The exchange button checks the login state and asks for confirmation with the
 * total point cost. ExchangeTask then sends the request off the main thread and, on success,
 * updates the stock, broadcasts it back with the list index and offers a share dialog.
 */
package com.belvenix.shakeshake;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.AlwaysMarqueeTextView;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.Exchangeresponse;
import com.belvenix.response.ShopListItemInfo;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.util.WXUtil;
import com.belvenix.xiangyang.R;

import java.text.SimpleDateFormat;
import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class ShopDetailActivity extends SwipeBackActivity implements
		View.OnClickListener {
	private static final String tag = "ShopDetailActivity";
	/**
	 * Item shown on this screen; null when the Intent carried no "detail" extra, in which case
	 * initView leaves almost every view unbound.
	 */
	ShopListItemInfo shopListItemInfo;
	AlwaysMarqueeTextView textViewName;
	TextView textViewtitle,textViewScore,textViewRealPrice,textViewNumber,textViewSum,textViewFetchMode,
	textViewFetchAddress1,textViewFetchAddress2,textViewFetchTime,textViewEndTime,textViewLeftTime,
	textViewDetail,textViewMoreDetail;
	
	ImageView imageViewPic;
	private AsyncImageLoader asyImg;
	Button buttonleft,buttonExchange,buttonAdd,buttonDes;
	/**
	 * Chosen quantity, kept at 1 or more by the minus button; multiplied by the point price in the
	 * confirmation dialog and sent as num.
	 */
	int total;
	/**
	 * Position of the item in the calling list, echoed back in the resetTotalNum broadcast.
	 */
	int index;
	
	Dialog mDownloadDialog;

	private static final int LEFTTIME_MSG = 1;
	private static final int LEFTTIME_TIME = 1000;

	Timer timer;
	ShopDetailTimerTask timerTask;
	/**
	 * End time in epoch milliseconds, read by every countdown tick.
	 */
	long endtime;
	/**
	 * Set by getDistanceTime: false once the end time has passed, so initView skips starting the
	 * timer for an expired item.
	 */
	boolean bStartTimer = true;
	
	/**
	 * Indexed by the absolute value of a failed exchange's code: 0 to -7 map to entries 0 to 7,
	 * and -8 to the last entry about the delivery address.
	 */
	String[] error = { "未登录！", "不能购买自己的商品！", "交易尚未开始，您不能参与！",
			"交易不存在或者已到期！", "交易已结束！", "未绑定手机号码！", "积分不够！", "已经兑换！","请绑定收货地址！"
			};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_detail);
		
		// Both extras come from the caller; index defaults to 0 if absent.
		shopListItemInfo = (ShopListItemInfo) getIntent().getSerializableExtra("detail");
		index = getIntent().getIntExtra("id", 0);
		
		initView();
	}
	
	public void initView()
	{
		total = 1;
		
		asyImg = new AsyncImageLoader();
		
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_shop_detail);
		
		if(shopListItemInfo != null)
		{
			textViewName = (AlwaysMarqueeTextView) findViewById(R.id.textViewName);
			textViewName.setText(shopListItemInfo.name);
			
			textViewScore = (TextView) findViewById(R.id.textViewScore);
			textViewScore.setText(shopListItemInfo.ext_price);
			
			textViewRealPrice = (TextView) findViewById(R.id.textViewRealPrice);
			textViewRealPrice.setText("市场价格："+shopListItemInfo.real_price+"元");
			
			textViewNumber = (TextView) findViewById(R.id.textViewNumber);
			textViewNumber.setText("物品数量："+"共"+shopListItemInfo.number+"件");
			
			textViewFetchMode = (TextView) findViewById(R.id.textViewFetchMode);
			textViewFetchAddress1 = (TextView) findViewById(R.id.textViewFetchAddress1);
			textViewFetchAddress2 = (TextView) findViewById(R.id.textViewFetchAddress2);
			textViewFetchTime = (TextView) findViewById(R.id.textViewFetchTime);
			
			// gettype "1" means pick-up in person, showing address and pick-up time; any other
			// value, including null, is handled as delivery.
			if("1".equals(shopListItemInfo.gettype))
			{
				//自取
				textViewFetchMode.setText("领取方式：自取");
				textViewFetchMode.setTextColor(Color.RED);
				textViewFetchAddress1.setText("领取地址：");
				textViewFetchAddress1.setVisibility(View.VISIBLE);
				textViewFetchAddress2.setText(shopListItemInfo.getaddr);
				textViewFetchAddress2.setVisibility(View.VISIBLE);
				textViewFetchTime.setText("领取时间："+shopListItemInfo.gettime);
				textViewFetchTime.setVisibility(View.VISIBLE);
			}
			else
			{
				//快递
				textViewFetchMode.setText("领取方式：快递");
				textViewFetchTime.setVisibility(View.GONE);//快递，此项不显示
				// For delivery the address field holds the delivery range, and both address rows
				// are hidden when it is null or empty.
				if(shopListItemInfo.getaddr==null||"".equals(shopListItemInfo.getaddr))
				{
					//内容为空，隐藏
					textViewFetchAddress1.setVisibility(View.GONE);
					textViewFetchAddress2.setVisibility(View.GONE);
				}
				else
				{
					textViewFetchAddress1.setText("快递范围：");
					textViewFetchAddress1.setVisibility(View.VISIBLE);
					textViewFetchAddress2.setText(shopListItemInfo.getaddr);
					textViewFetchAddress2.setVisibility(View.VISIBLE);
				}
				
			}
			
			SimpleDateFormat df=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");  
			// starttimeto holds seconds; appending "000" as text turns it into milliseconds before
			// parsing, so "100" becomes 100000. A non-numeric value throws NumberFormatException
			// here.
			String to=df.format(Long.valueOf(shopListItemInfo.starttimeto+"000")); 
			textViewEndTime =(TextView) findViewById(R.id.textViewEndTime);
			textViewEndTime.setText("结束时间："+to);
			
			textViewLeftTime =(TextView) findViewById(R.id.textViewLeftTime);
			
			endtime = Long.valueOf(shopListItemInfo.starttimeto+"000");
			
			// The first text is computed at once so the label is filled before the first tick one
			// second later; this call also sets bStartTimer for the check below.
			textViewLeftTime.setText(getDistanceTime(endtime));
			if(bStartTimer)
				startTimer();
			
			imageViewPic = (ImageView) findViewById(R.id.imageViewPic);
			imageViewPic.setOnClickListener(this);
			// The image loads asynchronously; the same URL later feeds the full-screen picture
			// screen and the share bitmap.
			asyImg.LoadImage(shopListItemInfo.att, imageViewPic);
			
			buttonExchange = (Button) findViewById(R.id.buttonExchange);
			buttonExchange.setOnClickListener(this);
			
			buttonAdd = (Button) findViewById(R.id.buttonAdd);
			buttonAdd.setOnClickListener(this);
			
			buttonDes = (Button) findViewById(R.id.buttonDes);
			buttonDes.setOnClickListener(this);
			
			textViewSum = (TextView) findViewById(R.id.textViewSum);
			
			textViewDetail = (TextView) findViewById(R.id.textViewDetail);
			if(shopListItemInfo.post_info != null && !"".equals(shopListItemInfo.post_info))
			{
				textViewDetail.setVisibility(View.VISIBLE);
				textViewDetail.setText("商品详情：\n"+shopListItemInfo.post_info);
			}	
			else
			{
				textViewDetail.setVisibility(View.GONE);
			}	
			
			textViewMoreDetail = (TextView) findViewById(R.id.textViewMoreDetail);
			// The link is made clickable only when a URL exists, so onClick can read detail_url
			// without a null check.
			if(shopListItemInfo.detail_url!=null && !"".equals(shopListItemInfo.detail_url))
			{
				textViewMoreDetail.setVisibility(View.VISIBLE);
				textViewMoreDetail.setOnClickListener(this);
			}
			else
			{
				textViewMoreDetail.setVisibility(View.GONE);
			}
		}
	}
	
	/**
	 * Splits the gap between now and endTime into days, hours, minutes and seconds by dividing the
	 * total and subtracting the larger units already counted. For a gap of 90061000 ms: 1 day,
	 * 25-24 = 1 hour, 1501-1440-60 = 1 minute, 90061-86400-3600-60 = 1 second, giving
	 * "剩余时间：01天01小时01分钟01秒". It also sets bStartTimer as a side effect.
	 */
	public String getDistanceTime(long endTime) {
		long second = 1000;
		long minute = 60 * second;
		long hour = 60 * minute;
		long day = 24 * hour;

		String leftTime = "剩余时间：";

		long time1 = System.currentTimeMillis();// 获取系统的当前时间
		long time2 = endTime;// 结束时间

		long time;// 设置一个long型的时间变量
		// Equal times count as expired, so the label never shows an all-zero countdown.
		if (time1 >= time2) {
			bStartTimer = false;
			leftTime += "已经过期";
		}

		else {
			bStartTimer = true;
			time = time2 - time1;
			long day1 = time / (day);// 算出相差天数
			long hour1 = (time / (hour) - day1 * 24);// 算出相差的小时数，减去天数所占的小时
			long minute1 = (time / (minute) - day1 * 24 * 60 - hour1 * 60);// 算出相差的分钟数，减去天数和小时
			long second1 = (time / (second) - day1 * 24 * 60 * 60 - hour1 * 60
					* 60 - minute1 * 60);// 算出相差的秒数

			String time3 = String.format("剩余时间：%02d天%02d小时%02d分钟%02d秒", day1, hour1, minute1,
					second1);
			leftTime = time3;

		}
		return leftTime;
	}
	
	/**
	 * Creates the Timer and task lazily and schedules the task every LEFTTIME_TIME ms after a
	 * one-second delay; it runs on the Timer's own thread, not the UI thread.
	 */
	public void startTimer() {
		if (timer == null) {
			timer = new Timer();
		}
		if (timerTask == null) {
			timerTask = new ShopDetailTimerTask();
		}
		timer.schedule(timerTask, 1000, LEFTTIME_TIME);
	}

	/**
	 * Cancels both Timer and task and clears the fields, so a later startTimer builds fresh ones;
	 * a cancelled TimerTask cannot be scheduled again.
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
	 * Dispatches by view id; every listener here except buttonleft's is wired only when an item
	 * was passed in.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.buttonleft) {

			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			
		} else if (id == R.id.buttonExchange) {
			// A negative login state means not logged in; the user is sent to LoginActivity
			// instead of seeing the exchange dialog.
			if(ProfileUtil.get_LoginState(this)<0)
			{
				CommonUtil.makeToast(this, "请先登录才能兑换商品！");
				Intent intent = new Intent(this,LoginActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			else
			{
				showNoticeDialog();
			}
		}
		else if (id == R.id.imageViewPic) 
		{

			if (shopListItemInfo!=null
					&& shopListItemInfo.att != null &&!"".equals(shopListItemInfo.att)) {
				Intent intent = new Intent(this,
						ShopDetailPicActivity.class);
				intent.putExtra("type", "shop");
				intent.putExtra("pic", shopListItemInfo.att);
				startActivity(intent);
			}
		}
		else if (id == R.id.buttonAdd) 
		{
			total++;
			textViewSum.setText(new StringBuilder().append(total).toString());
		}
		else if (id == R.id.buttonDes) 
		{
			// Minus stops at 1 so the quantity never reaches zero.
			if(total>1)
			{
				total--;
				textViewSum.setText(new StringBuilder().append(total).toString());
			}
		}
		else if (id == R.id.textViewMoreDetail) 
		{
			Intent intent = new Intent(this,WebViewActivity.class);
			intent.putExtra("url", shopListItemInfo.detail_url);
			intent.putExtra("title", "礼品简介");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
		}
	}

	/**
	 * The message shows total times the integer ext_price, e.g. 3 items at 50 points reads 150;
	 * only the positive button starts ExchangeTask.
	 */
	private void showNoticeDialog() {
		// 构造对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.exchange_title);
		builder.setMessage("本次兑换将消费"
				+ total
				* Integer.valueOf(shopListItemInfo.ext_price).intValue()
				+ "积分！");
		builder.setPositiveButton(R.string.exchange_yes,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// 兑换
						new ExchangeTask().execute();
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
	protected void onDestroy() {
		super.onDestroy();
		
		// Stops the countdown so the Timer thread does not keep posting to the handler after the
		// Activity is gone.
		stopTimer();
		
		CommonUtil.freeToast();
	}
	
	/**
	 * Only posts a message, because views may be touched only from the main thread.
	 */
	public class ShopDetailTimerTask extends TimerTask {
		@Override
		public void run() {
			Message msg = handler.obtainMessage(LEFTTIME_MSG);
			ShopDetailActivity.this.handler.sendMessage(msg);

		}

	};

	/**
	 * Created on the main thread with the Activity, so handleMessage runs there and can update the
	 * label; each LEFTTIME_MSG recomputes the text from the current clock rather than decrementing
	 * a counter.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			if (msg.what == LEFTTIME_MSG) {
				textViewLeftTime.setText(getDistanceTime(endtime));
			}
		};
	};
	
	private class ExchangeTask extends
			AsyncTask<Object, Void, Void> {
		Exchangeresponse exchangeresponse;
		Dialog progressDialog;
		
		@Override
		protected void onPreExecute() {
	        super.onPreExecute();
	        progressDialog = LoadingDialog.createLoadingDialog(ShopDetailActivity.this);
	        progressDialog.show();
	    }

		@Override
		protected Void doInBackground(Object... params) {
			String url = "https://yao.belvenix.com/plugin.php?id=cutv_shake:buy";
			// Form-encoded body with the login state as uid, the item's tid, the chosen quantity,
			// the stored flag and the current time in milliseconds.
			String waplog = "uid="
					+ Integer.toString(ProfileUtil
							.get_LoginState(ShopDetailActivity.this))+"&tid="+shopListItemInfo.tid+"&num="+total+"&source=yaoyiyao&cflag="+ProfileUtil.get_Flag(ShopDetailActivity.this)+"&time_str="+Long.toString(System.currentTimeMillis());
			String result = WAPIUtil.postParam(url, waplog);
			exchangeresponse = new Exchangeresponse();
			// The reply text is mapped onto a fresh Exchangeresponse; onPostExecute reads status,
			// code, rest_num and op_token from it.
			WAPIUtil.convertSingleObject(exchangeresponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			
			// Success is status "ok"; the remaining count from the server replaces the local
			// number.
			if (exchangeresponse != null && "ok".equals(exchangeresponse.status)) {
				
				shopListItemInfo.number = new StringBuilder().append(exchangeresponse.rest_num).toString();
				textViewNumber.setText("物品数量："+"共"+shopListItemInfo.number+"件");
				
				// Token and item id go into static fields of CommonUtil for the share flow.
				CommonUtil.shareToken = exchangeresponse.op_token;
				CommonUtil.shareTID = shopListItemInfo.tid;
				
				// Carries the new stock and the list position so the list screen can refresh that
				// row.
				Intent broadcastIntent = new Intent("resetTotalNum");
				broadcastIntent.putExtra("totalnum",shopListItemInfo.number);
				broadcastIntent.putExtra("index",index);
				sendBroadcast(broadcastIntent);
				
				LayoutInflater inflater = LayoutInflater
						.from(ShopDetailActivity.this);
				View layout = inflater.inflate(R.layout.sharecontent, null);
				// 创建对话框
				AlertDialog.Builder builder = new AlertDialog.Builder(
						ShopDetailActivity.this);

				builder.setView(layout);
				mDownloadDialog = builder.create();
				mDownloadDialog.show();

				// Not cancellable, so it closes only through its two buttons.
				mDownloadDialog.setCancelable(false);
				
				layout.findViewById(R.id.buttonCancel).setOnClickListener(
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDownloadDialog.dismiss();
							}
						});
				layout.findViewById(R.id.buttonShare).setOnClickListener(
						new android.view.View.OnClickListener() {

							@Override
							public void onClick(View v) {
								mDownloadDialog.dismiss();
								
								// Shares the bitmap for the item's image URL, taken from the same
								// loader used to show the picture.
								WXUtil.share2WeiXin(ShopDetailActivity.this,
										asyImg.getBitmapByUrl(shopListItemInfo.att));
							}
						});
			} 
			else if(exchangeresponse!=null)
			{
				// Codes 0 to -7 show the matching message and shake the exchange button; -8 shows
				// the address message and opens AddressActivity; other codes give no feedback.
				if(exchangeresponse.code>=-7&&exchangeresponse.code<=0)
				{
					CommonUtil.makeToast(ShopDetailActivity.this, error[Math.abs(exchangeresponse.code)]);
					
					Animation shakeAnim = AnimationUtils.loadAnimation(ShopDetailActivity.this, R.anim.shake);
					buttonExchange.startAnimation(shakeAnim);
				}
				if(exchangeresponse.code==-8)
				{
					CommonUtil.makeToast(ShopDetailActivity.this, error[Math.abs(exchangeresponse.code)]);
					
					Intent intent = new Intent(ShopDetailActivity.this, AddressActivity.class);
					startActivity(intent);
				}
			} 
		}
	}
	
	/**
	 * Reports resume and pause to two statistics services.
	 */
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
}
