/*
 * Drives the community screens against the seeded backend Store: notice and reply lists for
 * whichever user the profile marks as logged in, the group list with its search and create flows,
 * the forum entries the host screens start, and the city-wide activity and poll fragments. Each
 * test opens a screen through the base helpers and reads the visible texts. It then clicks views
 * by id and checks the next started intent, the last toast or a view's state. The login state
 * written through ProfileUtil switches what each freshly opened screen shows, so where a test
 * calls loggedIn or save_LoginState decides which data the later asserts see.
 */
package com.belvenix.community;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belvenix.myfragment.CityWideFragment;
import com.belvenix.myfragment.MicroCommunityFragment;
import com.belvenix.myfragment.SC_ActivityFragment;
import com.belvenix.myfragment.SC_GroupFragment;
import com.belvenix.myfragment.Sc_MicrobarFragment1;
import com.belvenix.myfragment.VoteFragment;
import com.belvenix.mywidgets.BaomingDialog;
import com.belvenix.shakeshake.GroupCreatActivity;
import com.belvenix.shakeshake.GroupSearchResult;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.MicrNotifActivity;
import com.belvenix.shakeshake.MicroCommunityActivity;
import com.belvenix.shakeshake.MicroCommunityListActivity;
import com.belvenix.shakeshake.MsgRemindActivity;
import com.belvenix.shakeshake.MyContentActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;

import backend.Api;
import backend.Store;

/** The notices, the groups and the host-started community lists. */
public class NoticeGroupTest extends CommunityBase {

	@Test
	public void noticesAndReplyNotifications() {
		loggedIn();
		// Seeds a reply floor by user 3 under thread 2; it must then show in the logged-in user's
		// replies list, and the end of the test checks that user 2's list lacks it.
		Store.insert("bar_floors", Api.map("id", "50", "tid", "2", "floor", "3", "authorid", "3", "author", "13800000003", "nickname", "老王",
				"avatar", "", "message", "我也去过", "imgurl", new java.util.ArrayList<Object>(), "dateline", "2015-06-07 09:00"));
		MsgRemindActivity notices = open(MsgRemindActivity.class);
		assertTrue(shown(notices).containsAll(asList("消息通知", "欢迎加入襄阳吧！", "您的帖子已被设为精华。")));

		// The title extra also becomes the header text, which is why it is among the shown texts
		// checked below.
		MicrNotifActivity replies = open(MicrNotifActivity.class, new Intent().putExtra("title", "回复我的"));
		assertTrue(shown(replies).containsAll(asList("回复我的", "老王", "我也去过", "小李", "推荐去古隆中。", "周末去哪儿玩", "襄阳吧")));
		ListView rows = (ListView) replies.findViewById(R.id.lv_microbar_detail);
		// Clicking the reply area of row 0, the seeded floor, opens the reply bar and prefills the
		// box with that row's nickname, as the next two asserts check.
		rows.getChildAt(0).findViewById(R.id.ll_huifu).performClick();
		assertEquals(View.VISIBLE, replies.findViewById(R.id.rl_ethuifu).getVisibility());
		assertEquals(" 回复   老王 : ", ((EditText) replies.findViewById(R.id.et_huifu)).getText().toString());
		// Sending from the prefilled box succeeds without any further typing.
		click(replies, R.id.iv_huifu);
		assertEquals("发送成功", toast());

		// another user sees their own notices
		ProfileUtil.save_LoginState(context(), 2);
		// After the stored login switches to user 2, newly opened screens show that user's
		// notices, so the first user's notices checked above are absent.
		List<String> theirs = shown(open(MsgRemindActivity.class));
		assertTrue(theirs.contains("欢迎加入摄影吧！"));
		assertFalse(theirs.contains("欢迎加入襄阳吧！"));
		assertFalse(shown(open(MicrNotifActivity.class, new Intent().putExtra("title", "回复我的"))).contains("我也去过"));
	}

	@Test
	public void groupsSearchAndCreate() throws Exception {
		final SC_GroupFragment groups = show(new SC_GroupFragment());
		final ListView list = (ListView) groups.getView().findViewById(R.id.lv_group);
		// The list's visibility is the signal the test waits on before it counts rows.
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// The adapter holds two rows beyond the groups, so 20 groups give a count of 22.
		assertEquals(20, list.getAdapter().getCount() - 2);
		assertTrue(shown(groups.getActivity()).contains("疯狂派对交友聚会群"));

		groups.getView().findViewById(R.id.iv_search).performClick();
		// With the search box still empty, the search click starts no screen.
		assertNull(shadowOf(groups.getActivity()).getNextStartedActivity());
		((EditText) groups.getView().findViewById(R.id.et_search)).setText("交友");
		groups.getView().findViewById(R.id.iv_search).performClick();
		// The typed keyword leads to the search result screen, whose rows carry a place name with
		// a distance.
		Activity found = follow(groups.getActivity());
		assertTrue(found instanceof GroupSearchResult);
		assertTrue(shown(found).contains("深圳中心村 0.46km"));

		groups.getView().findViewById(R.id.tv_creatgroup).performClick();
		Activity create = follow(groups.getActivity());
		assertTrue(create instanceof GroupCreatActivity);
		click(create, R.id.bt_creatgroup);
		// Without a login, the create button sends the user to the login screen before any field
		// is checked.
		assertEquals(LoginActivity.class.getName(), shadowOf(create).getNextStartedActivity().getComponent().getClassName());
		loggedIn();
		click(create, R.id.bt_creatgroup);
		// Fields are checked in order, name first and introduction second, each with its own
		// toast.
		assertEquals("群名称不能为空", toast());
		type(create, R.id.et_groupname, "汉江夜跑群");
		click(create, R.id.bt_creatgroup);
		assertEquals("群介绍不能为空", toast());
		type(create, R.id.et_groupintroduct, "每周三晚上沿江夜跑");
		click(create, R.id.bt_creatgroup);
		// With both fields filled, no new toast appears, so the last toast is still the
		// introduction message, and the screen stays open.
		assertEquals("no backend for groups: nothing is sent, nothing claimed", "群介绍不能为空", toast());
		assertFalse(create.isFinishing());
	}

	@Test
	public void aRefreshShowsTheSameGroups() throws Exception {
		SC_GroupFragment groups = show(new SC_GroupFragment());
		ListView list = (ListView) groups.getView().findViewById(R.id.lv_group);
		waitFor(() -> list.getVisibility() == View.VISIBLE);
		// The refresh listener is read from the fragment's onRefreshListener field and called
		// directly in place of a swipe gesture.
		SwipeRefreshLayout.OnRefreshListener pull = field(groups, "onRefreshListener");
		pull.onRefresh();
		later(400);
		// After the reload the list is visible again and holds the same 20 rows.
		assertTrue(waitFor(() -> list.getVisibility() == View.VISIBLE));
		assertEquals(20, rows(list));
	}

	@Test
	public void theForumListsTheHostStarts() {
		Sc_MicrobarFragment1 all = show(new Sc_MicrobarFragment1());
		assertTrue(shown(all.getActivity()).containsAll(asList("栏目互动", "客服中心", "欢乐摇", "意见反馈")));
		// This entry starts the forum list screen for forum id 101.
		all.getView().findViewById(R.id.imageViewDemand1).performClick();
		Intent forum = shadowOf(all.getActivity()).getNextStartedActivity();
		assertEquals(MicroCommunityListActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals("101", forum.getStringExtra("id"));

		loggedIn();
		MicroCommunityActivity forums = open(MicroCommunityActivity.class);
		assertTrue(shown(forums).containsAll(asList("新闻直播间", "便民信息")));
		// Row 5 of the forum list carries forum id 201.
		tap((ListView) forums.findViewById(R.id.listView), 5);
		assertEquals("201", shadowOf(forums).getNextStartedActivity().getStringExtra("id"));
		// The right title button opens the user's own content screen.
		click(forums, R.id.buttonright);
		assertEquals(MyContentActivity.class.getName(), shadowOf(forums).getNextStartedActivity().getComponent().getClassName());

		// The fragment form of the forum screen shows the same forum names.
		MicroCommunityFragment fragment = show(new MicroCommunityFragment());
		assertTrue(shown(fragment.getActivity()).containsAll(asList("新闻直播间", "欢乐摇")));
	}

	@Test
	public void theActivityAndPollFragments() {
		loggedIn();
		CityWideFragment city = show(new CityWideFragment());
		assertTrue(shown(city.getActivity()).containsAll(asList("少儿才艺大赛报名", "相亲节目嘉宾招募")));
		ViewPager pager = (ViewPager) city.getView().findViewById(R.id.vp_sc);
		// Title 3 maps to pager page 1 and title 1 back to page 0; settle lets each page change
		// land before getCurrentItem is read.
		city.getView().findViewById(R.id.ll_sc_title3).performClick();
		settle();
		assertEquals(1, pager.getCurrentItem());
		city.getView().findViewById(R.id.ll_sc_title1).performClick();
		settle();
		assertEquals(0, pager.getCurrentItem());

		SC_ActivityFragment activities = show(new SC_ActivityFragment());
		ListView rows = (ListView) activities.getView().findViewById(R.id.listView);
		// The result is discarded; the call runs only for its effect before row 0 is read.
		shown(activities.getActivity());
		rows.getChildAt(0).findViewById(R.id.baoming).performClick();
		// The sign-up button of the first activity row opens a BaomingDialog.
		assertTrue(ShadowDialog.getLatestDialog() instanceof BaomingDialog);

		VoteFragment polls = show(new VoteFragment());
		assertTrue(shown(polls.getActivity()).contains("你最喜欢的本台节目"));
		((ListView) polls.getView().findViewById(R.id.listViewVote)).getChildAt(0).findViewById(0).performClick();
		// The vote row's child with view id 0 starts the web page; its url must begin with the
		// vote_show route for vid 1 and a q parameter whose value is not checked.
		Intent page = shadowOf(polls.getActivity()).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertTrue(page.getStringExtra("url").startsWith("http://shake.example/plugin.php?id=cutv_shake:vote_show&vid=1&q="));
	}
}
