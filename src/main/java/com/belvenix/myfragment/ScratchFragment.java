/*
 * Runs a scratch-card draw. On view creation it builds a hidden scratch layer, then GetGuaInfoTask
 * fetches the prize list and the draw the server chose, sets randomNum and the text under the
 * scratch layer, and reveals the card. When scratching begins, GetGuaResultTask posts that draw
 * back to the server. When scratching completes, a logged-in user sees a popup with the result,
 * and anyone else is sent to login. randomNum is state shared by both tasks and both callbacks.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.ScratchTextView;
import com.belvenix.mywidgets.ShowMsgPopWindow;
import com.belvenix.response.GuaInfoResponse;
import com.belvenix.response.GuaResultResponse;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

public class ScratchFragment extends Fragment implements OnClickListener {
	private static final String tag = "ScratchFragment";

	Button buttonleft;
	TextView textViewtitle;
	LinearLayout rl_scratch;
	ScratchTextView scratchTextView;
	Animation mAnim_slide_in;
	
	ScrollView scrollView;
	
	TextView textViewFirstPresent;
	TextView textViewSecondPresent;
	TextView textViewThirdPresent;
	TextView textViewCount;

	GuaInfoResponse guaInfoResponse;

	/**
	 * Index into strPresent: 0–2 are the three prize tiers and 3 is the no-prize entry. It is set
	 * to 3 in initView, so before the server answers it means no prize.
	 */
	int randomNum;
	/**
	 * Order matters: the server's draw number minus one selects the entry, so draw 1 gives the
	 * first element.
	 */
	String[] strPresent = { "一等奖", "二等奖", "三等奖", "谢谢参与" };

	Activity activity;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.activity_scratch, container,
				false);

		initView(rootView);
		// Started after initView because the task's onPostExecute writes into the views found
		// there.
		new GetGuaInfoTask().execute();
		
		return rootView;
	}

	public void initView(View rView) {
		activity = getActivity();
		
		rl_scratch = (LinearLayout) rView.findViewById(R.id.rl_scratch);
		// Hidden until GetGuaInfoTask finishes, which makes it visible and slides it in.
		rl_scratch.setVisibility(View.INVISIBLE);

		mAnim_slide_in = AnimationUtils.loadAnimation(activity, R.anim.top_slide_in);
		randomNum = 3;

		buttonleft = (Button) rView.findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);

		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		textViewtitle
		.setText(R.string.title_activity_scratch);
		
		scrollView = (ScrollView) rView.findViewById(R.id.scrollView1);
		
		textViewFirstPresent = (TextView) rView.findViewById(R.id.textViewFirstPresent);
		textViewSecondPresent = (TextView) rView.findViewById(R.id.textViewSecondPresent);
		textViewThirdPresent = (TextView) rView.findViewById(R.id.textViewThirdPresent);
		textViewCount = (TextView) rView.findViewById(R.id.textViewCount);

		LinearLayout ll_rubbler = (LinearLayout) rView.findViewById(R.id.ll_rubbler);
		scratchTextView = new ScratchTextView(activity);
		scratchTextView.setGravity(Gravity.CENTER);
		scratchTextView.setTextColor(Color.RED);
		scratchTextView.setTextSize(20);
		scratchTextView.setParentScrollview(scrollView);
		// Sizes the scratch view from the placeholder's declared layout width and height.
		scratchTextView.setLayoutParams(new ViewGroup.LayoutParams(ll_rubbler.getLayoutParams().width, ll_rubbler.getLayoutParams().height));
		// Stays invisible unless the server returns a draw whose index falls in 0–3.
		scratchTextView.setVisibility(View.INVISIBLE);
		scratchTextView.initScratchCard(Color.GRAY, 20, 1);
		scratchTextView.setOnScratchComplete(onScratchComplete);
		ll_rubbler.addView(scratchTextView);
	}

	@Override
	public void onClick(View v) {
		// No cases, so clicks on buttonleft do nothing; the button is also hidden.
		switch (v.getId()) {

		}
	}

	ScratchTextView.onScratchComplete onScratchComplete = new ScratchTextView.onScratchComplete() {

		@Override
		public void showScratchCompleteDialog() {

			// A login state above zero counts as logged in; the same value is sent to the server
			// as uid.
			if (ProfileUtil.get_LoginState(activity) > 0) {

				// 弹出贺卡
				if (randomNum >= 0
						&& randomNum <= 3) {
					String tips = "";

					if (randomNum >= 0
							&& randomNum <= 2) {
						// Example: randomNum 1 gives "恭喜您！\n抽中二等奖！"; index 3 takes the else branch
						// instead.
						tips = "恭喜您！\n抽中" + strPresent[randomNum] + "！";
					} else {
						tips = strPresent[randomNum] + "！\n大奖等着您！";
					}

					ShowMsgPopWindow showMsgPopWindow = new ShowMsgPopWindow(
							activity, true, tips);
					showMsgPopWindow.showAtLocation(
							activity.findViewById(R.id.main), Gravity.CENTER,
							0, 0);
				}
			} else {
				// Not logged in: a toast, then LoginActivity opens, and the host, which must be a
				// FrameActivity, returns to its home page.
				CommonUtil.makeToast(activity, "请先登录才能参与刮刮乐！");
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				((FrameActivity) activity).backHomePage();
			}
		}

		@Override
		public void postScratchBegin() {
			// The draw is reported when scratching starts, not when it completes.
			new GetGuaResultTask().execute();
		}
	};

	private class GetGuaInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();

			// Each run gets a fresh response, which doInBackground fills in.
			guaInfoResponse = new GuaInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String struri = "http://api.scratch.example/plugin.php?id=cutv_gua:cutv_gua_v1&action=info";
			// Form-encoded body carrying the channel flag and the login state as uid.
			String data = "ChannelFlag=" + ProfileUtil.get_Flag(activity)
					+ "&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(activity));
			String result = WAPIUtil.postParam(struri, data);
			WAPIUtil.convertSingleObject(guaInfoResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Dismissed before any status checks, so it closes even when the request fails.
			progressDialog.dismiss();

			if (guaInfoResponse != null
					&& "ok".equals(guaInfoResponse.status)) {
				if (guaInfoResponse.data != null) {
					textViewCount.setText(guaInfoResponse.data.content);
					
					textViewFirstPresent.setText(guaInfoResponse.data.first.name + "。" + "奖品数量：" + guaInfoResponse.data.first.num);
					textViewSecondPresent.setText(guaInfoResponse.data.second.name + "。" + "奖品数量：" + guaInfoResponse.data.second.num);
					textViewThirdPresent.setText(guaInfoResponse.data.third.name + "。" + "奖品数量：" + guaInfoResponse.data.third.num);
					
					// The server's draw is 1-based. Draw 4 gives randomNum 3, the no-prize text
					// drawn in black. A draw outside 1–4 still overwrites randomNum but leaves the
					// card hidden.
					randomNum = guaInfoResponse.data.draw - 1;
					if (randomNum >= 0
							&& randomNum <= 3) {
						
						if(randomNum == 3){
							scratchTextView.setTextColor(Color.BLACK);
						}
						scratchTextView.setText(strPresent[randomNum]);
						scratchTextView.setVisibility(View.VISIBLE);
					}
				} 
			} else if(guaInfoResponse != null && "no".equals(guaInfoResponse.status)){
				CommonUtil.makeToast(activity, guaInfoResponse.message);
				if (guaInfoResponse.data != null) {
					textViewCount.setText(guaInfoResponse.data.content);
					
					textViewFirstPresent.setText(guaInfoResponse.data.first.name + "。" + "奖品数量：" + guaInfoResponse.data.first.num);
					textViewSecondPresent.setText(guaInfoResponse.data.second.name + "。" + "奖品数量：" + guaInfoResponse.data.second.num);
					textViewThirdPresent.setText(guaInfoResponse.data.third.name + "。" + "奖品数量：" + guaInfoResponse.data.third.num);
				}
			}

			// Reached on every outcome, so the area appears even after a failed request.
			rl_scratch.setVisibility(View.VISIBLE);
			rl_scratch.startAnimation(mAnim_slide_in);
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
			String struri = "http://api.scratch.example/plugin.php?id=cutv_gua:cutv_gua_v1&action=draw";
			String data = "ChannelFlag=" + ProfileUtil.get_Flag(activity)
					+ "&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(activity))
					+ "&draw=" + (randomNum + 1);
			String result = WAPIUtil.postParam(struri, data);
			WAPIUtil.convertSingleObject(guaResultResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only a "no" status is shown to the user; any other response is silent.
			if(guaResultResponse != null && "no".equals(guaResultResponse.status)){
				CommonUtil.makeToast(activity, guaResultResponse.message);
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Page statistics; onResume and onPause must stay paired.
		StatService.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

}
