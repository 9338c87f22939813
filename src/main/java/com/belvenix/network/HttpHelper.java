/*
 * Performs blocking HTTP GET requests and keeps the last successful response for each URL in a
 * local database table. get returns the body of a 200 response or an empty string, readInStream
 * turns a stream into one string, and getWithCache either reads only the stored copy or fetches
 * fresh data, replacing the stored copy on success and falling back to it on failure.
 */
package com.belvenix.network;

import android.content.Context;
import android.text.TextUtils;

import com.belvenix.response.MemoryCache;
import com.belvenix.util.DbHelper;
import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;
import com.lidroid.xutils.exception.DbException;
import com.networkbench.agent.impl.instrumentation.NBSInstrumentation;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

/**
 * 页面的网络访问请求类
 * 
 * 注意：本类中所有方法都为耗时操作，必须放入子线程中执行
 */
public class HttpHelper {

	/**
	 * 发送GET请求，失败时返回空字符串
	 */
	public static String get(String url) {
		// Stays empty on any non-200 status or exception.
		String result = "";
		HttpURLConnection conn = null;
		try {
			URL url2 = new URL(url);
			conn = (HttpURLConnection) NBSInstrumentation.openConnection(url2.openConnection());
			conn.setRequestMethod("GET");
			// Only connecting is bounded, at 5 seconds; no read timeout is set.
			conn.setConnectTimeout(5 * 1000);
			conn.setUseCaches(false);
			if (conn.getResponseCode() == 200) {// 判断是否请求成功
				InputStream in = new BufferedInputStream(conn.getInputStream());
				result = readInStream(in);
			} else {
				System.out.println("请求失败！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Disconnect runs on every path, including after exceptions.
			if (conn != null) {
				conn.disconnect();
				conn = null;
			}
		}

		return result;
	}

	/**
	 * The \A delimiter matches only at input start, so the whole stream is one token; an empty
	 * stream yields an empty string.
	 */
	public static String readInStream(InputStream in) {
		@SuppressWarnings("resource")
		Scanner scanner = new Scanner(in).useDelimiter("\\A");
		return scanner.hasNext() ? scanner.next() : "";
	}

	/**
	 * Rows are keyed by the full URL, so different query strings are stored separately.
	 */
	public static String getWithCache(String url, Context context, boolean isNeedCache) {
		final DbUtils dbUtils = DbHelper.getDbUtils(context);// 数据库操作
		MemoryCache memoryCache = new MemoryCache();
		String keyValue = url;
		String contentValue = "";
		// With isNeedCache true no request is made; the result is the stored value, or empty if
		// there is none or the lookup throws.
		if (isNeedCache) {
			memoryCache = null;
			try {
				memoryCache = dbUtils.findFirst(Selector.from(MemoryCache.class).where("key", "=", keyValue));
			} catch (Exception e) {
			}
			if (null != memoryCache) {
				contentValue = memoryCache.getValue();
			}
		} else {
			contentValue = HttpHelper.get(url);
			// A non-empty response replaces every stored row for this URL with one new row;
			// database errors are printed and the fresh content is still returned.
			if (null != contentValue && !TextUtils.isEmpty(contentValue)) {
				// 请求数据成功,则将数据加入缓存中
				try {
					// 先删除数据库中关于当前url的缓存
					List<MemoryCache> caches = dbUtils.findAll(Selector.from(MemoryCache.class).where("key", "=", keyValue));

					if (null != caches && caches.size() > 0) {
						dbUtils.deleteAll(caches);
					}

					// 新增缓存数据
					MemoryCache mc = new MemoryCache();
					mc.setKey(keyValue);
					mc.setValue(contentValue);
					dbUtils.save(mc);
				} catch (DbException e) {
					e.printStackTrace();
				}
			} else {
				// 请求数据失败，则使用缓存
				memoryCache = null;
				// On an empty response the stored copy is returned instead, so stale data wins
				// over nothing.
				try {
					memoryCache = dbUtils.findFirst(Selector.from(MemoryCache.class).where("key", "=", keyValue));
				} catch (Exception e) {
				}
				if (null != memoryCache) {
					contentValue = memoryCache.getValue();
				}
			}
		}

		// Empty only when neither the network nor the table supplied content.
		return contentValue;
	}
}
