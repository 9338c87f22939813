/*
 * Plays the video at the launching intent's data URI full screen, with media controls. A progress
 * bar shows until the player is prepared. The screen closes when playback ends, or after a toast
 * on error. The position is saved in onPause and restored in onResume, so leaving and coming back
 * resumes where it stopped.
 */
package com.belvenix.shakeshake;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.VideoView;

import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;

/**
 * 视频秀播放：全屏播放 intent data 中的视频地址，播完或出错后关闭。
 */
public class MyShowVideoPlayActivity extends Activity {

	VideoView videoView;
	ProgressBar pb_loading;
	/**
	 * Playback position in milliseconds; 0 until the first pause.
	 */
	int lastPos = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_myshowvideoplay);

		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
		videoView = (VideoView) findViewById(R.id.videoView);
		videoView.setMediaController(new MediaController(this));
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				pb_loading.setVisibility(View.GONE);
			}
		});
		videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				finish();
			}
		});
		videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				CommonUtil.makeToast(MyShowVideoPlayActivity.this, "视频无法播放");
				finish();
				// Returning true marks the error as handled, so VideoView shows no dialog of its
				// own and does not call the completion listener.
				return true;
			}
		});
		videoView.setVideoURI(getIntent().getData());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// onResume also runs right after onCreate, so this is where playback first starts, at
		// position 0.
		videoView.seekTo(lastPos);
		videoView.start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Read before pausing so the next onResume resumes from here.
		lastPos = videoView.getCurrentPosition();
		videoView.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		videoView.stopPlayback();
		CommonUtil.freeToast();
	}
}
