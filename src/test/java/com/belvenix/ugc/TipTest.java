/*
 * Drives the tip (baoliao) screens with the taps a user makes, then checks both what the screens
 * show and the rows written to Store. form() walks from the frame's community tab to the tip list
 * and on to the form, and record() adds one voice clip through the record screen that a form
 * button opens for a result; the tests build on both helpers. The tests cover a full send with two
 * photos, a voice clip and a video, the form's refusals, playing and deleting a clip, and a draft
 * that outlives the form. UgcBase empties the stxy draft folder before each test, so clip and file
 * counts start at zero.
 */
package com.belvenix.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.widget.LinearLayout;

import com.android.camera.VideoCamera;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.RecordActivity;
import com.belvenix.shakeshake.UGCActivity_V1;
import com.belvenix.shakeshake.UGCListActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;

import backend.Store;

/** Send a news tip with photos, voice, a video; record a clip; the draft. */
public class TipTest extends UgcBase {

	/** From the community tab to the tip form, as the user goes. */
	static UGCActivity_V1 form() {
		FrameActivity frame = open(FrameActivity.class);
		click(frame, R.id.imageViewbb4);
		click(frame, R.id.ll_01);
		// The list is whatever activity the frame started after the two taps; the cast fails if
		// the taps lead to another screen.
		UGCListActivity list = (UGCListActivity) follow(frame);
		click(list, R.id.iv_edit);
		return (UGCActivity_V1) follow(list);
	}

	/** Records a three-second clip with the screen that the form's record button starts, and hands it back. */
	static RecordActivity record(Activity form, int addId) {
		click(form, addId);
		RecordActivity rec = forResult(form, RecordActivity.class);
		click(rec, R.id.btn_start);
		// Advancing the clock three seconds makes the record screen's seconds label read 03; a
		// shorter wait fails the check below.
		later(3000);
		assertEquals("03", texts(rec.findViewById(R.id.sec)).get(0));
		click(rec, R.id.btn_stop);
		// Handing the record screen's result back to the form adds one row to ll_record, which the
		// other tests count.
		back(form, rec);
		return rec;
	}

	@Test
	public void sendTipWithPhotosVoiceAndVideo() throws Exception {
		// A fresh user is needed so the stored tip can be matched to the returned username.
		String name = newUser();
		UGCActivity_V1 form = form();
		type(form, R.id.editTextContent, "襄城区檀溪路的井盖丢了，请尽快处理");
		click(form, R.id.buttonAddPic);
		choose(0);
		// The camera result comes back with no data, so the photo must already sit at
		// takephotopath before the form handles it.
		picture(CommonUtil.takephotopath);
		answer(form, Activity.RESULT_OK, null);
		click(form, R.id.buttonAddPic);
		choose(1);
		// The second chooser item is the gallery; its result carries the picture as a file URI.
		answer(form, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture(context().getFilesDir() + "/DCIM/jinggai.jpg"))));
		record(form, R.id.buttonAddRecord);
		click(form, R.id.buttonAddVideo);
		// Pressing the negative button, then the first chooser item, opens VideoCamera for a
		// result.
		press(AlertDialog.BUTTON_NEGATIVE);
		choose(0);
		back(form, forResult(form, VideoCamera.class));
		// Two photos, one clip and one video: one row per attachment in each strip.
		assertEquals(2, ((LinearLayout) form.findViewById(R.id.ll_picture)).getChildCount());
		assertEquals(1, ((LinearLayout) form.findViewById(R.id.ll_record)).getChildCount());
		assertEquals(1, ((LinearLayout) form.findViewById(R.id.ll_video)).getChildCount());

		click(form, R.id.buttonSend);
		assertEquals("报料成功，感谢您的参与！", toast());
		assertTrue(form.isFinishing());
		// Store.find returns the baoliao row whose message equals the typed text, or null when
		// none matches.
		Map<String, Object> tip = Store.find("baoliao", "message", "襄城区檀溪路的井盖丢了，请尽快处理");
		assertEquals(name, tip.get("username"));
		assertEquals(2, ((List<?>) tip.get("pics")).size());
		assertEquals(1, ((List<?>) tip.get("records")).size());
		// The video is uploaded, so the row holds the upload address rather than a local path.
		assertTrue(String.valueOf(tip.get("videoaddr")).startsWith("http://media.example/upload/"));

		// the tip then shows in "my tips"
		UGCActivity_V1 again = form();
		// On the form, buttonright opens the "my tips" list, whose texts must hold both the
		// message and the username.
		click(again, R.id.buttonright);
		assertTrue(texts(follow(again)).containsAll(java.util.Arrays.asList("襄城区檀溪路的井盖丢了，请尽快处理", name)));
	}

	@Test
	public void tipFormChecks() throws Exception {
		// Row count before the attempts, so the final check proves that no refused send wrote a
		// tip.
		int tips = Store.table("baoliao").size();
		// Nobody is logged in yet, so sending asks the user to log in and starts LoginActivity.
		UGCActivity_V1 form = open(UGCActivity_V1.class);
		type(form, R.id.editTextContent, "没登录也想报料");
		click(form, R.id.buttonSend);
		assertEquals("请先登录才能报料~", toast());
		assertEquals(LoginActivity.class.getName(), shadowOf(form).getNextStartedActivity().getComponent().getClassName());

		loggedIn();
		UGCActivity_V1 mine = open(UGCActivity_V1.class);
		// Logged in but with empty content, the form refuses with the enterugccontent string.
		click(mine, R.id.buttonSend);
		assertEquals(mine.getString(R.string.enterugccontent), toast());

		click(mine, R.id.buttonAddVideo);
		press(AlertDialog.BUTTON_NEGATIVE);
		choose(0);
		back(mine, forResult(mine, VideoCamera.class));
		// A second video is refused: a tip takes at most one.
		click(mine, R.id.buttonAddVideo);
		assertEquals("报料视频最多上传1段！", toast());

		// the server's "no": a user it doesn't know
		ProfileUtil.save_UserName(context(), "13899999999");
		// A username Store does not know is refused: the form shows the error, stays open and
		// writes nothing.
		click(mine, R.id.buttonSend);
		assertEquals("用户不存在，请重新登录", toast());
		assertFalse(mine.isFinishing());
		assertEquals(tips, Store.table("baoliao").size());
	}

	@Test
	public void recordVoiceClip() throws Exception {
		loggedIn();
		UGCActivity_V1 form = open(UGCActivity_V1.class);
		RecordActivity rec = record(form, R.id.buttonAddRecord);
		// The clip's path comes from the record screen's result extra audioname: an .amr file in
		// the stxy draft folder.
		String clip = shadowOf(rec).getResultIntent().getStringExtra("audioname");
		assertTrue(clip.startsWith(CommonUtil.basepath + "/ugc/stxy/") && clip.endsWith(".amr"));
		LinearLayout clips = (LinearLayout) form.findViewById(R.id.ll_record);
		clips.getChildAt(0).findViewById(R.id.imageViewPic).performClick();
		Intent play = shadowOf(form).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals("audio/*", play.getType());
		// Deleting a clip removes both its row and its file.
		clips.getChildAt(0).findViewById(R.id.buttonDel).performClick();
		assertEquals(0, clips.getChildCount());
		assertFalse(new File(clip).exists());
	}

	@Test
	public void draftIsKeptThenRestoredOrDeleted() throws Exception {
		loggedIn();
		// The controller is kept so the test can take the form through pause, stop and destroy;
		// the draft it leaves behind is what the next form finds.
		ActivityController<UGCActivity_V1> c = Robolectric.buildActivity(UGCActivity_V1.class).setup();
		type(c.get(), R.id.editTextContent, "草稿：樊城区停水了");
		record(c.get(), R.id.buttonAddRecord);
		c.pause().stop().destroy();

		UGCActivity_V1 form = open(UGCActivity_V1.class);
		// A new form finds the saved text and clip, and asks whether to continue the last tip.
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("是否继续上次报料？"));
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("草稿：樊城区停水了", texts(form.findViewById(R.id.editTextContent)).get(0));
		assertEquals(1, ((LinearLayout) form.findViewById(R.id.ll_record)).getChildCount());

		form = open(UGCActivity_V1.class);
		// Declining clears the saved content for stxy and deletes every draft file.
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals("", ProfileUtil.get_UGCContent(context(), "stxy"));
		assertEquals(0, new File(CommonUtil.basepath + "/ugc/stxy").listFiles().length);
	}
}
