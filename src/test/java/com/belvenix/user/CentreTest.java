/*
 * Drives the user centre, a fragment copy of it, and the avatar, profile, settings and invite
 * screens, checking the texts they show, the intents they start and the user row in Store.
 * fragment() hosts a new UserCenterFragment in a plain FragmentActivity so a test can set it
 * beside the activity. pickFromTheGallery() runs the avatar tap, the gallery pick and the handoff
 * of its result, then returns the next intent. Most tests start with loggedIn(), so the centre
 * shows user UID's nickname and score; the settings test runs logged out. Uploads and version
 * checks are awaited with later() or waitFor() before their results are read.
 */
package com.belvenix.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.belvenix.myfragment.FrameActivity;
import com.belvenix.myfragment.UserCenterFragment;
import com.belvenix.shakeshake.AboutActivity;
import com.belvenix.shakeshake.EditMyDataActivity;
import com.belvenix.shakeshake.EditMyDataActivity_V1;
import com.belvenix.shakeshake.InviteFriendActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.SetupActivity;
import com.belvenix.shakeshake.SystemSetupActivity;
import com.belvenix.shakeshake.UserCenterActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import backend.Store;

/** The user centre, daily sign-in, the avatar, the profile, the settings, inviting friends. */
public class CentreTest extends UserBase {

	/** The user centre's fragment copy, embedded in a host screen. */
	static View fragment() {
		// setup() takes the host to resumed, so the fragment added below gets a view at once.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		UserCenterFragment f = new UserCenterFragment();
		// commitNow runs the transaction synchronously, so f.getView() is set by the time it is
		// returned.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
		settle();
		return f.getView();
	}

	@Test
	public void userCentreFromTheNewsTab() {
		loggedIn();
		FrameActivity frame = open(FrameActivity.class);
		// ll_right on the frame opens the centre.
		click(frame, R.id.ll_right);
		UserCenterActivity centre = (UserCenterActivity) follow(frame);
		assertTrue(texts(centre).containsAll(Arrays.asList("我", "汉江边", "积分：100")));
		// The sign-in button is enabled while today's sign-in is still open.
		assertTrue(centre.findViewById(R.id.bt_sign).isEnabled());
		assertTrue(texts(fragment()).containsAll(Arrays.asList("汉江边", "积分：100")));

		// Logging out brings back the logged-out texts and hides the sign-in button.
		click(centre, R.id.tv_logout);
		assertTrue(texts(centre).containsAll(Arrays.asList("立即登录", "摇积分 抢大礼！")));
		assertEquals(View.GONE, centre.findViewById(R.id.bt_sign).getVisibility());
		// Logged out, the friends entry sends to login, while settings opens normally.
		click(centre, R.id.tv_my_friend);
		assertEquals(LoginActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		click(centre, R.id.tv_setting);
		assertEquals(SystemSetupActivity.class.getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
		View embedded = fragment();
		embedded.findViewById(R.id.tv_info).performClick();
		// The fragment copy also sends to login; its view's context is the host activity that
		// starts it.
		assertEquals(LoginActivity.class.getName(), shadowOf((Activity) embedded.getContext()).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void signInOnceADay() {
		loggedIn();
		UserCenterActivity centre = open(UserCenterActivity.class);
		// The second copy is built before signing in, so its button is still enabled.
		View other = fragment();
		click(centre, R.id.bt_sign);
		// Signing in adds 5 to the score: 100 + 5 = 105, on screen, in the popup and in Store.
		assertTrue(texts(centre).contains("积分：105"));
		assertTrue(texts(popup(centre)).contains("签到成功！\n获得5积分！"));
		assertEquals(105, user(UID).get("score"));
		// the copy opened before still offers the button: the stand-in refuses a second sign-in today
		click(other.findViewById(R.id.bt_sign));
		// The second sign-in is refused and the score stays at 105.
		assertEquals("今天已经签到过了，明天再来吧！", toast());
		assertEquals(105, user(UID).get("score"));
		// A centre opened after signing in shows the button disabled.
		assertFalse(open(UserCenterActivity.class).findViewById(R.id.bt_sign).isEnabled());
	}

	@Test
	public void changeTheAvatarFromTheGallery() throws Exception {
		loggedIn();
		UserCenterActivity centre = open(UserCenterActivity.class);
		File photo = new File(context().getCacheDir(), "photo.jpg");
		// Copies placeholder.png from Store's folder so the gallery pick has a real file.
		Files.copy(new File(Store.dir(), "placeholder.png").toPath(), photo.toPath());
		Intent crop = pickFromTheGallery(centre, photo);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// The crop result returns a 200×200 bitmap in the data extra; settling and a second of
		// clock let the upload finish before the toast is read.
		shadowOf(centre).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)));
		settle();
		later(1000);
		assertEquals("头像上传成功", toast());
		String avatar = String.valueOf(user(UID).get("avatar"));
		assertTrue(avatar, avatar.startsWith("http://media.example/upload/"));
		assertEquals(avatar, ProfileUtil.get_UserHead(context()));
		// the centre opened again shows it from the stand-in's user info
		ProfileUtil.save_UserHead(context(), "");
		open(UserCenterActivity.class);
		// Opening the centre again puts the uploaded address back in the saved head.
		assertEquals(avatar, ProfileUtil.get_UserHead(context()));
	}

	@Test
	public void aJpegFromTheGalleryGoesOnToCropping() throws Exception {
		loggedIn();
		UserCenterActivity centre = open(UserCenterActivity.class);
		// picture() writes a .jpeg file; the pick goes on to cropping with that same file URI.
		File photo = picture(context().getCacheDir() + "/photo.jpeg");
		Intent crop = pickFromTheGallery(centre, photo);
		assertNotNull(crop);
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		assertEquals(Uri.fromFile(photo), crop.getData());
	}

	/** Taps the avatar, picks the photo from the gallery and returns what the centre starts next. */
	static Intent pickFromTheGallery(UserCenterActivity centre, File photo) {
		click(centre, R.id.iv_head);
		// The popup's pick-photo entry starts an ACTION_GET_CONTENT intent.
		click(popup(centre).findViewById(R.id.tv_pick_photo));
		Intent pick = shadowOf(centre).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// Feeding the file URI back as the pick result makes the centre start its next activity,
		// which is returned.
		shadowOf(centre).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		return shadowOf(centre).getNextStartedActivity();
	}

	@Test
	public void editTheProfileWithTheWheels() {
		loggedIn();
		UserCenterActivity centre = open(UserCenterActivity.class);
		click(centre, R.id.tv_info);
		EditMyDataActivity_V1 edit = (EditMyDataActivity_V1) follow(centre);
		// The profile opens filled with the stored nickname, gender, star sign, province and
		// hobby.
		assertTrue(texts(edit).containsAll(Arrays.asList("汉江边", "男", "天秤座(9/23～10/23)", "湖北", "看新闻")));
		type(edit, R.id.et_name, "汉水人家");
		type(edit, R.id.et_hobby, "钓鱼");
		click(edit, R.id.tv_gender);
		// Closing the gender popup leaves 女 chosen, which the later checks read and which saves as
		// sex 2.
		click(popup(edit).findViewById(R.id.buttonClose));
		click(edit, R.id.buttonright);
		assertEquals("资料保存成功", toast());
		assertTrue(edit.isFinishing());
		back(centre, edit);
		assertTrue(texts(centre).contains("汉水人家"));
		// Reopened, the screen shows the saved values, and the star sign is left as it was.
		assertTrue(texts(open(EditMyDataActivity_V1.class)).containsAll(Arrays.asList("汉水人家", "女", "钓鱼", "天秤座(9/23～10/23)")));
		assertEquals(2, user(UID).get("sex"));

		// the older profile screen: each wheel gives its own kind of value
		EditMyDataActivity old = open(EditMyDataActivity.class);
		assertTrue(texts(old).containsAll(Arrays.asList("汉水人家", "女", "钓鱼", "湖北")));
		// On the older screen the blood popup yields A型 and the place popup yields 广东, as the
		// reopened screen shows.
		click(old, R.id.textViewBlood);
		click(popup(old).findViewById(R.id.buttonClose));
		click(old, R.id.textViewPlace);
		click(popup(old).findViewById(R.id.buttonClose));
		type(old, R.id.editTextTrueName, "张三");
		click(old, R.id.buttonright);
		assertEquals("资料保存成功", toast());
		assertTrue(texts(open(EditMyDataActivity.class)).containsAll(Arrays.asList("A型", "广东", "张三", "汉水人家")));

		// without a mounted SD card the avatar can't be changed
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		// With storage unmounted, tapping the avatar only shows the SD-card toast.
		click(open(EditMyDataActivity_V1.class), R.id.civ_avatar);
		assertEquals("请检查SD卡是否已插入！", toast());
	}

	@Test
	public void settingsCheckForUpdatesShowAboutAndClearTheCache() throws Exception {
		// Nobody is logged in; settings opens all the same.
		UserCenterActivity centre = open(UserCenterActivity.class);
		click(centre, R.id.tv_setting);
		SystemSetupActivity setup = (SystemSetupActivity) follow(centre);
		assertTrue(texts(setup).contains("版本号：V1.0"));
		click(setup, R.id.tv_checkupdate);
		// The update dialog appears only after the check finishes, so the test polls for it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog update = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("发现新版本 1.1", shadowOf(update).getTitle().toString());
		click(update.getButton(DialogInterface.BUTTON_POSITIVE));
		// The positive button starts a view of the apk address for version 1.1.
		assertEquals(Uri.parse("http://media.example/appdown/xiangyang-1.1.apk"), shadowOf(setup).getNextStartedActivity().getData());

		click(setup, R.id.tv_about);
		assertTrue(texts(follow(setup)).contains("版本号：V1.0"));

		File cached = new File(CommonUtil.basepath + "/image/head.jpg");
		cached.getParentFile().mkdirs();
		// createNewFile returning true proves the file is new, so its absence afterwards is down
		// to the clean.
		assertTrue(cached.createNewFile());
		click(setup, R.id.tv_clean);
		assertEquals("缓存已清空！", toast());
		assertFalse(cached.exists());

		// the older settings screen checks too; with the app's own version on the stand-in it says so
		Store.find("versions", "client", "android").put("version", 1);
		// With the stored version set to 1, the older screen's check answers with the up-to-date
		// toast.
		SetupActivity older = open(SetupActivity.class);
		click(older, R.id.tv_checkupdate);
		// The answer comes after the tap, so the test polls until the toast shows.
		waitFor(() -> "已是最新版本".equals(toast()));
		assertEquals("已是最新版本", toast());
		click(older, R.id.tv_about);
		// The older screen's about entry opens AboutActivity.
		assertEquals(AboutActivity.class.getName(), shadowOf(older).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void inviteFriendsBySmsOrWeChatWithTheInvitationCode() {
		loggedIn();
		UserCenterActivity centre = open(UserCenterActivity.class);
		click(centre, R.id.tv_invite_friend);
		InviteFriendActivity invite = (InviteFriendActivity) follow(centre);
		click(invite, R.id.buttonInvite);
		assertEquals("请输入邀请好友的手机号码！", toast());
		// Ten digits are rejected for the first number field.
		type(invite, R.id.editTextPhone1, "1391234567");
		click(invite, R.id.buttonInvite);
		assertEquals("邀请好友第一栏手机号码有误！", toast());
		type(invite, R.id.editTextPhone1, "13912345678");
		// Fields 1 and 3 are filled and field 2 is left empty: the smsto address joins only the
		// filled numbers with ";".
		type(invite, R.id.editTextPhone3, "13987654321");
		click(invite, R.id.buttonInvite);
		Intent sms = shadowOf(invite).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertEquals("smsto:13912345678;13987654321", sms.getDataString());
		assertTrue(sms.getStringExtra("sms_body"), sms.getStringExtra("sms_body").endsWith("邀请您试玩，下载请点http://app.example/appdown/xiangyang"));

		// Clearing lastReq makes sure the request checked below came from this tap.
		WXAPIFactory.lastReq = null;
		click(open(InviteFriendActivity.class), R.id.buttonWXInvite);
		assertNotNull(WXAPIFactory.lastReq);
		// The shared message title carries this user's invitation code, XY0001.
		assertTrue(WXAPIFactory.lastReq.message.title.contains("我的邀请码:XY0001"));
	}
}
