/*
 * Tests the screens started from the host app: the old shop and its fragments, the shopping hub
 * and account menu, the traffic-violation car list, fraud reports with attached media, and
 * customer service. Each test opens a screen, acts on its views and dialogs, and checks toasts,
 * started activities and rows in backend.Store. The @Before step mounts external storage, empties
 * the report draft folder and sets the photo path that the picture attachment reads. Each test
 * therefore starts without leftover files from a previous one.
 */
package com.belvenix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.webkit.WebView;
import android.widget.TextView;

import com.android.camera.VideoCamera;
import com.belvenix.myfragment.ShopFragment;
import com.belvenix.myfragment.ShopFragment_V1;
import com.belvenix.shakeshake.AgainstSwindleActivity;
import com.belvenix.shakeshake.AgainstSwindleActivity_V1;
import com.belvenix.shakeshake.CouponListActivity_V1;
import com.belvenix.shakeshake.CustomerServiceActivity;
import com.belvenix.shakeshake.ExchangeRecordActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.MicroCommunityListActivity;
import com.belvenix.shakeshake.MyCouponRecordActivity;
import com.belvenix.shakeshake.MyScoreRecordActivity;
import com.belvenix.shakeshake.MyUGCListActivity;
import com.belvenix.shakeshake.ServiceWebViewActivity;
import com.belvenix.shakeshake.ShopActivity;
import com.belvenix.shakeshake.ShopActivity_V1;
import com.belvenix.shakeshake.ShopDetailActivity;
import com.belvenix.shakeshake.ShopDetailActivity_V1;
import com.belvenix.shakeshake.ShopDetailPicActivity;
import com.belvenix.shakeshake.ShoppingAccountActivity;
import com.belvenix.shakeshake.ShoppingActivity;
import com.belvenix.shakeshake.ViolationActivity;
import com.belvenix.shakeshake.ViolationAddActivity;
import com.belvenix.util.CommonUtil;
import com.belvenix.util.ProfileUtil;
import com.belvenix.xiangyang.R;

import backend.Store;

/** The screens the host starts: the old shop, the shopping hub, traffic violations, fraud reports, customer service. */
public class HostStartedTest extends ServiceBase {

	@Before
	public void phone() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// listFiles returns null when the folder does not exist, which the loop condition guards
		// before reading the length.
		File[] drafts = new File(CommonUtil.basepath + "/against/stxy").listFiles();
		for (int i = 0; drafts != null && i < drafts.length; i++)
			drafts[i].delete();
		// as the splash screen (MainActivity) sets it
		CommonUtil.takephotoagainstpath = CommonUtil.basepath + "/" + CommonUtil.againstDir + "/" + "takephototemp.jpg";
	}

	@Test
	public void oldShopListsDetailQuantityAndPicture() throws Exception {
		ShopActivity shop = open(ShopActivity.class);
		assertTrue(texts(row(shop, R.id.gridView, "台标保温杯")).toString().contains("100"));
		tapRow(shop, R.id.gridView, "电影兑换券两张");
		ShopDetailActivity detail = (ShopDetailActivity) follow(shop);
		assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("领取方式：自取", "电视台一楼服务台",
				"物品数量：共" + Store.find("gifts", "tid", "2").get("stock") + "件")));
		click(detail, R.id.buttonAdd);
		assertEquals("2", ((TextView) detail.findViewById(R.id.textViewSum)).getText().toString());
		// Two presses of minus from 2 leave 1, so the count does not go under 1.
		click(detail, R.id.buttonDes);
		click(detail, R.id.buttonDes);
		assertEquals("1", ((TextView) detail.findViewById(R.id.textViewSum)).getText().toString());
		// the exchange goes to the app's one https address
		address(newUser(1000));
		// The stock is read right before the exchange, so the expected value is derived from the
		// store rather than fixed.
		int stock = Integer.parseInt(String.valueOf(Store.find("gifts", "tid", "2").get("stock")));
		click(detail, R.id.buttonExchange);
		yes();
		assertEquals(String.valueOf(stock - 1), String.valueOf(Store.find("gifts", "tid", "2").get("stock")));
		assertTrue(texts(detail).contains("物品数量：共" + (stock - 1) + "件"));
		click(detail, R.id.imageViewPic);
		ShopDetailPicActivity picture = (ShopDetailPicActivity) follow(detail);
		click(picture, R.id.imageViewShow);
		assertTrue(picture.isFinishing());

		// Each fragment is committed with commitNow into a plain FragmentActivity, so it is
		// attached before the rows are read. ShopFragment lists in gridView and ShopFragment_V1 in
		// listView.
		for (Fragment f : new Fragment[] { new ShopFragment(), new ShopFragment_V1() }) {
			FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
			host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
			settle();
			assertTrue(rowTexts(host, f instanceof ShopFragment ? R.id.gridView : R.id.listView).contains("蓝牙音箱"));
		}
	}

	@Test
	public void shoppingHubAndAccountMenuLinks() throws Exception {
		loggedOut();
		ShoppingActivity hub = open(ShoppingActivity.class);
		assertTrue(texts(row(hub, R.id.happy_shopping_gridview_1, "台标保温杯")).contains("积分：100"));
		click(hub, R.id.ll_lottery);
		assertEquals("请先登录才能参与抽奖！", toast());
		assertEquals(LoginActivity.class, started(hub));
		click(hub, R.id.tv_more);
		assertEquals(ShopActivity_V1.class, started(hub));
		click(hub, R.id.ll_card);
		assertEquals(CouponListActivity_V1.class, started(hub));
		tapRow(hub, R.id.happy_shopping_gridview_1, "台标保温杯");
		Intent detail = shadowOf(hub).getNextStartedActivity();
		assertEquals(ShopDetailActivity_V1.class.getName(), detail.getComponent().getClassName());
		assertEquals("1", detail.getStringExtra("tid"));

		ShoppingAccountActivity account = open(ShoppingAccountActivity.class);
		// rows and screens are parallel arrays indexed together. The gift and prize rows both
		// start ExchangeRecordActivity.
		int[] rows = { R.id.rl_gift, R.id.rl_coupon, R.id.rl_prize, R.id.rl_points };
		Class<?>[] screens = { ExchangeRecordActivity.class, MyCouponRecordActivity.class, ExchangeRecordActivity.class, MyScoreRecordActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(account, rows[i]);
			assertEquals(screens[i], started(account));
		}
	}

	@Test
	public void violationsAddSearchEditDeleteCar() throws Exception {
		Map<String, Object> u = newUser(0);
		ViolationActivity cars = open(ViolationActivity.class);
		click(cars, R.id.buttonSearch);
		assertEquals(context().getString(R.string.entercarinfo), toast());

		click(cars, R.id.buttonright);
		ViolationAddActivity add = forResult(cars, ViolationAddActivity.class);
		click(add, R.id.buttonSave);
		assertEquals(context().getString(R.string.entercarnum), toast());
		// Typed as f12345, the plate is listed as 鄂F12345, so it is upper-cased and shown with the
		// prefix.
		type(add, R.id.editTextCarNumLast, "f12345");
		click(add, R.id.buttonSave);
		assertEquals(context().getString(R.string.entercarbodynum), toast());
		type(add, R.id.editTextCarBodyNum, "LS123456");
		type(add, R.id.editTextEngineNum, "E98765");
		type(add, R.id.editTextName, "钱七");
		click(add, R.id.buttonSave);
		assertEquals("添加成功！", toast());
		back(cars, add);
		assertTrue(rowTexts(cars, R.id.listView).contains("鄂F12345"));

		click(cars, R.id.buttonSearch);
		assertEquals(context().getString(R.string.enterselectcarinfo), toast());
		// the row's select mark carries the row's position as its id
		row(cars, R.id.listView, "鄂F12345").findViewById(0).performClick();
		click(cars, R.id.buttonSearch);
		ServiceWebViewActivity result = (ServiceWebViewActivity) follow(cars);
		assertEquals("鄂F12345", ((TextView) result.findViewById(R.id.textviewtitle)).getText().toString());
		assertTrue(page(shadowOf((WebView) result.findViewById(R.id.webView)).getLastLoadedUrl()).contains("闯红灯"));

		// Tapping the row opens the same add screen for editing. The save changes owner_name while
		// vehicle_type stays 02.
		tapRow(cars, R.id.listView, "鄂F12345");
		ViolationAddActivity edit = forResult(cars, ViolationAddActivity.class);
		type(edit, R.id.editTextName, "孙八");
		click(edit, R.id.buttonSave);
		assertEquals("修改成功！", toast());
		back(cars, edit);
		assertEquals("孙八", rows("cars", u).get(0).get("owner_name"));
		assertEquals("02", rows("cars", u).get(0).get("vehicle_type"));

		tapRow(cars, R.id.listView, "鄂F12345");
		ViolationAddActivity delete = forResult(cars, ViolationAddActivity.class);
		click(delete, R.id.buttonright);
		yes();
		assertEquals("删除成功！", toast());
		back(cars, delete);
		assertTrue(rows("cars", u).isEmpty());
		// After the delete, the store has no cars and the list adapter is empty, so the list is
		// reloaded on return.
		assertEquals(0, ((android.widget.ListView) cars.findViewById(R.id.listView)).getAdapter().getCount());
	}

	/** A file at the path, as the gallery or the recorder leaves it. */
	static File file(String path, String sample) throws Exception {
		// Creates the parent folders, then copies the sample over any existing file at the path,
		// so repeated calls with one path do not fail.
		File f = new File(path);
		f.getParentFile().mkdirs();
		Files.copy(new File(sample).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	@Test
	public void fraudReportWithTextPictureVoiceAndVideoThenInMyReports() throws Exception {
		Map<String, Object> u = newUser(0);
		AgainstSwindleActivity_V1 form = open(AgainstSwindleActivity_V1.class);
		assertTrue(texts(form).containsAll(Arrays.asList("警惕冒充客服退款诈骗", "中奖短信索要手续费，千万别信")));
		type(form, R.id.editTextContent, "有人冒充快递客服让我扫码退款");
		click(form, R.id.buttonAddPic);
		choose(0);
		// The picture is written to takephotoagainstpath before answering RESULT_OK with no data,
		// so the form has to read it from that path.
		file(CommonUtil.takephotoagainstpath, "stubs/data/placeholder.png");
		answer(form, Activity.RESULT_OK, null);
		click(form, R.id.buttonAddRecord);
		// The recording's path comes back in the audioname extra.
		answer(form, Activity.RESULT_OK, new Intent().putExtra("audioname", file(context().getFilesDir() + "/rec/1.amr", "stubs/data/sample.mp4").getPath()));
		click(form, R.id.buttonAddVideo);
		// The video dialog's negative button is pressed, then option 0 of the next chooser. The
		// VideoCamera activity started for a result is then returned to the form.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		settle();
		choose(0);
		back(form, forResult(form, VideoCamera.class));
		click(form, R.id.buttonSend);
		assertTrue(form.isFinishing());
		assertEquals("报料成功，感谢您的参与！", toast());
		Map<String, Object> report = Store.find("fraud_reports", "message", "有人冒充快递客服让我扫码退款");
		assertEquals(u.get("username"), report.get("username"));
		assertEquals(1, ((List<?>) report.get("pics")).size());
		assertEquals(1, ((List<?>) report.get("records")).size());
		assertTrue(String.valueOf(report.get("videoaddr")).startsWith("http://media.example/upload/"));

		AgainstSwindleActivity_V1 again = open(AgainstSwindleActivity_V1.class);
		click(again, R.id.buttonright);
		MyUGCListActivity mine = (MyUGCListActivity) follow(again);
		tapRow(mine, R.id.listView, "有人冒充快递客服让我扫码退款");
		assertTrue(texts(follow(mine)).contains("有人冒充快递客服让我扫码退款"));
	}

	@Test
	public void fraudReportChecksAndAnonymousCaller() throws Exception {
		loggedOut();
		AgainstSwindleActivity form = open(AgainstSwindleActivity.class);
		click(form, R.id.buttonSend);
		assertEquals(context().getString(R.string.entertakemobile), toast());
		type(form, R.id.editTextPhone, "13812345678");
		click(form, R.id.buttonSend);
		assertEquals(context().getString(R.string.enterugccontent), toast());
		type(form, R.id.editTextContent, "接到自称公安局的电话要求转账");
		click(form, R.id.buttonSend);
		assertTrue(form.isFinishing());
		assertEquals("报料成功，感谢您的参与！", toast());
		assertEquals("13812345678", Store.find("fraud_reports", "message", "接到自称公安局的电话要求转账").get("tel"));

		// the stand-in's "no": a user name it doesn't know
		newUser(0);
		// Overwrites the saved user name after newUser, so the report names a user the backend
		// does not know. It is refused and the form stays open.
		ProfileUtil.save_UserName(context(), "13899999999");
		AgainstSwindleActivity unknown = open(AgainstSwindleActivity.class);
		type(unknown, R.id.editTextContent, "无人认领的报料");
		click(unknown, R.id.buttonSend);
		assertEquals("用户不存在！", toast());
		assertFalse(unknown.isFinishing());
	}

	@Test
	public void customerServiceShowsServiceForums() throws Exception {
		loggedIn();
		CustomerServiceActivity service = open(CustomerServiceActivity.class);
		assertTrue(texts(service).toString(), texts(service).contains("意见反馈"));
		service.findViewById(R.id.ll_moredemand).findViewById(R.id.imageViewDemand1).performClick();
		Intent forum = shadowOf(service).getNextStartedActivity();
		assertEquals(MicroCommunityListActivity.class.getName(), forum.getComponent().getClassName());
		assertEquals("401", forum.getStringExtra("id"));
		assertEquals("意见反馈", forum.getStringExtra("title"));
	}
}
