/*
 * Posts forum threads through CommentActivity and checks what the backend Store keeps. The forum
 * list starts the compose screen for a result, and pictures come back from a faked camera or album
 * result. A successful send finishes with RESULT_OK; that result, handed back to the list, makes
 * it show the new title. Started with type 1, the same screen posts to host_threads, and before
 * any send it checks title, text and picture count. Titles end with a nanoTime suffix so that
 * Store lookups match this run's post.
 */
package com.belvenix.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.belvenix.shakeshake.CommentActivity;
import com.belvenix.shakeshake.MicroCommunityListActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;

/** A forum thread with pictures, posted from a forum's thread list, then shown in that list. */
public class PostThreadTest extends NewsBase {

	/** Taps the add button, picks "手机拍照" (0) or "手机相册" (1) and comes back with a picture. */
	static void addPicture(CommentActivity c, int source) throws Exception {
		// The add button opens a chooser dialog; clicking item source asks for an activity result,
		// whose request intent is read back to answer it.
		c.findViewById(R.id.imageViewAddPic).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(source);
		Intent asked = shadowOf(c).getNextStartedActivityForResult().intent;
		Intent back = null;
		// The camera path writes the fixed temp file and returns no data, while the album path
		// returns a Uri to a new file named by nanoTime, so no two album picks collide.
		if (source == 0)
			picture(CommonUtil.basepath + "/" + CommonUtil.sendPicDir + "/takephototemp.jpg");
		else
			back = new Intent().setData(Uri.fromFile(picture(Environment.getExternalStorageDirectory() + "/DCIM/album" + System.nanoTime() + ".png")));
		// Delivering RESULT_OK for the captured request is what makes the screen add the picture.
		shadowOf(c).receiveResult(asked, Activity.RESULT_OK, back);
		settle();
	}

	static void write(CommentActivity c, String title, String text) {
		((EditText) c.findViewById(R.id.editTextTitle)).setText(title);
		((EditText) c.findViewById(R.id.editTextContent)).setText(text);
	}

	@Test
	public void postAThreadWithPicturesThatThenShowsInItsList() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		loggedIn();
		MicroCommunityListActivity list = show(MicroCommunityListActivity.class, new Intent().putExtra("id", "101").putExtra("title", "新闻直播间"));
		press(list, R.id.buttonright);
		// The request is only peeked, not taken, so next(list) can still open the compose screen;
		// its intent is kept to send the result back later.
		Intent asked = shadowOf(list).peekNextStartedActivityForResult().intent;
		CommentActivity c = (CommentActivity) next(list);
		addPicture(c, 0);
		addPicture(c, 1);
		// The row holds one child more than pictures: two pictures give 3 children, as nine give
		// 10 below.
		assertEquals(3, ((LinearLayout) c.findViewById(R.id.ll_picture)).getChildCount());
		String title = "汉江夜景随手拍" + System.nanoTime() % 100000;
		write(c, title, "今晚的汉江大桥特别漂亮");
		press(c, R.id.buttonSend);
		assertEquals("发帖成功", toast());
		assertTrue(c.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

		Map<String, Object> kept = backend.Store.find("forum_threads", "title", title);
		assertEquals("101", kept.get("fid"));
		assertEquals("今晚的汉江大桥特别漂亮", kept.get("message"));
		// Both pictures were stored with the thread in forum 101.
		assertEquals(2, ((List<?>) kept.get("imgs")).size());

		// Handing the compose screen's result intent back to the list makes the new title appear
		// in it.
		shadowOf(list).receiveResult(asked, Activity.RESULT_OK, shadowOf(c).getResultIntent());
		idle();
		assertTrue(texts(list.findViewById(R.id.listView)).contains(title));
	}

	@Test
	public void aHostsForumGetsItsThreadToo() {
		loggedIn();
		// CompereTieListActivity's extras
		CommentActivity c = show(CommentActivity.class, new Intent().putExtra("id", "41").putExtra("type", 1));
		String title = "主持人见面会什么时候办" + System.nanoTime() % 100000;
		write(c, title, "想见见李晓雯");
		press(c, R.id.buttonSend);
		assertEquals("发帖成功", toast());
		assertEquals("41", backend.Store.find("host_threads", "title", title).get("fid"));
	}

	@Test
	public void titleTextPictureCountAndTheServersNo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		CommentActivity c = show(CommentActivity.class, new Intent().putExtra("id", "101"));
		// A title of a single space counts as empty.
		write(c, " ", "内容");
		press(c, R.id.buttonSend);
		assertEquals("请输入标题", toast());
		// A title longer than 50 characters is refused.
		write(c, "标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题标题长", "内容");
		press(c, R.id.buttonSend);
		assertEquals("标题不能超过50个字", toast());
		write(c, "标题", "  ");
		press(c, R.id.buttonSend);
		assertEquals("请输入内容", toast());

		// Nine camera pictures reach the limit; one more tap on the add button only shows a toast.
		for (int i = 0; i < 9; i++)
			addPicture(c, 0);
		assertEquals(10, ((LinearLayout) c.findViewById(R.id.ll_picture)).getChildCount());
		press(c, R.id.imageViewAddPic);
		assertEquals("最多上传9张图片！", toast());

		// nobody logged in: the server refuses and the screen stays
		ProfileUtil.save_UserName(context(), "");
		// With an empty user name the server refuses the post, the toast reports it and the screen
		// stays open.
		write(c, "标题", "内容");
		press(c, R.id.buttonSend);
		assertEquals("请先登录", toast());
		assertTrue(!c.isFinishing());
	}
}
