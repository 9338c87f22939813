/*
 * Drives the points shop through its screens and checks both what they show and what the backend
 * Store holds afterwards: a user's points, a gift's stock, gift orders and coupon rows. Each test
 * makes a new user with newUser, which also logs that user in, then opens screens with open, moves
 * between them with click or tapRow, picks up the started screen with follow, and accepts dialogs
 * with yes. The exchange helper bundles the two-step purchase used by several tests: the detail
 * screen's button, then the confirmation screen's button, then the cost dialog.
 */
package com.belvenix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.belvenix.myfragment.FrameActivity;
import com.belvenix.shakeshake.AddressActivity;
import com.belvenix.shakeshake.CouponDetailActivity;
import com.belvenix.shakeshake.ExchangeRecordActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.MyCouponRecordActivity;
import com.belvenix.shakeshake.MyScoreRecordActivity;
import com.belvenix.shakeshake.ShopActivity_V1;
import com.belvenix.shakeshake.ShopDetailActivity_V1;
import com.belvenix.shakeshake.ShopDetailActivity_V1x;
import com.belvenix.shakeshake.ShopExchangeActivity;
import com.belvenix.shakeshake.UserCenterActivity;
import com.belvenix.xiangyang.R;

import backend.Api;
import backend.Store;

/** The points shop from the community tab, and what the user centre then shows: my gifts, my points, my coupons. */
public class ShopTest extends ServiceBase {

	/**
	 * String.valueOf before parseInt accepts the stock whether the Store keeps it as a number or
	 * as text.
	 */
	static int stock(String tid) {
		return Integer.parseInt(String.valueOf(Store.find("gifts", "tid", tid).get("stock")));
	}

	/** From the gift's detail to the exchange's confirmation. */
	static void exchange(ShopDetailActivity_V1 detail) {
		// This press leads to the confirmation screen only when the user already has an address;
		// without one, follow returns the address form and the cast below fails, so callers run
		// address(u) first.
		click(detail, R.id.buttonExchange);
		ShopExchangeActivity confirm = (ShopExchangeActivity) follow(detail);
		click(confirm, R.id.buttonExchange);
		// Accepts the dialog that states the cost; the backend's answer then appears as a toast,
		// which callers check.
		yes();
	}

	@Test
	public void exchangeGiftFromCommunityTabWithNewAddress() throws Exception {
		// 500 points minus the gift's price of 100 leaves the 400 checked at the end.
		Map<String, Object> u = newUser(500);
		// The stock is read beforehand so the decrement can be checked as stock - 1, whatever the
		// seed data holds.
		int stock = stock("1");
		FrameActivity frame = open(FrameActivity.class);
		later(400);
		// Switches to the community tab; its shop entry then starts ShopActivity_V1, which follow
		// returns.
		click(frame, R.id.imageViewbb4);
		click(frame, R.id.ll_05);
		ShopActivity_V1 shop = (ShopActivity_V1) follow(frame);
		tapRow(shop, R.id.listView, "台标保温杯");
		ShopDetailActivity_V1 detail = (ShopDetailActivity_V1) follow(shop);
		assertTrue(texts(detail).toString(), texts(detail).containsAll(Arrays.asList("台标保温杯", "100", "立即兑换")));

		// no address yet: the stand-in's message and the address form
		click(detail, R.id.buttonExchange);
		assertEquals("请先绑定收货地址！", toast());
		// With no saved address the backend refuses the exchange, and the detail screen starts the
		// address form instead.
		AddressActivity form = (AddressActivity) follow(detail);
		type(form, R.id.editTextName, "赵六");
		type(form, R.id.editTextMobile, "13922223333");
		type(form, R.id.editTextZone, "襄阳市襄州区");
		type(form, R.id.editTextStreet, "航空路5号");
		click(form, R.id.buttonSave);
		// Saving finishes the form, so the next press on the detail screen finds the address and
		// goes on to confirmation.
		assertTrue(form.isFinishing());

		click(detail, R.id.buttonExchange);
		ShopExchangeActivity confirm = (ShopExchangeActivity) follow(detail);
		// The confirmation shows the gift, the balance of 500, the price of 100 and the saved zone
		// and street joined with no separator.
		assertTrue(texts(confirm).toString(), texts(confirm).containsAll(Arrays.asList("台标保温杯", "500", "100", "襄阳市襄州区航空路5号")));
		click(confirm, R.id.buttonExchange);
		// The cost is stated in a dialog before anything is taken; points only change once yes()
		// accepts it.
		assertEquals("本次兑换将消费100积分！", dialogMessage());
		yes();
		assertEquals("恭喜兑奖成功！", toast());
		assertTrue(confirm.isFinishing());
		// score(u) reads the row map returned by Store.insert, so this check depends on the
		// exchange updating that same row.
		assertEquals(400, score(u));
		assertEquals(stock - 1, stock("1"));
		assertEquals("台标保温杯", rows("gift_orders", u).get(0).get("name"));
	}

	@Test
	public void userCentreShowsMyGiftsPointsAndCouponQrCode() throws Exception {
		Map<String, Object> u = newUser(500);
		address(u);
		// Gift 2 is exchanged with an address already saved, so exchange goes straight through the
		// confirmation.
		exchange(open(ShopDetailActivity_V1.class, new Intent().putExtra("tid", "2")));
		// Coupon 1 is bought as well, so the points list and the coupons list each get an entry.
		CouponDetailActivity coupon = open(CouponDetailActivity.class, new Intent().putExtra("id", "1"));
		click(coupon, R.id.buttonExchange);
		yes();

		UserCenterActivity centre = open(UserCenterActivity.class);
		click(centre, R.id.tv_gift);
		ExchangeRecordActivity gifts = (ExchangeRecordActivity) follow(centre);
		assertTrue(texts(row(gifts, R.id.listViewExchangeRecord, "电影兑换券两张")).containsAll(Arrays.asList("300", "待发货")));
		tapRow(gifts, R.id.listViewExchangeRecord, "电影兑换券两张");
		// Tapping the row opens ShopDetailActivity_V1x, whereas the row's button below opens
		// ShopDetailActivity_V1.
		ShopDetailActivity_V1x about = (ShopDetailActivity_V1x) follow(gifts);
		assertEquals("电影兑换券两张", ((TextView) about.findViewById(R.id.textViewName)).getText().toString());
		// the row's button carries the row's position as its id
		row(gifts, R.id.listViewExchangeRecord, "电影兑换券两张").findViewById(0).performClick();
		ShopDetailActivity_V1 readOnly = (ShopDetailActivity_V1) follow(gifts);
		// The detail opened from a past order is read-only: its exchange button is invisible.
		assertEquals(View.INVISIBLE, readOnly.findViewById(R.id.buttonExchange).getVisibility());

		click(centre, R.id.tv_score);
		MyScoreRecordActivity points = (MyScoreRecordActivity) follow(centre);
		// Points spent are shown as a negative amount in red.
		TextView spent = (TextView) row(points, R.id.listView, "兑换礼品：电影兑换券两张").findViewById(R.id.textViewScore);
		assertEquals("-300", spent.getText().toString());
		assertEquals(Color.RED, spent.getCurrentTextColor());
		assertTrue(rowTexts(points, R.id.listView).contains("兑换优惠券：汉江餐厅50元代金券"));
		// 500 minus 300 for the gift leaves 200; a balance of 140 means the coupon took the other
		// 60.
		assertEquals(140, score(u));

		click(centre, R.id.tv_card);
		MyCouponRecordActivity coupons = (MyCouponRecordActivity) follow(centre);
		// The code the backend gave the user's coupon is read from the Store so the row can be
		// matched against it.
		String code = (String) rows("my_coupons", u).get(0).get("code");
		View mine = row(coupons, R.id.listView, "汉江餐厅50元代金券");
		assertTrue(texts(mine).containsAll(Arrays.asList(code, "未使用")));
		mine.findViewById(R.id.imageViewQRCode).performClick();
		// The QR image opens a popup window; the application shadow hands back the latest one.
		PopupWindow qr = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(qr.isShowing());
		assertNotNull(((ImageView) qr.getContentView().findViewById(R.id.imageViewBarCode)).getDrawable());
	}

	@Test
	public void exchangeRulesAndServerRefusals() throws Exception {
		// logged out: the list's button sends to the login screen; sold out and not yet open can't be pressed
		loggedOut();
		ShopActivity_V1 shop = open(ShopActivity_V1.class);
		ListView gifts = (ListView) shop.findViewById(R.id.listView);
		// rows(gifts) is the inherited ListView overload, not the Store query of ServiceBase;
		// every adapter row must carry a gift name.
		for (int i = 0; i < rows(gifts); i++)
			assertFalse("the shop's own gifts only", ((TextView) gifts.getAdapter().getView(i, null, gifts).findViewById(R.id.textViewName)).getText().toString().isEmpty());
		row(shop, R.id.listView, "台标保温杯").findViewById(R.id.buttonExchange).performClick();
		assertEquals("请先登录才能兑换商品！", toast());
		// started consumes the recorded intent, so a later call will not see this login screen
		// again.
		assertEquals(LoginActivity.class, started(shop));
		// A gift with no stock left shows the sold-out label on a disabled button.
		Button soldOut = (Button) row(shop, R.id.listView, "主持人签名照").findViewById(R.id.buttonExchange);
		assertEquals("已兑完", soldOut.getText().toString());
		assertFalse(soldOut.isEnabled());
		ShopDetailActivity_V1 later = open(ShopDetailActivity_V1.class, new Intent().putExtra("tid", "5"));
		assertEquals("尚未开始", ((Button) later.findViewById(R.id.buttonExchange)).getText().toString());
		assertFalse(later.findViewById(R.id.buttonExchange).isEnabled());

		// the stand-in answers "no" to a logged-out user's records
		open(ExchangeRecordActivity.class);
		assertEquals("请先登录！", toast());
		open(MyScoreRecordActivity.class);
		assertEquals("请先登录！", toast());

		// too few points: the stand-in's message, nothing taken
		Map<String, Object> u = newUser(50);
		address(u);
		int stock = stock("3");
		// The user confirms, but the backend refuses because 50 points are below the gift's price.
		exchange(open(ShopDetailActivity_V1.class, new Intent().putExtra("tid", "3")));
		assertEquals("您的积分不足，兑换失败！", toast());
		assertEquals(50, score(u));
		assertEquals(stock, stock("3"));
		assertTrue(rows("gift_orders", u).isEmpty());
	}

	/** Gifts come in pages of ten: scrolled to its end, the list asks for the next. */
	@Test
	public void giftListLoadsNextPageAtItsEnd() throws Exception {
		// Tops the gifts table up to 12 rows, so there is more than one page of ten; with 5 seeded
		// gifts it inserts tids 105 to 111, and with 12 or more it inserts nothing.
		for (int i = Store.table("gifts").size(); i < 12; i++)
			Store.insert("gifts", Api.map("tid", String.valueOf(100 + i), "name", "纪念徽章" + i, "att", "http://media.example/service/badge.jpg",
					"ext_price", "10", "stock", "9", "gettype", "快递", "starttimefrom", "1420070400", "starttimeto", "2000000000"));
		ShopActivity_V1 shop = open(ShopActivity_V1.class);
		ListView list = (ListView) shop.findViewById(R.id.listView);
		// The adapter's count includes the loading footer, so the footer is subtracted to count
		// gifts alone.
		assertEquals(10, list.getAdapter().getCount() - list.getFooterViewsCount());
		list.setSelection(list.getCount() - 2);
		later(100);
		// The scroll listener is called by hand with SCROLL_STATE_IDLE after selecting a row near
		// the end; this is the event on which the list asks for its next page.
		shadowOf(list).getOnScrollListener().onScrollStateChanged(list, OnScrollListener.SCROLL_STATE_IDLE);
		settle();
		assertEquals(Store.table("gifts").size(), list.getAdapter().getCount() - list.getFooterViewsCount());
		// With every gift loaded, the list removes its footer.
		assertEquals("the last page drops the loading row", 0, list.getFooterViewsCount());
	}
}
