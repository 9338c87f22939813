/*
 * Records microphone audio into an AMR-NB file inside the 3GP container, shows the elapsed time as
 * mm:ss, and returns the file path to the caller. initBase picks the target directory from the
 * "type" extra and the profile flag, then creates it. The start button builds the recorder and
 * temp file (initRecorder), then prepares and starts it (startRecorder), then starts a one-second
 * Handler loop. The stop button stops the recorder and finishes with RESULT_OK and the path under
 * "audioname". isPaused is shared by the lifecycle callbacks, the handler and the buttons, and it
 * freezes the counter without ending the loop.
 */
package com.belvenix.shakeshake;

import android.content.Intent;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvenix.base.BaseActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTraceEngine;

import java.io.File;
import java.io.IOException;

public class RecordActivity extends BaseActivity implements View.OnClickListener {

	private Button btn_back;
	private TextView minText, secText;
	/**
	 * Seconds counted by the handler; getMin and getSec derive the clock text from it.
	 */
	private int timeUsedInsec;
	private String timeUsed;
	private Button start, stop;

	private MediaRecorder recorder;

	private String basepath;
	private File SDPathDir;
	private String tag = "RecordActivity";
	/**
	 * Set by onPause and the stop button; while true, ticks keep arriving but are not counted.
	 */
	private boolean isPaused = false;

	/**
	 * Captured once in initBase; startRecorder refuses to record when it is false.
	 */
	private boolean isSDCardExit;

	/**
	 * Set by initRecorder; the back button treats non-null as "a recording was set up".
	 */
	private File tempFile = null;
	private TextView title_txt;

	@Override
	protected int setLayoutId() {
		return R.layout.recordactivity;
	}

	@Override
	protected void initBase() {
		// When storage is not mounted, SDPathDir stays null, and File.createTempFile with a null
		// directory falls back to the system temp directory.
		isSDCardExit = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
		if ("against".equals(getIntent().getStringExtra("type"))) {
			basepath = CommonUtil.basepath + "/against/"
					+ ProfileUtil.get_Flag(this);
		} else {
			basepath = CommonUtil.basepath + "/ugc/"
					+ ProfileUtil.get_Flag(this);
		}
		if (isSDCardExit) {
			SDPathDir = new File(basepath);
		}
		// The directory is created whether or not storage is mounted; the mkdirs result is not
		// checked.
		File f = new File(basepath);
		if (!f.exists()) {
			f.mkdirs();
		}
		initMainViews();
	}

	private void initMainViews() {
		title_txt = (TextView) findViewById(R.id.textviewtitle);
		title_txt.setText(R.string.title_activity_record);
		btn_back = (Button) findViewById(R.id.buttonleft);
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setOnClickListener(this);

		minText = (TextView) findViewById(R.id.min);
		secText = (TextView) findViewById(R.id.sec);

		start = (Button) findViewById(R.id.btn_start);
		stop = (Button) findViewById(R.id.btn_stop);

		start.setOnClickListener(this);
		stop.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		isPaused = false;
	}

	@Override
	protected void onPause() {
		super.onPause();
		isPaused = true;
	}

	@Override
	protected void onDestroy() {
		// The handler reposts itself every tick, so pending messages must be removed or ticks
		// would continue after destroy.
		uiHandle.removeMessages(1);
		super.onDestroy();
	}

	private void startTime() {
		// The first tick arrives one second after start; each tick then schedules the next.
		uiHandle.sendEmptyMessageDelayed(1, 1000);
	}

	// Ticks once per second while recording and refreshes the clock
	private Handler uiHandle = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:
				if (!isPaused) {
					addTimeUsed();
					updateClockUI();
				}
				// Reposted even while paused, so the loop survives pause and resumes counting on
				// onResume.
				uiHandle.sendEmptyMessageDelayed(1, 1000);
				break;

			default:
				break;
			}
		}
	};

	private void updateClockUI() {
		minText.setText(getMin());
		secText.setText(getSec());
	}

	public void addTimeUsed() {
		timeUsedInsec++;

		// With 75 seconds counted, this gives "01" + ":" + "15" = "01:15".
		timeUsed = getMin() + ":" + getSec();
	}

	public CharSequence getMin() {
		// Whole minutes, zero-padded below 10: 125 s gives "02". There is no cap, so 6000 s gives
		// "100".
		int min = timeUsedInsec / 60;
		CharSequence minstr = min < 10 ? "0" + min : String.valueOf(min);
		return minstr;
	}

	public CharSequence getSec() {
		// Remainder seconds, zero-padded: 125 s gives 5, shown as "05".
		int sec = timeUsedInsec % 60;
		CharSequence secstr = sec < 10 ? "0" + sec : String.valueOf(sec);
		return secstr;
	}

	@Override
	public void onClick(View v) {
		NBSEventTraceEngine.onClickEventEnter(v, this);
		switch (v.getId()) {
		case R.id.buttonleft:
			// stopRecorder ignores a null recorder, so this is harmless if startRecorder already
			// released it.
			if (tempFile != null) {
				stopRecorder();
			}
			RecordActivity.this.finish();
			overridePendingTransition(R.anim.push_left_in, R.anim.push_right_out);
			break;

		case R.id.btn_start:
			if (initRecorder()) {
				startRecorder();
				// startRecorder sets recorder to null on failure, so the buttons stay as they are
				// and no timer starts.
				if (recorder == null) {
					break;
				}
				start.setVisibility(View.GONE);
				stop.setVisibility(View.VISIBLE);

				// Clears any tick already queued so two loops cannot run and double-count.
				uiHandle.removeMessages(1);
				startTime();
				isPaused = false;
			}
			break;

		case R.id.btn_stop:
			isPaused = true;
			// Resets the counter before the result is returned.
			timeUsedInsec = 0;
			stopRecorder();

			Intent intent = new Intent();
			intent.putExtra("audioname", tempFile.getAbsolutePath());
			setResult(RESULT_OK, intent);
			RecordActivity.this.finish();

			break;
		}
		NBSEventTraceEngine.onClickEventExit();
	}

	private boolean initRecorder() {
		// MediaRecorder requires source, then format, then encoder, then output file, before
		// prepare can be called.
		recorder = new MediaRecorder();
		recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
		recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		try {
			// The current millis is the file prefix; createTempFile adds a unique part and the
			// ".amr" suffix.
			String timestr = System.currentTimeMillis() + "";
			tempFile = File.createTempFile(timestr, ".amr", SDPathDir);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// With no file, the user gets a toast and false is returned, so the start step is skipped.
		if (tempFile != null)
			recorder.setOutputFile(tempFile.getAbsolutePath());
		else {
			CommonUtil.makeToast(this, "文件未找到");
			return false;
		}
		return true;
	}

	private void startRecorder() {
		try {
			// With no storage, the toast is shown and control falls through to release below.
			if (!isSDCardExit) {
				CommonUtil.makeToast(this, "SD 卡不存在");
			} else {
				// prepare、start 必须同时调用
				recorder.prepare();
				recorder.start();
				// On success, this return skips the release below.
				return;
			}

		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Reached on missing storage or when prepare or start throws; the recorder is released and
		// nulled to signal failure to onClick.
		recorder.release();
		recorder = null;

	}

	private void stopRecorder() {
		if (recorder != null) {
			// stop then release; nulling the field makes any later call a no-op.
			recorder.stop();
			recorder.release();
			recorder = null;
		}
	}

}
