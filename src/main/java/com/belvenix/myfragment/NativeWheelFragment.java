/*
 * A prize-wheel screen. When the view is created it binds its widgets and fetches prize
 * information, then reveals the wheel with a spin-in animation. Tapping start, guarded by bStart,
 * asks the server for a draw tier. getNewAngle turns that tier into a target angle inside a
 * matching sector plus ten full turns, and the wheel image rotates to it over five seconds. When
 * the rotation ends, compareAngle maps the final angle back to a tip that is shown in a popup, or
 * a user who is not logged in is sent to LoginActivity instead. bStart stays set from the tap
 * until the animation ends or the draw request fails.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.ShowMsgPopWindow;
import com.belvenix.response.WheelInfoResponse;
import com.belvenix.response.WheelResultResponse;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.Random;

public class NativeWheelFragment extends Fragment
		implements View.OnClickListener {

	private static final String tag = "NativeWheelFragment";

	Button buttonleft;
	TextView textViewtitle;
	RelativeLayout rl_wheel;// 动画容器
	Animation mAnim_center_rotate;// 中心旋转动画
	RotateAnimation rotateAnimation;// 旋转动画
	Button buttonStart;// 开始按钮
	ImageView imageViewWheel;// 大转盘
	TextView textViewCount;// 抽奖次数
	TextView textViewFirstPresent;// 一等奖
	TextView textViewSecondPresent;// 二等奖
	TextView textViewThirdPresent;// 三等奖
	/**
	 * True from the start tap until the spin ends or the draw fails; it blocks overlapping draws.
	 */
	boolean bStart;// 正在抽奖
	/**
	 * Total rotation in degrees of the current spin, including the extra turns.
	 */
	int NewAngle;// 旋转的新角度

	/**
	 * Assigned in initView from getActivity().
	 */
	Activity activity = null;
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Clears the lock so that the next tap can spin again.
			bStart = false;
			// A login-state value above 0 counts as logged in; the same value is sent as uid.
			if (ProfileUtil.get_LoginState(activity) > 0) {
				// The extra turns are stripped before the tip is chosen. For example, 3790 % 360 =
				// 190, which falls in [165,195) and gives the first-prize tip.
				String tips = compareAngle(NewAngle % 360);
				ShowMsgPopWindow showMsgPopWindow = new ShowMsgPopWindow(
						activity, false,
						tips);
				// The popup is centred over the view with id main in the host activity.
				showMsgPopWindow.showAtLocation((View) activity.findViewById(R.id.main), Gravity.CENTER, 0, 0);
			} else {
				CommonUtil.makeToast(activity, "请先登录才能参与大转盘！");
				Intent intent = new Intent(activity, LoginActivity.class);
				startActivity(intent);
				activity.overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(
				R.layout.activity_native_wheel, container,
				false);
		initView(rootView);
		// Prize information is requested every time the view is created.
		new GetWheelInfoTask().execute();
		return rootView;
	}

	public void initView(View rView) {
		activity = getActivity();
		rl_wheel = (RelativeLayout) rView.findViewById(R.id.rl_wheel);
		// The wheel stays hidden until the prize-information request completes.
		rl_wheel.setVisibility(View.INVISIBLE);
		mAnim_center_rotate = AnimationUtils.loadAnimation(activity,
				R.anim.center_rotate);

		buttonleft = (Button) rView.findViewById(R.id.buttonleft);
		// The back button is hidden, and its click case does nothing.
		buttonleft.setVisibility(View.INVISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) rView.findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_native_wheel);

		imageViewWheel = (ImageView) rView.findViewById(R.id.imageViewWheel);

		buttonStart = (Button) rView.findViewById(R.id.buttonStart);
		buttonStart.setOnClickListener(this);

		textViewFirstPresent = (TextView) rView
				.findViewById(R.id.textViewFirstPresent);
		textViewSecondPresent = (TextView) rView
				.findViewById(R.id.textViewSecondPresent);
		textViewThirdPresent = (TextView) rView
				.findViewById(R.id.textViewThirdPresent);
		textViewCount = (TextView) rView.findViewById(R.id.textViewCount);

		bStart = false;
		NewAngle = 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.buttonleft:
			break;
		case R.id.buttonStart:
			// Ignores taps while a draw request or spin is in progress.
			if (bStart == false) {
				bStart = true;
				new GetWheelResultTask().execute();
			}
			break;
		}
	}

	/**
	 * Picks a landing angle inside a sector of the given tier. Tier 1 uses [0,15), [165,195) or
	 * [345,360); tier 2 uses [45,75) or [225,255); tier 3 uses [105,135) or [285,315). Any other
	 * tier uses one of the six non-prize sectors 15+60k to 45+60k. Ten full turns (3600) are added
	 * so the wheel visibly spins; for example, tier 2 with temp 1 and offset 10 gives 235 + 3600 =
	 * 3835.
	 */
	public int getNewAngle(int draw) {
		Random random = new Random();
		int init = 0;
		if (draw == 1) {
			int temp = random.nextInt(3);
			if (temp == 0) {
				init = random.nextInt(15);
			} else if (temp == 1) {
				init = 165 + random.nextInt(30);
			} else {
				init = 345 + random.nextInt(15);
			}
		} else if (draw == 2) {
			int temp = random.nextInt(2);
			if (temp == 0) {
				init = 45 + random.nextInt(30);
			} else {
				init = 225 + random.nextInt(30);
			}
		} else if (draw == 3) {
			int temp = random.nextInt(2);
			if (temp == 0) {
				init = 105 + random.nextInt(30);
			} else {
				init = 285 + random.nextInt(30);
			}
		} else {
			int temp = random.nextInt(6);
			init = 15 + temp * 60 + random.nextInt(30);
		}
		return init + 10 * 360;
	}

	/**
	 * Expects an angle from 0 to 359, and its ranges mirror the sectors used by getNewAngle. Any
	 * value outside 0–359 returns an empty tip.
	 */
	public String compareAngle(int angleLast) {
		String tips = "";
		if ((angleLast >= 0 && angleLast < 15)
				|| (angleLast >= 165 && angleLast < 195)
				|| (angleLast >= 345 && angleLast < 360)) {
			tips = "恭喜您！\n抽中一等奖！";
		} else if (angleLast >= 15 && angleLast < 45) {
			tips = "真遗憾！\n要加油哦！";
		} else if (angleLast >= 195 && angleLast < 225) {
			tips = "再来吧！\n 不要灰心！";
		} else if ((angleLast >= 45 && angleLast < 75)
				|| (angleLast >= 225 && angleLast < 255)) {
			tips = "恭喜您！\n抽中二等奖！";
		} else if ((angleLast >= 75 && angleLast < 105)
				|| (angleLast >= 255 && angleLast < 285)) {
			tips = "加油哦！\n祝您好运！";
		} else if ((angleLast >= 105 && angleLast < 135)
				|| (angleLast >= 285 && angleLast < 315)) {
			tips = "恭喜您！\n抽中三等奖！";
		} else if (angleLast >= 135 && angleLast < 165) {
			tips = "真遗憾！\n再接再厉！";
		} else if (angleLast >= 315 && angleLast < 345) {
			tips = "真可惜！ \n谢谢参与！";
		}
		return tips;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the shared toast when the fragment is destroyed.
		CommonUtil.freeToast();
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Reports resume and pause of this fragment to the statistics service.
		StatService.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		StatService.onPause(this);
	}
	
	private class GetWheelInfoTask extends
			AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		WheelInfoResponse wheelInfoResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A blocking loading dialog stays up until onPostExecute dismisses it.
			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();
			wheelInfoResponse = new WheelInfoResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String getContent = "ChannelFlag="
					+ ProfileUtil.get_Flag(activity);
			String result = WAPIUtil.postParam(
					"http://shake.example/plugin.php?id=cutv_plate:cutv_plate_v1&action=info",
					getContent);
			WAPIUtil.convertSingleObject(wheelInfoResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			// "ok" and "no" with data fill the same labels; "no" also toasts the server message.
			if (wheelInfoResponse != null
					&& "ok".equals(wheelInfoResponse.status)) {
				if (wheelInfoResponse.data != null) {
					textViewCount.setText(wheelInfoResponse.data.content);
					textViewFirstPresent
							.setText(wheelInfoResponse.data.first.name + "。"
									+ "奖品数量：" + wheelInfoResponse.data.first.num);
					textViewSecondPresent
							.setText(wheelInfoResponse.data.second.name + "。"
									+ "奖品数量：" + wheelInfoResponse.data.second.num);
					textViewThirdPresent
							.setText(wheelInfoResponse.data.third.name + "。"
									+ "奖品数量：" + wheelInfoResponse.data.third.num);
				}
			} else {
				if (wheelInfoResponse != null
						&& "no".equals(wheelInfoResponse.status)) {
					CommonUtil.makeToast(activity,
							wheelInfoResponse.message);
					if (wheelInfoResponse.data != null) {
						textViewCount.setText(wheelInfoResponse.data.content);
						textViewFirstPresent
								.setText(wheelInfoResponse.data.first.name
										+ "。" + "奖品数量："
										+ wheelInfoResponse.data.first.num);
						textViewSecondPresent
								.setText(wheelInfoResponse.data.second.name
										+ "。" + "奖品数量："
										+ wheelInfoResponse.data.second.num);
						textViewThirdPresent
								.setText(wheelInfoResponse.data.third.name
										+ "。" + "奖品数量："
										+ wheelInfoResponse.data.third.num);
					}
				}
			}
			// Runs on every outcome, so the wheel appears even when the request fails.
			rl_wheel.setVisibility(View.VISIBLE);
			rl_wheel.startAnimation(mAnim_center_rotate);
		}
	}

	private class GetWheelResultTask extends
			AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		WheelResultResponse wheelResultResponse;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();
			wheelResultResponse = new WheelResultResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {
			String getContent = "ChannelFlag="
					+ ProfileUtil.get_Flag(activity) + "&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(activity));
			String result = WAPIUtil.postParam(
					"http://shake.example/plugin.php?id=cutv_plate:cutv_plate_v1&action=draw",
					getContent);
			WAPIUtil.convertSingleObject(wheelResultResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			if (wheelResultResponse != null
					&& "ok".equals(wheelResultResponse.status)) {
				// The server decides the tier; the client only picks a random angle within that
				// tier's sectors.
				NewAngle = getNewAngle(wheelResultResponse.data.draw);
				// Rotation runs from 0 about the image centre. fillAfter keeps the final angle
				// shown, and the next spin starts again from 0.
				rotateAnimation = new RotateAnimation(0f, NewAngle,
						Animation.RELATIVE_TO_SELF, 0.5f,
						Animation.RELATIVE_TO_SELF, 0.5f);
				rotateAnimation.setDuration(5000);
				rotateAnimation.setFillAfter(true);
				rotateAnimation
						.setInterpolator(new DecelerateInterpolator());
				rotateAnimation.setAnimationListener(animationListener);
				imageViewWheel.startAnimation(rotateAnimation);
			} else {
				// No animation will run, so the lock is released here.
				bStart = false;
				if (wheelResultResponse != null
						&& "no".equals(wheelResultResponse.status)) {
					CommonUtil.makeToast(activity,
							wheelResultResponse.message);
				}
			}
		}
	}
}
