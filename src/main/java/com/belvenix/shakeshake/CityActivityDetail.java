/*
 * Shows one event, identified by the "Eid" intent extra, and lets the user join it, open its
 * description page, view its participants or share it. onCreate reads Eid, binds the views, and
 * starts GetJoinDetailInfoTask. That task posts to the activity API and fills joinDetailResponse
 * on a worker thread, then fills the views and reveals the hidden scroll view on the UI thread.
 * The join, share and detail tasks all follow the same pattern: create a fresh response object and
 * show a loading dialog in onPreExecute, post and parse in doInBackground, then dismiss the dialog
 * and act on the response's "ok" or "no" status. joinDetailResponse and joinShareResponse are
 * activity fields shared by the tasks, the click handler and showShare.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.JoinActivityResponse;
import com.belvenix.response.JoinDetailResponse;
import com.belvenix.response.JoinShareResponse;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.util.HashMap;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class CityActivityDetail extends SwipeBackActivity implements
		OnClickListener, PlatformActionListener {

	/**
	 * Log tag; it is used only when the share task logs the returned share data.
	 */
	private static final String tag = "CityActivityDetail";
	Button buttonleft;
	TextView textViewtitle;
	ImageView imageViewpic;

	Button buttonJoin;
	TextView textViewName, textViewjifen, textViewStartTime,
			textViewEndTime, textViewcontent, textViewRead, textViewJoin;

	ImageView imageViewEnd, imageViewDivider4;
	RelativeLayout rl_MoreInfo;

	private TextView textViewJoinCount;
	private TextView textViewJoinNumber;
	ScrollView scrollView;
	/**
	 * Replaced with a fresh object each time GetJoinDetailInfoTask starts; onClick and showShare
	 * dereference its data, so they rely on a load that succeeded.
	 */
	JoinDetailResponse joinDetailResponse;
	/**
	 * Filled by ShareInfoTask; showShare reads its data as the share text.
	 */
	JoinShareResponse joinShareResponse;

	/**
	 * Event id from the launching intent; concatenated as-is into request bodies (null becomes
	 * "null") and passed on to JoinListActivity.
	 */
	String Eid;
	private AsyncImageLoader asyImg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_cityactivitydetail);
		// Eid must be set before the detail task starts, because doInBackground builds its request
		// body from it.
		Eid = (String) getIntent().getStringExtra("Eid");
		// initView has to run before the task, since onPostExecute writes to these views and uses
		// asyImg, which initView creates.
		initView();
		new GetJoinDetailInfoTask().execute();
	}

	public void initView() {
		asyImg = new AsyncImageLoader();
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_joindetail);
		imageViewpic = (ImageView) findViewById(R.id.imageViewpic);
		imageViewpic.setOnClickListener(this);
		imageViewpic.setVisibility(View.VISIBLE);
		buttonJoin = (Button) findViewById(R.id.buttonJoin);
		buttonJoin.setOnClickListener(this);
		textViewName = (TextView) findViewById(R.id.textViewName);
		textViewjifen = (TextView) findViewById(R.id.textViewjifen);
		textViewJoinCount = (TextView) findViewById(R.id.textViewJoinCount);
		// ORs in the underline flag so the existing paint flags are kept; it marks the count as a
		// tappable link to the participant list.
		textViewJoinCount.setPaintFlags(textViewJoinCount.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		textViewJoinCount.setOnClickListener(this);
		textViewJoinNumber = (TextView) findViewById(R.id.textViewJoinNumber);
		textViewJoinNumber.setPaintFlags(textViewJoinNumber.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
		textViewJoinNumber.setOnClickListener(this);
		imageViewEnd = (ImageView) findViewById(R.id.imageViewEnd);
		textViewJoin = (TextView) findViewById(R.id.textViewJoin);
		textViewRead = (TextView) findViewById(R.id.textViewRead);
		textViewStartTime = (TextView) findViewById(R.id.textViewStartTime);
		textViewEndTime = (TextView) findViewById(R.id.textViewEndTime);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Content stays hidden until a detail load with status "ok" and non-null data, so a failed
		// load leaves an empty screen.
		scrollView.setVisibility(View.INVISIBLE);
		textViewcontent = (TextView) findViewById(R.id.textViewcontent);
		rl_MoreInfo = (RelativeLayout) findViewById(R.id.rl_MoreInfo);
		rl_MoreInfo.setOnClickListener(this);
		imageViewDivider4 = (ImageView) findViewById(R.id.imageViewDivider4);
	}

	/**
	 * Sends the join request to the same endpoint as the detail load but with id=1; only the
	 * server message is shown.
	 */
	private class JoinActivityTask extends AsyncTask<Object, Void, Void> {

		JoinActivityResponse joinActivityResponse;
		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			joinActivityResponse = new JoinActivityResponse();
			progressDialog = LoadingDialog
					.createLoadingDialog(CityActivityDetail.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {

			// Uid is the login state value from ProfileUtil, the same value onClick compares
			// against zero; the body starts with "&" and is posted as a parameter string.
			String urlString = "&action=activityinfo&Eid=" + Eid + "&Uid="
					+ ProfileUtil.get_LoginState(CityActivityDetail.this)
					+ "&id=1";
			String result = WAPIUtil
					.postParam(
							"http://api.host.example/index.php?m=Api&c=Activity&a=activityinfo",
							urlString);

			WAPIUtil.convertSingleObject(joinActivityResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void _result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// A toast appears only for "ok" with non-null data, or for "no"; any other status or
			// an unparsed reply shows nothing.
			if (joinActivityResponse != null
					&& "ok".equals(joinActivityResponse.status)) {
				if (joinActivityResponse.data != null) {
					CommonUtil.makeToast(CityActivityDetail.this,
							joinActivityResponse.message);

				}
			} else if (joinActivityResponse != null
					&& "no".equals(joinActivityResponse.status)) {
				CommonUtil.makeToast(CityActivityDetail.this,
						joinActivityResponse.message);
			}
		}
	}

	/**
	 * Expects params[0] to be a String platform name (terrace); calling execute with no arguments
	 * fails in doInBackground.
	 */
	private class ShareInfoTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog = null;
		String terrace;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			joinShareResponse = new JoinShareResponse();
			progressDialog = LoadingDialog
					.createLoadingDialog(CityActivityDetail.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {

			terrace = (String) params[0];
			String urlString = "&ChannelFlag="
					+ ProfileUtil.get_Flag(CityActivityDetail.this)
					+ "&activityId="
					+ Eid
					+ "&Uid="
					+ ProfileUtil.get_LoginState(CityActivityDetail.this)
					+ "&terrace=" + terrace;

			String result = WAPIUtil
					.postParam(
							"http://share.host.example/plugin.php?id=cutv_shake:api_get_shareeventinfo",
							urlString);
			WAPIUtil.convertSingleObject(joinShareResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void _result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			// For "ok", a non-empty data value opens the share UI and an empty one shows an error
			// toast; for "no", the server message is shown.
			if (joinShareResponse != null
					&& "ok".equals(joinShareResponse.status)) {
				if (joinShareResponse.data != null
						&& !"".equals(joinShareResponse.data)) {
					Log.e(tag, "地址 = " + joinShareResponse.data);
					// This reads joinDetailResponse.data, so sharing depends on the detail load
					// having succeeded first.
					Bitmap bmp = asyImg
							.getBitmapByUrl(joinDetailResponse.data.imgUrl);
					if (bmp == null) {
						bmp = BitmapFactory.decodeResource(getResources(),
								R.drawable.ic_launcher);
					}

					showShare();

				} else {
					CommonUtil.makeToast(CityActivityDetail.this, "分享地址异常！");
				}

			} else if (joinShareResponse != null
					&& "no".equals(joinShareResponse.status)) {
				CommonUtil.makeToast(CityActivityDetail.this,
						joinShareResponse.message);
			}
		}
	}

	/**
	 * Loads the event details that fill the whole screen; it is started once from onCreate.
	 */
	private class GetJoinDetailInfoTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			joinDetailResponse = new JoinDetailResponse();
			progressDialog = LoadingDialog
					.createLoadingDialog(CityActivityDetail.this);
			progressDialog.show();
		}

		@Override
		protected Void doInBackground(Object... params) {

			// The id parameter is left empty here, while the join request sends id=1.
			String urlString = "&action=activityinfo&Eid=" + Eid + "&Uid="
					+ ProfileUtil.get_LoginState(CityActivityDetail.this)
					+ "&id=";
			String result = WAPIUtil
					.postParam(
							"http://api.host.example/index.php?m=Api&c=Activity&a=activityinfo",
							urlString);

			WAPIUtil.convertSingleObject(joinDetailResponse, result);
			return null;
		}

		@Override
		protected void onPostExecute(Void _result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}

			if (joinDetailResponse != null
					&& "ok".equals(joinDetailResponse.status)) {
				if (joinDetailResponse.data != null) {
					asyImg.LoadImage(joinDetailResponse.data.imgUrl,
							imageViewpic);
					textViewName.setText(joinDetailResponse.data.subject);
					textViewjifen.setText(joinDetailResponse.data.credit);
					textViewJoinNumber.setText(joinDetailResponse.data.count);
					textViewJoin.setText(joinDetailResponse.data.peoplenum);
					textViewRead.setText(joinDetailResponse.data.readnum);

					// astatus: "0" not started, "1" running, "2" ended
					if ("0".equals(joinDetailResponse.data.astatus)) {
						imageViewEnd.setVisibility(View.VISIBLE);
						imageViewEnd.setImageResource(R.drawable.join_weikaishi);
						textViewJoinNumber.setVisibility(View.INVISIBLE);
					} else if ("1".equals(joinDetailResponse.data.astatus)) {
						buttonJoin.setVisibility(View.VISIBLE);
					} else if ("2".equals(joinDetailResponse.data.astatus)) {
						imageViewEnd.setVisibility(View.VISIBLE);
						imageViewEnd.setImageResource(R.drawable.join_end);
						textViewJoinCount.setVisibility(View.INVISIBLE);
						textViewJoinNumber.setVisibility(View.INVISIBLE);
					}

					textViewStartTime.setText(joinDetailResponse.data.starttime);
					textViewEndTime.setText(joinDetailResponse.data.endtime);
					textViewcontent.setText(joinDetailResponse.data.message);

					// The more-info row and its divider appear only when message_url is non-null
					// and non-empty, so a tap on the row always finds a URL.
					if (joinDetailResponse.data.message_url != null
							&& !""
									.equals(joinDetailResponse.data.message_url)) {
						rl_MoreInfo.setVisibility(View.VISIBLE);
						imageViewDivider4.setVisibility(View.VISIBLE);
					} else {
						rl_MoreInfo.setVisibility(View.GONE);
						imageViewDivider4.setVisibility(View.GONE);
					}
					// Revealed last, after every field has been set.
					scrollView.setVisibility(View.VISIBLE);
				}
			} else if (joinDetailResponse != null
					&& "no".equals(joinDetailResponse.status)) {
				CommonUtil.makeToast(CityActivityDetail.this,
						joinDetailResponse.message);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on view id; each navigation pairs startActivity or finish with a slide
		// animation.
		int id = v.getId();
		if (id == R.id.buttonleft) {
			finish();
			// Applied after finish, so the exit slides in the opposite direction to the forward
			// navigation.
			overridePendingTransition(R.anim.push_left_in,
					R.anim.push_right_out);
		} else if (id == R.id.buttonJoin) {

			// A login state below zero counts as logged out. For example, -1 opens LoginActivity
			// and no join request is sent.
			if (ProfileUtil.get_LoginState(CityActivityDetail.this) < 0) {
				Intent login = new Intent(CityActivityDetail.this,
						LoginActivity.class);
				startActivity(login);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			} else {
				new JoinActivityTask().execute();
			}
		} else if (id == R.id.rl_MoreInfo) {

			Intent intent = new Intent(CityActivityDetail.this,
					WebViewActivity.class);
			// The row is only made visible after a successful load, so data is non-null when this
			// runs.
			intent.putExtra("url", joinDetailResponse.data.message_url);
			intent.putExtra("title", "活动简介");
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		} else if (id == R.id.textViewJoinCount
				|| id == R.id.textViewJoinNumber) {

			Intent join_people = new Intent(CityActivityDetail.this,
					JoinListActivity.class);
			// Passes the same event id on, so the participant list belongs to this event.
			join_people.putExtra("Eid", Eid);
			startActivity(join_people);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);
		}
	}

	/**
	 * Initializes ShareSDK on every call, then builds a OnekeyShare with the app name as title and
	 * site, the detail data for the title link and URL, and the share task's result as the text.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();

		oks.setTitle(getString(R.string.app_name));
		// 标题的超链接
		oks.setTitleUrl(joinDetailResponse.data.subject);
		// text是分享文本
		oks.setText(joinShareResponse.data + "");

		oks.setImagePath("/sdcard/test.jpg");
		oks.setUrl(joinDetailResponse.data.imgUrl);

		oks.setComment("我是测试评论文本");
		// site是分享此内容的网站名称
		oks.setSite(getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址
		oks.setSiteUrl("http://sharesdk.cn");

		// 启动分享GUI
		oks.show(this);
	}

	/**
	 * Baidu and Tencent statistics are both told about resume here and about pause in onPause; the
	 * two methods must stay paired so both services track matching visits.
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

	@Override
	protected void onDestroy() {
		// Every toast in this class goes through CommonUtil, which is called again here on
		// teardown.
		super.onDestroy();
		CommonUtil.freeToast();
	}

	/**
	 * PlatformActionListener callbacks report the share outcome; each one only shows a toast and
	 * ignores the platform, action and result arguments.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		CommonUtil.makeToast(CityActivityDetail.this, "分享取消！");
	}

	@Override
	public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
		CommonUtil.makeToast(CityActivityDetail.this, "分享成功！");
	}

	@Override
	public void onError(Platform platform, int action, Throwable throwable) {
		CommonUtil.makeToast(CityActivityDetail.this, "分享错误！");
	}

}
