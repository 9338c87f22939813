/*
 * Shows one group-buy deal fetched from a remote endpoint and lets the user choose spec options
 * before going to purchase. onCreate reads the group id and store type from the intent and calls
 * initView to bind views. It then runs GetGrouponDetailInfoTask, which posts the request off the
 * UI thread and, back on the UI thread, fills the views, builds one radio group per spec dimension
 * and calls ChangePrice. ChangePrice looks up price, stock and spec id for the selected
 * combination. A Timer posts a message each second to the Handler, which redraws the time left
 * until the deal ends, and onDestroy stops it. The buy button either sends the user to log in or
 * forwards the selection to GrouponBuyActivity.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.MyImageGetter;
import com.belvenix.response.GrouponDetailResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class GrouponDetailActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private final static String tag = "GrouponDetailActivity";
	TextView textViewtitle, textViewName, textViewSpec, textViewCount,
			textViewPrice, textViewSale,textViewLeftTime,
			textViewScore, textViewEndTime, textViewDescription,
			textViewSendMode,textViewImg;
	Button buttonleft, buttonBuy;
	ScrollView scrollView;
	ImageView imageViewTopImg;
	LinearLayout ll_Spec;

	LayoutInflater inflater;
	GrouponDetailResponse grouponDetailResponse;

	private AsyncImageLoader asyImg;

	/**
	 * One RadioGroup for each arr_spec entry whose item array is non-null, in arr_spec order;
	 * ChangePrice and onClick skip null-item entries with a separate index k, so the k-th group
	 * matches the k-th non-null entry.
	 */
	List<RadioGroup> listRadioGroups;
	String groupID;
	/**
	 * Deal end in epoch milliseconds, built from the server's end_time in seconds; read by the
	 * Handler on every tick.
	 */
	long endtime;
	/**
	 * Sent as store_id in the request and forwarded to the purchase screen; it is 2 when the
	 * intent carries no "type" extra.
	 */
	int type;

	/**
	 * The what code that ShopDetailTimerTask posts and the Handler checks.
	 */
	private final int LEFTTIME_MSG = 1;
	private final int LEFTTIME_TIME = 1000;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_groupondetail);

		// If the extra is absent, groupID is null and string concatenation puts "null" into the
		// request parameters.
		groupID = getIntent().getStringExtra("groupid");
		type = getIntent().getIntExtra("type", 2);

		// initView must run before the task starts, because onPostExecute writes into the views
		// and listRadioGroups that it creates.
		initView();

		GetGrouponDetailInfoTask task = new GetGrouponDetailInfoTask();
		task.execute();
	}

	public void initView() {

		asyImg = new AsyncImageLoader();
		inflater = LayoutInflater.from(this);
		listRadioGroups = new ArrayList<RadioGroup>();

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_groupondetail);
		imageViewTopImg = (ImageView) findViewById(R.id.imageViewTopImg);

		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewSpec = (TextView) findViewById(R.id.textViewSpec);
		textViewCount = (TextView) findViewById(R.id.textViewCount);
		textViewPrice = (TextView) findViewById(R.id.textViewPrice);
		textViewSale = (TextView) findViewById(R.id.textViewSale);
		textViewScore = (TextView) findViewById(R.id.textViewScore);
		textViewEndTime = (TextView) findViewById(R.id.textViewEndTime);
		textViewLeftTime = (TextView)findViewById(R.id.textViewLeftTime);
		textViewDescription = (TextView) findViewById(R.id.textViewDescription);
		textViewSendMode = (TextView) findViewById(R.id.textViewSendMode);

		buttonBuy = (Button) findViewById(R.id.buttonBuy);
		buttonBuy.setOnClickListener(this);

		textViewImg = (TextView) findViewById(R.id.textViewImg);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Kept invisible until onPostExecute has filled the views from an "ok" response with data;
		// on any other outcome it stays hidden.
		scrollView.setVisibility(View.INVISIBLE);
		ll_Spec = (LinearLayout) findViewById(R.id.ll_Spec);
	}

	/**
	 * Runs the detail request on a background thread and fills the shared grouponDetailResponse
	 * field that the UI-thread callbacks then read.
	 */
	private class GetGrouponDetailInfoTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A fresh object is created here on the UI thread before doInBackground fills it, so
			// the status string, not a null check, decides the outcome in onPostExecute.
			grouponDetailResponse = new GrouponDetailResponse();

			progressDialog = LoadingDialog
					.createLoadingDialog(GrouponDetailActivity.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {

			// With type 2 and groupID "15", param is "&store_id=2&action=goodsinfo&groupid=15".
			String param = "&store_id=" + type + "&action=goodsinfo"+"&groupid="
					+ groupID;
			String strResult = WAPIUtil.postParam(
					"http://groupbuy.example/groupbuy/plugin.php?app=cutv_groupbuy",
					param);
			// Copies the fields parsed from strResult into the response object created in
			// onPreExecute.
			WAPIUtil.convertSingleObject(grouponDetailResponse, strResult);

			return null;
		}

		protected void onPostExecute(Void result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// "ok" fills the screen, "no" shows the server message as a toast, and any other
			// status only dismisses the dialog.
			if (grouponDetailResponse != null
					&& "ok".equals(grouponDetailResponse.status)) {

				if (grouponDetailResponse.data != null) {

					asyImg.LoadImage(grouponDetailResponse.data.default_image,
							imageViewTopImg);
					textViewName.setText(grouponDetailResponse.data.goods_name);
					textViewPrice.setText(grouponDetailResponse.data.price);
			 		// The original price is drawn struck through; the group price for the chosen
			 		// spec goes into textViewSpec through ChangePrice.
			 		textViewPrice.setPaintFlags(textViewPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
					textViewSale.setText("已售"
							+ grouponDetailResponse.data.ordercount);
					textViewScore.setText(grouponDetailResponse.data.credits);
					
					SimpleDateFormat df = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					// Appending "000" turns seconds into milliseconds, so "1400000000" becomes
					// 1400000000000; a non-numeric end_time makes Long.valueOf throw
					// NumberFormatException.
					textViewEndTime.setText(df
							.format(Long
									.valueOf(grouponDetailResponse.data.end_time
											+ "000")));
					
					endtime = Long.valueOf(grouponDetailResponse.data.end_time + "000");
					// getDistanceTime also sets bStartTimer, so the countdown timer starts only
					// when the end is still in the future, and bDestroyed keeps it from starting
					// after onDestroy.
					textViewLeftTime.setText(getDistanceTime(endtime));
					if(bStartTimer && !bDestroyed)
					{
						startTimer();
					}
					
					textViewSendMode.setText(grouponDetailResponse.data.paytype);
					textViewDescription
							.setText(grouponDetailResponse.data.description);

					if (grouponDetailResponse.data._images != null) {
						MyImageGetter myImageGetter = new MyImageGetter(
								GrouponDetailActivity.this , textViewImg);
						// Builds one "<p><img src=...></p>" block per image URL; Html.fromHtml
						// asks MyImageGetter for a drawable for each img tag, with textViewImg
						// passed as its target view.
						String sourceString = "";
						for (int i = 0; i < grouponDetailResponse.data._images.length; i++) {
							String imgTemp = "<p><img src=\"%s\" /></p>";
							String tempString = String.format(imgTemp,
									grouponDetailResponse.data._images[i].image_url);
							sourceString += tempString;
						}
						Spanned spanned = Html.fromHtml(sourceString,
								myImageGetter, null);
						textViewImg.setText(spanned);
					}

					if (grouponDetailResponse.data.arr_spec != null
							&& grouponDetailResponse.data.arr_spec.length > 0) {
						for (int i = 0; i < grouponDetailResponse.data.arr_spec.length; i++) {
							if (grouponDetailResponse.data.arr_spec[i].item != null) {
								// One inflated row per spec dimension: a label with the dimension
								// name and a RadioGroup holding one button per item.
								View viewSpec = inflater.inflate(
										R.layout.groupon_spec, null);
								TextView textViewSpecName = (TextView) viewSpec
										.findViewById(R.id.textViewName);
								textViewSpecName
										.setText(grouponDetailResponse.data.arr_spec[i].name
												+ "：");

								RadioGroup radioGroup = (RadioGroup) viewSpec
										.findViewById(R.id.radioGroup);
								// A single LayoutParams is shared by all buttons in this group:
								// wrap-content width, 30dp height and a 5dp right margin.
								RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(
										RadioGroup.LayoutParams.WRAP_CONTENT,
										CommonUtil.dip2px(
												GrouponDetailActivity.this, 30));
								int margin = CommonUtil.dip2px(
										GrouponDetailActivity.this, 5);
								params.setMargins(0, 0, margin, 0);
								for (int j = 0; j < grouponDetailResponse.data.arr_spec[i].item.length; j++) {
									RadioButton radioButton = (RadioButton) inflater
											.inflate(
													R.layout.groupon_radiobutton,
													null);
									radioButton.setLayoutParams(params);
									radioButton.setGravity(Gravity.CENTER);
									radioButton.setPadding(margin, margin,
											margin, margin);
									radioButton
											.setText(grouponDetailResponse.data.arr_spec[i].item[j]);
									// The button id equals the item index j, so
									// getCheckedRadioButtonId returns an index straight into
									// item[]; ids repeat between groups, but each lookup goes
									// through its own group.
									radioButton.setId(j);
									radioGroup.addView(radioButton);
								}
								ll_Spec.addView(viewSpec);
								// The first item is checked before the listener is attached, so
								// this selection does not call ChangePrice; one ChangePrice call
								// below covers all groups at once.
								radioGroup.check(0);
								radioGroup
										.setOnCheckedChangeListener(onCheckedChangeListener);
								listRadioGroups.add(radioGroup);
							}
						}
					} else {
						ll_Spec.setVisibility(View.GONE);
					}
					// Sets the initial group price, stock and spec id from the default selections.
					ChangePrice();
					scrollView.setVisibility(View.VISIBLE);
				}
			} else if (grouponDetailResponse != null
					&& "no".equals(grouponDetailResponse.status)) {
				CommonUtil.makeToast(GrouponDetailActivity.this,
						grouponDetailResponse.message);

			}
		}
	}

	/**
	 * Stock count and spec string of the last matched combination, both forwarded to the purchase
	 * screen.
	 */
	String stroecount, Spec;
	
	/**
	 * Joins the selected item of each dimension in order with no separator, e.g. "Red" and "XL"
	 * give "RedXL", and compares that string with each _specs entry. Every match overwrites stock,
	 * spec, spec id and the shown price, so the last match wins; with no match, the earlier values
	 * stay. With no dimensions, _specs[0] is used.
	 */
	public void ChangePrice() {
		int count = grouponDetailResponse.data.arr_spec == null ? 0 : grouponDetailResponse.data.arr_spec.length;
		if (count != 0) {
			String tempSpec = "";
			int k = 0;
			for (int i = 0; i < count; i++) {
				if (grouponDetailResponse.data.arr_spec[i].item == null) {
					continue;
				}
				tempSpec += grouponDetailResponse.data.arr_spec[i].item[listRadioGroups
						.get(k++).getCheckedRadioButtonId()];
			}
			if (grouponDetailResponse.data._specs != null && grouponDetailResponse.data._specs.length > 0) {
				for (int i = 0; i < grouponDetailResponse.data._specs.length; i++) {
					if (grouponDetailResponse.data._specs[i].spec.equals(tempSpec)) {
						stroecount = grouponDetailResponse.data._specs[i].stock;
						Spec = grouponDetailResponse.data._specs[i].spec;
						SpecID = grouponDetailResponse.data._specs[i].spec_id;
						textViewSpec
								.setText(grouponDetailResponse.data._specs[i].group_price);
						textViewCount.setText("(库存" + stroecount + "件)");
					}
				}
			}
		} else {
			if (grouponDetailResponse.data._specs != null && grouponDetailResponse.data._specs.length > 0) {
				stroecount = grouponDetailResponse.data._specs[0].stock;

				Spec = grouponDetailResponse.data._specs[0].spec;
				SpecID = grouponDetailResponse.data._specs[0].spec_id;
				textViewSpec
						.setText(grouponDetailResponse.data._specs[0].group_price);
				textViewCount.setText("(库存" + stroecount + "件)");
			}
		}
	}

	/**
	 * Any selection change in any group recomputes price and stock over all groups.
	 */
	RadioGroup.OnCheckedChangeListener onCheckedChangeListener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {

			ChangePrice();
		}
	};

	/**
	 * The Handler is created while the activity is constructed on the UI thread, so handleMessage
	 * runs there and may touch views; the Timer thread only posts messages.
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
	
	Timer timer;
	ShopDetailTimerTask timerTask;
	
	/**
	 * Splits the remaining time into days, hours, minutes and seconds by subtraction. For diff
	 * 90061000 ms: days 1, hours 25-24=1, minutes 1501-1440-60=1, seconds 90061-86400-3600-60=1,
	 * giving "01天01小时01分钟01秒".
	 */
	public String getDistanceTime(long end) {
        String leftTime = "";
        long cur = System.currentTimeMillis();
        if (cur >= end) {
        	// Only the flag changes here; a running timer keeps ticking and writes the same
        	// expired text on each tick.
        	bStartTimer = false;
            leftTime = "已经过期";
        }
        else {
        	bStartTimer = true;
            long diff = end - cur;
            long days = diff/(1000 * 60 * 60 * 24);
            long hours = (diff/(1000 * 60 * 60) - days*24);
            long min = ((diff/(60 * 1000)) - days*24*60 - hours * 60);
            long s = (diff/1000 - days*24*60*60 - hours*60*60 - min*60);
            leftTime = String.format("%02d天%02d小时%02d分钟%02d秒", days, hours, min, s);
        }
        
        return leftTime;
    }
	
	boolean bStartTimer = true;
	boolean bDestroyed = false;

	/**
	 * SpecID is set by ChangePrice and sent to the purchase screen.
	 */
	String SpecID = null, SpecGroup = null;
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.buttonleft:
			finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;
		case R.id.buttonBuy:
		{
			// A negative login state opens LoginActivity instead of the purchase screen.
			if (ProfileUtil.get_LoginState(GrouponDetailActivity.this) < 0 ){
				
				CommonUtil.makeToast(GrouponDetailActivity.this, "请先登录才能购买！");
				Intent LoginIntent = new Intent(GrouponDetailActivity.this, LoginActivity.class);
				startActivity(LoginIntent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			else
			{
				Intent intent = new Intent(GrouponDetailActivity.this,
						GrouponBuyActivity.class);
				intent.putExtra("imgurl",
						grouponDetailResponse.data.default_image);
				intent.putExtra("name", grouponDetailResponse.data.goods_name);
				// The price passed is the group price that ChangePrice last put into textViewSpec.
				intent.putExtra("price", textViewSpec.getText());
				intent.putExtra("maxbuy",
								grouponDetailResponse.data.max_per_user);
						intent.putExtra("sendmode",
								grouponDetailResponse.data.paytype);
						intent.putExtra("credits",
								grouponDetailResponse.data.credits);
						intent.putExtra("storecount", stroecount);
						intent.putExtra("groupID", groupID);
						intent.putExtra("Spec", Spec);
						intent.putExtra("SpecID", SpecID);
						intent.putExtra("type", type);
						// Builds a readable summary such as "Color：Red  Size：XL", walking arr_spec
						// with the same k indexing as ChangePrice.
						if (grouponDetailResponse.data.arr_spec != null && grouponDetailResponse.data.arr_spec.length>0) {
							String strSpec="";
							int k = 0;
							for (int i = 0; i < grouponDetailResponse.data.arr_spec.length; i++) {
								if (grouponDetailResponse.data.arr_spec[i].item == null) {
									continue;
								}
								if (k>0) {
									strSpec+="  ";
								}
								strSpec +=grouponDetailResponse.data.arr_spec[i].name+"："+grouponDetailResponse.data.arr_spec[i].item[listRadioGroups.get(k++).getCheckedRadioButtonId()];
							}
							intent.putExtra("spec", strSpec);
						}
						startActivity(intent);
						overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
					}
				}
		 
			break;

		default:
			break;
		}
	}

	/**
	 * Reuses any existing Timer and task; the first tick comes after 1 s, then one every 1 s with
	 * fixed delay.
	 */
	public void startTimer() {
		if (timer == null) 
		{
			timer = new Timer();
		}
		
		if (timerTask == null) {
			timerTask = new ShopDetailTimerTask();
		}
		
		// 定时安排指定的任务在指定的延迟后进行固定延迟时间的重复执行
		timer.schedule(timerTask, 1000, 1000);
	}

	 /**
	  * Cancels and clears both objects, so a later startTimer creates new ones; a cancelled Timer
	  * cannot schedule again.
	  */
	 public void stopTimer()
	 {
		 if (timer != null) {
			 timer.cancel();
			 timer = null;
		 }
		 if (timerTask != null) {
			 timerTask.cancel();
			 timerTask = null;
		 }
	 }
	 
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reports resume and pause to two analytics services alongside the activity lifecycle.
		com.baidu.mobstat.StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);

	}

	@Override
	protected void onPause() {

		super.onPause();
		com.baidu.mobstat.StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
	}

	@Override
	protected void onDestroy() {

		super.onDestroy();
		// Set so that a task finishing after destruction does not start the timer.
		bDestroyed = true;
		stopTimer(); // 停止定时器
		CommonUtil.freeToast();
	}

	/**
	 * Runs on the Timer's own thread and only posts LEFTTIME_MSG, leaving the view update to the
	 * Handler.
	 */
	public class ShopDetailTimerTask extends TimerTask {

	    @Override
	    public void run() {
	    	Message msg = handler.obtainMessage(LEFTTIME_MSG);
	        handler.sendMessage(msg);
	    }
	}
	
	/**
	 * Counts ACTION_DOWN events: a second press within 500 ms of the first logs a double click and
	 * resets. A slower second press becomes the new first press. Every touch event is consumed by
	 * returning true.
	 */
	class onDoubleClick implements View.OnTouchListener
	{
		int count = 0;
		int firClick = 0;
		int secClick = 0;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				
				count++;
				if(count == 1)
				{
					firClick = (int) System.currentTimeMillis();
					Log.i(tag, "onDoubleClick-------1");
				}
				else if(count == 2)
				{
					secClick = (int)System.currentTimeMillis();
					// First press at t and second at t+300 ms counts as a double click; a second
					// press at t+800 ms restarts the count at 1.
					if(secClick - firClick < 500)
					{
						Log.i(tag, "onDoubleClick-------2");
						count = 0;
						firClick = 0;
						secClick = 0;
					}
					else 
					{
						Log.i(tag, "onDoubleClick-------3");
						count = 1;
						firClick = (int)System.currentTimeMillis();
						secClick = 0;
					}
				}
			}
			
		    return true;
		}
	}
}
