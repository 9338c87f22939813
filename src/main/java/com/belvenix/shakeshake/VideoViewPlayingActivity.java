/*
 * Plays one media source from the launching intent in a BVideoView, with a comment list and an ad
 * header below it. initBase reads the intent, builds the views through initUI (which also requests
 * comments and the ad), and then starts a background HandlerThread whose EventHandler makes the
 * setVideoPath and start calls. onResume and the previous button post EVENT_PLAY. The handler
 * blocks on SYNC_Playing while mPlayerStatus is not idle, and onError or onCompletion notify it
 * and reset the status. The next button switches between portrait with comments and fullscreen
 * landscape, and the back key leaves landscape.
 */
package com.belvenix.shakeshake;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.cyberplayer.core.BMediaController;
import com.baidu.cyberplayer.core.BVideoView;
import com.belvenix.adapter.CommentListAdapter;
import com.belvenix.base.BaseActivity;
import com.belvenix.callback.CommentClickListener;
import com.belvenix.network.HttpCallBack;
import com.belvenix.network.MyHttpUtils;
import com.belvenix.response.MCommentData;
import com.belvenix.response.MCommentResponse;
import com.belvenix.response.VideoPageAdsResponse;
import com.belvenix.response.VideoPlayingListResponse;
import com.belvenix.util.BitmapHelp;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ScreenUtil;
import com.belvenix.util.WAPIUtil;
import com.belvenix.view.CommentView;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VideoViewPlayingActivity extends BaseActivity   implements
BVideoView.OnPreparedListener, BVideoView.OnCompletionListener,
BVideoView.OnErrorListener, BVideoView.OnInfoListener,
BVideoView.OnPlayingBufferCacheListener{
	private final String TAG = "VideoViewPlayingActivity";	

	public static final String AK = "YOUR_BAIDU_AK";//baidu api key pair
	public static final String SK = "YOUR_BAIDU_SK";
	private CommentListAdapter adapter;
	private List<MCommentData> list;
	private CommentView commentView;
	//媒体文件路径
	private String mVideoSource = null ;

	private BVideoView		mVV = null;//视频view
	private BMediaController	mVVCtl = null;//视频view 控制器
	private RelativeLayout mViewHolder = null;//视频 容器
	private LinearLayout	mControllerHolder = null;//控制器 容器
	private boolean  		mIsHwDecode = false;	//是否用硬解(默认软解)


	private HandlerThread mHandlerThread;
	private EventHandler mEventHandler;
	/**
	 * Monitor the event thread waits on while an earlier playback is still active; onError and
	 * onCompletion notify it.
	 */
	private final Object SYNC_Playing = new Object();
	/**
	 * The only message code EventHandler acts on; any other code falls to the default branch.
	 */
	private final int EVENT_PLAY = 0;

	private PowerManager.WakeLock mWakeLock = null;
	
	private static final String POWER_LOCK = "VideoViewPlayingActivity";

	
	private enum PLAYER_STATUS {
		PLAYER_IDLE, PLAYER_PREPARING, PLAYER_PREPARED,
	}

	/**
	 * Moves from IDLE to PREPARING in EventHandler after start(), to PREPARED in onPrepared, and
	 * back to IDLE in onError or onCompletion.
	 */
	private PLAYER_STATUS	mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	/**
	 * Saved by onPause when a prepared TV stream is stopped. EventHandler seeks to it once and
	 * then resets it, so 0 means start from the beginning.
	 */
	private int				mLastPos = 0;



	int curPage;
	String fid;
	boolean isLoading;
	
	/**
	 * Defaults to "TV". "RADIO" hides the video surface and enables the buffering text, and only
	 * "TV" playback is stopped with its position saved in onPause.
	 */
	String 		type = null;
	Button buttonleft;


	TextView textViewCashing;
	TextView textViewtitle;

	ImageView imageViewNoreply;
	private ImageView headView;
	boolean bPauseAuto=false;
	VideoPlayingListResponse videoPlayingListResponse;

	
	String tid;

	RelativeLayout rl_VideoShow;
	ListView listView;
	String replyContent=null;
	
	/**
	 * A send is forwarded only when the intent supplied a tid; otherwise a toast is shown.
	 * Collection clicks do nothing, and initUI hides the collect button.
	 */
	CommentClickListener commentListener = new CommentClickListener() {
		
		@Override
		public void onSendClick() {
			//发评论
			if (tid != null) {
				commentView.sendComment(activity,tid);
			}else{
				CommonUtil.makeToast(activity, "该内容无法评论！");
			}
		}
		
		@Override
		public void onCollectionClick() {
		}
	};
	

	//点击切换控制器的显示与隐藏
	View.OnClickListener onViewHolderClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);

			// Installed only in RADIO mode (see initUI), where the video surface is invisible.
			if (mVVCtl.getVisibility() == View.VISIBLE) {

				mVVCtl.hide();
			} else {

				mVVCtl.show();
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	@Override
	protected int setLayoutId() {
		return R.layout.t5playview;
	}

	@Override
	protected void initBase() {
		//禁用滑动
		setSwipeBackEnable(false);
		
		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		// The lock is acquired in onResume only if not already held, and released in onPause.
		mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
				POWER_LOCK);
		curPage = 1;
		isLoading = false;
		Intent intent = getIntent();
		tid = intent.getStringExtra("tid");
		fid = intent.getStringExtra("fid");
		mIsHwDecode = intent.getBooleanExtra("isHW", false);
		Uri uriPath = intent.getData();
		type = intent.getStringExtra("type");
		if (type == null) {
			type = "TV";
		}
		// A URI with a scheme is kept whole. A scheme-less URI is reduced to its path, so
		// "/sdcard/a.mp4" stays "/sdcard/a.mp4". Without data, mVideoSource stays null.
		if (uriPath != null){
			String scheme = uriPath.getScheme();
			if (scheme != null){
				mVideoSource = uriPath.toString();
			}else{
				mVideoSource = uriPath.getPath();
			}
		}
		Log.i(TAG, "====mVideoSource==" + mVideoSource);
		
		this.initUI();
		
		// Started last because mEventHandler is used only by onResume and the previous button, and
		// both need it non-null.
		mHandlerThread = new HandlerThread("event handler thread",
				Process.THREAD_PRIORITY_BACKGROUND);
		mHandlerThread.start();
		mEventHandler = new EventHandler(mHandlerThread.getLooper());
	}

	private void initUI() {
		mViewHolder = (RelativeLayout) findViewById(R.id.view_holder);
		mControllerHolder = (LinearLayout) findViewById(R.id.controller_holder);

		// The key pair is registered on the class before the first BVideoView is created below.
		BVideoView.setAKSK(AK,SK);

		mVV = new BVideoView(this);
		mVVCtl = new BMediaController(this);

		mViewHolder.addView(mVV);
		mControllerHolder.addView(mVVCtl);

		mVV.setOnPreparedListener(this);
		mVV.setOnCompletionListener(this);
		mVV.setOnErrorListener(this);
		mVV.setOnInfoListener(this);

		// The controller's previous button restarts playback through mPreListener, and its next
		// button is used as the fullscreen toggle in controlClickListener.
		mVVCtl.setPreNextListener(mPreListener, controlClickListener);
		mVV.setMediaController(mVVCtl);

		mVV.setDecodeMode(1);

		listView = (ListView)findViewById(R.id.listView);
		buttonleft = (Button)findViewById(R.id.buttonleft);
		buttonleft.setOnClickListener(onClickBackListener);
		textViewtitle = (TextView)findViewById(R.id.textviewtitle);
		textViewtitle.setText(getIntent().getStringExtra("title"));
		textViewCashing = (TextView)findViewById(R.id.textViewCashing);
		
		if (type.equalsIgnoreCase("RADIO")) {
			//显示的是音频
			mVV.setVisibility(View.INVISIBLE);
			//点击切换控制器显示
			mViewHolder.setOnClickListener(onViewHolderClickListener);
		}
		
		
		commentView = (CommentView)findViewById(R.id.view_comment);
		commentView.setCollectVisibility(View.GONE);
		rl_VideoShow=(RelativeLayout)findViewById(R.id.rl_VideoShow);

		// Ad header, 80dp tall and hidden until getData's ad request returns a photo. It is added
		// before setAdapter, which older Android versions require for ListView headers.
		headView=new ImageView(this);
		headView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, ScreenUtil.dp2px(activity,80)));
		headView.setVisibility(View.GONE);
		listView.addHeaderView(headView);
		
		// getData refills this list in place with clear and addAll, then notifies the adapter.
		list=new ArrayList<MCommentData>();
		
		adapter=new CommentListAdapter(list, activity, R.layout.listview_item_comment);
		
		listView.setAdapter(adapter);
		commentView.setCommentClickListener(commentListener);
		getData();
	}
	
	/**
	 * Both requests are made only when a tid is present; without one, the comment list stays empty
	 * and the header stays hidden. Failure callbacks do nothing. The outer catch blocks only cover
	 * exceptions thrown while the requests are being issued.
	 */
	private void getData(){
		if (tid != null) {
			try {
				MyHttpUtils.getComment(activity, new HttpCallBack() {
					
					@Override
					public void onSuccess(String data) {
						try {
							MCommentResponse  response = new MCommentResponse();
							
							WAPIUtil.convertSingleObject(response, data);
							
							if (response != null && response.data != null) {
								// A status other than ok, or an empty array, leaves the previous
								// comments on screen.
								if (response.status.equalsIgnoreCase("ok")
										&& response.data.length > 0) {
									list.clear();
									
									list.addAll(Arrays.asList(response.data));
									adapter.notifyDataSetChanged();
								}
							}
						} catch (Exception e) {
							CommonUtil.makeToast(activity, "数据解析失败了！");
						}
					}
					
					@Override
					public void onFailure(String data) {
					}
				}, tid, false);
			} catch (Exception e) {
				CommonUtil.makeToast(activity, "获取评论列表失败！");
			}
			
			try {
				MyHttpUtils.getAdsOfVideoPage(activity, new HttpCallBack() {
					
					@Override
					public void onSuccess(String data) {
						VideoPageAdsResponse response = new VideoPageAdsResponse();
								
						WAPIUtil.convertSingleObject(response, data);
						// The header is shown only for an ok response with a non-empty photo URL.
						// The click-through to WebViewActivity is attached only when the url is
						// longer than 3 characters.
						if (response != null && response.photo != null
								&& response.status.equalsIgnoreCase("ok")&& response.photo.length() > 0) {
							BitmapHelp.getBitmapUtils(activity).display(headView,response.photo);
							headView.setVisibility(View.VISIBLE);
							if (response.url != null && response.url.length() > 3) {
								headView.setOnClickListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										NBSEventTraceEngine.onClickEventEnter(v, this);
										Intent intent = new Intent(activity, WebViewActivity.class);
										intent.putExtra("url", response.url);
										intent.putExtra("title", response.title);
										intent.putExtra("imgUrl", response.photo);
										intent.putExtra("description", response.title);
										startActivity(intent);
										NBSEventTraceEngine.onClickEventExit();
									}
								});
							}
							
						}else{
							headView.setVisibility(View.GONE);
						}
					}
					
					@Override
					public void onFailure(String data) {
					}
				});
			} catch (Exception e) {
				CommonUtil.makeToast(activity, "广告数据解析失败了！");
			}
		}
	}
	
	private void hideOtherViews(){
		
		listView.setVisibility(View.GONE);
		commentView.setVisibility(View.GONE);
	}
	
	private void showOtherViews(){
		listView.setVisibility(View.VISIBLE);
		commentView.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// In landscape, as set by controlClickListener, back returns to portrait, restores the
		// comment views and clears fullscreen. It consumes the key so the activity stays open.
		// Repeat events and other orientations go to normal handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0
				&& getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				
			showOtherViews();
				
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			final WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		//在停止播放前 你可以先录制当前视频播放的位置，以便以后可以续播
		Log.v(TAG, "onPause");
		// Only a prepared TV stream is stopped with its position saved. RADIO playback is not
		// stopped here, and a player still preparing is left alone.
		if ( mPlayerStatus == PLAYER_STATUS.PLAYER_PREPARED&&type.equalsIgnoreCase("TV") ){
			mLastPos = mVV.getCurrentPosition();
			mVV.stopPlayback();
		}
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
		
		if (this.mWakeLock != null&&!this.mWakeLock.isHeld()) {
			this.mWakeLock.acquire();
		}
		// Playback starts on a resume that finds the player idle. If onPause saved a position, it
		// restarts from there; a player left running goes on.
		if (mPlayerStatus == PLAYER_STATUS.PLAYER_IDLE) {
			mEventHandler.sendEmptyMessage(EVENT_PLAY);
		}
	}
	@Override
	protected void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
	}
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mWakeLock != null && mWakeLock.isHeld()) {
			mWakeLock.release();
		}
		// Playback is stopped only if it was started and not yet reported idle. Quitting the
		// looper afterwards discards any EVENT_PLAY still queued.
		if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
			mVV.stopPlayback();
		}
		mHandlerThread.quit();
		Log.v(TAG, "onDestroy");
	}


	@Override
	public boolean onInfo(int what, int extra) {
		// For RADIO, the buffering text is shown when buffering starts. In either mode it is
		// hidden when buffering ends.
		switch (what) {
		case 701://缓冲开始
			
			if (type.equals("RADIO")) {
				textViewCashing.setVisibility(View.VISIBLE);
			}
			break;
		case 702://缓冲结束
			textViewCashing.setVisibility(View.GONE);
			break;
		default:
			break;
		}
		return false;
	}
	
	//When playing an online video, you can get the current buffering progress through this method.
	@Override
	public void onPlayingBufferCache(int percent) {
		
		// Only updates the text; onInfo decides whether it is visible.
		textViewCashing.setText("正在缓冲..." + percent + "%");
	}
	
	
	@Override
	public boolean onError(int what, int extra) {
		Log.v(TAG, "onError");
		// Wakes EventHandler if it is waiting for the previous playback to finish, so a queued
		// EVENT_PLAY can proceed.
		synchronized (SYNC_Playing) {
			SYNC_Playing.notify();
		}
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
		return true;
	}
	@Override
	public void onCompletion() {
		Log.v(TAG, "onCompletion");
		synchronized (SYNC_Playing) {
			SYNC_Playing.notify();
		}
		mPlayerStatus = PLAYER_STATUS.PLAYER_IDLE;
	}
	@Override
	public void onPrepared() {
		Log.v(TAG, "onPrepared");
		// PREPARED is the state onPause checks before it saves the position and stops playback.
		mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARED;
	}

	View.OnClickListener onClickBackListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			NBSEventTraceEngine.onClickEventEnter(view, this);
			if (view.getId() == R.id.buttonleft) {
				finish();
				overridePendingTransition(R.anim.push_left_in,
						R.anim.push_right_out);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	
	private View.OnClickListener mPreListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			NBSEventTraceEngine.onClickEventEnter(v, this);
			Log.v(TAG,"pre btn clicked");
			
			// Stops any active playback, then replaces any queued EVENT_PLAY with a single new one
			// so repeated taps don't stack restarts. The handler still waits on SYNC_Playing if
			// the status has not yet returned to idle.
			if ( mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
				mVV.stopPlayback();
			}
			// 调用 mEventHandler 去执行 EVENT_PLAY 事件
			if (mEventHandler.hasMessages(EVENT_PLAY)) {
				mEventHandler.removeMessages(EVENT_PLAY);
			}
			mEventHandler.sendEmptyMessage(EVENT_PLAY);
			NBSEventTraceEngine.onClickEventExit();
		}
	};

	private View.OnClickListener controlClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View arg0) {
			NBSEventTraceEngine.onClickEventEnter(arg0, this);
			Log.v(TAG,"next btn clicked");
			
			// The toggle follows the requested orientation, not the actual one. A requested value
			// that is neither landscape nor portrait matches no branch, and the click does
			// nothing.
			if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
				showOtherViews();
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				final WindowManager.LayoutParams attrs = getWindow().getAttributes();
				attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				getWindow().setAttributes(attrs);
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}else if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
				// Going to landscape hides the list and comment box and adds fullscreen and
				// no-limits layout flags; the branch above reverses each of these.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
				hideOtherViews();
				final WindowManager.LayoutParams attrs = getWindow()
						.getAttributes();
				attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				getWindow().setAttributes(attrs);
				getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
			NBSEventTraceEngine.onClickEventExit();
		}
	};
	

	/**
	 * 避免阻塞主线程，因此放在线程中处理
	 * 
	 * **/
	class EventHandler extends Handler {
		/**
		 * Bound to mHandlerThread's looper, so handleMessage runs off the main thread and can
		 * block in wait() without freezing the UI.
		 */
		public EventHandler(Looper looper) {
			super(looper);
		}

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
				case EVENT_PLAY: {
					// 等待上一次播放结束后再开始新的播放
					if (mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						synchronized (SYNC_Playing) {
							try {
								// The wait has no timeout and no loop. It returns after one notify
								// from onError or onCompletion, or on interruption, and playback
								// then proceeds.
								SYNC_Playing.wait();
								Log.v(TAG, "wait player status to idle");
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					mVV.setVideoPath(mVideoSource);

					// The saved position is applied before start and then cleared, so only the
					// first replay after onPause resumes there.
					if (mLastPos > 0) {
						mVV.seekTo(mLastPos);
						mLastPos = 0;
					}
					mVV.showCacheInfo(true);
					// Checked again after the wait. If the status is still not idle, for example
					// after an interrupt, the old playback is stopped before start.
					if ( mPlayerStatus != PLAYER_STATUS.PLAYER_IDLE) {
						mVV.stopPlayback();
					}
					mVV.start();
					// PREPARED is set later, by onPrepared.
					mPlayerStatus = PLAYER_STATUS.PLAYER_PREPARING;
				}
				break;
				default:
				break;
			}
		}
	}
}
