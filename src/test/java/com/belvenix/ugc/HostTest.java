/*
 * Robolectric tests that start screens and fragments directly, either with open() or by adding a
 * fragment to an activity through host(). They check what each screen writes to the backend Store
 * or which activity it starts. The tip forms are checked for their phone rule, their picture and
 * recording slots and the stored tip. The show grid is checked for its category extras and the
 * user's own list, the break list for paging, and the image strip for compressed paths, deletion
 * and its nine-picture limit. Tests that need a user call loggedIn() first; the others run logged
 * out.
 */
package com.belvenix.ugc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.belvenix.myfragment.BreakFragment;
import com.belvenix.myfragment.FrameActivity;
import com.belvenix.myfragment.SelectImageFragment;
import com.belvenix.myfragment.UGCFragment;
import com.belvenix.response.MyShowListData;
import com.belvenix.shakeshake.GalleryActivity;
import com.belvenix.shakeshake.MicrobarDetailFollowActivity;
import com.belvenix.shakeshake.MyShowActivity;
import com.belvenix.shakeshake.MyShowListActivity;
import com.belvenix.shakeshake.UGCActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.xiangyang.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import backend.Store;

/** The screens that nothing in the app starts, started by the host. */
public class HostTest extends UgcBase {

	/**
	 * commitNow adds the fragment synchronously, so its view exists when the call returns.
	 * settle() then lets the loads it started finish.
	 */
	static <F extends Fragment> F host(FragmentActivity activity, int container, F fragment) {
		activity.getSupportFragmentManager().beginTransaction().add(container, fragment).commitNow();
		settle();
		return fragment;
	}

	@Test
	public void olderTipFormSendsWithPhoneWhenLoggedOut() throws Exception {
		UGCActivity form = open(UGCActivity.class);
		// This older form has no et_phone. Its phone field is editTextPhone, which is visible when
		// logged out.
		assertNull(form.findViewById(R.id.et_phone));
		assertEquals(View.VISIBLE, form.findViewById(R.id.editTextPhone).getVisibility());
		type(form, R.id.editTextPhone, "1391234");
		// A 7-digit number is refused with the entertakemobile toast before anything is sent.
		click(form, R.id.buttonSend);
		assertEquals(form.getString(R.string.entertakemobile), toast());

		click(form, R.id.imageViewAddPic);
		// choose(0) takes the dialog's first option, and picture() writes a photo at takephotopath
		// so the camera result has a file to read.
		choose(0);
		picture(CommonUtil.takephotopath);
		answer(form, Activity.RESULT_OK, null);
		LinearLayout pics = (LinearLayout) form.findViewById(R.id.ll_picture);
		// ll_picture holds the new thumbnail and then the add button, which moves to index 1.
		assertEquals(2, pics.getChildCount());
		assertEquals(R.id.imageViewAddPic, pics.getChildAt(1).getId());
		TipTest.record(form, R.id.imageViewRecord);
		assertEquals(1, ((LinearLayout) form.findViewById(R.id.ll_record)).getChildCount());

		// An 11-digit number is accepted. The stored tip keeps it as tel, along with one picture
		// and one recording.
		type(form, R.id.editTextPhone, "13912345678");
		type(form, R.id.editTextContent, "老城区小巷里发现一只走失的小狗");
		click(form, R.id.buttonSend);
		assertEquals("报料成功，感谢您的参与！", toast());
		Map<String, Object> tip = Store.find("baoliao", "message", "老城区小巷里发现一只走失的小狗");
		assertEquals("13912345678", tip.get("tel"));
		assertEquals(1, ((List<?>) tip.get("pics")).size());
		assertEquals(1, ((List<?>) tip.get("records")).size());
	}

	@Test
	public void tipFragmentSendsAndGoesHome() throws Exception {
		loggedIn();
		FrameActivity frame = open(FrameActivity.class);
		UGCFragment tip = host(frame, R.id.container, new UGCFragment());
		// buttonright starts MyUGCListActivity, which is checked by class name string.
		tip.getView().findViewById(R.id.buttonright).performClick();
		assertEquals("com.belvenix.shakeshake.MyUGCListActivity", shadowOf(frame).getNextStartedActivity().getComponent().getClassName());
		((EditText) tip.getView().findViewById(R.id.editTextContent)).setText("东津新区的新桥通车了");
		// A logged-in send needs no phone, and the tip is stored under USERNAME.
		tip.getView().findViewById(R.id.buttonSend).performClick();
		settle();
		assertEquals("报料成功，感谢您的参与！", toast());
		assertEquals(USERNAME, Store.find("baoliao", "message", "东津新区的新桥通车了").get("username"));
	}

	@Test
	public void showCategoryGridAndMyVideos() throws Exception {
		loggedIn();
		MyShowActivity grid = open(MyShowActivity.class);
		assertTrue(texts(grid).containsAll(Arrays.asList("才艺秀", "萌宝秀", "美食秀")));
		click(grid, R.id.imageViewDemand1);
		Intent category = shadowOf(grid).getNextStartedActivity();
		assertEquals("1", category.getStringExtra("id"));
		// The -1 default makes a missing listtype extra fail rather than pass as 0.
		assertEquals(0, category.getIntExtra("listtype", -1));

		click(grid, R.id.buttonright);
		MyShowListActivity mine = (MyShowListActivity) follow(grid);
		// microCommunityList is read by reflection. It needs at least two shows, every one with
		// the logged-in UID.
		List<MyShowListData> shows = field(mine, "microCommunityList");
		assertTrue(shows.size() >= 2);
		for (MyShowListData show : shows)
			assertEquals(String.valueOf(UID), show.uid);
	}

	@Test
	public void breakListLoadsMoreAndOpensAPost() throws Exception {
		// A bare FragmentActivity is enough to host BreakFragment, without the app's frame.
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		BreakFragment list = host(activity, android.R.id.content, new BreakFragment());
		PullToRefreshListView pull = (PullToRefreshListView) list.getView().findViewById(R.id.listView);
		ListView rows = pull.getRefreshableView();
		// Header and footer views are subtracted so only data rows count: 10 on the first page.
		assertEquals(10, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// The fragment's own pull-up listener is called directly, as a drag would call it.
		// settle() lets the second page arrive, giving 20 rows.
		PullToRefreshBase.OnRefreshListener2<ListView> more = field(list, "onRefreshListener2");
		more.onPullUpToRefresh(pull);
		settle();
		assertEquals(20, rows.getAdapter().getCount() - rows.getHeaderViewsCount() - rows.getFooterViewsCount());
		// The click must open MicrobarDetailFollowActivity with isFromBreak true; the false
		// default makes a missing extra fail.
		rows.performItemClick(null, 1, 0);
		Intent post = shadowOf(activity).getNextStartedActivity();
		assertEquals(MicrobarDetailFollowActivity.class.getName(), post.getComponent().getClassName());
		assertTrue(post.getBooleanExtra("isFromBreak", false));
	}

	@Test
	public void selectImagesCompressesShowsAndDeletes() throws Exception {
		List<String> chosen = new ArrayList<String>();
		// Two real picture files are written under the app's files directory so the fragment has
		// something to compress.
		for (int i = 1; i <= 2; i++)
			chosen.add(picture(context().getFilesDir() + "/DCIM/select" + i + ".jpg").getPath());
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// The fragment gets a copy, so nothing it does to its list changes chosen, which the
		// second strip reuses.
		SelectImageFragment strip = host(activity, android.R.id.content, new SelectImageFragment(new ArrayList<String>(chosen)));
		LinearLayout thumbs = (LinearLayout) strip.getView().findViewById(R.id.ll_iamgeselect);
		assertEquals(2, thumbs.getChildCount());
		// The compressed copy keeps the file name and sits under CommonUtil.basepath + /ugc/stxy/.
		assertEquals(CommonUtil.basepath + "/ugc/stxy/select1.jpg", strip.getArrayListcompress().get(0));
		// Deleting the first thumbnail also drops its compressed path, leaving one.
		thumbs.getChildAt(0).findViewById(R.id.buttonDel).performClick();
		assertEquals(1, strip.getArrayListcompress().size());
		strip.getView().findViewById(R.id.iv_imageselect).performClick();
		assertEquals(GalleryActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

		// The list is padded to nine by repeating the first path. At nine, the add button must
		// refuse with the limit toast.
		while (chosen.size() < 9)
			chosen.add(chosen.get(0));
		SelectImageFragment full = host(activity, android.R.id.content, new SelectImageFragment(new ArrayList<String>(chosen)));
		full.getView().findViewById(R.id.iv_imageselect).performClick();
		assertEquals("最多只能选9张", toast());
	}
}
