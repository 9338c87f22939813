/*
 * Tests the TV hosts' grid and the host forum's threads against the backend's tables. forum()
 * builds the intent of the host forum (fid 41) that the list tests open, and started() reads the
 * class of the next activity a screen started, without running it. Tests that post, reply or add a
 * friend set up a login first (loggedIn, or a user of their own), while replyAndPostRules starts
 * without one to reach the refusals. noHostsShowsItsToast empties the hosts table and puts its
 * rows back in a finally block.
 */
package com.belvenix.tv;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvenix.myfragment.FrameActivity;
import com.belvenix.mywidgets.GridViewWithHeaderAndFooter;
import com.belvenix.shakeshake.CommentActivity;
import com.belvenix.shakeshake.CompereActivity;
import com.belvenix.shakeshake.CompereTieDetailActivity;
import com.belvenix.shakeshake.CompereTieDetailActivity_V1;
import com.belvenix.shakeshake.CompereTieListActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;

/** The TV hosts (from the community tab) and their chat threads (started by the host). */
public class HostTest extends TvBase {

	static Intent forum() {
		// The detail tests below open threads 501 and 502 of this same forum, 41.
		return new Intent().putExtra("fid", "41").putExtra("title", "主持人聊聊");
	}

	static String started(Activity a) {
		// Robolectric's getNextStartedActivity takes the intent off the queue, so a second call
		// sees a later start or null.
		Intent next = shadowOf(a).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void hostsGridPagesAndHostShowsNamePhotosAndBiography() throws Exception {
		FrameActivity frame = open(FrameActivity.class);
		later(400);
		click(frame, R.id.imageViewbb4);
		click(frame, R.id.ll_07);
		CompereActivity hosts = (CompereActivity) follow(frame);
		GridViewWithHeaderAndFooter grid = (GridViewWithHeaderAndFooter) hosts.findViewById(R.id.gridViewCompere);
		// find is used for its failure: it throws when no item shows the name.
		find(grid, "李晓雯");
		assertTrue(position(grid, "孙浩") >= 0);
		// Only the first page of six is loaded, so the seventh host isn't shown yet.
		assertEquals("six a page", -1, position(grid, "周敏"));
		// The first scroll loads the next page and the second reaches the end, after which the
		// loading footer is removed.
		scrollToEnd(grid);
		scrollToEnd(grid);
		assertEquals("the last page came: no more loading", 0, grid.getFooterViewCount());
		tap(grid, find(grid, "周敏"));

		Activity host = follow(hosts);
		assertEquals("周敏", ((TextView) host.findViewById(R.id.textviewtitle)).getText().toString());
		assertEquals("少儿节目《快乐童年》主持人。", ((TextView) host.findViewById(R.id.tv_desc)).getText().toString().trim());
		// The wait lets the photo pager fill before its page count is read.
		later(200);
		assertEquals(2, ((ViewPager) host.findViewById(R.id.viewpager)).getAdapter().getCount());
	}

	@Test
	public void noHostsShowsItsToast() throws Exception {
		List<Map<String, Object>> rows = backend.Store.table("hosts");
		List<Map<String, Object>> kept = new ArrayList<Map<String, Object>>(rows);
		rows.clear();
		try {
			open(CompereActivity.class);
			assertToast("没有数据哦~");
		} finally {
			rows.addAll(kept);
		}
	}

	@Test
	public void newThreadAndReplyShow() throws Exception {
		loggedIn();
		CompereTieListActivity list = open(CompereTieListActivity.class, forum());
		ListView threads = (ListView) list.findViewById(R.id.listView);
		assertTrue(texts(threads.getAdapter().getView(find(threads, "大家最喜欢哪位主持人？"), null, threads)).contains("老王"));

		click(list, R.id.buttonright);
		// The intent is taken with its request so that the result can be handed back to the list
		// below.
		ShadowActivity.IntentForResult compose = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(CommentActivity.class.getName(), compose.intent.getComponent().getClassName());
		CommentActivity post = open(CommentActivity.class, compose.intent);
		// The suffix from nanoTime makes this run's title differ from titles that earlier runs
		// left in the store.
		String title = "新节目什么时候开播？" + System.nanoTime() % 1000;
		type(post, R.id.editTextTitle, title);
		type(post, R.id.editTextContent, "期待主持人的新节目");
		click(post, R.id.buttonSend);
		assertTrue(waitFor(post::isFinishing));
		// The result is handed back by hand, as the system would do when the compose screen
		// finishes.
		shadowOf(list).receiveResult(compose.intent, shadowOf(post).getResultCode(), shadowOf(post).getResultIntent());
		settle();
		// The new thread must be first in the list.
		assertEquals("newest first", 0, find(threads, title));

		tap(threads, 0);
		CompereTieDetailActivity_V1 detail = (CompereTieDetailActivity_V1) follow(list);
		assertTrue(waitFor(() -> texts(detail).containsAll(Arrays.asList(title, "期待主持人的新节目", "汉江边"))));
		// The space and the & check that the reply comes back unchanged.
		type(detail, R.id.editTextComment, "下周一 开播&不见不散");
		click(detail, R.id.buttonCommit);
		assertTrue(waitFor(() -> texts(detail.findViewById(R.id.listView)).contains("下周一 开播&不见不散")));

		// the older detail screen, started by the host, keeps its replies the same way
		Activity older = open(CompereTieDetailActivity.class, new Intent().putExtra("tid", "502").putExtra("fid", "41"));
		type(older, R.id.editTextComment, "同意楼主");
		click(older, R.id.buttonCommit);
		assertTrue(waitFor(() -> texts(older.findViewById(R.id.listView)).containsAll(Arrays.asList("希望王志刚多做几期街坊节目", "同意楼主"))));
	}

	@Test
	public void addTheAuthorAsFriend() throws Exception {
		// a user of its own, so that no earlier request stands
		int uid = 9000 + (int) (System.nanoTime() % 1000);
		backend.Store.insert("users", backend.Api.map("uid", uid, "username", "tv" + uid, "nickname", "看电视", "avatar", "", "score", 0));
		ProfileUtil.save_LoginState(context(), uid);
		ProfileUtil.save_UserName(context(), "tv" + uid);
		CompereTieDetailActivity_V1 detail = open(CompereTieDetailActivity_V1.class, new Intent().putExtra("tid", "501").putExtra("fid", "41"));
		assertTrue(waitFor(() -> texts(detail).contains("老王")));
		ListView list = (ListView) detail.findViewById(R.id.listView);
		// The same click twice: the first sends the request and the second gets the answer that
		// one was already sent.
		for (String answer : new String[] { "好友请求已发送", "您已发送过好友请求，请等待对方确认" }) {
			list.getAdapter().getView(0, null, list).performClick(); // the post's header: its author
			// The latest popup is the author bar opened by the click above; its first child is the
			// add-friend item.
			ViewGroup bar = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
			assertEquals("加好友", ((TextView) bar.getChildAt(0)).getText().toString());
			bar.getChildAt(0).performClick();
			assertToast(answer);
		}
	}

	@Test
	public void replyAndPostRules() throws Exception {
		// No login has been set here, so posting is refused and the login screen is started.
		CompereTieListActivity list = open(CompereTieListActivity.class, forum());
		click(list, R.id.buttonright);
		assertToast("请先登录才能发帖！");
		assertEquals(LoginActivity.class.getName(), started(list));
		CompereTieDetailActivity_V1 detail = open(CompereTieDetailActivity_V1.class, new Intent().putExtra("tid", "501").putExtra("fid", "41"));
		type(detail, R.id.editTextComment, "你好");
		click(detail, R.id.buttonCommit);
		assertToast("请先登录才能参与回复！");
		assertEquals(LoginActivity.class.getName(), started(detail));

		loggedIn();
		// The reply count is taken before the refused attempts so that the last check can compare
		// against it.
		int replies = backend.Store.where("host_replies", "tid", "501").size();
		type(detail, R.id.editTextComment, "   ");
		click(detail, R.id.buttonCommit);
		assertToast(context().getString(R.string.enterreply));
		// This builds 51 copies of one character, which the app rejects with its length message.
		type(detail, R.id.editTextComment, new String(new char[51]).replace('\0', '好'));
		click(detail, R.id.buttonCommit);
		assertToast(context().getString(R.string.controlreplylength));
		assertEquals("nothing sent", replies, backend.Store.where("host_replies", "tid", "501").size());
	}
}
