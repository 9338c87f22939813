/*
 * Plays an audio item passed in through the launching intent and shows its comments and an
 * optional banner. initBase reads tid, fid, type, title and the data Uri, and initUI then wires
 * the views and starts both playback and the data requests. Playback runs in AudioService: the
 * activity starts and binds it, and once connected registers a prepare callback and calls
 * playMusic with the source and metadata. When a tid is present, getData loads comments into the
 * list and a page banner into a list header image. Destroying the screen unbinds and stops the
 * music.
 */
package com.belvenix.shakeshake;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvenix.adapter.CommentListAdapter;
import com.belvenix.base.BaseActivity;
import com.belvenix.callback.CommentClickListener;
import com.belvenix.network.HttpCallBack;
import com.belvenix.network.MyHttpUtils;
import com.belvenix.response.MCommentData;
import com.belvenix.response.MCommentResponse;
import com.belvenix.response.VideoPageAdsResponse;
import com.belvenix.response.VideoPlayingListResponse;
import com.belvenix.service.AudioService;
import com.belvenix.service.IAudioPrepare;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ScreenUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.view.CommentView;
import com.belvenix.xiangyang.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AudioPlayingActivity extends BaseActivity {

	@Override
	protected int setLayoutId() {
		return R.layout.t5playview;
	}

	ListView listView;
	Button buttonleft;
	TextView textViewtitle;
	TextView textViewCashing;
	private CommentListAdapter adapter;
	/**
	 * Backing list shared with the adapter; getData replaces its contents and then notifies the
	 * adapter.
	 */
	private List<MCommentData> list;
	private CommentView commentView;
	/**
	 * Banner image added as a list header; it stays hidden until an ad with a non-empty photo
	 * arrives.
	 */
	private ImageView headView;
	boolean isLoading;
	String type = null;
	// Uri
	private Uri uriPath;
	// Audio播放路径
	private String mAudioSource;
	// 视频标题
	private String titleString;
	// 判断是否硬解码
	private boolean mIsHwDecode;
	/**
	 * tid and fid are forwarded to AudioService and become extras of its notification intent; tid
	 * also gates commenting and every network request here.
	 */
	String tid;
	String fid;
	VideoPlayingListResponse videoPlayingListResponse;
	String replyContent = null;

	boolean bPauseAuto = false;
	/**
	 * Set in onServiceConnected; it stays null if the service never connects, which onDestroy
	 * checks for.
	 */
	private AudioService.ForgroundServiceBinder binder;

	@Override
	protected void initBase() {

		isLoading = false;
		// 获得Activity传过来的参数
		Intent i = getIntent();
		// Any of these extras may be null.
		tid = i.getStringExtra("tid");
		fid = i.getStringExtra("fid");
		uriPath = i.getData();
		type = i.getStringExtra("type");
		mIsHwDecode = i.getBooleanExtra("isHW", false);
		titleString = i.getStringExtra("title");

		// A Uri with a scheme, such as file or http, is passed as its full string, while one
		// without a scheme contributes only its path. With no data Uri, mAudioSource stays null
		// and that null goes to playMusic.
		if (uriPath != null) {
			String scheme = uriPath.getScheme();
			if (scheme != null) {
				mAudioSource = uriPath.toString();

			} else {
				mAudioSource = uriPath.getPath();

			}
		}

		initUI();

	}

	private void initUI() {
		listView = (ListView) findViewById(R.id.listView);

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setOnClickListener(onClickBackListener);

		textViewtitle = (TextView) findViewById(R.id.textviewtitle);

		textViewCashing = (TextView) findViewById(R.id.textViewCashing);

		commentView = (CommentView) findViewById(R.id.view_comment);
		// The collect button is hidden, matching the empty onCollectionClick.
		commentView.setCollectVisibility(View.GONE);
		rl_VideoShow = (RelativeLayout) findViewById(R.id.rl_VideoShow);

		// listview评论列表
		list = new ArrayList<MCommentData>();
		// The adapter holds the same list instance, so later edits appear after
		// notifyDataSetChanged.
		adapter = new CommentListAdapter(list, activity,
				R.layout.listview_item_comment);
		listView.setAdapter(adapter);

		// 设置点击评论监听
		commentView.setCommentClickListener(commentListener);

		// The header has a fixed 80dp height converted to pixels and starts GONE, so the list
		// looks unchanged until getData finds a banner.
		headView = new ImageView(this);
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,ScreenUtil.dp2px(activity, 80.0f)));
		headView.setVisibility(View.GONE);
		listView.addHeaderView(headView);

		// Playback is started before the network requests; the two proceed independently.
		playAudio();
		getData();
	}

	private void setPlayingStatus() {
	}

	RelativeLayout rl_VideoShow;

	/**
	 * startService keeps AudioService running beyond this binding, and bindService delivers the
	 * binder to connection asynchronously, so playback actually begins in onServiceConnected.
	 */
	private void playAudio() {
		Intent intent = new Intent(this, AudioService.class);
		startService(intent);
		bindService(intent, connection, Context.BIND_AUTO_CREATE);
	}

	/**
	 * Fields are read when the connection arrives, so initBase must already have set mAudioSource,
	 * tid, fid, type and title.
	 */
	public ServiceConnection connection = new ServiceConnection() {
		@Override
		public void onServiceDisconnected(ComponentName name) {
			System.out.println("disconnected");
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			AudioService.ForgroundServiceBinder binder = (AudioService.ForgroundServiceBinder) service;
			AudioPlayingActivity.this.binder = binder;
			// The callback is registered before playMusic so it exists when onPrepared fires; on
			// success it clears the shared isShowProgress flag.
			binder.setCallback(new IAudioPrepare() {
				public void getPrepareStatus(boolean isPrepare) {
					if (isPrepare) {
						AudioService.isShowProgress = false;
						setPlayingStatus();
					}
				}
			});

			// Failures from reset, setDataSource or prepareAsync are only printed; the screen
			// stays open without sound.
			try {
				binder.playMusic(getApplicationContext(),mAudioSource, tid, fid, mIsHwDecode, titleString, type);
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (IllegalStateException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Without a tid, pressing send only shows a toast instead of posting.
	 */
	CommentClickListener commentListener = new CommentClickListener() {
		@Override
		public void onSendClick() {
			if (tid != null) {
				commentView.sendComment(activity, tid);
			} else
				CommonUtil.makeToast(activity, "该内容无法评论！");
		}

		public void onCollectionClick() {

		};
	};

	/**
	 * Does nothing without a tid. It issues two independent requests; each outer try catches only
	 * errors raised while starting a request, and reply parsing is handled inside the callbacks.
	 */
	private void getData() {
		if (tid != null) {
			try {
				MyHttpUtils.getComment(activity, new HttpCallBack() {
					public void onSuccess(String data) {
						try {
							// The list is replaced only when status is ok in any letter case and
							// at least one entry arrives; an empty reply leaves the current list.
							// A missing status throws inside the try and ends in the parse-failure
							// toast.
							MCommentResponse response = new MCommentResponse();
							WAPIUtil.convertSingleObject(response, data);
							if (response != null && response.data != null
									&& response.status.equalsIgnoreCase("ok")
									&& response.data.length > 0) {
								list.clear();
								list.addAll(Arrays.asList(response.data));
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							CommonUtil.makeToast(activity, "数据解析失败了！");
						}
					}

					// A failed request leaves the list untouched and shows no message.
					public void onFailure(String data) {

					};
				}, tid, false);
			}

			catch (Exception e) {
				CommonUtil.makeToast(activity, "获取评论列表失败！");
			}

			try {
				MyHttpUtils.getAdsOfVideoPage(activity, new HttpCallBack() {
					public void onSuccess(String data) {
						// Unlike the comment callback, there is no inner try here, so an exception
						// while reading the reply propagates out of onSuccess.
						final VideoPageAdsResponse response = new VideoPageAdsResponse();
						WAPIUtil.convertSingleObject(response, data);
						if (response != null && response.photo != null
								&& response.status.equalsIgnoreCase("ok")
								&& response.photo.length() > 0) {

							
							// 成功取得Banner广告数据
							BitmapHelp.getBitmapUtils(activity).display(
									headView, response.photo);
							// The banner shows only when status is ok and photo is non-empty;
							// otherwise the header is hidden.
							headView.setVisibility(View.VISIBLE);

							// 只有url存在，图片广告才可以点击。
							if (response.url != null
									&& response.url.length() > 3) {

								// Reached only when url has four or more characters; a url such as
								// "abc" leaves the banner without a click handler.
								headView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										// The ad title is passed both as title and as description
										// to WebViewActivity.
										Intent intent = new Intent(activity, WebViewActivity.class);
										intent.putExtra("url", response.url);
										intent.putExtra("title", response.title);
										intent.putExtra("imgUrl", response.photo);
										intent.putExtra("description", response.title);
										startActivity(intent);
									}
								});
							}
						} else {
							headView.setVisibility(View.GONE);
						}
					}
					public void onFailure(String data) {
					}
				});

			} catch (Exception e) {
				CommonUtil.makeToast(activity, "广告数据解析失败了！");
			}
		}
	}

	/**
	 * Landscape mode hides the comment list and input, and showOtherViews restores both on the way
	 * back to portrait.
	 */
	private void hideOtherViews() {
		listView.setVisibility(View.GONE);
		commentView.setVisibility(View.GONE);
	}

	private void showOtherViews() {
		listView.setVisibility(View.VISIBLE);
		commentView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Toggles between portrait with the side views and landscape full screen. The requested
	 * orientation, not the physical one, decides the direction, so an unspecified orientation does
	 * nothing.
	 */
	private View.OnClickListener controlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				showOtherViews();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				// Clearing FLAG_FULLSCREEN through the attributes and FLAG_LAYOUT_NO_LIMITS
				// through clearFlags undoes exactly what the landscape branch sets.
				lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(lp);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			} else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				hideOtherViews();
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(lp);
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}
	};

	/**
	 * Only the first ACTION_DOWN of a back press is examined, so key repeats and ACTION_UP pass
	 * through untouched. In landscape the press is consumed and returns the screen to portrait;
	 * otherwise the default back handling applies.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// 横屏时返回键先切回竖屏
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				showOtherViews();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				lp.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(lp);
				getWindow().clearFlags( WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			} else {
				return super.dispatchKeyEvent(event);
			}
			return true;
		}
		return super.dispatchKeyEvent(event);

	}

	// 点击事件监听
	View.OnClickListener onClickBackListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The back button closes the screen; overridePendingTransition must follow finish for
			// the slide animation to apply.
			switch (v.getId()) {
			case R.id.buttonleft:
				finish();
				overridePendingTransition(R.anim.push_left_in,R.anim.push_right_out);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Unbinds first, then stops the music through the binder still held. stopMusic releases the
	 * player and removes the notification, so audio does not outlive this screen even though the
	 * service was also started.
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (connection != null) {
			unbindService(connection);
		}
		if(binder != null){
			binder.stopMusic();
		}
	}
}
