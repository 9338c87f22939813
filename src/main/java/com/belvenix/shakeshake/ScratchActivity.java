/*
 * Runs a scratch-card draw screen. On start and after each finished scratch, GetGuaInfoTask posts
 * the channel flag and login id, decrypts the reply, fills the three prize labels and a count
 * line, and writes the drawn outcome onto a freshly built ScratchTextView inside ll_rubbler. When
 * scratching begins, GetGuaResultTask reports that same outcome back to the server. When
 * scratching completes, a popup shows the result, and a delayed handler message rebuilds the card
 * and fetches again. randomNum is the state these steps share: the info reply sets it, and both
 * the result request and the completion popup read it.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.app.MyApplication;
import com.belvenix.des.DES;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.ScratchTextView;
import com.belvenix.mywidgets.ShowMsgPopWindow;
import com.belvenix.response.GuaInfoResponse;
import com.belvenix.response.GuaResultResponse;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

/**
 * 刮刮卡
 */
public class ScratchActivity extends SwipeBackActivity implements
		View.OnClickListener {

	private static final String tag = "ScratchActivity";
	Animation mAnim_slide_in;
	LinearLayout ll_scratch, ll_rubbler;
	Button buttonleft;
	TextView textViewtitle;
	TextView textViewFirstPresent, textViewSecondPresent, textViewThirdPresent;
	TextView textViewCount;

	/**
	 * Index into strPresent, valid from 0 to 3. The info reply sets it to draw - 1, and it is sent
	 * back as draw = randomNum + 1. initView starts it at 3, and it keeps its old value when a
	 * reply carries no draw in range.
	 */
	int randomNum;
	GuaInfoResponse guaInfoResponse;

	ScrollView scrollView;

	ScratchTextView scratchTextView;

	/**
	 * Card labels by index: 0 to 2 are the three prize tiers and 3 is the no-prize entry, which is
	 * the only one drawn in black.
	 */
	String[] strPresent = new String[] { "一等奖", "二等奖", "三等奖", "谢谢参与" };
	/**
	 * Only message 0 is handled. It is posted 2000 ms after the completion popup so the result
	 * stays readable, then the card is rebuilt and new info is fetched.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 0:
				// 留出时间显示结果，再重置刮刮卡
				initScratch();
				new GetGuaInfoTask().execute();
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_scratch);
		initView();
		new GetGuaInfoTask().execute();
	}

	public void initView() {
		ll_scratch = (LinearLayout) findViewById(R.id.rl_scratch);
		// Stays hidden until the first info request finishes and slides the panel in.
		ll_scratch.setVisibility(View.INVISIBLE);
		mAnim_slide_in = AnimationUtils
				.loadAnimation(this, R.anim.top_slide_in);
		randomNum = 3;
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_scratch);
		scrollView = (ScrollView) findViewById(R.id.scrollView1);
		ll_rubbler = (LinearLayout) findViewById(R.id.ll_rubbler);

		initScratch();
		textViewFirstPresent = (TextView) findViewById(R.id.textViewFirstPresent);
		textViewSecondPresent = (TextView) findViewById(R.id.textViewSecondPresent);
		textViewThirdPresent = (TextView) findViewById(R.id.textViewThirdPresent);
		textViewCount = (TextView) findViewById(R.id.textViewCount);
	}

	public void initScratch() {
		// Builds a new card on every call instead of resetting the old one; the old card is
		// removed below, so ll_rubbler holds one card at a time. The card stays invisible until an
		// info reply gives a draw in range.
		scratchTextView = new ScratchTextView(this);
		scratchTextView.setGravity(Gravity.CENTER);
		scratchTextView.setTextColor(Color.RED);
		scratchTextView.setTextSize(20);
		scratchTextView.setParentScrollview(scrollView);
		// Copies ll_rubbler's declared width and height, so the card takes the size the layout
		// gives its container.
		scratchTextView.setLayoutParams(new ViewGroup.LayoutParams(ll_rubbler
				.getLayoutParams().width, ll_rubbler.getLayoutParams().height));
		scratchTextView.setVisibility(View.INVISIBLE);
		scratchTextView.initScratchCard(Color.GRAY, 20, 1);
		scratchTextView.setOnScratchComplete(onScratchComplete);
		if (ll_rubbler.getChildCount() > 0) {
			ll_rubbler.removeAllViews();
		}
		ll_rubbler.addView(scratchTextView);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.buttonleft) {
			this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
		}

	}

	private class GetGuaInfoTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog;
		boolean loadFailed;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(
					ScratchActivity.this);
			progressDialog.show();
			// Replaces the previous reply, so the labels and the draw come from this request only.
			guaInfoResponse = new GuaInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String msg = "ChannelFlag="
					+ ProfileUtil.get_Flag(ScratchActivity.this) + "&uid="
					+ Integer.toString((ProfileUtil
							.get_LoginState(ScratchActivity.this)));
			String result = WAPIUtil
					.postParam("http://lottery.example/plugin.php?id=cutv_gua:cutv_gua_v1&action=info", msg);

            String json = null;
            DES crypt = new DES("DES_KEY_PLACEHOLDER");
            try {
                // If decryption throws, json stays null and the task flags a load failure instead
                // of parsing.
                json = crypt.decrypt(result);
            } catch (Exception ex) {
                ex.printStackTrace();
            }

			if (json == null) {
				loadFailed = true;
				return null;
			}
			Log.i(tag, " ---json == " + json);
			WAPIUtil.convertSingleObject(guaInfoResponse, json);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (loadFailed) {
				CommonUtil.makeToast(ScratchActivity.this, "网络异常，请稍后再试！");
			}
			// 显示奖项
			if (guaInfoResponse != null) {
				// The "ok" branch also loads the draw onto the card; the "no" branch shows the
				// server message and refreshes only the labels, leaving the card hidden.
				if ("ok".equals(guaInfoResponse.status)) {
					if (guaInfoResponse.data != null) {

						textViewCount.setText("*"
								+ guaInfoResponse.data.content);
						textViewFirstPresent.setText("一等奖："
								+ guaInfoResponse.data.first.name);
						textViewSecondPresent.setText("二等奖："
								+ guaInfoResponse.data.second.name);
						textViewThirdPresent.setText("三等奖："
								+ guaInfoResponse.data.third.name);

						// Server draws are 1-based: draw 1 gives index 0 (first tier), and draw 4
						// gives index 3, drawn in black. Values outside 1 to 4 leave the card
						// hidden and randomNum unchanged.
						randomNum = guaInfoResponse.data.draw - 1;
						if ((randomNum >= 0) && (randomNum <= 3)) {
							if (randomNum == 3) {
								scratchTextView.setTextColor(Color.BLACK);
							}
							scratchTextView.setText(strPresent[randomNum]);
							scratchTextView.setVisibility(View.VISIBLE);
						}
					}
				} else if ("no".equals(guaInfoResponse.status)) {
					CommonUtil.makeToast(ScratchActivity.this,
							guaInfoResponse.message);
					if (guaInfoResponse.data != null) {
						textViewCount.setText("*"
								+ guaInfoResponse.data.content);
						textViewFirstPresent.setText("一等奖："
								+ guaInfoResponse.data.first.name);
						textViewSecondPresent.setText("二等奖："
								+ guaInfoResponse.data.second.name);
						textViewThirdPresent.setText("三等奖："
								+ guaInfoResponse.data.third.name);
					}
				}
			}
			// 显示所有内容
			ll_scratch.setVisibility(View.VISIBLE);
			// Slides the panel down from one of its own heights above to its final place, with a
			// bouncing finish over one second. This runs after every fetch, including the one
			// after a reset.
			TranslateAnimation slide_in = new TranslateAnimation(
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.0f,
					Animation.RELATIVE_TO_SELF, -1.0f,
					Animation.RELATIVE_TO_SELF, 0.0f);
			BounceInterpolator bounceInterpolator = new BounceInterpolator();
			slide_in.setInterpolator(bounceInterpolator);
			slide_in.setDuration(1000);
			ll_scratch.startAnimation(slide_in);

		}

	}

	private class GetGuaResultTask extends AsyncTask<Object, Void, Void> {

		GuaResultResponse guaResultResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			guaResultResponse = new GuaResultResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// Echoes the draw obtained by the info request, converted back to 1-based.
			String msg = "ChannelFlag="
					+ ProfileUtil.get_Flag(ScratchActivity.this) + "&uid="
					+ Integer.toString((ProfileUtil
							.get_LoginState(ScratchActivity.this))) + "&draw="
					+ Integer.toString(randomNum + 1);
			String result = WAPIUtil
					.postParam("http://lottery.example/plugin.php?id=cutv_gua:cutv_gua_v1&action=draw", msg);

			// Unlike the info reply, this reply is parsed as received, without decryption.
			WAPIUtil.convertSingleObject(guaResultResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only a "no" status gives feedback; any other status is silent.
			if ((guaResultResponse != null)
					&& ("no".equals(guaResultResponse.status))) {
				CommonUtil
						.makeToast(ScratchActivity.this,
								guaResultResponse.message);

			}
		}

	}

	ScratchTextView.onScratchComplete onScratchComplete = new ScratchTextView.onScratchComplete() {

		@Override
		public void showScratchCompleteDialog() {
			// A login state above zero counts as logged in. Otherwise the user is sent to
			// LoginActivity and this screen closes without showing a result or scheduling a reset.
			if (ProfileUtil.get_LoginState(ScratchActivity.this) > 0) {
				if ((randomNum >= 0) && (randomNum <= 3)) {
					// Marks user data as changed for other code that reads this flag.
					MyApplication.userCenterChanged = true;
					String strShow;
					// Indexes 0 to 2 get a congratulation with the tier name; index 3 gets the
					// no-prize wording.
					if ((randomNum >= 0) && (randomNum <= 2)) {
						strShow = "恭喜您！\n抽中" + strPresent[randomNum] + "！";
					} else {
						strShow = strPresent[randomNum] + "！\n大奖等着您！";
					}
					
					ShowMsgPopWindow showMsgPopWindow = new ShowMsgPopWindow(ScratchActivity.this, false, strShow);
					showMsgPopWindow.showAtLocation((View) findViewById(R.id.main), Gravity.CENTER, 0, 0);
					
					handler.sendEmptyMessageDelayed(0, 2000);
				}
			} else {
				CommonUtil.makeToast(ScratchActivity.this, "请先登录才能参与刮刮乐！");
				Intent intent = new Intent(ScratchActivity.this,LoginActivity.class);
				startActivity(intent);
				finish();
			}
		}

		@Override
		public void postScratchBegin() {
			// Reports the draw when the card signals that scratching has begun, before the
			// completion popup.
			new GetGuaResultTask().execute();
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a pending reset, so no card rebuild or fetch is started after the screen is
		// destroyed.
		handler.removeMessages(0);
		CommonUtil.freeToast();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度
		com.tencent.stat.StatService.onResume(this); // 腾讯
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this); // 百度
		com.tencent.stat.StatService.onPause(this); // 腾讯
	}

}
