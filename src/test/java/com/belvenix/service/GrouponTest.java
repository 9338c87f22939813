/*
 * Drives the services tab and the group-buying flow through the screens and checks the effects in
 * backend.Store. Tests create a user with a given score and walk the list, detail, buy, address,
 * payment and my-orders screens. They then compare toasts, started intents, view texts and the
 * user's score. Rows inserted through order() let the my-orders tests start from orders in chosen
 * states.
 */
package com.belvenix.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;
import java.util.Map;

import org.junit.Test;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.belvenix.myfragment.FrameActivity;
import com.belvenix.shakeshake.AddressActivity;
import com.belvenix.shakeshake.GrouponActivity;
import com.belvenix.shakeshake.GrouponBuyActivity;
import com.belvenix.shakeshake.GrouponDetailActivity;
import com.belvenix.shakeshake.GrouponMyActivity;
import com.belvenix.shakeshake.HometownChannelActivity;
import com.belvenix.shakeshake.LoginActivity;
import com.belvenix.shakeshake.ServiceWebViewActivity;
import com.belvenix.shakeshake.ShoppingAccountActivity;
import com.belvenix.shakeshake.YeePayWebViewActivity;
import com.belvenix.xiangyang.R;

import backend.Api;
import backend.Store;

/** The services tab and group buying: a deal, its order with address and points, the unpaid payment page, my orders. */
public class GrouponTest extends ServiceBase {

	@Test
	public void servicesTabTilesOpenGrouponHometownAndWebPages() throws Exception {
		Map<String, Object> u = newUser(0);
		FrameActivity frame = open(FrameActivity.class);
		later(400);
		click(frame, R.id.imageViewbb5);
		GridView grid = (GridView) frame.findViewById(R.id.service_gridview);
		assertTrue(texts(grid).toString(), texts(grid).containsAll(java.util.Arrays.asList("团购", "家乡台", "生活缴费", "天气预报")));

		// The position passed to performItemClick chooses the tile. Per these assertions, 团购 is at
		// 0, 家乡台 at 1 and 生活缴费 at 2.
		grid.performItemClick(null, 0, 0);
		Intent groupon = shadowOf(frame).getNextStartedActivity();
		assertEquals(GrouponActivity.class.getName(), groupon.getComponent().getClassName());
		assertEquals(2, groupon.getIntExtra("type", 0));
		grid.performItemClick(null, 1, 1);
		assertEquals(HometownChannelActivity.class, started(frame));
		// 生活缴费 (key 23) carries the logged-in user to the page
		grid.performItemClick(null, 2, 2);
		ServiceWebViewActivity web = (ServiceWebViewActivity) follow(frame);
		assertEquals("生活缴费", ((TextView) web.findViewById(R.id.textviewtitle)).getText().toString());
		assertEquals("http://media.example/service/jiaofei.html?from=app&id=" + u.get("uid") + "&n=" + u.get("username") + "&m=" + u.get("mobile"),
				shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
	}

	@Test
	public void buyDealWithAddressAndPointsOpensUnpaidPayment() throws Exception {
		Map<String, Object> u = newUser(1000);
		GrouponActivity list = open(GrouponActivity.class, new Intent().putExtra("type", 2));
		tapRow(list, R.id.listViewGroupon, "襄阳牛肉面双人套餐");
		GrouponDetailActivity detail = (GrouponDetailActivity) follow(list);
		assertEquals("38", ((TextView) detail.findViewById(R.id.textViewSpec)).getText().toString());
		((RadioGroup) detail.findViewById(R.id.ll_Spec).findViewById(R.id.radioGroup)).check(1);
		assertEquals("30", ((TextView) detail.findViewById(R.id.textViewSpec)).getText().toString());
		click(detail, R.id.buttonBuy);
		GrouponBuyActivity buy = (GrouponBuyActivity) follow(detail);

		// no address yet: the stand-in says so and the address form opens; saved, the order shows it
		assertEquals("请先填写收货地址！", toast());
		// The address form is started for a result. After back(buy, form), the buy screen lists
		// the saved receiver, the address joined from zone and street, and the spec's portion.
		AddressActivity form = forResult(buy, AddressActivity.class);
		type(form, R.id.editTextName, "王五");
		type(form, R.id.editTextMobile, "13911112222");
		type(form, R.id.editTextZone, "襄阳市樊城区");
		type(form, R.id.editTextStreet, "长虹路9号");
		click(form, R.id.buttonSave);
		assertEquals("收货地址保存成功！", toast());
		back(buy, form);
		assertTrue(texts(buy).toString(), texts(buy).containsAll(java.util.Arrays.asList("收货人：王五", "襄阳市樊城区长虹路9号", "份量：小碗")));

		type(buy, R.id.editTextCount, "2");
		type(buy, R.id.editTextUseScore, "300");
		assertEquals("¥57.00", ((TextView) buy.findViewById(R.id.textViewBuyPrice)).getText().toString());
		click(buy, R.id.buttonBuy);
		assertEquals("本次购买将抵扣300积分！", dialogMessage());
		yes();
		assertEquals("下单成功，请完成支付！", toast());
		// The buy screen finishes and the payment web view loads a page that still reports unpaid.
		// The stored order has orderstate 1 and totalprice 57.00.
		assertTrue(buy.isFinishing());
		YeePayWebViewActivity pay = (YeePayWebViewActivity) follow(buy);
		String url = shadowOf((WebView) pay.findViewById(R.id.webView)).getLastLoadedUrl();
		assertTrue(page(url), page(url).contains("支付状态：未支付"));

		Map<String, Object> order = rows("groupon_orders", u).get(0);
		assertEquals("1", order.get("orderstate"));
		assertEquals("57.00", order.get("totalprice"));
		assertEquals(700, score(u));
	}

	/** An order of the user's, as an earlier purchase left it. */
	static Map<String, Object> order(Map<String, Object> u, String state, int credits, String groupId) {
		// Inserts a groupon_orders row for the user with the next id. Its order_no is T plus the
		// id and its goods_name is 订单 plus the id, so tests find its list row by that name. Group
		// 3 maps to store 4 and any other group to store 2; group 1 uses spec 11 and others spec
		// 31. Every row has qty 2 and totalprice 76.00, while state and credits come from the
		// caller.
		int id = Store.nextId("groupon_orders");
		return Store.insert("groupon_orders", Api.map("id", id, "order_no", "T" + id, "uid", String.valueOf(u.get("uid")), "store_id",
				"3".equals(groupId) ? "4" : "2", "group_id", groupId, "spec_id", "1".equals(groupId) ? "11" : "31", "goods_name", "订单" + id,
				"default_image", "http://media.example/service/groupon1.jpg", "spec", "大碗", "qty", "2", "credits", String.valueOf(credits), "add_time",
				"1425176400", "totalprice", "76.00", "orderstate", state, "payment_code", "yeepay", "payment_url", ""));
	}

	@Test
	public void myOrdersCancelAndConfirmReceipt() throws Exception {
		Map<String, Object> u = newUser(0);
		Map<String, Object> unpaid = order(u, "1", 200, "1");
		Map<String, Object> sent = order(u, "4", 0, "1");
		GrouponActivity list = open(GrouponActivity.class, new Intent().putExtra("type", 2));
		click(list, R.id.buttonright);
		GrouponMyActivity my = (GrouponMyActivity) follow(list);
		assertTrue(rowTexts(my, R.id.listViewMy), rowTexts(my, R.id.listViewMy).contains("待付款") && rowTexts(my, R.id.listViewMy).contains("已发货"));

		row(my, R.id.listViewMy, (String) unpaid.get("goods_name")).findViewById(R.id.buttonConfirm).performClick();
		assertEquals("确定取消此商品订单？", dialogMessage());
		yes();
		assertEquals("订单已取消！", toast());
		assertTrue(texts(row(my, R.id.listViewMy, (String) unpaid.get("goods_name"))).contains("已取消"));
		assertEquals("the points used come back", 200, score(u));

		row(my, R.id.listViewMy, (String) sent.get("goods_name")).findViewById(R.id.buttonConfirm).performClick();
		yes();
		assertEquals("确认收货成功！", toast());
		assertTrue(texts(row(my, R.id.listViewMy, (String) sent.get("goods_name"))).contains("交易完成"));

		// a cancelled order offers no button any more
		View cancelled = row(my, R.id.listViewMy, (String) unpaid.get("goods_name")).findViewById(R.id.buttonConfirm);
		assertEquals(View.INVISIBLE, cancelled.getVisibility());
	}

	@Test
	public void myOrdersOfferPaymentOnlyForUnpaidOnes() throws Exception {
		Map<String, Object> u = newUser(0);
		Map<String, Object> unpaid = order(u, "1", 0, "1");
		Map<String, Object> paid = order(u, "2", 0, "1");
		paid.put("payment_code", "");
		// the shop account's menu: 我的订单
		ShoppingAccountActivity account = open(ShoppingAccountActivity.class);
		click(account, R.id.rl_orders);
		GrouponMyActivity my = (GrouponMyActivity) follow(account);
		List<String> unpaidRow = texts(row(my, R.id.listViewMy, (String) unpaid.get("goods_name")));
		assertTrue(unpaidRow.toString(), unpaidRow.contains("待付款") && unpaidRow.contains("立即支付"));
		List<String> paidRow = texts(row(my, R.id.listViewMy, (String) paid.get("goods_name")));
		assertTrue(paidRow.toString(), paidRow.contains("待发货") && !paidRow.contains("立即支付"));
	}

	@Test
	public void buyRules() throws Exception {
		// logged out: the detail sends to the login screen
		loggedOut();
		GrouponDetailActivity detail = open(GrouponDetailActivity.class, new Intent().putExtra("groupid", "3").putExtra("type", 4));
		click(detail, R.id.buttonBuy);
		assertEquals("请先登录才能购买！", toast());
		assertEquals(LoginActivity.class, started(detail));

		// the count can't go under 1 nor over the limit per user; the points stop at what may be used
		Map<String, Object> u = newUser(150);
		address(u);
		click(detail, R.id.buttonBuy);
		GrouponBuyActivity buy = (GrouponBuyActivity) follow(detail);
		type(buy, R.id.editTextCount, "0");
		assertEquals("1", ((TextView) buy.findViewById(R.id.editTextCount)).getText().toString());
		type(buy, R.id.editTextCount, "9");
		assertEquals("2", ((TextView) buy.findViewById(R.id.editTextCount)).getText().toString());
		type(buy, R.id.editTextUseScore, "500");
		assertEquals("150", ((TextView) buy.findViewById(R.id.editTextUseScore)).getText().toString());
		click(buy, R.id.buttonDec);
		click(buy, R.id.buttonDec);
		assertEquals("1", ((TextView) buy.findViewById(R.id.editTextCount)).getText().toString());

		// the stand-in's limit per user: its message, then my orders of the same store
		order(u, "2", 0, "3");
		click(buy, R.id.buttonBuy);
		yes();
		assertEquals("每人限购2件，您已购买2件！", toast());
		Intent my = shadowOf(buy).getNextStartedActivity();
		assertEquals(GrouponMyActivity.class.getName(), my.getComponent().getClassName());
		// The type extra carries the detail's type 4, not the default 2 given to getIntExtra. The
		// score stays 150 and no new order is added.
		assertEquals(4, my.getIntExtra("type", 2));
		assertEquals(150, score(u));
		List<Map<String, Object>> orders = rows("groupon_orders", u);
		assertEquals(1, orders.size());
	}
}
