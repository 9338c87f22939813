/*
 * Serves the settings screen: it shows the installed version name and routes clicks to closing, an
 * update check, the about screen, or clearing cached images. The update check calls
 * UpdateManager.checkUpdate on a new plain thread behind a loading dialog. Cache clearing runs in
 * an AsyncTask guarded by bDelete, so only one deletion runs at a time.
 */
package com.belvenix.shakeshake;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.mobstat.StatService;
import com.belvenix.mywidgets.LoadingDialog;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.UpdateManager;
import com.belvenix.xiangyang.R;

import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SetupActivity extends SwipeBackActivity implements View.OnClickListener {
	private static final String tag = "SetupActivity";

	Button buttonleft;
	private TextView tv_versioncode, tv_about, tv_clean;
	TextView textViewtitle;
	/**
	 * True while a cache-clearing task is running. It is set on click and cleared in
	 * DeleteFileTask.onPostExecute, so repeated taps start only one deletion.
	 */
	boolean bDelete;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_setup);
		initView();
	}

	public void initView() {
		bDelete = false;
		buttonleft = (Button) findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		textViewtitle = (TextView) findViewById(R.id.textviewtitle);
		textViewtitle.setText(R.string.title_activity_setup);

		tv_versioncode = (TextView) findViewById(R.id.tv_versioncode);
		tv_versioncode.setOnClickListener(this);
		findViewById(R.id.tv_checkupdate).setOnClickListener(this);
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_about.setOnClickListener(this);
		tv_clean = (TextView) findViewById(R.id.tv_clean);
		tv_clean.setOnClickListener(this);

		// If the package lookup fails, the version label keeps the text the layout gave it.
		try {
			PackageInfo pInfo = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			tv_versioncode.setText("版本号：V" + pInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.buttonleft:
			finish();
			break;

		case R.id.tv_checkupdate:
			// Each tap builds a new manager and thread. UpdateRunnable's constructor shows the
			// loading dialog here on the UI thread, before the thread starts.
			UpdateManager mUpdateManager = new UpdateManager(SetupActivity.this);
			Runnable updateRunnable = new UpdateRunnable(mUpdateManager,
					SetupActivity.this);
			Thread m_updateThread = new Thread(updateRunnable);
			m_updateThread.start();
			break;

		case R.id.tv_about:
			Intent aboutIntent = new Intent(SetupActivity.this,
					AboutActivity.class);
			startActivity(aboutIntent);
			break;

		case R.id.tv_clean:
			if (!bDelete) {
				bDelete = true;
				new DeleteFileTask().execute();
			}
			break;
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this); // 百度
		com.tencent.stat.StatService.onResume(this); // 腾讯

	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this); // 百度
		com.tencent.stat.StatService.onPause(this); // 腾讯

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		CommonUtil.freeToast();
	}

	private class DeleteFileTask extends AsyncTask<Object, Void, Void> {

		Dialog progressDialog = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(
					SetupActivity.this);
			progressDialog.show();

		}

		@Override
		protected Void doInBackground(Object... params) {
			// Deletes cached pictures under the "image" name off the UI thread while the loading
			// dialog is shown.
			CommonUtil
					.DeleteAllPic("image", getApplicationContext());
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			
			// Allows a new clearing task only after this deletion has finished.
			bDelete = false;
			progressDialog.dismiss();
			CommonUtil.makeToast(SetupActivity.this, "缓存已清空！");

		}
	}

	private class UpdateRunnable implements Runnable {

		UpdateManager mUpdateManager;
		Dialog progressDialog;

		/**
		 * Creates and shows the dialog at construction, so it is visible before run starts; run
		 * dismisses it once checkUpdate returns.
		 */
		public UpdateRunnable(UpdateManager updateManager, Context ct) {
			mUpdateManager = updateManager;
			progressDialog = LoadingDialog.createLoadingDialog(ct);
			progressDialog.show();
		}

		@Override
		public void run() {
			mUpdateManager.checkUpdate();
			progressDialog.dismiss();
		}
	}
}
