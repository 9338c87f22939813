/*
 * Drives the bar screens through Robolectric against backend.Store, which CommunityBase.seed
 * resets before every test and which some tests extend with Store.insert. Each test opens a screen
 * and acts as the user with tap, click and type. It then follows the intent that screen started
 * into the next screen. Last, it checks what is shown and which rows the Store now holds. For a
 * picture, pickPicture runs the album and closes it, and the caller's controller is then paused
 * and resumed, as on a real return from the album, before the send. The checks run from logged out
 * (LoginActivity started) to logged in, where length limits and missing bars or posts are refused
 * with a toast.
 */
package com.belvenix.community;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.MicroBarCommentDetailActivity;
import com.belvenix.shakeshake.MicroBarDetailActivity;
import com.belvenix.shakeshake.MicroBarPersonalDataActivity;
import com.belvenix.shakeshake.MicrobarDetailFollowActivity;
import com.belvenix.shakeshake.MoreMicrobarActivity;
import com.belvenix.shakeshake.PostTZActivity;
import com.belvenix.shakeshake.UserSpaceActivity2;
import com.belvenix.xiangyang.R;

import backend.Api;
import backend.Store;

/** Bars by category, a bar's posts, a new post with pictures, floors, likes, replies and a floor's comments. */
public class BarTest extends CommunityBase {

	/**
	 * Extras for opening a bar by fid: gid is fixed at "1" and title is whatever the caller
	 * passes.
	 */
	static Intent bar(String fid, String title) {
		return new Intent().putExtra("fid", fid).putExtra("gid", "1").putExtra("title", title);
	}

	/**
	 * Reuses bar() so a thread intent carries the same fid and gid plus its tid. The title is
	 * always 襄阳吧, whatever fid is given.
	 */
	static Intent post(String tid, String fid) {
		return bar(fid, "襄阳吧").putExtra("tid", tid);
	}

	@Test
	public void categoriesBarsAndABarsPosts() throws Exception {
		// Ten more floors for thread 2, with ids 11..20 and floor numbers 3..12 (i = 10 gives id
		// 20, floor 12, 楼层10). Together with the one seeded floor that replyAndLikeChecks counts,
		// thread 2 then has 11 floors, more than one page.
		for (int i = 1; i <= 10; i++)
			Store.insert("bar_floors", Api.map("id", String.valueOf(10 + i), "tid", "2", "floor", String.valueOf(2 + i), "authorid", "3", "author",
					"13800000003", "nickname", "老王", "avatar", "", "message", "楼层" + i, "imgurl", new ArrayList<Object>(), "dateline", "2015-06-06 09:00"));
		// The first category starts selected, so its bars 襄阳吧 and 租房吧 are listed next to the
		// category names.
		MoreMicrobarActivity more = open(MoreMicrobarActivity.class, new Intent().putExtra("title", "更多吧"));
		assertTrue(shown(more).containsAll(asList("城市生活", "兴趣爱好", "襄阳吧", "租房吧")));
		ListView categories = (ListView) more.findViewById(R.id.lv_more1ji);
		// Category 1 replaces the bar list: 摄影吧 comes in and 襄阳吧 from category 0 goes.
		tap(categories, 1);
		assertTrue(shown(more).contains("摄影吧"));
		assertFalse(shown(more).contains("襄阳吧"));
		// Back to category 0, then its first bar. That tap starts the bar screen that follow()
		// opens.
		tap(categories, 0);
		tap((ListView) more.findViewById(R.id.lv_more2ji), 0);

		Activity bar = follow(more);
		assertTrue(bar instanceof MicroBarDetailActivity);
		assertTrue(shown(bar).containsAll(asList("襄阳吧", "襄阳人自己的家园", "【吧规】发帖须知", "周末去哪儿玩", "求推荐周边好玩的地方。")));
		// tap() counts header rows in its positions, so position 1 is the row that opens 周末去哪儿玩.
		tap((ListView) bar.findViewById(R.id.lv_microbar_detail), 1);
		Activity thread = follow(bar);
		assertTrue(thread instanceof MicrobarDetailFollowActivity);
		assertTrue(shown(thread).containsAll(asList("周末去哪儿玩", "推荐去古隆中。", "2楼")));

		// the floors' second page, while the list redraws during the load
		ListView floors = (ListView) thread.findViewById(R.id.lv_follow);
		// Selecting the last row and laying out puts the list at its end, the position from which
		// the next page is asked for.
		floors.setSelection(floors.getCount() - 1);
		layout();
		// No real fling happens under Robolectric, so the list's private scroll listener is read
		// by reflection and sent the idle state by hand.
		AbsListView.OnScrollListener scroll = field(floors, AbsListView.class, "mOnScrollListener");
		scroll.onScrollStateChanged(floors, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		Adapter floorRows = ((HeaderViewListAdapter) floors.getAdapter()).getWrappedAdapter();
		// A row is drawn after the load has started and before settle() finishes it, so the
		// adapter must still hand out rows while its data changes.
		floorRows.getView(0, null, floors);
		settle();
		// 11 is the seeded floor plus the ten inserted, and row 10 is the last insert, 楼层10.
		assertEquals(11, floorRows.getCount());
		assertTrue(texts(floorRows.getView(10, null, floors)).contains("楼层10"));
	}

	@Test
	public void aCategoryTapAfterScrolling() {
		// Categories with gid 4..80 make the category list long enough to need scrolling. The only
		// bar added, 钓鱼吧, belongs to gid 72.
		for (int i = 4; i <= 80; i++)
			Store.insert("bar_categories", Api.map("gid", String.valueOf(i), "name", "分类" + i));
		Store.insert("bars", Api.map("fid", "99", "gid", "72", "weiba_name", "钓鱼吧", "imgUrl", "", "abstract1", ""));
		MoreMicrobarActivity more = open(MoreMicrobarActivity.class, new Intent().putExtra("title", "更多吧"));
		ListView categories = (ListView) more.findViewById(R.id.lv_more1ji);
		// tap() finds the child by subtracting getFirstVisiblePosition, so the list is first
		// scrolled to put positions 70 and 71 among its children.
		categories.setSelection(70);
		tap(categories, 70);
		// Position 71 must select the category whose bar is 钓鱼吧, after the earlier tap on 70 has
		// already changed the selection.
		tap(categories, 71);
		assertTrue(shown(more).contains("钓鱼吧"));
	}

	@Test
	public void aNewPostWithAPicture() throws Exception {
		loggedIn();
		MicroBarDetailActivity bar = open(MicroBarDetailActivity.class, bar("12", "租房吧"));
		// Logged in, the post button starts PostTZActivity. started() checks this and opens it
		// with a controller so it can be paused and resumed.
		click(bar, R.id.buttonright);
		ActivityController<PostTZActivity> c = started(bar, PostTZActivity.class);
		PostTZActivity post = c.get();
		click(post, R.id.iv_tupian);
		pickPicture(post);
		c.pause().resume();
		settle();
		type(post, R.id.et_subject, "求租两室一厅");
		type(post, R.id.et_message, "樊城区，预算两千。");
		// Sending keeps a bar_posts row under the bar's fid 12, with the one picked picture in
		// imgurl, and ends with result code 1.
		click(post, R.id.tv_title_right);
		assertEquals("发送成功", toast());
		assertEquals(1, shadowOf(post).getResultCode());
		Map<String, Object> kept = Store.find("bar_posts", "subject", "求租两室一厅");
		assertEquals("12", kept.get("fid"));
		assertEquals(1, ((List<?>) kept.get("imgurl")).size());

		back(bar, post);
		assertTrue(shown(bar).containsAll(asList("求租两室一厅", "汉江边")));
		ListView posts = (ListView) bar.findViewById(R.id.lv_microbar_detail);
		// The new post's row is found by its text among the visible children. Adding
		// getFirstVisiblePosition turns that child index back into a list position.
		int row = 0;
		while (!texts(posts.getChildAt(row)).contains("求租两室一厅"))
			row++;
		tap(posts, posts.getFirstVisiblePosition() + row);
		assertTrue(shown(follow(bar)).containsAll(asList("求租两室一厅", "樊城区，预算两千。")));
	}

	@Test
	public void postChecks() {
		MicroBarDetailActivity bar = open(MicroBarDetailActivity.class, bar("12", "租房吧"));
		click(bar, R.id.buttonright);
		// Logged out, the post button starts LoginActivity instead of the editor.
		assertEquals(LoginActivity.class.getName(), shadowOf(bar).getNextStartedActivity().getComponent().getClassName());

		loggedIn();
		PostTZActivity post = open(PostTZActivity.class, bar("12", "租房吧"));
		// Each check is met and fixed in turn: empty subject, then a subject one over twenty
		// characters, then a message one over eight hundred.
		click(post, R.id.tv_title_right);
		assertEquals("标题不能为空", toast());
		type(post, R.id.et_subject, "一二三四五六七八九十一二三四五六七八九十一");
		click(post, R.id.tv_title_right);
		assertEquals("标题不能超过二十字", toast());
		type(post, R.id.et_subject, "求租");
		// An array of 801 zero chars, each replaced, gives 801 copies of one character.
		type(post, R.id.et_message, new String(new char[801]).replace('\0', '租'));
		click(post, R.id.tv_title_right);
		assertEquals("内容不能超过八百字", toast());

		// fid 99 has no bar, so sending is refused and no bar_posts row is kept for it.
		PostTZActivity nowhere = open(PostTZActivity.class, bar("99", "没有的吧"));
		type(nowhere, R.id.et_subject, "求租");
		click(nowhere, R.id.tv_title_right);
		assertEquals("该吧不存在", toast());
		assertEquals(null, Store.find("bar_posts", "fid", "99"));
	}

	@Test
	public void aLikeOnceAndAReplyWithAPicture() throws Exception {
		loggedIn();
		// Built with a controller rather than open() so it can be paused and resumed after the
		// album.
		ActivityController<MicrobarDetailFollowActivity> c = Robolectric.buildActivity(MicrobarDetailFollowActivity.class,
				post("3", "21")).setup();
		settle();
		MicrobarDetailFollowActivity thread = c.get();
		assertTrue(shown(thread).containsAll(asList("古城墙的日落", "昨天傍晚拍的。")));

		click(thread, R.id.praise);
		// The praise icon switches to praise_on and bar_likes for thread 3 reaches 2, so the seed
		// already holds one like there.
		assertEquals(R.drawable.praise_on, shadowOf(((ImageView) thread.findViewById(R.id.praise)).getDrawable()).getCreatedFromResId());
		assertEquals(2, Store.where("bar_likes", "tid", "3").size());
		// A second tap is refused with a toast, and the like count stays at 2.
		click(thread, R.id.praise);
		assertEquals("已经赞过啦！亲~", toast());
		assertEquals(2, Store.where("bar_likes", "tid", "3").size());

		// The picture row is opened first, and its add button then starts the album.
		click(thread, R.id.iv_huifutupian);
		click(thread, R.id.iv_addpic);
		pickPicture(thread);
		c.pause().resume();
		settle();
		type(thread, R.id.et_huifu, "拍得真好");
		click(thread, R.id.iv_huifu);
		assertEquals("评论成功", toast());
		assertTrue(shown(thread).containsAll(asList("拍得真好", "2楼")));
		Map<String, Object> floor = Store.find("bar_floors", "message", "拍得真好");
		// The reply is kept as floor 2 with the one picked picture.
		assertEquals("2", floor.get("floor"));
		assertEquals(1, ((List<?>) floor.get("imgurl")).size());

		// the next reply carries no picture of the last one
		type(thread, R.id.et_huifu, "再顶一下");
		click(thread, R.id.iv_huifu);
		// An empty imgurl shows the picked paths did not carry over to the next reply. seed() also
		// empties imgPathList before each test.
		assertEquals(0, ((List<?>) Store.find("bar_floors", "message", "再顶一下").get("imgurl")).size());
	}

	@Test
	public void aFloorsCommentsAndItsAuthor() {
		loggedIn();
		MicrobarDetailFollowActivity thread = open(MicrobarDetailFollowActivity.class, post("2", "11"));
		// Position 1 of the floors list opens the comment screen of floor 2.
		tap((ListView) thread.findViewById(R.id.lv_follow), 1);
		Activity floor = follow(thread);
		assertTrue(floor instanceof MicroBarCommentDetailActivity);
		assertTrue(shown(floor).containsAll(asList("2楼", "推荐去古隆中。")));

		type(floor, R.id.et_huifu, "门票多少钱？");
		click(floor, R.id.bt_huifu);
		assertEquals("回复成功", toast());
		assertTrue(shown(floor).toString().contains("门票多少钱？"));
		// Two bar_comments rows for floor 2 means one was seeded and one was just added.
		assertEquals(2, Store.where("bar_comments", "floor", "2").size());
		back(thread, floor);
		assertTrue(shown(thread).toString().contains("门票多少钱？"));

		// The avatar opens the author's data screen, whose ll_dynamic row starts
		// UserSpaceActivity2.
		click(thread, R.id.iv_post_head);
		Activity person = follow(thread);
		assertTrue(person instanceof MicroBarPersonalDataActivity);
		click(person, R.id.ll_dynamic);
		assertEquals(UserSpaceActivity2.class.getName(), shadowOf(person).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void replyAndLikeChecks() {
		MicrobarDetailFollowActivity thread = open(MicrobarDetailFollowActivity.class, post("2", "11"));
		// Logged out, both the like and the reply start LoginActivity, and the like also shows a
		// toast.
		click(thread, R.id.praise);
		assertEquals("请先登录才能点赞！", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
		type(thread, R.id.et_huifu, "顶");
		click(thread, R.id.iv_huifu);
		assertEquals(LoginActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());

		loggedIn();
		// An 801-character reply is refused, and thread 2 keeps only its seeded floor.
		type(thread, R.id.et_huifu, new String(new char[801]).replace('\0', '顶'));
		click(thread, R.id.iv_huifu);
		assertEquals("评论不能超过800字", toast());
		assertEquals(1, Store.where("bar_floors", "tid", "2").size());

		tap((ListView) thread.findViewById(R.id.lv_follow), 1);
		Activity floor = follow(thread);
		click(floor, R.id.bt_huifu);
		assertEquals("请输入评论内容", toast());

		// tid 99 has no post, and opening it only shows a toast.
		open(MicrobarDetailFollowActivity.class, post("99", "11"));
		assertEquals("帖子不存在", toast());
	}
}
