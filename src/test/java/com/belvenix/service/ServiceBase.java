package com.belvenix.service;

import static org.robolectric.Shadows.shadowOf;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;
import java.util.Map;

import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;

import com.belvenix.AppTest;
import com.belvenix.util.ProfileUtil;

import backend.Api;
import backend.Store;

/** What the service tests share: a new user of their own, the list rows, the dialogs and the screens started for a result. */
abstract class ServiceBase extends AppTest {

	/** A new user with the given points, logged in as the login screen leaves one. */
	static Map<String, Object> newUser(int score) {
		int uid = 9000;
		while (Store.find("users", "uid", uid) != null)
			uid++;
		String name = "139" + String.format("%08d", uid);
		Map<String, Object> u = Store.insert("users", Api.map("uid", uid, "username", name, "password", "123456", "nickname", "用户" + uid,
				"mobile", name, "score", score));
		ProfileUtil.save_LoginState(context(), uid);
		ProfileUtil.save_uid(context(), String.valueOf(uid));
		ProfileUtil.save_UserName(context(), name);
		ProfileUtil.save_UserMobile(context(), name);
		return u;
	}

	static void loggedOut() {
		ProfileUtil.save_LoginState(context(), -1);
	}

	/** The mailing address the user saved before. */
	static void address(Map<String, Object> u) {
		Store.insert("addresses", Api.map("uid", String.valueOf(u.get("uid")), "realname", "李四", "mobile", "13900000000", "zone", "襄阳市襄城区",
				"street", "檀溪路8号"));
	}

	static int score(Map<String, Object> u) {
		return ((Number) u.get("score")).intValue();
	}

	static List<Map<String, Object>> rows(String table, Map<String, Object> u) {
		return Store.where(table, "uid", u.get("uid"));
	}

	/** The list's row that shows the text, as the adapter builds it. */
	static View row(Activity a, int listId, String text) {
		AbsListView list = (AbsListView) a.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text))
				return row;
		}
		throw new AssertionError("no row " + text + " in " + texts(list));
	}

	/** The texts of all the list's rows. */
	static String rowTexts(Activity a, int listId) {
		AbsListView list = (AbsListView) a.findViewById(listId);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			sb.append(texts(list.getAdapter().getView(i, null, list))).append('\n');
		return sb.toString();
	}

	/** Taps the list's row that shows the text. */
	static void tapRow(Activity a, int listId, String text) {
		AbsListView list = (AbsListView) a.findViewById(listId);
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				list.performItemClick(row, i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + text);
	}

	static String dialogMessage() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/** The class of the screen the activity started last, and forgets it. */
	static Class<?> started(Activity a) throws Exception {
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : Class.forName(next.getComponent().getClassName());
	}

	/** What the stand-in serves at the URL (a page the app opens in a web view). */
	static String page(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) > 0;)
			out.write(buf, 0, n);
		in.close();
		return out.toString("UTF-8");
	}
}
