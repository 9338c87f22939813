package com.belvenix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;

import com.belvenix.myfragment.FrameActivity;
import com.belvenix.myfragment.BaoLiaoFragment;
import com.belvenix.myfragment.MyFriendsMessageFragment;
import com.belvenix.myfragment.MySystemMessageFragment;
import com.belvenix.myfragment.RequestFragment;
import com.belvenix.myfragment.UserArticleFragment;
import com.belvenix.myfragment.UserVideoFragment;
import com.belvenix.shakeshake.AddFriends;
import com.belvenix.shakeshake.ChatActivity;
import com.belvenix.shakeshake.MicroCommunityDetailActivity_V1;
import com.belvenix.shakeshake.MicroCommunityListActivity;
import com.belvenix.shakeshake.MicrobarDetailFollowActivity;
import com.belvenix.shakeshake.MyContentActivity;
import com.belvenix.shakeshake.MyFriendsActivity;
import com.belvenix.shakeshake.MyFriendsMessageActivity;
import com.belvenix.shakeshake.MyMessageActivity;
import com.belvenix.shakeshake.MySystemMessageActivity;
import com.belvenix.shakeshake.MyUGCDetailActivity;
import com.belvenix.shakeshake.SystemMSGActivity;
import com.belvenix.shakeshake.UserCenterActivity;
import com.belvenix.shakeshake.UserSpaceActivity;
import com.belvenix.shakeshake.UserSpaceActivity2;
import com.belvenix.shakeshake.VideoViewPlayingActivity;
import com.belvenix.shakeshake.WebViewActivity;
import com.belvenix.xiangyang.R;
import com.belvenix.xlistview.MessageAdapter;
import com.belvenix.xlistview.MessageItem;
import com.belvenix.xlistview.MsgListView;

import backend.Api;
import backend.Store;

/** My posts, messages, friends and adding one, chat, the user space. */
public class SocialTest extends UserBase {

	static String started(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/** The chat's messages, top to bottom. */
	static List<String> messages(ChatActivity chat) {
		MessageAdapter adapter = (MessageAdapter) ((HeaderViewListAdapter) ((MsgListView) chat.findViewById(R.id.msg_listView)).getAdapter())
				.getWrappedAdapter();
		List<String> out = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++)
			out.add(((MessageItem) adapter.getItem(i)).getContent());
		return out;
	}

	static List<String> fuids(int uid) {
		List<String> out = new ArrayList<String>();
		for (Map<String, Object> f : Store.where("friends", "uid", uid))
			out.add(String.valueOf(f.get("fuid")));
		return out;
	}

	/** The list of the screen's fragment of that class. */
	static ListView list(FragmentActivity screen, Class<?> fragment) {
		for (android.support.v4.app.Fragment f : screen.getSupportFragmentManager().getFragments())
			if (fragment.isInstance(f))
				return (ListView) f.getView().findViewById(R.id.listView);
		throw new AssertionError(fragment);
	}

	@Test
	public void myPostsFromTheCommunity() {
		loggedIn();
		FrameActivity frame = open(FrameActivity.class);
		later(400);
		click(frame, R.id.imageViewbb4);
		click(frame, R.id.ll_04);
		Activity community = follow(frame);
		click(community, R.id.buttonright);
		MyContentActivity mine = (MyContentActivity) follow(community);
		layout();
		assertTrue(texts(mine).containsAll(Arrays.asList("建议增加本地新闻的时长", "汉江边")));
		assertFalse(texts(mine).contains("今晚的新闻直播间讲了什么？"));
		tap((ListView) mine.findViewById(R.id.listView), 0);
		Intent thread = shadowOf(mine).getNextStartedActivity();
		assertEquals(MicroCommunityDetailActivity_V1.class.getName(), thread.getComponent().getClassName());
		assertEquals("2", thread.getStringExtra("tid"));
		assertEquals("101", thread.getStringExtra("fid"));
	}

	@Test
	public void messagesAndAcceptingAFriendRequest() {
		loggedIn();
		UserCenterActivity centre = open(UserCenterActivity.class);
		click(centre, R.id.tv_message);
		MyMessageActivity messages = (MyMessageActivity) follow(centre);
		layout();
		assertTrue(texts(messages).containsAll(Arrays.asList("本台官网改版上线。", "五一积分商城上新啦，点击查看。", "欢迎加入本台，每天签到可以领积分。")));
		ListView system = list(messages, MySystemMessageFragment.class);
		tap(system, 0);
		assertEquals("http://media.example/notice/site.html", shadowOf(messages).getNextStartedActivity().getDataString());
		tap(system, 1);
		Intent page = shadowOf(messages).getNextStartedActivity();
		assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("http://media.example/notice/mall.html", page.getStringExtra("url"));

		click(messages, R.id.tv_friend_msg);
		layout();
		assertTrue(texts(messages).contains("老王请求加您为好友"));
		ListView friend = list(messages, MyFriendsMessageFragment.class);
		click(friend.getChildAt(0).findViewById(R.id.buttonAgree));
		layout();
		assertTrue(texts(messages).contains("已同意"));
		assertEquals(Arrays.asList("4", "3"), fuids(UID));
		assertEquals(Arrays.asList("1"), fuids(3));
		// the asker hears of it; the request can't be answered twice
		assertEquals("汉江边同意了您的好友请求", Store.where("user_messages", "uid", 3).get(0).get("note"));
		MyFriendsMessageActivity again = open(MyFriendsMessageActivity.class);
		layout();
		assertTrue(texts(again).containsAll(Arrays.asList("老王请求加您为好友", "已同意")));

		// the same lists when the host starts their own screens
		assertTrue(texts(open(MySystemMessageActivity.class)).contains("本台官网改版上线。"));
		SystemMSGActivity notices = open(SystemMSGActivity.class);
		layout();
		assertTrue(texts(notices).containsAll(Arrays.asList("关于五一假期节目调整的公告", "摇一摇积分规则说明")));
		tap((ListView) notices.findViewById(R.id.listViewProgram), 1);
		Intent notice = shadowOf(notices).getNextStartedActivity();
		assertEquals("http://media.example/gonggao/2.html", notice.getStringExtra("url"));
		assertEquals("公告内容", notice.getStringExtra("title"));
	}

	@Test
	public void addAFriendWhoSeesTheRequestAndMayRejectIt() {
		logIn(user(2));
		UserCenterActivity centre = open(UserCenterActivity.class);
		click(centre, R.id.tv_my_friend);
		MyFriendsActivity friends = (MyFriendsActivity) follow(centre);
		click(friends, R.id.ll_invite_friend);
		AddFriends add = (AddFriends) follow(friends);
		click(add, R.id.buttonSearch);
		assertEquals(context().getString(R.string.enterusernamemobil), toast());
		type(add, R.id.editTextPhone, "不存在的人");
		click(add, R.id.buttonSearch);
		assertEquals("没有找到相关用户", toast());
		type(add, R.id.editTextPhone, "汉江");
		click(add, R.id.buttonSearch);
		layout();
		assertTrue(texts(add).containsAll(Arrays.asList("汉江边", "+添加")));
		click(((ListView) add.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.textViewHasAdd));
		assertEquals("您的好友添加请求已经发送成功，正在等待对方确认。", toast());
		layout();
		assertTrue(texts(add).contains("已发送"));
		type(add, R.id.editTextPhone, USERNAME);
		click(add, R.id.buttonSearch);
		layout();
		assertTrue(texts(add).contains("已发送"));

		// the other user sees the request, rejects it: it is gone
		loggedIn();
		MyFriendsMessageActivity asked = open(MyFriendsMessageActivity.class);
		layout();
		assertTrue(texts(asked).contains("小李请求加您为好友"));
		click(((ListView) asked.findViewById(R.id.listView)).getChildAt(0).findViewById(R.id.buttonReject));
		layout();
		assertTrue(texts(asked).contains("已拒绝"));
		layout();
		assertFalse(texts(open(MyFriendsMessageActivity.class)).contains("小李请求加您为好友"));
		assertTrue(Store.where("friends", "uid", 2).isEmpty());
	}

	@Test
	public void friendsListOpensAChatWithHistoryPagesAndSending() {
		loggedIn();
		UserCenterActivity centre = open(UserCenterActivity.class);
		click(centre, R.id.tv_my_friend);
		MyFriendsActivity friends = (MyFriendsActivity) follow(centre);
		layout();
		assertTrue(texts(friends).containsAll(Arrays.asList("小张", "2")));
		tap((ListView) friends.findViewById(R.id.listView), 0);
		ChatActivity chat = (ChatActivity) follow(friends);
		assertTrue(texts(chat).contains("小张"));
		List<String> page = messages(chat);
		assertEquals(10, page.size());
		assertEquals("周末一起去看灯会吧。", page.get(9));
		assertFalse(page.contains("在吗？"));

		// pulling down loads the older page above; then there is no more
		chat.onRefresh();
		later(500);
		assertEquals(Arrays.asList("在吗？", "在的，什么事？", "今晚有襄阳新闻吗？"), messages(chat).subList(0, 3));
		chat.onRefresh();
		later(500);
		assertEquals("没有更多数据！", toast());

		click(chat, R.id.buttonCommit);
		assertEquals(context().getString(R.string.entercontent), toast());
		type(chat, R.id.editTextComment, "好啊 晚上 7 点见");
		click(chat, R.id.buttonCommit);
		assertEquals("好啊 晚上 7 点见", messages(chat).get(messages(chat).size() - 1));
		assertEquals("", ((android.widget.EditText) chat.findViewById(R.id.editTextComment)).getText().toString());
		Map<String, Object> sent = Store.table("chats").get(Store.table("chats").size() - 1);
		assertEquals(Arrays.asList("1", "4", "好啊 晚上 7 点见"), Arrays.asList(String.valueOf(sent.get("fromuid")), String.valueOf(sent.get("touid")), sent.get("message")));
		// read now: no unread count left on the friends list
		MyFriendsActivity read = open(MyFriendsActivity.class);
		layout();
		assertFalse(texts(read).contains("2"));

		// one who isn't a friend can't be written to
		ChatActivity stranger = open(ChatActivity.class, new Intent().putExtra("title", "老王").putExtra("fid", "3"));
		type(stranger, R.id.editTextComment, "你好");
		click(stranger, R.id.buttonCommit);
		assertEquals("对方还不是您的好友", toast());
	}

	@Test
	public void userSpaceTabsAndTaps() {
		UserSpaceActivity space = open(UserSpaceActivity.class);
		layout();
		assertTrue(texts(space).contains("新人第一次发帖，求关注"));
		ListView articles = list(space, UserArticleFragment.class);
		tap(articles, 0);
		assertEquals(MicrobarDetailFollowActivity.class.getName(), started(space));
		space.findViewById(R.id.ll_sc_title2).performClick();
		layout();
		assertTrue(texts(space).contains("旅游视频"));
		space.findViewById(R.id.ll_sc_title3).performClick();
		layout();
		assertTrue(texts(space).contains("快来看报料！新人第一次报料，求关注"));
		ListView tips = list(space, BaoLiaoFragment.class);
		tap(tips, 0);
		Intent tip = shadowOf(space).getNextStartedActivity();
		assertEquals(MyUGCDetailActivity.class.getName(), tip.getComponent().getClassName());
		assertEquals("1", tip.getStringExtra("tid"));

		UserSpaceActivity2 space2 = open(UserSpaceActivity2.class);
		space2.findViewById(R.id.ll_sc_title2).performClick();
		layout();
		ListView videos = list(space2, UserVideoFragment.class);
		tap(videos, 0);
		assertEquals(VideoViewPlayingActivity.class.getName(), started(space2));

		// the forum directory: the stand-in's forums as tiles, a tile opens that forum's list
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new RequestFragment()).commitNow();
		settle();
		assertTrue(texts(host).containsAll(Arrays.asList("栏目互动", "新闻直播间", "百姓关注")));
		click(host, R.id.imageViewDemand1);
		Intent forum = shadowOf(host).getNextStartedActivity();
		assertEquals(MicroCommunityListActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals("101", forum.getStringExtra("id"));
	}

	@Test
	public void userSpaceTipsLoadTheNextPageWithoutRepeats() throws Exception {
		for (int i = 4; i <= 12; i++)
			Store.insert("city_events", Api.map("Eid", String.valueOf(i), "imgUrl", "http://media.example/city/" + i + ".jpg", "subject", "城市活动" + i,
					"readnum", "0", "starttime", "2015-08-01 09:00", "uid", "2"));
		UserSpaceActivity space = open(UserSpaceActivity.class);
		space.findViewById(R.id.ll_sc_title3).performClick();
		layout();
		ListView tips = list(space, BaoLiaoFragment.class);
		assertEquals(10, rows(tips));
		// each scroll to the end asks for the next page: page 2 holds the 11th and 12th events, then there is no more
		for (int i = 0; i < 3; i++) {
			tips.setSelection(tips.getCount() - 1);
			layout();
			cameToRest(tips);
		}
		assertEquals(12, rows(tips));
		assertTrue(texts(tips).containsAll(Arrays.asList("城市活动11", "城市活动12")));
	}
}
