/*
 * Tests for the video shows: browsing categories and paged show lists, uploading a show after one
 * failed attempt, the upload input checks, and watching a show with comments, likes, a friend
 * request and playback. category() seeds a category with its shows and comments into Store once.
 * Later calls with the same fid add nothing, so the two tests using fid "91" share those rows.
 * list() and watch() open MyShowListActivity and the detail screen directly, with the extras the
 * category list passes.
 */
package com.belvenix.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.android.camera.VideoCamera;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.mywidgets.GridViewWithHeaderAndFooter;
import com.belvenix.response.MyShowListData;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.MyShowDetailActivity_V1;
import com.belvenix.shakeshake.MyShowListActivity;
import com.belvenix.shakeshake.MyShowVideoPlayActivity;
import com.belvenix.shakeshake.PeopleShowActivity;
import com.belvenix.shakeshake.UploadMyShowActivity;
import com.belvenix.xiangyang.R;

import backend.Api;
import backend.Store;

/** The video shows, uploading a show, watching one. */
public class ShowTest extends UgcBase {

	/** A show category of the test's own with `count` shows of 老王 (uid 3), the first with `comments` comments. */
	static String category(String fid, String name, int count, int comments) {
		// Seeding is skipped when the category already exists, so repeated calls add no duplicate
		// rows. In that case the name, count and comments arguments are ignored.
		if (Store.find("show_forums", "fid", fid) == null) {
			Store.insert("show_forums", Api.map("fid", fid, "name", name, "icon", "http://media.example/ugc/" + fid + ".png"));
			// Show tids are fid + "0" + i, so fid "90" gives tids from "9001" up to "90012".
			// Pictures and videos are named fid + i, so show 1 of fid "91" uses 911, which the
			// watch test checks.
			for (int i = 1; i <= count; i++)
				Store.insert("shows", Api.map("tid", fid + "0" + i, "fid", fid, "uid", 3, "username", "13800000003", "nickname", "老王",
						"headerimg", "http://media.example/avatar/3.jpg", "subject", name + "第" + i + "段", "message", name + "的视频",
						"image", "http://media.example/ugc/" + fid + i + ".jpg", "video", "http://media.example/ugc/" + fid + i + ".mp4", "dateline", "2026-04-0" + (i % 9 + 1) + " 09:00"));
			// Every comment belongs to the first show (tid fid + "01") and takes its id from
			// Store.nextId.
			for (int i = 1; i <= comments; i++)
				Store.insert("show_comments", Api.map("id", Store.nextId("show_comments"), "tid", fid + "01", "uid", 2, "username", "13800000002",
						"nickname", "小李", "headerimg", "", "message", "第" + i + "条评论", "dateline", "2026-04-10 10:00"));
		}
		return fid;
	}

	static MyShowListActivity list(String fid, String title) {
		// listtype 0 is the value the show grid's category tiles send.
		return open(MyShowListActivity.class, new Intent().putExtra("title", title).putExtra("id", fid).putExtra("listtype", 0));
	}

	@Test
	public void browseShowCategoriesAndPages() throws Exception {
		// Twelve shows make a first page of 10 plus 2 more. The list puts the twelfth show first.
		category("90", "广场舞秀", 12, 0);
		FrameActivity frame = open(FrameActivity.class);
		click(frame, R.id.imageViewbb4);
		click(frame, R.id.ll_06);
		PeopleShowActivity home = (PeopleShowActivity) follow(frame);
		List<String> shown = texts(home);
		assertTrue(shown.contains("才艺秀") && shown.contains("汉江边唱一曲"));

		// a preview opens that show
		String preview = ((TextView) home.findViewById(R.id.tv_01)).getText().toString();
		// The first preview opens a show whose subject extra equals the preview text read from
		// tv_01.
		home.findViewById(R.id.rl_01).performClick();
		assertEquals(preview, shadowOf(home).getNextStartedActivity().getStringExtra("subject"));

		ListView categories = (ListView) home.findViewById(R.id.lv_content);
		// The clicked position is the category's index in show_forums, so the rows follow table
		// order with no header offset.
		categories.performItemClick(null, Store.table("show_forums").indexOf(Store.find("show_forums", "fid", "90")), 0);
		MyShowListActivity list = (MyShowListActivity) follow(home);
		List<MyShowListData> cells = field(list, "microCommunityList");
		assertEquals("广场舞秀第12段", cells.get(0).subject);
		assertEquals(10, cells.size());
		// Scrolling the grid to its end loads the last 2 shows.
		scrollToEnd((GridViewWithHeaderAndFooter) list.findViewById(R.id.gridview));
		assertEquals(12, ((List<?>) field(list, "microCommunityList")).size());
	}

	@Test
	public void uploadShowAfterAFailedTry() throws Exception {
		// newUser() returns a new user's name, so the stored show and the list's text can be
		// matched to this user alone.
		String name = newUser();
		MyShowListActivity list = list("2", "萌宝秀");
		click(list, R.id.buttonright);
		UploadMyShowActivity up = forResult(list, UploadMyShowActivity.class);
		click(up, R.id.imageViewAddPic);
		// The negative button followed by choose(0) takes the camera route. back() hands
		// VideoCamera's result to the upload screen.
		press(AlertDialog.BUTTON_NEGATIVE);
		choose(0);
		back(up, forResult(up, VideoCamera.class));
		type(up, R.id.editTextTitle, "宝宝学说话");
		type(up, R.id.editTextContent, "两岁的宝宝第一次叫爷爷");

		System.setProperty("backend.down", "true");
		try {
			click(up, R.id.buttonright);
			dialog().findViewById(R.id.buttonContinueSend).performClick();
			settle();
		} finally {
			// The property is set to "false" rather than cleared, so the backend answers normally
			// for the second send.
			System.setProperty("backend.down", "false");
		}
		// The failed send keeps the screen open and restores the button label, so the same form
		// can be sent again.
		assertFalse(up.isFinishing());
		assertEquals("提交", ((TextView) up.findViewById(R.id.buttonright)).getText().toString());

		click(up, R.id.buttonright);
		dialog().findViewById(R.id.buttonContinueSend).performClick();
		settle();
		assertEquals("视频发布成功，感谢您的参与！", toast());
		assertTrue(up.isFinishing());
		Map<String, Object> show = Store.find("shows", "subject", "宝宝学说话");
		assertEquals(name, show.get("username"));
		// The stored show belongs to the new user, and its video address points under the upload
		// path.
		assertTrue(String.valueOf(show.get("video")).startsWith("http://media.example/upload/"));

		// Returning the upload result to the list makes it reload and show the new show with the
		// user's name.
		back(list, up);
		assertTrue(texts(list).containsAll(java.util.Arrays.asList("宝宝学说话", name)));
	}

	@Test
	public void uploadShowChecks() throws Exception {
		MyShowListActivity list = list("1", "才艺秀");
		click(list, R.id.buttonright);
		// Logged out, the add button only toasts and starts LoginActivity.
		assertEquals("请先登录才能发帖！", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());

		loggedIn();
		UploadMyShowActivity up = open(UploadMyShowActivity.class, new Intent().putExtra("id", "1"));
		click(up, R.id.buttonright);
		// The checks run in order: empty title, title over 50 characters (51 here), no video,
		// unreadable picked video, and finally empty content once a camera video is attached.
		assertEquals(up.getString(R.string.entertitle), toast());
		type(up, R.id.editTextTitle, new String(new char[51]).replace('\0', '长'));
		click(up, R.id.buttonright);
		assertEquals(up.getString(R.string.controltitlelength), toast());
		type(up, R.id.editTextTitle, "我的才艺");
		click(up, R.id.buttonright);
		assertEquals(up.getString(R.string.controluploadvideo), toast());
		// from the phone: the picker lists videos, and one whose file can't be found is refused
		click(up, R.id.imageViewAddPic);
		press(AlertDialog.BUTTON_NEGATIVE);
		choose(1);
		// choose(1) opens a picker on the external video content URI.
		assertEquals(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, shadowOf(up).peekNextStartedActivityForResult().intent.getData());
		// The answered content id has no file behind it, so the video is refused.
		answer(up, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/video/media/404")));
		assertEquals("视频文件不存在！", toast());
		click(up, R.id.imageViewAddPic);
		press(AlertDialog.BUTTON_NEGATIVE);
		choose(0);
		back(up, forResult(up, VideoCamera.class));
		click(up, R.id.buttonright);
		assertEquals(up.getString(R.string.entercontent), toast());
	}

	static MyShowDetailActivity_V1 watch(String fid, String title) {
		MyShowListActivity list = list(fid, title);
		((GridViewWithHeaderAndFooter) list.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
		return (MyShowDetailActivity_V1) follow(list);
	}

	@Test
	public void watchCommentLikeAndAddFriend() throws Exception {
		category("91", "江边日落", 1, 11);
		loggedIn();
		MyShowDetailActivity_V1 detail = watch("91", "江边日落");
		assertTrue(texts(detail).contains("江边日落第1段"));
		// The first page holds 10 of the 11 comments. Scrolling to the end loads the 11th, and the
		// count label then reads 11.
		assertEquals(10, ((List<?>) field(detail, "myShowCommentListDatas")).size());
		ListView comments = (ListView) detail.findViewById(R.id.listView);
		scrollToEnd(comments);
		assertEquals(11, ((List<?>) field(detail, "myShowCommentListDatas")).size());
		assertEquals("评论 11", ((TextView) detail.findViewById(R.id.tv_comment_count)).getText().toString());

		type(detail, R.id.editTextComment, "太阳落在汉江上真美");
		click(detail, R.id.buttonCommit);
		assertTrue(texts(detail).contains("太阳落在汉江上真美"));
		// The new comment must appear on the screen and be stored in show_comments.
		assertTrue(Store.find("show_comments", "message", "太阳落在汉江上真美") != null);

		click(detail, R.id.imageViewLike);
		assertEquals("点赞成功", toast());
		// A second like from the same user is refused with its own toast.
		click(detail, R.id.imageViewLike);
		assertEquals("您已经赞过了", toast());

		// the author's name: 加好友
		detail.findViewById(R.id.textViewName).performClick();
		// Clicking the author's name opens a popup window whose first child is the add-friend
		// item.
		TextView add = (TextView) ((android.view.ViewGroup) shadowOf(detail.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0);
		assertEquals("加好友", add.getText().toString());
		add.performClick();
		settle();
		// The test passes only if some user_messages row for uid 3, the show's author, has the
		// logged-in UID as authorid. The last toast is used as the failure message.
		boolean asked = false;
		for (Map<String, Object> m : Store.where("user_messages", "uid", 3))
			asked |= String.valueOf(UID).equals(String.valueOf(m.get("authorid")));
		assertTrue(toast(), asked);

		// Tapping the picture starts MyShowVideoPlayActivity with the show's video as its data.
		detail.findViewById(R.id.ll_pic).findViewById(R.id.imageViewPic).performClick();
		Activity player = follow(detail);
		assertTrue(player instanceof MyShowVideoPlayActivity);
		assertEquals("http://media.example/ugc/911.mp4", player.getIntent().getDataString());
	}

	@Test
	public void watchChecks() throws Exception {
		// The guarded seeding means this call reuses the rows another test may already have added
		// for fid "91".
		category("91", "江边日落", 1, 11);
		MyShowDetailActivity_V1 detail = watch("91", "江边日落");
		click(detail, R.id.buttonCommit);
		assertEquals("请先登录才能参与回复！", toast());
		click(detail, R.id.imageViewLike);
		assertEquals("请先登录才能点赞！", toast());
		// The first screen started after these logged-out attempts must be LoginActivity.
		assertEquals(LoginActivity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());

		loggedIn();
		click(detail, R.id.buttonCommit);
		assertEquals(detail.getString(R.string.enterreply), toast());
		// A 51-character reply is over the limit and is refused with controlreplylength.
		type(detail, R.id.editTextComment, new String(new char[51]).replace('\0', '好'));
		click(detail, R.id.buttonCommit);
		assertEquals(detail.getString(R.string.controlreplylength), toast());
	}
}
