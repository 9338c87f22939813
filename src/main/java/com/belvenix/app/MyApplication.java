/*
 * Sets up app-wide state when the process starts and turns incoming push messages into local
 * notifications. onCreate stores the instance returned by getInstance, creates the shared
 * BitmapUtils and starts the browser and push SDKs. Only in the main process does it install a
 * callback that posts one notification per message; tapping the notification opens WebViewActivity
 * with extras from getIntent. The title response is a shared slot that other code sets and reads.
 */
package com.belvenix.app;

import android.app.ActivityManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.belvenix.response.TvTitleResponse;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.xiangyang.R;
import com.lidroid.xutils.BitmapUtils;
import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.android.tpush.XGPushNotifactionCallback;
import com.tencent.smtt.sdk.QbSdk;

import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application {

	private static MyApplication instance;

	private BitmapUtils mBitmapUtils;
	private TvTitleResponse titleResponse;

	public static boolean userCenterChanged = false;
	/**
	 * Next notification id and PendingIntent request code; it starts at zero in each new process
	 * and rises by one per posted notification.
	 */
	private int idCcount = 0;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		mBitmapUtils = new BitmapUtils(this);
		// SDK failures are caught and printed, so the rest of onCreate, including the callback
		// setup, still runs.
		try {
			QbSdk.preInit(this);
			XGPushManager.registerPush(this);
			System.out.println("token=" + XGPushConfig.getToken(this));
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Application.onCreate runs in every process of the app, so this check limits the callback
		// to the main one.
		if (isMainProcess()) {
			XGPushManager
					.setNotifactionCallback(new XGPushNotifactionCallback() {
						@Override
						public void handleNotify(XGNotifaction xGNotifaction) {
							Log.i("test", "处理信鸽通知：" + xGNotifaction);

							String mTitle = xGNotifaction.getTitle();
							String mContent = xGNotifaction.getContent();
							xGNotifaction.getCustomContent();
							Intent intent = getIntent(xGNotifaction);
							if (intent != null) {
								// The notification id as request code gives each notification its
								// own PendingIntent, so a newer one leaves an older one's link as is.
								PendingIntent pendingIntent = PendingIntent
										.getActivity(getApplicationContext(),
												MyApplication.this.idCcount, intent,
												PendingIntent.FLAG_UPDATE_CURRENT);

								int icon = R.drawable.ic_launcher;
								long when = System.currentTimeMillis();

								NotificationManager notificationManager = (NotificationManager) MyApplication.this
										.getSystemService(NOTIFICATION_SERVICE);
								Notification msg = new NotificationCompat.Builder(
										getApplicationContext())
										.setAutoCancel(true).setContentTitle(mTitle)
										.setContentText(mContent)
										.setContentIntent(pendingIntent).setWhen(when)
										.setSmallIcon(icon)
										.setDefaults(Notification.DEFAULT_ALL)
										.build();

								notificationManager.notify(
										MyApplication.this.idCcount, msg);
								// The increment comes after notify, so this post uses the current
								// id and the next message gets a new one. Notifications then sit
								// side by side instead of replacing each other; three messages get
								// ids 0, 1 and 2.
								MyApplication.this.idCcount += 1;
							} else {
								xGNotifaction.doNotify();
							}
						}
					});
		}
	}

	/**
	 * 获取通知处理类
	 */
	public Intent getIntent(XGNotifaction result) {
		String mCustomContext = result.getCustomContent();
		// The intent always targets WebViewActivity; extras are added only when the custom content
		// is a JSON object with a non-null redirect_url.
		Intent resultIntent = new Intent(this, WebViewActivity.class);
		if (mCustomContext != null && mCustomContext.length() != 0) {
			try {
				JSONObject obj = NBSJSONObjectInstrumentation.init(mCustomContext);
				if (!obj.isNull("redirect_url")) {
					String redirect_url = obj.getString("redirect_url");
					resultIntent.putExtra("image", "");
					resultIntent.putExtra("url", redirect_url);
					resultIntent.putExtra("title", result .getTitle());
					resultIntent.putExtra("news_title", result .getContent());
					resultIntent.putExtra("isshare", true);
				}
			} catch (JSONException e) {
				// Malformed JSON is only logged, and the intent is returned without extras.
				e.printStackTrace();
			}
		}
		return resultIntent;
	}

	public boolean isMainProcess() {
		ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));
		List<ActivityManager.RunningAppProcessInfo> processInfos = am.getRunningAppProcesses();
		String mainProcessName = getPackageName();
		int myPid = android.os.Process.myPid();

		// Without a process list or package name the process cannot be identified, so it is
		// treated as not the main one.
		if (processInfos == null || mainProcessName == null) {
			return false;
		}

		Iterator<ActivityManager.RunningAppProcessInfo> iterator = processInfos.iterator();
		while (iterator.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = iterator
					.next();
			// Both pid and name must match; the main process is the one whose name equals the
			// package name.
			if ((info.pid == myPid) && (mainProcessName.equals(info.processName))) {
				return true;
			}
		}

		return false;
	}

	/**
	 * Null until onCreate has run.
	 */
	public static MyApplication getInstance() {
		return instance;
	}

	public BitmapUtils getBitmapUtils() {
		return mBitmapUtils;
	}

	public TvTitleResponse getTitleResponse() {
		return titleResponse;
	}

	public void setTitleResponse(TvTitleResponse titleResponse) {
		this.titleResponse = titleResponse;
	}
}
