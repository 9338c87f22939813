package com.belvenix.ugc;

import java.io.File;
import java.util.Map;

import org.junit.Before;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.AlertDialog;
import android.os.Environment;
import android.widget.AbsListView;

import com.belvenix.AppTest;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;

import backend.Store;
import backend.UserApi;

/** What the ugc tests share: a phone with an SD card, no draft left by an earlier test, and the host's parts (camera, gallery, dialogs). */
abstract class UgcBase extends AppTest {

	@Before
	public void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// as the splash screen (MainActivity) sets it
		CommonUtil.takephotopath = CommonUtil.basepath + "/" + CommonUtil.ugcDir + "/" + "takephototemp.jpg";
		File[] drafts = new File(CommonUtil.basepath + "/ugc/stxy").listFiles();
		for (int i = 0; drafts != null && i < drafts.length; i++)
			drafts[i].delete();
	}

	/** A user just registered, with no nickname yet, logged in as the login screen leaves one; their username. */
	static String newUser() {
		String name = String.format("1370000%04d", Store.table("users").size());
		Map<String, Object> user = UserApi.newUser(name, name, "123456");
		ProfileUtil.save_LoginState(context(), ((Number) user.get("uid")).intValue());
		ProfileUtil.save_uid(context(), String.valueOf(user.get("uid")));
		ProfileUtil.save_UserName(context(), name);
		ProfileUtil.save_UserMobile(context(), name);
		return name;
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** Scrolls the list to its end and lets it come to rest, as the user does. */
	static void scrollToEnd(AbsListView view) throws Exception {
		for (int i = 0; i < 50 && view.getLastVisiblePosition() < view.getCount() - 1; i++)
			view.scrollListBy(view.getHeight());
		cameToRest(view);
	}
}
