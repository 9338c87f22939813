/*
 * Drives the programme forum screens: the forum home opened through tile(4), a forum's thread list
 * with paging and pull-to-refresh, a thread's replies with the header's friend request bar, and
 * the older thread screen. Each test opens a screen directly or by following a started intent,
 * acts on it, and checks the texts shown, the toasts or the next intent started. Reply rules are
 * checked in order: logged out, empty, too long, then a thread that does not exist.
 */
package com.belvenix.community;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.belvenix.shakeshake.CommentActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.MicroCommunityActivity_V1;
import com.belvenix.shakeshake.MicroCommunityDetailActivity;
import com.belvenix.shakeshake.MicroCommunityDetailActivity_V1;
import com.belvenix.shakeshake.MicroCommunityListActivity;
import com.belvenix.shakeshake.PictureDetailActivity;
import com.belvenix.xiangyang.R;

import backend.Api;
import backend.Store;

/** The programme forums, a forum's threads, a thread and its replies. */
public class ForumTest extends CommunityBase {

	@Test
	public void forumsThreadsAndANewThread() throws Exception {
		loggedIn();
		Activity home = tile(4);
		assertTrue(home instanceof MicroCommunityActivity_V1);
		assertTrue(shown(home).containsAll(asList("新闻直播间", "百姓关注", "交通之声")));
		// the seeded user's thread has a reply from someone else: the "mine" button shows it
		assertEquals(R.drawable.myugc_p_btn, shadowOf(home.findViewById(R.id.buttonright).getBackground()).getCreatedFromResId());

		// The first forum tile opens that forum's thread list.
		click(home, R.id.imageViewDemand1);
		Activity list = follow(home);
		assertTrue(list instanceof MicroCommunityListActivity);
		assertTrue(shown(list).containsAll(asList("新闻直播间", "建议增加本地新闻的时长", "今晚的新闻直播间讲了什么？")));

		click(list, R.id.buttonright);
		Activity post = follow(list);
		assertTrue(post instanceof CommentActivity);
		type(post, R.id.editTextTitle, "希望多播纪录片");
		type(post, R.id.editTextContent, "周末晚上可以安排纪录片。");
		click(post, R.id.buttonSend);
		// Sending finishes the editor. back() then returns to the list, which must show the new
		// title.
		assertTrue(post.isFinishing());
		back(list, post);
		assertTrue(shown(list).contains("希望多播纪录片"));
	}

	/** A thread someone else just posted in forum 104. */
	static void weatherThread(String tid, String title) {
		// Author 2 in fid 104 with no images; tid and title vary so each call adds a distinct
		// thread.
		Store.insert("forum_threads", Api.map("tid", tid, "fid", "104", "title", title, "message", "", "authorid", "2", "username", "13800000002",
				"nickname", "小李", "avatar", "", "dateline", "2015-06-01 08:00", "imgs", new ArrayList<Object>()));
	}

	@Test
	public void threadsInPagesAndPullToRefresh() throws Exception {
		// Twelve threads, tids 101..112, so the list needs a second page.
		for (int i = 1; i <= 12; i++)
			weatherThread(String.valueOf(100 + i), "天气话题" + i);
		MicroCommunityListActivity list = open(MicroCommunityListActivity.class,
				new Intent().putExtra("id", "104").putExtra("title", "天气预报"));
		ListView rows = (ListView) list.findViewById(R.id.listView);
		assertEquals(10, rows.getAdapter().getCount() - 1);
		scrollToEnd(rows);
		assertEquals(12, rows.getAdapter().getCount());

		weatherThread("200", "刚刚发的天气帖");
		// onRefresh is called directly, and later(400) gives the refresh time to run before the
		// new thread is looked for.
		list.onRefresh();
		later(400);
		assertTrue(shown(list).contains("刚刚发的天气帖"));
	}

	@Test
	public void aThreadItsRepliesAFriendAndAPicture() throws Exception {
		loggedIn();
		MicroCommunityListActivity list = open(MicroCommunityListActivity.class,
				new Intent().putExtra("id", "102").putExtra("title", "百姓关注"));
		tap((ListView) list.findViewById(R.id.listView), 0);
		Activity thread = follow(list);
		assertTrue(thread instanceof MicroCommunityDetailActivity_V1);
		assertTrue(shown(thread).containsAll(asList("小区门口的路灯坏了一个月", "老王", "希望百姓关注栏目能来看看。")));

		type(thread, R.id.editTextComment, "我们小区也是这样");
		click(thread, R.id.buttonCommit);
		assertTrue(shown(thread).contains("我们小区也是这样"));
		// After sending, the reply box is emptied.
		assertEquals("", ((EditText) thread.findViewById(R.id.editTextComment)).getText().toString());

		// the header opens the bar with "加好友"; the stand-in keeps the request for user 3, so a second one is refused
		ListView rows = (ListView) thread.findViewById(R.id.listView);
		// Two rounds of tapping the header and then the popup's first child. The second request
		// brings the refusal toast.
		for (int i = 0; i < 2; i++) {
			rows.getChildAt(0).performClick();
			PopupWindow bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			((ViewGroup) bar.getContentView()).getChildAt(0).performClick();
			settle();
		}
		assertTrue(toast(), toast().contains("已发送过好友请求"));

		Activity pics = open(MicroCommunityDetailActivity_V1.class, new Intent().putExtra("tid", "1").putExtra("fid", "101"));
		// Tapping the view with id 0 starts PictureDetailActivity, with the thread's picture URLs
		// in the pics array.
		pics.findViewById(0).performClick();
		Intent viewer = shadowOf(pics).getNextStartedActivity();
		assertEquals(PictureDetailActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals("http://media.example/forum/t1.jpg", viewer.getStringArrayExtra("pics")[0]);
	}

	@Test
	public void replyRulesAndTheHostStartedThread() throws Exception {
		MicroCommunityDetailActivity_V1 thread = open(MicroCommunityDetailActivity_V1.class,
				new Intent().putExtra("tid", "1").putExtra("fid", "101"));
		click(thread, R.id.buttonCommit);
		assertEquals("请先登录才能参与回复！", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());

		loggedIn();
		click(thread, R.id.buttonCommit);
		assertEquals(thread.getString(R.string.enterreply), toast());
		// 51 characters are refused with the controlreplylength string.
		type(thread, R.id.editTextComment, new String(new char[51]).replace('\0', '长'));
		click(thread, R.id.buttonCommit);
		assertEquals(thread.getString(R.string.controlreplylength), toast());

		// tid 999 has no thread, and opening it only shows a toast.
		open(MicroCommunityDetailActivity_V1.class, new Intent().putExtra("tid", "999"));
		assertEquals("帖子不存在", toast());

		// The older thread screen lists and accepts replies the same way.
		MicroCommunityDetailActivity old = open(MicroCommunityDetailActivity.class, new Intent().putExtra("tid", "4").putExtra("fid", "310"));
		assertTrue(shown(old).contains("今天摇到了二十积分"));
		type(old, R.id.editTextComment, "我摇到了五积分");
		click(old, R.id.buttonCommit);
		assertTrue(shown(old).contains("我摇到了五积分"));
	}

	@Test
	public void postingLoggedOut() {
		// Logged out, the post button shows a toast and starts LoginActivity.
		MicroCommunityListActivity list = open(MicroCommunityListActivity.class,
				new Intent().putExtra("id", "101").putExtra("title", "新闻直播间"));
		click(list, R.id.buttonright);
		assertEquals("请先登录才能发帖！", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
	}
}
