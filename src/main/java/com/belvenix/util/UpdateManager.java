/*
 * Checks for a newer app version by posting to the update endpoint, parsing the reply into a
 * VersionResponse and comparing its version with the installed one. The request runs on the
 * calling thread, and the result is posted to a main-thread Handler. There it shows either an
 * update dialog or, for manual checks, a toast. The update button opens the returned url with an
 * ACTION_VIEW Intent.
 */
package com.belvenix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.belvenix.response.VersionData;
import com.belvenix.response.VersionResponse;

/**
 * 检查新版本。网络请求是同步的，须在子线程中调用；对话框和提示在主线程显示
 */
public class UpdateManager {

	private Context mContext;
	/**
	 * Bound to the main looper, so posted results run on the UI thread whichever thread called
	 * check.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context) {
		mContext = context;
	}

	/** 用户手动检查：无新版本或失败时也给出提示 */
	public void checkUpdate() {
		check(true);
	}

	/** 静默检查：只在有新版本时弹出对话框 */
	public void checkUpdateNoMsg() {
		check(false);
	}

	private void check(final boolean showMsg) {
		final VersionResponse response = new VersionResponse();
		String json = WAPIUtil.postParam(WAPIUtil.WAPI_POST_UPDATE_URL, "&source=yaoyiyao&cflag=stxy&client=android");
		WAPIUtil.convertSingleObject(response, json);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// A status other than "ok", or missing data, counts as failure; silent checks show
				// nothing in that case.
				if (!"ok".equals(response.status) || response.data == null) {
					if (showMsg) {
						// The toast helper takes an Activity, so the constructor's context must be
						// one whenever messages can appear.
						CommonUtil.makeToast((Activity) mContext, "检查更新失败");
					}
				} else if (response.data.version > ProfileUtil.get_CurrentVersion(mContext)) {
					showNoticeDialog(response.data);
				} else if (showMsg) {
					CommonUtil.makeToast((Activity) mContext, "已是最新版本");
				}
			}
		});
	}

	private void showNoticeDialog(final VersionData data) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("发现新版本 " + data.versionname);
		builder.setMessage(data.description);
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(data.url)));
			}
		});
		builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}
}
