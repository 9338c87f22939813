/*
 * Drives the event screens against the Store seeded before each test: programme activities with a
 * sign-up dialog, city events with joining and participant lists, and polls opened as web pages.
 * Paged lists are checked the same way each time: getCount() - 1 gives ten rows on the first page
 * with the footer left out, then scrollToEnd loads the rest. Sign-up and join checks go from
 * logged out, where LoginActivity is started, to logged in, and then to a repeat that is refused
 * and adds no row. The poll test decrypts the q parameter of the vote URL to find the logged-in
 * user name in it.
 */
package com.belvenix.community;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.des.DES;
import com.belvenix.shakeshake.CityActivityDetail;
import com.belvenix.shakeshake.JoinActivity;
import com.belvenix.shakeshake.JoinDetailActivity;
import com.belvenix.shakeshake.JoinListActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.VoteActivity;
import com.belvenix.shakeshake.WebViewNoShareActivity;
import com.belvenix.xiangyang.R;

import backend.Api;
import backend.Store;
import cn.sharesdk.onekeyshare.OnekeyShare;

/** Programme activities and the sign-up form, city events and their participants, polls. */
public class EventTest extends CommunityBase {

	/**
	 * Counterpart of type() for a dialog. It sets the EditText text directly, with no key events.
	 */
	static void fill(Dialog form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	@Test
	public void anActivityItsDetailsSignUpAndShare() throws Exception {
		loggedIn();
		Activity list = tile(3);
		assertTrue(list instanceof JoinActivity);
		assertTrue(shown(list).containsAll(asList("少儿才艺大赛报名", "相亲节目嘉宾招募", "本台大厦一楼")));
		// The seeded 春节联欢晚会观众招募 must not be among the listed activities.
		assertFalse(shown(list).contains("春节联欢晚会观众招募"));
		tap((ListView) list.findViewById(R.id.listView), 0);
		Activity detail = follow(list);
		assertTrue(detail instanceof JoinDetailActivity);
		assertTrue(shown(detail).containsAll(asList("少儿才艺大赛报名", "面向全市3到12岁的少年儿童，唱歌跳舞乐器均可。", "121")));

		click(detail, R.id.buttonJoin);
		Dialog form = ShadowDialog.getLatestDialog();
		fill(form, R.id.name, "张小明");
		fill(form, R.id.telphone, "13912345678");
		fill(form, R.id.description, "会弹钢琴");
		// The birth field opens a DatePickerDialog. updateDate takes a zero-based month, so (2010,
		// 4, 20) is written back as 2010-5-20.
		form.findViewById(R.id.birth).performClick();
		settle();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(2010, 4, 20);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
		assertEquals("2010-5-20", ((EditText) form.findViewById(R.id.birth)).getText().toString());
		form.findViewById(R.id.btn_join).performClick();
		settle();
		assertEquals("报名成功", toast());
		assertFalse(form.isShowing());
		Map<String, Object> signup = Store.find("event_signups", "name", "张小明");
		// The stored row ties event 1 to uid 1, the user loggedIn() signs in, with the phone,
		// birth and description typed.
		assertEquals(asList("1", "1", "13912345678", "2010-5-20", "会弹钢琴"),
				asList(signup.get("Eid"), signup.get("uid"), signup.get("phone"), signup.get("birth"), signup.get("description")));

		// Cleared first so the asserts read the share made by this click and not one left from
		// before.
		OnekeyShare.last = null;
		click(detail, R.id.imagebuttonright);
		assertEquals("少儿才艺大赛报名", OnekeyShare.last.title);
		assertEquals("http://media.example/event/1.html", OnekeyShare.last.url);
	}

	@Test
	public void signUpChecks() {
		JoinDetailActivity detail = open(JoinDetailActivity.class, new Intent().putExtra("id", "2"));
		click(detail, R.id.buttonJoin);
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		loggedIn();
		click(detail, R.id.buttonJoin);
		Dialog form = ShadowDialog.getLatestDialog();
		// A five-digit phone is refused with the entertakemobile string, and the dialog stays open
		// so the field can be corrected.
		fill(form, R.id.telphone, "12345");
		form.findViewById(R.id.btn_join).performClick();
		settle();
		assertEquals(detail.getString(R.string.entertakemobile), toast());
		assertTrue(form.isShowing());
		fill(form, R.id.telphone, "13912345678");
		form.findViewById(R.id.btn_join).performClick();
		settle();
		assertEquals("报名成功", toast());
		// Sending the same dialog again is refused, leaving one signup row for event 2.
		click(detail, R.id.buttonJoin);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_join).performClick();
		settle();
		assertEquals("您已经报过名了", toast());
		assertEquals(1, Store.where("event_signups", "Eid", "2").size());

		// Event 3 is over: its join button reads 活动结束 and cannot be clicked.
		JoinDetailActivity ended = open(JoinDetailActivity.class, new Intent().putExtra("id", "3"));
		assertEquals("活动结束", ((TextView) ended.findViewById(R.id.buttonJoin)).getText().toString());
		assertFalse(ended.findViewById(R.id.buttonJoin).isClickable());
	}

	@Test
	public void activitiesInPages() throws Exception {
		// Ten events, ids 100..109, on top of the seed, all with the same start and end time.
		for (int i = 0; i < 10; i++)
			Store.insert("events", Api.map("Id", String.valueOf(100 + i), "Subject", "周末活动" + i, "Addr", "广场", "StartTime", "1433116800",
					"EndTime", "1433116800", "readnum", "0", "Status", "1", "ImgUrl", "", "message", "", "messageurl", ""));
		JoinActivity list = open(JoinActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listView);
		assertEquals(10, rows.getAdapter().getCount() - 1);
		scrollToEnd(rows);
		// The second page brings the adapter to 12 items.
		assertEquals(12, rows.getAdapter().getCount());
		// Selecting row 11 puts the last insert, 周末活动9, on screen.
		rows.setSelection(11);
		assertTrue(shown(list).contains("周末活动9"));
	}

	@Test
	public void aCityEventJoiningAndItsParticipants() {
		loggedIn();
		CityActivityDetail event = open(CityActivityDetail.class, new Intent().putExtra("Eid", "1"));
		assertTrue(shown(event).containsAll(asList("城市定向越野赛", "以小组为单位完成城市中的打卡任务。", "50")));
		assertEquals("1", ((TextView) event.findViewById(R.id.textViewJoinNumber)).getText().toString());
		click(event, R.id.buttonJoin);
		assertEquals("参加成功", toast());
		// Tapping the join count opens the participant list.
		click(event, R.id.textViewJoinNumber);
		Activity people = follow(event);
		assertTrue(people instanceof JoinListActivity);
		assertTrue(shown(people).containsAll(asList("小李", "汉江边")));

		// A second join is refused, so event 1 keeps two join rows: the seeded one and this one.
		click(event, R.id.buttonJoin);
		assertEquals("您已经参加过了", toast());
		assertEquals(2, Store.where("city_joins", "Eid", "1").size());
	}

	@Test
	public void cityEventChecksAndParticipantsInPages() throws Exception {
		CityActivityDetail event = open(CityActivityDetail.class, new Intent().putExtra("Eid", "1"));
		click(event, R.id.buttonJoin);
		assertEquals(LoginActivity.class.getName(), shadowOf(event).getNextStartedActivity().getComponent().getClassName());

		// Event 2 shows the end image and hides the join button.
		CityActivityDetail early = open(CityActivityDetail.class, new Intent().putExtra("Eid", "2"));
		assertEquals(View.VISIBLE, early.findViewById(R.id.imageViewEnd).getVisibility());
		assertEquals(View.GONE, early.findViewById(R.id.buttonJoin).getVisibility());

		// Eleven joins for event 2, with the create_time day varying as i % 9 + 1, so the
		// participant list needs a second page.
		for (int i = 0; i < 11; i++)
			Store.insert("city_joins", Api.map("Eid", "2", "uid", "3", "create_time", "2015-06-0" + (i % 9 + 1)));
		JoinListActivity people = open(JoinListActivity.class, new Intent().putExtra("Eid", "2"));
		ListView rows = (ListView) people.findViewById(R.id.listViewDemandList);
		assertEquals(10, rows.getAdapter().getCount() - 1);
		scrollToEnd(rows);
		assertEquals(11, rows.getAdapter().getCount());
		assertTrue(shown(people).contains("老王"));
	}

	@Test
	public void pollsAndTheirPages() throws Exception {
		Activity polls = tile(2);
		assertTrue(polls instanceof VoteActivity);
		assertTrue(shown(polls).containsAll(asList("你最喜欢的本台节目", "晚间新闻播出时间调查")));
		tap((ListView) polls.findViewById(R.id.listViewVote), 1);
		// Logged out, tapping row 1 only starts a page whose URL ends at vid=2, with no q.
		Intent page = shadowOf(polls).getNextStartedActivity();
		assertEquals("http://shake.example/plugin.php?id=cutv_shake:vote_show&vid=2", page.getStringExtra("url"));

		loggedIn();
		tap((ListView) polls.findViewById(R.id.listViewVote), 0);
		Activity web = follow(polls);
		assertTrue(web instanceof WebViewNoShareActivity);
		String url = web.getIntent().getStringExtra("url");
		assertTrue(url.startsWith("http://shake.example/plugin.php?id=cutv_shake:vote_show&vid=1&q="));
		// In the q value, _cutv_ stands for each + of the encrypted text. Putting the + back and
		// decrypting must give a query with the username between & separators.
		String q = new DES("YOUR_DES_KEY").decrypt(url.substring(url.indexOf("&q=") + 3).replace("_cutv_", "+"));
		assertTrue(q.contains("&username=" + USERNAME + "&"));
		assertEquals(url, shadowOf(web(web)).getLastLoadedUrl());
	}

	@Test
	public void aFailedPageOfPollsIsAskedForAgain() throws Exception {
		for (int i = 0; i < 10; i++)
			Store.insert("polls", Api.map("id", String.valueOf(100 + i), "title", "调查" + i, "question", "你去过吗？", "options", asList("是", "否")));
		VoteActivity polls = open(VoteActivity.class);
		ListView list = (ListView) polls.findViewById(R.id.listViewVote);
		assertEquals(10, rows(list));
		// backend.down makes the next page request fail. It is cleared in finally so a failing
		// scroll cannot leave it set for later tests.
		System.setProperty("backend.down", "true");
		try {
			scrollToEnd(list);
		} finally {
			System.clearProperty("backend.down");
		}
		// Still ten rows: the failed page added nothing, and scrolling again must ask for the same
		// page, which gives 12.
		assertEquals(10, rows(list));
		scrollToEnd(list);
		assertEquals(12, rows(list));
		assertTrue(shown(polls).contains("调查9"));
	}

	/** The platform WebView of the screen's browser. */
	static WebView web(Activity screen) {
		View x5 = screen.findViewById(R.id.webview);
		// The webview id may be a platform WebView itself or a group whose first child is one.
		return x5 instanceof WebView ? (WebView) x5 : (WebView) ((android.view.ViewGroup) x5).getChildAt(0);
	}
}
