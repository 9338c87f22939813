/*
 * Exercises the coupon screens against rows in backend.Store: the lists, the search box, and the
 * detail screen's exchange button with its refusals. Tests read the stock and the user's score
 * before and after an exchange and compare them. Each success or refusal is therefore checked both
 * on screen and in the stored data. The helpers stock and redeem read the has_count column and run
 * the open, exchange and confirm sequence.
 */
package com.belvenix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.belvenix.shakeshake.CouponDetailActivity;
import com.belvenix.shakeshake.CouponListActivity;
import com.belvenix.shakeshake.CouponListActivity_V1;
import com.belvenix.shakeshake.CouponTypeListActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.xiangyang.R;

import backend.Store;

/** Coupons, as the host starts them: browse, search, redeem. */
public class CouponTest extends ServiceBase {

	/**
	 * Parses has_count through String.valueOf, which accepts either a number or a string in the
	 * stored map.
	 */
	static int stock(String id) {
		return Integer.parseInt(String.valueOf(Store.find("coupons", "id", id).get("has_count")));
	}

	/**
	 * Opens the detail for the id, presses exchange and accepts the confirmation dialog. Callers
	 * then assert on the toast that follows.
	 */
	static void redeem(String id) {
		CouponDetailActivity detail = open(CouponDetailActivity.class, new Intent().putExtra("id", id));
		click(detail, R.id.buttonExchange);
		yes();
	}

	@Test
	public void browseAndRedeemLowersStock() throws Exception {
		Map<String, Object> u = newUser(100);
		int stock = stock("1");
		assertTrue(rowTexts(open(CouponListActivity.class), R.id.listView).contains("汉江餐厅50元代金券"));
		CouponListActivity_V1 list = open(CouponListActivity_V1.class);
		tapRow(list, R.id.listView, "汉江餐厅50元代金券");
		CouponDetailActivity detail = (CouponDetailActivity) follow(list);
		TextView store = (TextView) detail.findViewById(R.id.textViewStore);
		assertEquals(String.valueOf(stock), store.getText().toString());
		click(detail, R.id.buttonExchange);
		assertEquals("本次兑换将消费60积分！", dialogMessage());
		yes();
		String code = (String) rows("my_coupons", u).get(0).get("code");
		assertEquals("兑换成功，券码：" + code, toast());
		assertEquals(String.valueOf(stock - 1), store.getText().toString());
		assertEquals(stock - 1, stock("1"));
		assertEquals(40, score(u));
	}

	@Test
	public void searchShowsMatchesInNewList() throws Exception {
		CouponTypeListActivity list = open(CouponTypeListActivity.class);
		EditText search = (EditText) list.findViewById(R.id.editTextSearch);
		// the user's tap into the box (Robolectric keeps the activity's focus apart)
		shadowOf(list).setCurrentFocus(search);
		// With the box empty, the prompt comes from a string resource. 游艇 matches nothing. 门票
		// starts a new CouponTypeListActivity that lists only matching rows.
		click(list, R.id.imageViewSearchIcon);
		assertEquals(context().getString(R.string.entersearchcontent), toast());

		search.setText("游艇");
		click(list, R.id.imageViewSearchIcon);
		assertEquals("没有相关搜索！", toast());

		search.setText("门票");
		click(list, R.id.imageViewSearchIcon);
		CouponTypeListActivity found = (CouponTypeListActivity) follow(list);
		String rows = rowTexts(found, R.id.listView);
		assertTrue(rows, rows.contains("古隆中景区门票八折券") && !rows.contains("汉江餐厅50元代金券"));
		tapRow(found, R.id.listView, "古隆中景区门票八折券");
		assertEquals(CouponDetailActivity.class, started(found));
	}

	@Test
	public void redeemRules() throws Exception {
		loggedOut();
		CouponDetailActivity detail = open(CouponDetailActivity.class, new Intent().putExtra("id", "1"));
		click(detail, R.id.buttonExchange);
		assertEquals("请先登录才能兑换商品！", toast());
		assertEquals(LoginActivity.class, started(detail));

		Map<String, Object> u = newUser(30);
		redeem("3");
		assertEquals("优惠券已兑完！", toast());
		redeem("4");
		assertEquals("优惠券已过期！", toast());
		int stock = stock("2");
		redeem("2");
		assertEquals("您的积分不足，兑换失败！", toast());
		assertEquals(stock, stock("2"));
		assertEquals(30, score(u));
		assertTrue(rows("my_coupons", u).isEmpty());
	}

	@Test
	public void exchangeOnAMissingCouponDoesNothing() throws Exception {
		Map<String, Object> u = newUser(100);
		CouponDetailActivity detail = open(CouponDetailActivity.class, new Intent().putExtra("id", "999"));
		assertEquals("优惠券不存在！", toast());
		click(detail, R.id.buttonExchange);
		assertTrue(rows("my_coupons", u).isEmpty());
		assertEquals(100, score(u));
	}
}
