/*
 * Runs a GET on params[0] off the UI thread. onPreExecute can show a loading dialog.
 * doInBackground returns the body as a UTF-8 string, or null after setting error. onPostExecute
 * then closes the dialog and calls onSuccess or onFailure on the UI thread.
 */
package com.belvenix.network;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;

import com.belvenix.mywidgets.LoadingDialog;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * GET请求params[0]，在UI线程回调 HttpCallBack
 */
public class HttpTask extends AsyncTask<String, Void, String> {

	private Context context;
	private HttpCallBack callBack;
	private boolean showLoading;
	private Dialog dialog;
	/**
	 * Written in the background and read in onPostExecute. It is set on every path that returns
	 * null.
	 */
	private String error;

	public HttpTask(Context context, HttpCallBack callBack, boolean showLoading) {
		this.context = context;
		this.callBack = callBack;
		this.showLoading = showLoading;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		if (showLoading) {
			dialog = LoadingDialog.createLoadingDialog(context);
			dialog.show();
		}
	}

	@Override
	protected String doInBackground(String... params) {
		HttpURLConnection conn = null;
		try {
			conn = (HttpURLConnection) new URL(params[0]).openConnection();
			conn.setRequestMethod("GET");
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(10000);
			int code = conn.getResponseCode();
			// Only status 200 counts as success; any other code becomes a failure with that code
			// in the message.
			if (code != 200) {
				error = "请求失败：" + code;
				return null;
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// Reads in 4 KB chunks until end of stream, so the whole body is held in memory.
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			in.close();
			return out.toString("UTF-8");
		} catch (Exception e) {
			error = "网络错误：" + e.getMessage();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
		// An empty body is still non-null, so it goes to onSuccess.
		if (result != null) {
			callBack.onSuccess(result);
		} else {
			callBack.onFailure(error);
		}
	}
}
