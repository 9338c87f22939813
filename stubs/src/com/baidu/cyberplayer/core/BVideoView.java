// Stand-in for the Baidu T5 player's BVideoView: a plain black view with no decoder. It keeps the
// path, state and position it is given; start() reports the video prepared on the main thread, and
// stopping a started video reports it complete.
package com.baidu.cyberplayer.core;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

/**
 * Time never moves here: the position changes only through seekTo and drops to zero on
 * stopPlayback, and nothing is ever decoded, whereas the Baidu player's getCurrentPosition follows
 * real playback.
 */
public class BVideoView extends View {
	private static final int STATE_STOPPED = 0;
	private static final int STATE_PLAYING = 1;

	private static String sAK;
	private static String sSK;

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private String mVideoPath;
	private volatile int mState = STATE_STOPPED;
	private int mPosition;
	private int mDecodeMode;
	private boolean mShowCacheInfo;
	private BMediaController mMediaController;
	private OnPreparedListener mOnPreparedListener;
	private OnCompletionListener mOnCompletionListener;
	private OnErrorListener mOnErrorListener;
	private OnInfoListener mOnInfoListener;

	private final Runnable mPrepared = new Runnable() {
		@Override
		public void run() {
			if (mOnPreparedListener != null) {
				mOnPreparedListener.onPrepared();
			}
		}
	};

	public interface OnPreparedListener {
		void onPrepared();
	}

	public interface OnCompletionListener {
		void onCompletion();
	}

	public interface OnErrorListener {
		boolean onError(int what, int extra);
	}

	public interface OnInfoListener {
		boolean onInfo(int what, int extra);
	}

	public interface OnPlayingBufferCacheListener {
		void onPlayingBufferCache(int percent);
	}

	public BVideoView(Context context) {
		this(context, null);
	}

	public BVideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(Color.BLACK);
	}

	public static void setAKSK(String ak, String sk) {
		sAK = ak;
		sSK = sk;
	}

	public void setVideoPath(String path) {
		mVideoPath = path;
	}

	public String getVideoPath() {
		return mVideoPath;
	}

	public void setDecodeMode(int mode) {
		mDecodeMode = mode;
	}

	public void showCacheInfo(boolean show) {
		mShowCacheInfo = show;
	}

	public void setMediaController(BMediaController controller) {
		mMediaController = controller;
	}

	public void seekTo(int position) {
		mPosition = position;
	}

	public int getCurrentPosition() {
		return mPosition;
	}

	public void start() {
		mState = STATE_PLAYING;
		mMainHandler.post(mPrepared);
	}

	public void stopPlayback() {
		mMainHandler.removeCallbacks(mPrepared);
		boolean wasPlaying = mState == STATE_PLAYING;
		mState = STATE_STOPPED;
		mPosition = 0;
		if (wasPlaying && mOnCompletionListener != null) {
			mOnCompletionListener.onCompletion();
		}
	}

	public void setOnPreparedListener(OnPreparedListener l) {
		mOnPreparedListener = l;
	}

	public void setOnCompletionListener(OnCompletionListener l) {
		mOnCompletionListener = l;
	}

	public void setOnErrorListener(OnErrorListener l) {
		mOnErrorListener = l;
	}

	public void setOnInfoListener(OnInfoListener l) {
		mOnInfoListener = l;
	}
}
