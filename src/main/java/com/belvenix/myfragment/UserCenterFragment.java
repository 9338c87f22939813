/*
 * Drives the user-centre screen: it shows login state, name, head image and points, offers a
 * sign-in button, and routes taps to other screens. refreshUI reads the stored profile through
 * ProfileUtil. When the login state is zero or more, it starts GetUserInfoTask, which fetches user
 * info and updates the head image, sign-in state, points and nickname, saving them back to the
 * profile. Taps from a logged-out user go to LoginActivity unless the settings item was tapped.
 * Results from the login and edit screens, plus the CommonUtil.bChangeHead and
 * MyApplication.userCenterChanged flags checked in onResume, trigger a refresh.
 */
package com.belvenix.myfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.app.MyApplication;
import com.belvenix.mywidgets.CircleImageView;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.mywidgets.ShowMsgPopWindow;
import com.belvenix.response.SignResponse;
import com.belvenix.response.UserInfoResponse;
import com.belvenix.shakeshake.EditMyDataActivity_V1;
import com.belvenix.shakeshake.ExchangeRecordActivity;
import com.belvenix.shakeshake.InviteFriendActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.MyCouponRecordActivity;
import com.belvenix.shakeshake.MyFriendsActivity;
import com.belvenix.shakeshake.MyMessageActivity;
import com.belvenix.shakeshake.MyScoreRecordActivity;
import com.belvenix.shakeshake.SystemSetupActivity;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.IntentUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.util.LogUtils;

public class UserCenterFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = "UserCenterFragment_v1";

	private Activity activity;

	/**
	 * The login state value as a string. The same stored number marks the login (zero or more) and
	 * is sent as the user id.
	 */
	private String uid;

	private BitmapUtils bitmapUtils;
	private AsyncImageLoader asyImg;

	private TextView tv_points, tv_name, tv_logout;
	private CircleImageView iv_head;
	private Button bt_sign;

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult.
	 */
	private final int LoginRequestCode = 1;
	private final int EditRequestCode = 2;


	/**
	 * Starting activities through the fragment sends their results to this fragment's
	 * onActivityResult.
	 */
	private Fragment fragment = this;

	/**
	 * True once signing in is done. While it is true, taps on bt_sign start no SignInfoTask.
	 */
	boolean bSign = false;

	@Override
	public void onAttach(Activity activity) {
		// Stored before super so later methods can use the host activity.
		this.activity = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LogUtils.d("---------> onCreateView");

		View rootView = inflater.inflate(R.layout.fragment_user_center,
				container, false);
		initView(rootView);
		// Must follow initView, because refreshUI writes to the views that initView looks up.
		refreshUI();

		return rootView;
	}

	public void refreshUI() {
		// Logout saves -1, so any value of zero or more counts as logged in.
		if (ProfileUtil.get_LoginState(activity) >= 0) {
			tv_logout.setVisibility(View.VISIBLE);
			bt_sign.setVisibility(View.VISIBLE);

			// Shows the saved nickname if it is not empty, and the user name otherwise.
			if (!"".equals(ProfileUtil.get_NickName(activity))) {
				tv_name.setText(ProfileUtil.get_NickName(activity));
			} else {
				tv_name.setText(ProfileUtil.get_UserName(activity));
			}
			new GetUserInfoTask().execute();
		} else {
			bt_sign.setVisibility(View.GONE);
			tv_logout.setVisibility(View.GONE);
			tv_name.setText("立即登录");
			tv_points.setText("摇积分 抢大礼！");
			iv_head.setImageResource(R.drawable.ic_head);
	
		}
		// Runs in both states. After logout the head is saved as "", so no image is loaded.
		String userHead = ProfileUtil.get_UserHead(activity);
		if ( !"".equals(userHead) ) {
			Log.i(TAG, "userHead--" + userHead);
			asyImg.LoadImage(userHead, iv_head, false);
		}

	}

	private void initView(View rView) {
		// Reads the login state when the view is built. GetUserInfoTask reads it again when it
		// runs.
		uid = Integer.toString(ProfileUtil.get_LoginState(this.getActivity()));

		bitmapUtils = BitmapHelp.getBitmapUtils(activity
				.getApplicationContext());
		asyImg = new AsyncImageLoader();

		tv_logout = (TextView) rView.findViewById(R.id.tv_logout);
		tv_name = (TextView) rView.findViewById(R.id.tv_name);
		iv_head = (CircleImageView) rView.findViewById(R.id.iv_head);
		tv_points = (TextView) rView.findViewById(R.id.tv_points);
		bt_sign = (Button) rView.findViewById(R.id.bt_sign);

		tv_name.setOnClickListener(this);

		rView.findViewById(R.id.tv_message).setOnClickListener(this);
		rView.findViewById(R.id.tv_info).setOnClickListener(this);
		rView.findViewById(R.id.tv_card).setOnClickListener(this);
		rView.findViewById(R.id.tv_invite_friend).setOnClickListener(this);
		rView.findViewById(R.id.tv_my_friend).setOnClickListener(this);
		rView.findViewById(R.id.tv_setting).setOnClickListener(this);
		rView.findViewById(R.id.tv_gift).setOnClickListener(this);
		rView.findViewById(R.id.tv_score).setOnClickListener(this);
		rView.findViewById(R.id.tv_logout).setOnClickListener(this);
		bt_sign.setOnClickListener(this);

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Refreshes after login only for result code 100. After editing, a changed head is shown
		// first, and result code 110 then triggers a full refresh.
		switch (requestCode) {
		case LoginRequestCode:
			if (resultCode == 100) {
				LogUtils.d("---------> onActivityResult");
				refreshUI();
			}
			break;
		case EditRequestCode:
			// The flag is cleared here and in onResume, so whichever runs first shows the new head
			// and the other skips it.
			if (CommonUtil.bChangeHead) {
				CommonUtil.bChangeHead = false;
				String userHead = ProfileUtil.get_UserHead(activity);
				if ( !"".equals(userHead) && bitmapUtils != null ) {
					bitmapUtils.display(iv_head, userHead);
				}
			}
			if ( resultCode == 110 ) {
				refreshUI();
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {

		// Logged-out users are sent to login for every tapped view except settings.
		if (ProfileUtil.get_LoginState(activity) < 0
				&& v.getId() != R.id.tv_setting) {
			fragment.startActivityForResult(new Intent(activity,
					LoginActivity.class), LoginRequestCode);
			return;
		}

		switch (v.getId()) {
		case R.id.iv_head:
		case R.id.tv_info:
			fragment.startActivityForResult(new Intent(activity,
					EditMyDataActivity_V1.class), EditRequestCode);
			break;
		case R.id.bt_sign:
			if (!bSign) {
				new SignInfoTask().execute();
			}
			break;
		case R.id.tv_message:
			IntentUtil.setIntent(activity, MyMessageActivity.class);
			break;
		case R.id.tv_gift:
			IntentUtil.setIntent(activity, ExchangeRecordActivity.class);
			break;
		case R.id.tv_score:
			IntentUtil.setIntent(activity, MyScoreRecordActivity.class);
			break;
		case R.id.tv_card:

			IntentUtil.setIntent(activity, MyCouponRecordActivity.class);
			break;
		case R.id.tv_invite_friend:

			IntentUtil.setIntent(activity, InviteFriendActivity.class);
			break;
		case R.id.tv_my_friend:
			IntentUtil.setIntent(activity, MyFriendsActivity.class);
			break;
		case R.id.tv_setting:
			IntentUtil.setIntent(activity, SystemSetupActivity.class);
			break;
		case R.id.tv_logout:
			// Resets the global sign status, login state, head and nickname. The user name is
			// kept. refreshUI then shows the logged-out layout.
			WAPIUtil.g_SignStatus = -1;
			ProfileUtil.save_LoginState(activity, -1);
			ProfileUtil.save_UserHead(activity, "");
			ProfileUtil.save_NickName(activity, "");
			refreshUI();
			break;

		}
	}

	@Override
	public void onResume() {
		LogUtils.d("---------> onResume");
		super.onResume();
		if (CommonUtil.bChangeHead) {
			CommonUtil.bChangeHead = false;
			String userHead = ProfileUtil.get_UserHead(activity);
			if ( !"".equals(userHead) && bitmapUtils != null ) {
				bitmapUtils.display(iv_head, userHead);
			}
		}
		// Set elsewhere in the app. It is cleared before refreshing so the refresh runs once per
		// change.
		if (MyApplication.userCenterChanged) {
			MyApplication.userCenterChanged = false;
			refreshUI();
		}
	}

	@Override
	public void onPause() {
		LogUtils.d("---------> onPause");
		super.onPause();
	}

	@Override
	public void onDestroy() {
		LogUtils.d("---------> onDestory");
		super.onDestroy();
		CommonUtil.freeToast();
	}

	/**
	 * 用户信息接口
	 *
	 */
	private class GetUserInfoTask extends
			AsyncTask<Object, Void, Void> {
		UserInfoResponse userInfoResponse;
		Dialog dialog;

		@Override
		protected void onPreExecute() {
			dialog = LoadingDialog.createLoadingDialog(activity);
			dialog.show();
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Object... params) {
			userInfoResponse = new UserInfoResponse();

			// Recomputed at run time because the login may have changed since initView.
			uid = Integer.toString(ProfileUtil.get_LoginState(UserCenterFragment.this.getActivity()));
			// Adds the current time in milliseconds to the request parameters.
			String param = "uid=" + uid + "&source=yaoyiyao&cflag="
					+ ProfileUtil.get_Flag(activity) + "&time_str="
					+ Long.toString(System.currentTimeMillis());// 当前时间

			System.out.println("uid=============" + param);
			String result = WAPIUtil.postParam1(
					"http://api.shake.example/plugin.php?id=cutv_shake:user_info",
					param, activity,
					"http://api.shake.example/plugin.php?id=cutv_shake:user_info");
			WAPIUtil.convertSingleObject(userInfoResponse, result);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Only an "ok" status updates the screen. The dialog is dismissed both on the early
			// return and at the end.
			if (userInfoResponse != null && "ok".equals(userInfoResponse.status)) {
				if (userInfoResponse.data == null) {
					dialog.dismiss();
					return;
				}
				// Saves and loads the head only when the server value differs from the stored one.
				// An empty value shows the default image.
				if (!userInfoResponse.data.avator.equals(ProfileUtil.get_UserHead(activity))) {
					ProfileUtil.save_UserHead(activity, userInfoResponse.data.avator);
					if ( !"".equals(userInfoResponse.data.avator) ) {
						asyImg.LoadImage(userInfoResponse.data.avator, iv_head, false);
						ProfileUtil.save_UserHead(activity, userInfoResponse.data.avator);
					} else {
						iv_head.setImageResource(R.drawable.ic_head);
					}

				}
				// An issign of "0" leaves the button enabled. Any other value marks the user as
				// signed in and disables it.
				if ("0".equals(userInfoResponse.data.issign)) {
					WAPIUtil.g_SignStatus = 0;
					bSign = false;
					bt_sign.setEnabled(true);
				} else {
					WAPIUtil.g_SignStatus = 1;
					bSign = true;
					bt_sign.setEnabled(false);
				}

				tv_points.setText("积分：" + userInfoResponse.data.credits);
				tv_points.setVisibility(View.VISIBLE);
				if (ProfileUtil.get_LoginState(activity) >= 0) {
					tv_logout.setVisibility(View.VISIBLE);
				}

				// The nickname is shown and saved only when the server sends a non-empty one, so
				// an empty reply keeps the current name.
				if (userInfoResponse.data.nickname != null
						&& !"".equals(userInfoResponse.data.nickname)) {
					tv_name.setText(userInfoResponse.data.nickname);
					ProfileUtil.save_NickName(activity, userInfoResponse.data.nickname);
				}

			}
			
			dialog.dismiss();
		}

	}

	// 签到接口
	private class SignInfoTask extends AsyncTask<Object, Void, Void> {

		SignResponse signResponse;
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(activity);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {
			// 接口调用
			signResponse = new SignResponse();
			// Unlike GetUserInfoTask, identifies the user by the stored user name, not by uid.
			String param = "&source=yaoyiyao&cflag="
					+  ProfileUtil.get_Flag(activity) + "&time_str="
					+ Long.toString(System.currentTimeMillis()) + "&username="
					+ ProfileUtil.get_UserName(activity);
			String result = WAPIUtil.postParam1(
					"http://api.shake.example/plugin.php?id=cutv_shake:api_get_sign_in",
					param, activity, null);
			WAPIUtil.convertSingleObject(signResponse, result);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// Dismissed before the status is checked, so it closes on every outcome.
			progressDialog.dismiss();
			if (signResponse != null && "ok".equals(signResponse.status)) {
				// 签到图片取代
				WAPIUtil.g_SignStatus = 1;
				bSign = true;
				bt_sign.setBackgroundResource(R.drawable.ic_signed);
				tv_points.setText("积分："+signResponse.data.total_credits);
				// 弹窗显示信息
				ShowMsgPopWindow pop = new ShowMsgPopWindow(activity, false,
						"签到成功！\n获得" + signResponse.data.add_credits + "积分！");
				pop.showAtLocation((View) activity.findViewById(R.id.main),
						Gravity.CENTER, 0, 0);

			} else if (signResponse != null
					&& "no".equals(signResponse.status)) {
				// A "no" status shows the server message. Other replies leave the screen
				// unchanged.
				CommonUtil.makeToast(activity, signResponse.message);
			}
		}

	}

}
