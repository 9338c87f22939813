package com.belvenix.user;

import java.util.List;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.Before;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.belvenix.AppTest;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;

import backend.Store;

/** The account tests start from the seed; what the splash screen sets up, and the user's finger. */
public abstract class UserBase extends AppTest {

	@Before
	public void seed() {
		Store.reset();
		// as MainActivity does at start: the device's stand-in IMEI and the avatar files
		ProfileUtil.save_VisIMEI(context(), "000001699000001");
		CommonUtil.takephotouserheadpath = CommonUtil.basepath + "/" + CommonUtil.userheadDir + "/" + "userheadtemp.jpg";
		CommonUtil.userheadpath = CommonUtil.basepath + "/" + CommonUtil.userheadDir + "/" + "userhead.jpg";
	}

	/** Leaves the seed as it was for the tests of other areas. */
	@AfterClass
	public static void unseed() {
		Store.reset();
	}

	static void click(View view) {
		view.performClick();
		settle();
	}

	/** The given user as logged in, as the login screen leaves it. */
	static void logIn(Map<String, Object> user) {
		ProfileUtil.save_LoginState(context(), Integer.parseInt(String.valueOf(user.get("uid"))));
		ProfileUtil.save_UserName(context(), String.valueOf(user.get("username")));
		ProfileUtil.save_UserMobile(context(), String.valueOf(user.get("mobile")));
	}

	static Map<String, Object> user(Object uid) {
		return Store.find("users", "uid", uid);
	}

	/** Taps row position of the list. */
	static void tap(ListView list, int position) {
		layout();
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, list.getItemIdAtPosition(position));
		settle();
	}

	/** The window the screen showed last (a popup). */
	static View popup(Activity activity) {
		List<View> views = ((ShadowWindowManagerImpl) Shadow.extract(activity.getWindowManager())).getViews();
		return views.get(views.size() - 1);
	}
}
