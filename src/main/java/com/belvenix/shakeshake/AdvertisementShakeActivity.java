/*
 * Runs an advertising "shake" screen where the user shakes the phone to earn points for a
 * campaign. onCreate builds the views and starts CheckPasswordInfoTask; only when that campaign
 * checkout answers "ok" does initShake set up shake detection, sound, vibration, the sliding
 * drawer and its task list. A shake stops the listener, vibrates, waits two seconds, plays the
 * frame animation and sound, waits two more seconds and then, if the screen is still in the
 * foreground and the user is logged in, posts to the shake endpoint through GetShakeScoreTask,
 * which restarts the listener when it finishes. The lifecycle methods keep bPause current for
 * those delayed steps, bLoading stops overlapping list requests, and presentDatas feeds
 * LiveShakeAdapter.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.SlidingDrawer.OnDrawerCloseListener;
import android.widget.SlidingDrawer.OnDrawerOpenListener;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.ADShakeCheckOutResponse;
import com.belvenix.response.ADShakeTaskListResponse;
import com.belvenix.response.LiveShakeResponse;
import com.belvenix.response.ShakeADResponse;
import com.belvenix.shakeshake.ShakeListener.OnShakeListener;
import com.belvenix.util.AsyncImageLoader;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.xiangyang.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class AdvertisementShakeActivity extends SwipeBackActivity implements
		OnClickListener {
	private static final String tag = AdvertisementShakeActivity.class
			.getSimpleName();
	ImageView imageViewFrameAnim;
	AnimationDrawable animDance;
	ShakeListener mShakeListener = null;
	Vibrator mVibrator = null;
	/**
	 * Set true in onPause and false in onResume; the delayed shake callback and GetShakeScoreTask
	 * check it, so no request, dialog or toast happens while the screen is not in the foreground.
	 */
	boolean bPause = false;
	SoundPool soundPool;
	int soundID;
	Button buttonClose;
	EditText editTextEnter;
	ImageView imageViewVoice;
	String pwd;
	TextView textViewtitle;
	ImageView shakeBg;
	Animation shakeHorizontal;
	Animation shakeVertical;
	SlidingDrawer mDrawer;
	Button mDrawerBtn;
	/**
	 * Guards against starting a second checkout or list refresh while one is running; both
	 * checkout tasks clear it in onPostExecute.
	 */
	boolean bLoading;
	Button buttonleft;
	Button buttonright;
	ShakeADResponse shakeADResponse;
	/**
	 * Shared by both checkout tasks: each replaces it in onPreExecute, fills it on the worker
	 * thread and reads it back in onPostExecute.
	 */
	ADShakeCheckOutResponse liveShakeCheckOutResponse;
	private AsyncImageLoader asyImg;
	/**
	 * Backing list for LiveShakeAdapter; it stays null until initShake runs, and getCount returns
	 * 0 in that case.
	 */
	List<ADShakeTaskListResponse> presentDatas;
	LiveShakeAdapter liveShakeAdapter;
	ListView listViewShake;
	/**
	 * Sent as the source parameter in all three requests.
	 */
	private static final String SOURCE = "yaoyiyao";
	RelativeLayout title;
	RelativeLayout rl_ShowMsgBox;
	private static final int ANIMTIME = 1500;
	SwipeRefreshLayout swipeLayout;
	/**
	 * Its listener, set in initView, hides rl_ShowMsgBox when the fade-out ends.
	 */
	Animation mAnimOut;
	Animation mAnimIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liveshake);

		// Views must exist before the task starts, because its onPostExecute calls initShake and
		// updates the title and list.
		initView();
		new CheckPasswordInfoTask().execute();
	}

	public void initView() {
		mAnimIn = AnimationUtils.loadAnimation(this, R.anim.liveshake_fade_in);
		mAnimOut = AnimationUtils
				.loadAnimation(this, R.anim.liveshake_fade_out);
		// Attached here so that any fade-out of the message box ends with the box GONE rather than
		// just transparent.
		mAnimOut.setAnimationListener(animationListener);

		// 返回上一级
		title = (RelativeLayout) findViewById(R.id.title);
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setText("我的奖品");
		buttonright.setOnClickListener(this);
		buttonright.setVisibility(View.VISIBLE);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_advertisementshake);
		ImageView mImageViewTop = (ImageView) findViewById(R.id.iv_top);
		mImageViewTop.setImageResource(R.drawable.bg_shake_top_3);
		rl_ShowMsgBox = (RelativeLayout) findViewById(R.id.rl_ShowMsgBox);
		rl_ShowMsgBox.setVisibility(View.GONE);
		bLoading = false;

		buttonClose = (Button) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(this);
		editTextEnter = (EditText) findViewById(R.id.editTextEnter);
		imageViewVoice = (ImageView) findViewById(R.id.imageViewVoice);
		if (ProfileUtil.get_ShakeVoice(this)) {
			imageViewVoice.setBackgroundResource(R.drawable.voice_open);
		} else {
			imageViewVoice.setBackgroundResource(R.drawable.voice_close);
		}
		mDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		// This listener refreshes the list on open, but initShake replaces it with one that slides
		// the title away, so this one applies only until checkout succeeds; the drawer is GONE
		// until then anyway.
		mDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {

				new RefreshListInfoTask().execute();

			}
		});
		mDrawer.setVisibility(View.GONE);
	}

	/**
	 * Called from CheckPasswordInfoTask.onPostExecute when checkout returns "ok"; until then
	 * soundPool, mVibrator, mShakeListener and presentDatas stay null, which is why the lifecycle
	 * methods and adapter check for null.
	 */
	public void initShake() {
		imageViewVoice.setOnClickListener(this);
		// One simultaneous stream is enough because only the single shake sound is played.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		AssetManager assetManager = getAssets();
		try {
			AssetFileDescriptor afd = assetManager.openFd("shake.mp3");
			// SoundPool loads asynchronously and returns the sound ID at once; the ID is used
			// later in the shake callback.
			soundID = soundPool.load(afd, 1); // 加载音效文件
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mVibrator = (Vibrator) getApplication().getSystemService(
				Service.VIBRATOR_SERVICE);
		// 获取震动系统服务
		mShakeListener = new ShakeListener(this);
		// Shake sequence: horizontal tree animation and vibration at once, frame animation and
		// sound after 2000 ms, score request after another 2000 ms, so about four seconds pass
		// between the shake and the request.
		mShakeListener.setOnShakeListener(new OnShakeListener() {
			public void onShake() {
				shakeBg.startAnimation(shakeHorizontal);
				// Stops further shakes from starting another sequence; GetShakeScoreTask restarts
				// the listener, and if the user is sent to log in instead, onResume restarts it on
				// return.
				mShakeListener.stop();
				startVibrato();
				// 手机摇动后首先画面停留2秒
				new Handler().postDelayed(new Runnable() { // 2秒后执行Runnable中的run方法
					@Override
					public void run() {
						// Stopping first makes the frame animation restart from its first frame on
						// every shake instead of being ignored while it is still running.
						animDance.stop();
						imageViewFrameAnim.setVisibility(View.VISIBLE);
						animDance.start();

						if (ProfileUtil
								.get_ShakeVoice(AdvertisementShakeActivity.this)) {
							soundPool.play(soundID, 1, 1, 1, 0, 1); // 播放音效
						}
						// 动画播放2秒后取得结果
						new Handler().postDelayed(new Runnable() {

							@Override
							public void run() {
								// The screen may have been paused during the four-second wait, for
								// example by leaving the activity; in that case nothing is
								// requested.
								if (!bPause) {
									// get_LoginState is used as the user ID in requests, so a
									// value above 0 is taken to mean logged in.
									if (ProfileUtil
											.get_LoginState(AdvertisementShakeActivity.this) > 0) {
										new GetShakeScoreTask().execute();
									} else {

										CommonUtil.makeToast(
												AdvertisementShakeActivity.this,
												"请先登录才能参与摇积分！");
										Intent intent = new Intent(
												AdvertisementShakeActivity.this,
												com.belvenix.shakeshake.LoginActivity.class);

										startActivity(intent);
										overridePendingTransition(
												R.anim.push_right_in,
												R.anim.push_left_out);
									}

								}
							}
						}, 2000);

					}
				}, 2000);

			}
		});
		imageViewFrameAnim = (ImageView) findViewById(R.id.imageViewFrameAnim);
		animDance = (AnimationDrawable) imageViewFrameAnim.getBackground();

		shakeBg = (ImageView) findViewById(R.id.shakeBg);
		shakeHorizontal = AnimationUtils.loadAnimation(this,
				R.anim.shake_tree_horizontal);
		shakeVertical = AnimationUtils.loadAnimation(this,
				R.anim.shake_tree_vertical);

		// Chains the two tree animations: when the horizontal one ends, the vertical one starts.
		shakeHorizontal.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				shakeBg.startAnimation(shakeVertical);
			}
		});

		// 抽屉把手
		mDrawerBtn = (Button) findViewById(R.id.handle);
		// The drawer becomes visible only here, after a successful checkout.
		mDrawer.setVisibility(View.VISIBLE);
		mDrawer.setOnDrawerOpenListener(new OnDrawerOpenListener() {

			@Override
			public void onDrawerOpened() {
				mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shake_report_dragger_down));
				// Moves the title up by its own height; fillAfter keeps it off screen for as long
				// as the drawer stays open.
				TranslateAnimation titleup = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1);
				titleup.setDuration(200);
				titleup.setFillAfter(true);
				title.startAnimation(titleup);
			}
		});
		mDrawer.setOnDrawerCloseListener(new OnDrawerCloseListener() {

			@Override
			public void onDrawerClosed() {
				mDrawerBtn.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.shake_report_dragger_up));
				TranslateAnimation titledn = new TranslateAnimation(
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, 0.0f,
						Animation.RELATIVE_TO_SELF, -1,
						Animation.RELATIVE_TO_SELF, 0.0f);

				titledn.setDuration(200);
				// fillAfter is false, so after sliding back down the title keeps its normal layout
				// position with no transform left on it.
				titledn.setFillAfter(false);
				title.startAnimation(titledn);
			}
		});

		// 抽屉中的list添加
		asyImg = new AsyncImageLoader();
		// Created before the adapter is set, so the first getView calls find a list;
		// CheckPasswordInfoTask adds the items right after this method returns.
		presentDatas = new ArrayList<ADShakeTaskListResponse>();
		listViewShake = (ListView) findViewById(R.id.listViewShake);
		listViewShake.setOnItemClickListener(onItemClickListener);
		liveShakeAdapter = new LiveShakeAdapter();
		listViewShake.setAdapter(liveShakeAdapter);

		// 设置刷新的list
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		// Pull-to-refresh goes through refreshListener, which shares the bLoading guard with the
		// password button.
		swipeLayout.setOnRefreshListener(refreshListener);
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);

	}

	public void startVibrato() { // 定义震动
		// Wait 500 ms, vibrate 200 ms, wait 500 ms, vibrate 200 ms: 1400 ms in all.
		long[] pattern = { 500, 200, 500, 200 }; // 停止 开启 停止 开启
		// A repeat index of -1 plays the pattern once.
		mVibrator.vibrate(pattern, -1); // 不重复
	}

	public void onClick(View v) {
		int vid = v.getId();
		switch (vid) {
		case R.id.buttonleft:
			// While the drawer is open the back button does nothing, because the title bar that
			// holds it has been slid off screen.
			if (!mDrawer.isOpened()) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
			break;
		case R.id.buttonClose:
			pwd = editTextEnter.getText().toString().trim();
			if ("".equals(pwd) || pwd == null) {
				CommonUtil.makeToast(this, R.string.enterliveshakepws);
				Animation shake = AnimationUtils
						.loadAnimation(this, R.anim.shake);
				buttonClose.startAnimation(shake);

			} else {
				// Skips the request if a checkout or refresh is already running.
				if (!bLoading) {
					bLoading = true;
					new CheckPasswordInfoTask().execute();
				}

			}
			break;
		case R.id.imageViewVoice:
			// Toggles the stored sound preference and sets the icon to the new state; the shake
			// callback reads the preference each time, so the change takes effect on the next
			// shake.
			boolean bol = ProfileUtil.get_ShakeVoice(this);
			if (bol) {
				imageViewVoice.setBackgroundResource(R.drawable.voice_close);
			} else {
				imageViewVoice.setBackgroundResource(R.drawable.voice_open);
			}
			ProfileUtil.save_ShakeVoice(this, !bol);
			break;
		case R.id.buttonright:
			// 未登录时仍然可以查看奖品
			if (!mDrawer.isOpened()) {
				Intent intent = new Intent(this, MyLiveShakePresentActivity.class);
				intent.putExtra("type", 1);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in,
						R.anim.push_left_out);
			}
			break;

		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
		// Null checks are needed because these objects exist only after initShake, which runs only
		// on a successful checkout.
		if (mVibrator != null) {
			mVibrator.cancel(); // 当界面获得焦点时 启动软件须取消振动！！
		}
		if (mShakeListener != null) {
			// Resuming rearms shake detection, which also covers returning from LoginActivity
			// after a shake that was not logged in.
			mShakeListener.start(); // 当界面获得焦点时 启动软件须重新启动舞动监听！！
		}
		bPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
		// Set before stopping the listener so any shake callback or score task still pending sees
		// the paused state.
		bPause = true;
		if (mShakeListener != null) {
			mShakeListener.stop(); // 界面失去焦点时停止摇动监听，onResume中重新启动
		}
		if (mVibrator != null) {
			mVibrator.cancel();
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mShakeListener != null) {
			mShakeListener.stop(); // 当界面销毁时 停止监听！！
		}
		// soundPool is null if checkout never succeeded.
		if (soundPool != null) {
			soundPool.release(); // 释放声音池
		}
		CommonUtil.freeToast();
	}

	/**
	 * 获取摇一摇活动信息及奖品列表
	 * 
	 */
	private class CheckPasswordInfoTask extends
			AsyncTask<Object, Void, Void> {
		/**
		 * Created in onPreExecute and dismissed in onPostExecute, both on the UI thread.
		 */
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog
					.createLoadingDialog(AdvertisementShakeActivity.this);
			progressDialog.show();
			liveShakeCheckOutResponse = new ADShakeCheckOutResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {

			// Builds a form body such as cflag=<flag>&source=yaoyiyao&uid=42&time_str=<current
			// ms>, with uid taken from the stored login state.
			String strReq = "cflag="
					+ ProfileUtil.get_Flag(AdvertisementShakeActivity.this)
					+ "&source=" + SOURCE + "&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(AdvertisementShakeActivity.this))
					+ "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String retData = WAPIUtil.postParam(
					"http://shake.example/hd/api.php/shakegg/checkout", strReq);
			// onPostExecute reads status, message and data from the object passed here.
			WAPIUtil.convertSingleObject(liveShakeCheckOutResponse, retData);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			bLoading = false;
			// "ok" sets up shaking and the list, "no" shows the server message, and any other
			// status, including none, shows nothing, so shaking is not set up.
			if (liveShakeCheckOutResponse != null
					&& "ok".equals(liveShakeCheckOutResponse.status)) {
				initShake();
				// addAll appends to the list that initShake has just created; the server array is
				// wrapped as a list first.
				presentDatas.addAll(Arrays
						.asList(liveShakeCheckOutResponse.data.list));// 数据转化成ArrayList类型
				liveShakeAdapter.notifyDataSetChanged();
				// 重新添加标题操作

				if (!"".equals(liveShakeCheckOutResponse.data.task_name)) {
					textViewtitle.setText(liveShakeCheckOutResponse.data.task_name);
					// 更改title的布局
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewtitle
							.getLayoutParams();
					layoutParams.addRule(RelativeLayout.LEFT_OF,
							R.id.buttonright);
					layoutParams.addRule(RelativeLayout.RIGHT_OF,
							R.id.buttonleft);
					textViewtitle.setLayoutParams(layoutParams);
					textViewtitle.setGravity(Gravity.CENTER);
				}
			} else if (liveShakeCheckOutResponse != null
					&& "no".equals(liveShakeCheckOutResponse.status)) {
				CommonUtil.makeToast(AdvertisementShakeActivity.this,
						liveShakeCheckOutResponse.message);
			}
		}

	}
 
	/**
	 * 获取摇一摇结果
	 * 
	 */

	private class GetShakeScoreTask extends AsyncTask<Object, Void, Void> {
		/**
		 * Stays null if the task ran while paused or the request threw, which sends onPostExecute
		 * to the timeout log branch.
		 */
		LiveShakeResponse liveShakeResponse;
		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// No dialog is shown while paused, so progressDialog may stay null; onPostExecute
			// checks for that before dismissing.
			if (!bPause) {
				progressDialog = LoadingDialog
						.createLoadingDialog(AdvertisementShakeActivity.this);
				if (progressDialog != null) {
					progressDialog.show();
				}
			}

		}

		@Override
		protected Void doInBackground(Object... params) {
			if (!bPause) {
				try {
					
					String strReq = "uid="
							+ Integer.toString(ProfileUtil.get_LoginState(AdvertisementShakeActivity.this))
							+ "&source=" + SOURCE + "&cflag="
							+ ProfileUtil.get_Flag(AdvertisementShakeActivity.this) + "&time_str="
							+ Long.toString(System.currentTimeMillis());
					String retData = WAPIUtil.postParam(
							"http://shake.example/hd/api.php/shakegg", strReq);
					liveShakeResponse = new LiveShakeResponse();
					WAPIUtil.convertSingleObject(liveShakeResponse, retData);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;

		}

		@Override
		protected void onPostExecute(Void result) {

			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			// While paused, the listener is left stopped here and onResume restarts it.
			if (!bPause) {
				// Both "ok" and "no" show the server message to the user; any other result,
				// including no response, is only logged.
				if (liveShakeResponse != null && liveShakeResponse.status != null
						&& "ok".equals(liveShakeResponse.status)) {
					CommonUtil.makeToast(AdvertisementShakeActivity.this,
							liveShakeResponse.message);
				} else if (liveShakeResponse != null && liveShakeResponse.status != null
						&& "no".equals(liveShakeResponse.status)) {
					CommonUtil.makeToast(AdvertisementShakeActivity.this,
							liveShakeResponse.message);
				} else {
					Log.i(tag, "获取积分超时！");
				}

				mVibrator.cancel(); // 取消振动
				mShakeListener.start(); // 重新启动摇动监听
			}

		}
	}


	/**
	 * 刷新积分奖品列表
	 * 
	 */
	private class RefreshListInfoTask extends
			AsyncTask<Object, Void, Void> {
		/**
		 * Runs the same checkout request as CheckPasswordInfoTask but rebuilds the list instead of
		 * calling initShake.
		 */
		Dialog progressDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog
					.createLoadingDialog(AdvertisementShakeActivity.this);
			progressDialog.show();
			liveShakeCheckOutResponse = new ADShakeCheckOutResponse();
		}

		@Override
		protected Void doInBackground(Object... params) {

			String strReq = "cflag="
					+ ProfileUtil.get_Flag(AdvertisementShakeActivity.this)
					+ "&source=" + SOURCE + "&uid="
					+ Integer.toString(ProfileUtil.get_LoginState(AdvertisementShakeActivity.this))
					+ "&time_str="
					+ Long.toString(System.currentTimeMillis());
			String retData = WAPIUtil.postParam(
					"http://shake.example/hd/api.php/shakegg/checkout", strReq);
			WAPIUtil.convertSingleObject(liveShakeCheckOutResponse, retData);

			return null;

		}

		@Override
		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			bLoading = false;
			// Ends the pull-to-refresh spinner whatever the result.
			swipeLayout.setRefreshing(false);
			if (liveShakeCheckOutResponse != null
					&& "ok".equals(liveShakeCheckOutResponse.status)) {

				// A new list, image loader and adapter are created rather than cleared, so each
				// refresh shows only the fresh items; onItemClickListener and the adapter read the
				// presentDatas field and therefore see the new list.
				presentDatas = new ArrayList<ADShakeTaskListResponse>();// 重新绑定presentDatas，然后重新绑定liveShakeAdapter
				asyImg = new AsyncImageLoader();
				liveShakeAdapter = new LiveShakeAdapter();
				listViewShake.setAdapter(liveShakeAdapter);
				presentDatas.addAll(Arrays
						.asList(liveShakeCheckOutResponse.data.list));// 数据转化成ArrayList类型
				liveShakeAdapter.notifyDataSetChanged();
				// 重新添加标题操作

				if (!"".equals(liveShakeCheckOutResponse.data.task_name)) {
					textViewtitle.setText(liveShakeCheckOutResponse.data.task_name);
					// 更改title的布局
					RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewtitle
							.getLayoutParams();
					layoutParams.addRule(RelativeLayout.LEFT_OF,
							R.id.buttonright);
					layoutParams.addRule(RelativeLayout.RIGHT_OF,
							R.id.buttonleft);
					textViewtitle.setLayoutParams(layoutParams);
					textViewtitle.setGravity(Gravity.CENTER);
				}
			} else if (liveShakeCheckOutResponse != null
					&& "no".equals(liveShakeCheckOutResponse.status)) {
				CommonUtil.makeToast(AdvertisementShakeActivity.this,
						liveShakeCheckOutResponse.message);
			}
		}

	}

	// 奖品列表相关

	/**
	 * listview操作监听
	 */
	OnItemClickListener onItemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> adapterView, View view,
				int position, long id) {

			Intent intent = new Intent(AdvertisementShakeActivity.this,
					AdvertisementPresentActivity.class);
			// position indexes directly into presentDatas, which is the list the adapter draws
			// from.
			intent.putExtra("task_id", presentDatas.get(position).task_id);// 传入活动id
			intent.putExtra("task_name", presentDatas.get(position).task_name);
			startActivity(intent);
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_left_out);

		}
	};

	/**
	 * 下拉刷新监听
	 */
	OnRefreshListener refreshListener = new OnRefreshListener() {

		@Override
		public void onRefresh() {

			// The refresh only starts if no other checkout or refresh is running; the task runs
			// 300 ms after the pull.
			if (!bLoading) {
				bLoading = true;
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						new RefreshListInfoTask().execute();
					}
				}, 300);

			}

		}

	};

	public class LiveShakeAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// presentDatas is null before initShake runs, so the list shows no rows then.
			if (presentDatas == null) {
				return 0;
			} else {
				return presentDatas.size();
			}
		}

		@Override
		public Object getItem(int position) {
			// Returns the position itself rather than the item; the click listener reads
			// presentDatas directly instead.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Inflates a row only when none is recycled and caches its child views in a ViewHolder
			// tag so reused rows skip findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(
						AdvertisementShakeActivity.this).inflate(
						R.layout.adtask_list_item, null);

				viewHolder.imageViewpic = (ImageView) convertView
						.findViewById(R.id.imageViewpic);
				viewHolder.textViewName = (TextView) convertView
						.findViewById(R.id.textViewName);
				viewHolder.textViewPostStatus = (TextView) convertView
						.findViewById(R.id.textViewPostStatus);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The image is requested again every time a row is bound, including recycled rows, so
			// each row shows the image for its current position.
			asyImg.LoadImage(
					presentDatas.get(position).task_img,
					viewHolder.imageViewpic);

			viewHolder.textViewName
					.setText(presentDatas.get(position).task_name);
			viewHolder.textViewPostStatus.setText(presentDatas.get(position).status);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewpic;
			public TextView textViewName;
			public TextView textViewPostStatus;
		}
	}

	/*
	 * 提示框淡出结束后隐藏
	 */
	AnimationListener animationListener = new AnimationListener() {

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			// Fires when mAnimOut finishes, leaving the message box GONE so it takes no space and
			// receives no touches.
			rl_ShowMsgBox.setVisibility(View.GONE);
		}

	};
}
