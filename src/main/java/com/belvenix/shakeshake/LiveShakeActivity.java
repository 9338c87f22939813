/*
 * Runs a shake-to-win screen in which the user first enters a code in a message box, and
 * CheckPasswordInfoTask posts it to the checkout endpoint. An "ok" reply fades the box out, calls
 * initShake to set up shake detection, sound, vibration and the prize drawer, and fills the prize
 * list. Each detected shake stops the listener and plays a tree animation and vibration; after two
 * chained two-second delays it runs GetShakeScoreTask for a logged-in user, which shows the server
 * message and restarts the listener. bLoading blocks duplicate checkout or refresh requests, and
 * bPause, set in onPause and cleared in onResume, holds back score requests while the screen is in
 * the background.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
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
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.response.LiveShakeCheckOutResponse;
import com.belvenix.response.LiveShakePresentData;
import com.belvenix.response.LiveShakeResponse;
import com.belvenix.response.ShakeADResponse;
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

public class LiveShakeActivity extends SwipeBackActivity implements View.OnClickListener   {

	/**
	 * Log tag used when a score request yields no usable reply.
	 */
	private static final String tag = "LiveShakeActivity";
	private static final int ANIMTIME = 1500;
	/**
	 * Sent as the source parameter by all three server requests.
	 */
	private static final String SOURCE = "yaoyiyao";
	Button buttonleft;
	Button buttonright;
	Button buttonClose;
	TextView textViewtitle;

	RelativeLayout rl_ShowMsgBox;
	Animation mAnimIn;
	Animation mAnimOut;
	/**
	 * Set true before CheckPasswordInfoTask or the delayed RefreshListInfoTask starts and cleared
	 * in their onPostExecute, so a second tap or pull while one is pending starts nothing.
	 */
	boolean bLoading;
	EditText editTextEnter;
	
	private AsyncImageLoader asyImg; 
	ImageView shakeBg;
	ImageView imageViewVoice;

	ListView listViewShake;
	LiveShakeAdapter liveShakeAdapter;
	SwipeRefreshLayout swipeLayout;
	
	ShakeListener mShakeListener = null;
	Vibrator mVibrator = null;
	SoundPool soundPool;
	int soundID;
	AnimationDrawable animDance;
	ImageView imageViewFrameAnim;
	TextView textViewTips;
	
	ShakeADResponse shakeADResponse;
	/**
	 * Shared by the checkout and refresh tasks: each replaces it in onPreExecute, fills it in
	 * doInBackground and reads it in onPostExecute.
	 */
	LiveShakeCheckOutResponse liveShakeCheckOutResponse;
	/**
	 * Backing list for LiveShakeAdapter; it stays null until initShake runs, and getCount then
	 * reports 0.
	 */
	List<LiveShakePresentData> presentDatas;
	
	RelativeLayout title;
	SlidingDrawer mDrawer;
	Button mDrawerBtn;
	Animation shakeHorizontal;
	Animation shakeVertical;
	/**
	 * Trimmed code from the entry box, stored on the close-button tap and reused as the cipher
	 * parameter by every later request.
	 */
	String pwd;
	
	/**
	 * True between onPause and onResume; the delayed shake callback and GetShakeScoreTask check it
	 * so no request or dialog runs while the screen is hidden.
	 */
	boolean bPause = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_liveshake);
		// Only the code entry box is prepared here; shake handling waits for a successful
		// checkout.
		initView();
	}

	public void initView() {
		mAnimIn = AnimationUtils.loadAnimation(this, R.anim.liveshake_fade_in);
		mAnimOut = AnimationUtils.loadAnimation(this, R.anim.liveshake_fade_out);
		// Hides the message box once its fade-out ends, so it no longer covers the shake area
		// after a successful checkout.
		mAnimOut.setAnimationListener(animationListener);

		title = (RelativeLayout) findViewById(R.id.title);

		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);

		buttonright = (Button) findViewById(R.id.buttonright);
		buttonright.setText("我的奖品");
		buttonright.setOnClickListener(this);
		buttonright.setVisibility(View.VISIBLE);
		
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		// This flag switches the title, tip and hint texts to an alternate set; the same flag
		// picks the empty-code prompt in onClick.
		if (CommonUtil.bHNJSYaoYaoKan) {
			textViewtitle.setText(R.string.title_activity_liveshakehnjs);
		}else {
			textViewtitle.setText(R.string.title_activity_liveshake);
		}
		
		rl_ShowMsgBox = (RelativeLayout) findViewById(R.id.rl_ShowMsgBox);
		rl_ShowMsgBox.startAnimation(mAnimIn);
		rl_ShowMsgBox.setVisibility(View.VISIBLE);
		bLoading = false;
		
		buttonClose = (Button) findViewById(R.id.buttonClose);
		buttonClose.setOnClickListener(this);

		editTextEnter = (EditText) findViewById(R.id.editTextEnter);

		imageViewVoice = (ImageView) findViewById(R.id.imageViewVoice);
		// The icon mirrors the stored voice preference, which onClick toggles.
		if (ProfileUtil.get_ShakeVoice(this)) {
			imageViewVoice.setBackgroundResource(R.drawable.voice_open);
		} else {
			imageViewVoice.setBackgroundResource(R.drawable.voice_close);
		}
		
		mDrawer = (SlidingDrawer) findViewById(R.id.slidingDrawer);
		// The prize drawer stays hidden until initShake shows it after the code is accepted.
		mDrawer.setVisibility(View.GONE);
		
		textViewTips =(TextView) findViewById(R.id.textViewTips);
		if (CommonUtil.bHNJSYaoYaoKan) {
			textViewTips.setText("输入幸运数字");
			editTextEnter.setHint("请输入幸运数字");
		}
		
	}
	
	// Sets up shake detection, sound, animations and the prize drawer once the password is accepted.
	private void initShake() {
		// The voice toggle becomes clickable only once shaking is enabled.
		imageViewVoice.setOnClickListener(this);
		// The pool plays at most one stream at a time; if the asset fails to open, the stack trace
		// is printed and the screen carries on.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		AssetManager assetManager = getAssets(); 
		try {
			AssetFileDescriptor afd = assetManager.openFd("shake.mp3");
			soundID = soundPool.load(afd, 1);
			afd.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		mVibrator = (Vibrator) getApplication().getSystemService(VIBRATOR_SERVICE);
		mShakeListener = new ShakeListener(this);
		mShakeListener.setOnShakeListener(new ShakeListener.OnShakeListener() {
			public void onShake() {
				shakeBg.startAnimation(shakeHorizontal);
				// The listener is stopped so further shakes are ignored until GetShakeScoreTask
				// finishes or onResume restarts it.
				mShakeListener.stop();
				startVibrato(); 
 
				// Two seconds after the shake, the frame animation is stopped before it is started
				// so that it plays from its first frame, and the sound plays if the preference
				// allows it.
				new Handler().postDelayed(new Runnable() {
					public void run() {
						animDance.stop();
						imageViewFrameAnim.setVisibility(View.VISIBLE);
						animDance.start();
			
						if (ProfileUtil.get_ShakeVoice(LiveShakeActivity.this)) { 
							soundPool.play(soundID, 1, 1, 1, 0, 1);
						}
							
						// This second two-second delay makes the request go out about 4000 ms
						// after the shake; bPause is read when the delay ends, so leaving the
						// screen in the meantime cancels it.
						new Handler().postDelayed(new Runnable() {
							public void run() {
								if (!bPause) {
									// A positive login state means the user is logged in and is
									// also sent as uid; otherwise the login screen opens and the
									// listener stays stopped until onResume restarts it on return.
									if (ProfileUtil.get_LoginState(LiveShakeActivity.this) > 0) {
										new GetShakeScoreTask().execute();
									} else {
										CommonUtil.makeToast(LiveShakeActivity.this, "请先登录才能参与摇积分！");
										Intent intent = new Intent(LiveShakeActivity.this, LoginActivity.class);
										startActivity(intent);
										overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
									}
								}
							}
						}, 2000);
					}
				}, 2000);
			
			}
		});
		
		// These views are looked up after the shake callback is registered, but that is enough
		// because the callback only uses them once a shake occurs.
		imageViewFrameAnim = (ImageView) findViewById(R.id.imageViewFrameAnim);
        animDance = (AnimationDrawable) imageViewFrameAnim.getBackground();
        
        shakeBg = (ImageView) findViewById(R.id.shakeBg);
        shakeHorizontal = AnimationUtils.loadAnimation(this, R.anim.shake_tree_horizontal);   
        shakeVertical = AnimationUtils.loadAnimation(this, R.anim.shake_tree_vertical);   
        // The horizontal sway is chained into the vertical one, so each shake plays both in
        // sequence.
        shakeHorizontal.setAnimationListener(new Animation.AnimationListener() {
			public void onAnimationStart(Animation animation) {
            }                                                  
            public void onAnimationRepeat(Animation animation) {
            }                                                 
            public void onAnimationEnd(Animation animation) {     
            	shakeBg.startAnimation(shakeVertical);
            }
        });
		
        mDrawerBtn = (Button) findViewById(R.id.handle);
        mDrawer.setVisibility(View.VISIBLE);
        mDrawer.setOnDrawerOpenListener(new SlidingDrawer.OnDrawerOpenListener() {
               public void onDrawerOpened() {
            	   mDrawerBtn
            	   .setBackgroundDrawable(getResources()
            			   .getDrawable(R.drawable.shake_report_dragger_down));
            	   // On opening, the title slides up by its own height and fillAfter keeps it off
            	   // screen while the drawer is open.
            	   TranslateAnimation titleup = new TranslateAnimation(
            			   Animation.RELATIVE_TO_SELF, 0.0f,
            			   Animation.RELATIVE_TO_SELF, 0.0f,
            			   Animation.RELATIVE_TO_SELF, 0.0f,
            			   Animation.RELATIVE_TO_SELF, -1.0f);
            	   titleup.setDuration(200);
            	   titleup.setFillAfter(true);
            	   title.startAnimation(titleup);
               }
        });
		mDrawer.setOnDrawerCloseListener(new SlidingDrawer.OnDrawerCloseListener() {
        public void onDrawerClosed() {
        	mDrawerBtn
        			.setBackgroundDrawable(getResources()
        					.getDrawable(R.drawable.shake_report_dragger_up));
        	// On closing, the title slides back from -1 to 0 of its height; no fill is needed
        	// because that end position is its normal place.
        	TranslateAnimation titledn = new TranslateAnimation(
        			Animation.RELATIVE_TO_SELF, 0.0f,
        			Animation.RELATIVE_TO_SELF, 0.0f,
        			Animation.RELATIVE_TO_SELF, -1.0f,
        			Animation.RELATIVE_TO_SELF, 0.0f);
        	titledn.setDuration(200);
        	titledn.setFillAfter(false);
        	title.startAnimation(titledn);
       }
		});
		
		// The list, its data and the image loader are created here because initShake runs only
		// after a successful checkout.
		asyImg = new AsyncImageLoader();
		presentDatas = new ArrayList<LiveShakePresentData>();
		listViewShake = (ListView) findViewById(R.id.listViewShake);
		liveShakeAdapter = new LiveShakeAdapter();
		listViewShake.setAdapter(liveShakeAdapter);
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
		swipeLayout.setOnRefreshListener(refreshListener);
		// The refresh spinner cycles through these four colours.
		swipeLayout.setColorScheme(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light,
				android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
	}
	
	public void startVibrato() {
		// The pattern waits 500 ms, vibrates for 200 ms, waits 500 ms and vibrates for another 200
		// ms; -1 plays it once with no repeat.
		mVibrator.vibrate(new long[]{500, 200, 500, 200}, -1);
    }
	
	SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
        	// The reload is posted after 300 ms and guarded by bLoading, so repeated pulls queue
        	// at most one task.
        	if (!bLoading) {
				bLoading = true;
        	new Handler().postDelayed(new Runnable() {
                public void run() {
        	        new RefreshListInfoTask().execute();
                }
            }, 300);
		}
        }
    };

	@Override
	public void onClick(View v) {
		int nId = v.getId();

		switch (nId) {
		case R.id.buttonleft:
			// Back is ignored while the prize drawer is open.
			if (!mDrawer.isOpened()) {
				finish();
				overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			}
			break;
			
		case R.id.buttonClose:
			pwd = editTextEnter.getText().toString().trim();
			// An empty code produces a prompt and a shake of the button, and no request is sent.
			if ("".equals(pwd) || pwd == null) {
				if (CommonUtil.bHNJSYaoYaoKan) {
					CommonUtil.makeToast(LiveShakeActivity.this, R.string.enterliveshakepwshnjs);
				}else {
					CommonUtil.makeToast(LiveShakeActivity.this, R.string.enterliveshakepws);
				}
				Animation shake = AnimationUtils.loadAnimation(this, R.anim.shake);
				buttonClose.startAnimation(shake);
			} else {
				// A tap while a check is pending is ignored; onPostExecute clears bLoading, so a
				// rejected code can be tried again.
				if (!bLoading) {
					bLoading = true;
					new CheckPasswordInfoTask().execute();
				}
			}
			break;
		case R.id.imageViewVoice:
			// The icon and the stored preference are flipped together; onShake reads the
			// preference on every shake, so the change applies to the next one.
			boolean bol = ProfileUtil.get_ShakeVoice(this);
			if (bol) {
				imageViewVoice.setBackgroundResource(R.drawable.voice_close);
			} else {
				imageViewVoice.setBackgroundResource(R.drawable.voice_open);
			}
			ProfileUtil.save_ShakeVoice(this, !bol);
			break;
		case R.id.buttonright:
			if (!mDrawer.isOpened()) {
				Intent intent = new Intent(this, MyLiveShakePresentActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
			}
			break;

		}

	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
		com.tencent.stat.StatService.onResume(this);
		// Any leftover vibration is cancelled, and the listener is restarted only if initShake has
		// created it.
		if (mVibrator != null ) {
			mVibrator.cancel();
		}
		if (mShakeListener != null) {
			mShakeListener.start();
		}
		bPause = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
		com.tencent.stat.StatService.onPause(this);
		bPause = true;
	}
	
	@Override
    protected void onDestroy() {                                                       
	   super.onDestroy();  
	   // Listener and sound pool exist only after a successful checkout, hence the null checks.
	   if (mShakeListener != null) {
		   mShakeListener.stop();  
			}
	   if (soundPool != null) {
		   soundPool.release();
			}
	   CommonUtil.freeToast();
	}
	
	/**
	 * Posts the entered code together with the user flags and the current millisecond time; an
	 * "ok" reply unlocks shaking and loads the prize list.
	 */
	private class CheckPasswordInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(LiveShakeActivity.this);
			progressDialog.show();
			liveShakeCheckOutResponse = new LiveShakeCheckOutResponse();
		}

		protected Void doInBackground(Object... params) {
			String postParam = "cflag=" + ProfileUtil.get_Flag(LiveShakeActivity.this) + "&source=" + SOURCE
					+ "&uid=" + Integer.toString(ProfileUtil.get_LoginState(LiveShakeActivity.this))
					+ "&time_str=" + Long.toString(System.currentTimeMillis()) + "&cipher=" + pwd;
			String result = WAPIUtil.postParam("http://shake.example/hd/api.php/shake/checkout", postParam);
			WAPIUtil.convertSingleObject(liveShakeCheckOutResponse, result);
			return null;
		}

		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			bLoading = false;
			// Only "ok" and "no" are acted on; any other status just dismisses the dialog, so the
			// user can tap again.
			if (liveShakeCheckOutResponse != null && "ok".equals(liveShakeCheckOutResponse.status)) {
				rl_ShowMsgBox.startAnimation(mAnimOut);
				initShake();
				presentDatas.addAll(Arrays.asList(liveShakeCheckOutResponse.data.prize_list));
				liveShakeAdapter.notifyDataSetChanged();
				textViewtitle.setText(liveShakeCheckOutResponse.data.task_name);
				// The title is constrained between the two buttons and centred so the server's
				// task name fits between them.
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textViewtitle.getLayoutParams();
				layoutParams.addRule(RelativeLayout.LEFT_OF, R.id.buttonright);
				layoutParams.addRule(RelativeLayout.RIGHT_OF, R.id.buttonleft);
				textViewtitle.setLayoutParams(layoutParams);
				textViewtitle.setGravity(Gravity.CENTER);
			} else if (liveShakeCheckOutResponse != null && "no".equals(liveShakeCheckOutResponse.status)) {
				CommonUtil.makeToast(LiveShakeActivity.this, liveShakeCheckOutResponse.message);
				Animation shake = AnimationUtils.loadAnimation(LiveShakeActivity.this, R.anim.shake);
				buttonClose.startAnimation(shake);
			} 
		}
	}
	
	/**
	 * Asks the server for the result of one shake and then re-arms the shake listener.
	 */
	private class GetShakeScoreTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		LiveShakeResponse liveShakeResponse;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// bPause is checked in each stage; if the screen is hidden, no dialog, request or
			// listener restart happens, and onResume restarts the listener instead.
			if (!bPause) {
			progressDialog = LoadingDialog.createLoadingDialog(LiveShakeActivity.this);
			if (progressDialog != null) {
				progressDialog.show();
			}
			}
		}


		@Override
		protected Void doInBackground(Object... params) {
			try {
				if (!bPause) {
			String postParam = "uid="
					+ Integer.toString(ProfileUtil.get_LoginState(LiveShakeActivity.this))
					+ "&source=" + SOURCE + "&cflag="
					+ ProfileUtil.get_Flag(LiveShakeActivity.this)
					+ "&time_str=" + Long.toString(System.currentTimeMillis())
					+ "&cipher=" + pwd;
			
			String result = WAPIUtil.postParam("http://shake.example/hd/api.php/shake", postParam);
			liveShakeResponse = new LiveShakeResponse();
			WAPIUtil.convertSingleObject(liveShakeResponse, result);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}           

		@Override
		protected void onPostExecute(Void result) {
			if (progressDialog != null) {
				progressDialog.dismiss();
			}
			if (!bPause) {
			// "ok" and "no" both show the server message; anything else, including a failed
			// request, is only logged.
			if (liveShakeResponse != null && liveShakeResponse.status != null && "ok".equals(liveShakeResponse.status)) {
				CommonUtil.makeToast(LiveShakeActivity.this, liveShakeResponse.message);
			} else if (liveShakeResponse != null && liveShakeResponse.status != null && "no".equals(liveShakeResponse.status)) {
				CommonUtil.makeToast(LiveShakeActivity.this, liveShakeResponse.message);
			} else {
				Log.i(tag, "获取积分超时！");
			}
			// Cancelling the vibration and starting the listener again lets the next shake begin a
			// new round.
			mVibrator.cancel();
			mShakeListener.start();
			}
		}
	}

	/**
	 * Listener attached to mAnimOut in initView.
	 */
	Animation.AnimationListener animationListener = new Animation.AnimationListener() {
		public void onAnimationStart(Animation animation) {
		}

		public void onAnimationEnd(Animation animation) {
			rl_ShowMsgBox.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}
	};

	/**
	 * Repeats the checkout request with the stored code when the list is pulled down, and rebuilds
	 * the list from the reply.
	 */
	private class RefreshListInfoTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog;
		
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(LiveShakeActivity.this);
			progressDialog.show();
			liveShakeCheckOutResponse = new LiveShakeCheckOutResponse();
		}

		protected Void doInBackground(Object... params) {
			String postParam = "cflag=" + ProfileUtil.get_Flag(LiveShakeActivity.this) + "&source=" + SOURCE
					+ "&uid=" + Integer.toString(ProfileUtil.get_LoginState(LiveShakeActivity.this))
					+ "&time_str=" + Long.toString(System.currentTimeMillis()) + "&cipher=" + pwd;
			String result = WAPIUtil.postParam("http://shake.example/hd/api.php/shake/checkout", postParam);
			WAPIUtil.convertSingleObject(liveShakeCheckOutResponse, result);
			return null;
		}

		protected void onPostExecute(Void result) {
			progressDialog.dismiss();
			bLoading = false;
			// The spinner is stopped whatever the outcome, including a failed request.
			swipeLayout.setRefreshing(false);
			if (liveShakeCheckOutResponse != null && "ok".equals(liveShakeCheckOutResponse.status)) {
				// On success, fresh list, image loader and adapter replace the old ones, so the
				// old prize entries are not kept.
				presentDatas = new ArrayList<LiveShakePresentData>();
				asyImg = new AsyncImageLoader();
				liveShakeAdapter = new LiveShakeAdapter();
				listViewShake.setAdapter(liveShakeAdapter);
				presentDatas.addAll(Arrays.asList(liveShakeCheckOutResponse.data.prize_list));
				liveShakeAdapter.notifyDataSetChanged();
			} else if (liveShakeCheckOutResponse != null && "no".equals(liveShakeCheckOutResponse.status)) {
				CommonUtil.makeToast(LiveShakeActivity.this, liveShakeCheckOutResponse.message);
			} 
		}
	}

	/**
	 * Reads the outer presentDatas field on every call, so it always shows whichever list is
	 * currently assigned.
	 */
	public class LiveShakeAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return presentDatas == null ? 0 : presentDatas.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new row is inflated only when there is no recycled view; otherwise the cached
			// holder saves repeated findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(LiveShakeActivity.this).inflate(R.layout.liveshake_list_item, null);
				holder.imageViewPic = (ImageView) convertView.findViewById(R.id.imageViewPic);
				holder.textViewPresentNum = (TextView) convertView.findViewById(R.id.textViewPresentNum);
				holder.textViewPresentName = (TextView) convertView.findViewById(R.id.textViewPresentName);
				holder.textViewPresentLeft = (TextView) convertView.findViewById(R.id.textViewPresentLeft);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The prize image is loaded asynchronously into the recycled image view.
			asyImg.LoadImage(presentDatas.get(position).img, holder.imageViewPic);
			holder.textViewPresentNum.setText(presentDatas.get(position).level);
			holder.textViewPresentName.setText(presentDatas.get(position).prize_name);
			// The remaining count is shown after a fixed text prefix.
			holder.textViewPresentLeft.setText("剩余:"+presentDatas.get(position).num);
			return convertView;
		}

		public class ViewHolder {
			public ImageView imageViewPic;
			public TextView textViewPresentNum;
			public TextView textViewPresentName;
			public TextView textViewPresentLeft;
		}

	}

}
