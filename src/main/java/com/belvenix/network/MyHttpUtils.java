/*
 * Builds GET URLs for the app's comment, search, list and ad endpoints and hands each to an
 * HttpTask that reports to the given HttpCallBack. Each public method follows the same steps:
 * encode the string parameters, append them to a fixed endpoint, create the task with a boolean
 * flag, and start it through NBSAsyncTaskInstrumentation when the task is an AsyncTask, otherwise
 * through its own execute.
 */
package com.belvenix.network;

import android.content.Context;
import android.os.AsyncTask;

import com.belvenix.util.StringUtils;
import com.networkbench.agent.impl.instrumentation.NBSAsyncTaskInstrumentation;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class MyHttpUtils {
	/**
	 * A null value becomes the text "null" through String.valueOf before encoding; the catch
	 * returns the unencoded text.
	 */
	private static String encode(String value) {
		String text = String.valueOf(value);
		try {
			return URLEncoder.encode(text, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return text;
		}
	}

	public static void comment(Context context, HttpCallBack callback, String title, String uid, String gid, String username) {
		// Only the title has blanks removed by StringUtils.replaceBlank before encoding; the other
		// fields are just encoded.
		String input = "&title=" + encode(StringUtils.replaceBlank(title)) + "&uid=" + encode(uid) + "&gid=" + encode(gid) + "&username=" + encode(username);

		String url = "http://web.newsapp.example/api/comment.php?" + input;

		// The flag is false here and for the ad request, true for search and the UGC list, and
		// chosen by the caller in getComment.
		HttpTask task = new HttpTask(context, callback, false);
		String[] ss = {url};
		if (!(task instanceof AsyncTask)) {
			task.execute(ss);
		} else {
			NBSAsyncTaskInstrumentation.execute((AsyncTask) task, ss);
		}
	}

	public static void search(Context context, int page, String id, String keyword, HttpCallBack callback) {
		// page is an int appended without encoding; id and keyword are encoded.
		String input = "id=" + encode(id) + "&page=" + page + "&keyword=" + encode(keyword);
		String url = "http://web.newsapp.example/api/search.php?" + input;

		HttpTask task = new HttpTask(context, callback, true);
		String[] ss = {url};
		if (!(task instanceof AsyncTask)) {
			task.execute(ss);
		} else {
			NBSAsyncTaskInstrumentation.execute((AsyncTask) task, ss);
		}
	}

	public static void getComment(Context context, HttpCallBack callback, String gid, boolean isShowLoading) {
		String input = "&gid=" + encode(gid);
		String url = "http://web.newsapp.example/api/appCommentList.php?" + input;

		HttpTask task = new HttpTask(context, callback, isShowLoading);
		String[] ss = {url};
		if (!(task instanceof AsyncTask)) {
			task.execute(ss);
		} else {
			NBSAsyncTaskInstrumentation.execute((AsyncTask) task, ss);
		}
	}

	public static void getUgcList(Context context, HttpCallBack callback, int page) {
		// The id is fixed; only page varies between calls.
		String input = "&id=17244&page=" + page;
		String url = "http://api.newsapp.example:8080/v1/getcontentlist.php?" + input;

		HttpTask task = new HttpTask(context, callback, true);
		String[] ss = {url};
		if (!(task instanceof AsyncTask)) {
			task.execute(ss);
		} else {
			NBSAsyncTaskInstrumentation.execute((AsyncTask) task, ss);
		}
	}

	public static void getAdsOfVideoPage(Context context, HttpCallBack callback) {
		// No query string; this request takes no parameters.
		String url = "http://api.newsapp.example:8080/v1/getaddetail.php";

		HttpTask task = new HttpTask(context, callback, false);
		String[] ss = {url};
		if (!(task instanceof AsyncTask)) {
			task.execute(ss);
		} else {
			NBSAsyncTaskInstrumentation.execute((AsyncTask) task, ss);
		}

	}
}
