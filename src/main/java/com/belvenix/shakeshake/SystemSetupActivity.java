/*
 * A settings screen that shows the installed app's version name and handles four taps. Back closes
 * the screen, and about opens AboutActivity. Check-update runs UpdateManager.checkUpdate on a new
 * thread behind a loading dialog. Clean deletes cached images in a DeleteFileTask, and bDelete
 * keeps these clean-up tasks from overlapping.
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

public class SystemSetupActivity extends SwipeBackActivity implements View.OnClickListener{
	private static final String tag = "SetupActivity";
	
	Button buttonleft;
	TextView textViewtitle;
	private TextView tv_versioncode;
	private TextView tv_checkupdate;
	private TextView tv_about;
	private TextView tv_clean;
	/**
	 * True while a DeleteFileTask is running; set on the clean tap and cleared in onPostExecute.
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
		buttonleft = (Button)findViewById(R.id.buttonleft);
		buttonleft.setVisibility(View.VISIBLE);
		buttonleft.setOnClickListener(this);
		 
		textViewtitle = (TextView)findViewById(R.id.textviewtitle);
        textViewtitle.setText(R.string.title_activity_setup);
		
        tv_versioncode = (TextView) findViewById(R.id.tv_versioncode);
        tv_versioncode.setOnClickListener(this);
        tv_checkupdate = (TextView) findViewById(R.id.tv_checkupdate);
		tv_checkupdate.setOnClickListener(this);
		tv_about = (TextView) findViewById(R.id.tv_about);
		tv_about.setOnClickListener(this);
		tv_clean = (TextView) findViewById(R.id.tv_clean);
		tv_clean.setOnClickListener(this);
    
		// If the app's own package cannot be found, the version label keeps its layout text and
		// only a stack trace is printed.
		PackageManager packageManager = getPackageManager();
		try {
			PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
			tv_versioncode.setText("版本号：V" + packageInfo.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
       
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.buttonleft:
			SystemSetupActivity.this.finish();
			break;
		case R.id.tv_checkupdate:
			//检查更新
			UpdateManager updateManager = new UpdateManager(SystemSetupActivity.this);
			UpdateRunnable runnable = new UpdateRunnable(updateManager,SystemSetupActivity.this);
			Thread thread = new Thread(runnable);
			thread.start();
			break;
		case R.id.tv_about:
			Intent intent = new Intent(SystemSetupActivity.this, AboutActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_clean:
			// Further clean taps are ignored until the running deletion finishes.
			if(!bDelete)
			{
				bDelete = true;
				new DeleteFileTask().execute();
			}
			break;
		default:break;
		}
	}
	
	private class UpdateRunnable implements Runnable{
    	UpdateManager mUpdateManager;
    	Dialog progressDialog;
    	public UpdateRunnable(UpdateManager updateManager,Context ct) {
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
	
	private class DeleteFileTask extends AsyncTask<Object, Void, Void> {
		Dialog progressDialog = null;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progressDialog = LoadingDialog.createLoadingDialog(SystemSetupActivity.this);
			progressDialog.show();
		}
		
		@Override
		protected Void doInBackground(Object... params) {
			// Deletion under the "image" name runs on the AsyncTask worker thread, while the
			// dialog shown in onPreExecute stays up.
			CommonUtil.DeleteAllPic("image",getApplicationContext());
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			// Clearing the flag here allows another clean once this one has finished and the
			// dialog is closed.
			bDelete = false;
			progressDialog.dismiss();
			CommonUtil.makeToast(SystemSetupActivity.this, "缓存已清空！");
		}
	}
	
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
		super.onDestroy();
		// Releases the shared toast held by CommonUtil when the screen is destroyed, as
		// SystemMSGActivity also does.
		CommonUtil.freeToast();
	}
}
