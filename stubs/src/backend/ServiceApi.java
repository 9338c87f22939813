/*
 * Part of the stand-in for the station's backend: the endpoints of the services, shop, coupons and group buying.
 * Points shop (gifts, exchange, my gifts), points history, the mailing address, group buying (deals, orders and the
 * YeePay page, which always answers unpaid), coupons, traffic violations, fraud reports and the shopping ads.
 * Seed: stubs/data/service.json. Points are the "score" of the user's row in the users table.
 */
package backend;

import static backend.Api.lng;
import static backend.Api.num;
import static backend.Api.user;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class ServiceApi {

	static final int PAGE = 10;
	/** 团购：100 积分抵 1 元 */
	static final int RATIO = 100;
	static final String[] STATES = { "", "待付款", "待发货", "交易完成", "已发货", "已取消" };

	static void register(Router r) {
		r.on("api_get_auction_v2", ServiceApi::giftList);
		r.on("api_get_auction", ServiceApi::giftListV0);
		r.on("api_get_auction_detail_v2", ServiceApi::giftDetail);
		r.on("api_auction_order_car_v2", ServiceApi::giftOrderCar);
		r.on("api_auction_buy_v2", ServiceApi::giftBuy);
		r.on("buy", ServiceApi::giftBuyV0);
		r.on("api_auction_my_gift_v2", ServiceApi::myGifts);
		r.on("api_get_my_score_record", ServiceApi::scoreRecords);
		r.on("api_auction_mail_addr", ServiceApi::mailAddr);
		r.on("app:cutv_groupbuy", ServiceApi::groupbuy);
		r.on("yeepay.php", ServiceApi::yeepay);
		r.on("api_get_coupons", ServiceApi::coupons);
		r.on("api_wz_plate_list", ServiceApi::carList);
		r.on("api_wz_create_plate", ServiceApi::carSave);
		r.on("api_wz_update_plate", ServiceApi::carSave);
		r.on("api_wz_delete_plate", ServiceApi::carDelete);
		r.on("api_wz_search", ServiceApi::carSearch);
		r.on("api_wz_result", ServiceApi::carResult);
		r.on("api_get_anti_fraud_news", req -> paged(pick(Store.table("fraud_news"), "title", "link_content"), req));
		r.on("api_get_anti_fraud_post", ServiceApi::fraudPost);
		r.on("api_get_anti_fraud_my", ServiceApi::fraudMy);
		r.on("api_get_anti_fraud_detail", ServiceApi::fraudDetail);
		r.on("weiba/Weiba_lehui", req -> {
			List<Object> urls = new ArrayList<Object>();
			for (Map<String, Object> ad : Store.table("lehui_ads"))
				urls.add(ad.get("imgUrl"));
			return Api.ok("data", Api.map("imgUrl", urls));
		});
	}

	// ---------------------------------------------------------------- helpers

	static long now() {
		return System.currentTimeMillis() / 1000;
	}

	static String date(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	/** Changes the user's points and keeps the change in the points history. */
	static void score(Map<String, Object> user, int change, String type, String content) {
		user.put("score", num(user.get("score")) + change);
		Store.insert("score_records", Api.map("id", Store.nextId("score_records"), "uid", String.valueOf(user.get("uid")), "type", type,
				"content", content, "score", (change >= 0 ? "+" : "") + change, "dateline", date("yyyy-MM-dd HH:mm")));
	}

	/** The rows with only the given keys, as text. */
	static List<Map<String, Object>> pick(List<Map<String, Object>> rows, String... keys) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : rows)
			out.add(pick(row, keys));
		return out;
	}

	static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (String k : keys)
			m.put(k, row.get(k) == null ? "" : String.valueOf(row.get(k)));
		return m;
	}

	static List<Map<String, Object>> newestFirst(List<Map<String, Object>> rows) {
		Collections.reverse(rows);
		return rows;
	}

	/** One page of the rows; info.num is the page count. */
	static Map<String, Object> paged(List<Map<String, Object>> rows, Req r) {
		int page = r.getInt("page", 1);
		return Api.ok("info", Api.map("page", page, "num", Math.max(1, (rows.size() + PAGE - 1) / PAGE), "perpage", PAGE), "data",
				Api.page(rows, page, PAGE));
	}

	static Map<String, Object> no(String message, Object... keyValues) {
		Map<String, Object> m = Api.no(message);
		m.putAll(Api.map(keyValues));
		return m;
	}

	static String html(String title, String body) {
		return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body><h3>" + title + "</h3>" + body + "</body></html>";
	}

	// ---------------------------------------------------------------- points shop

	/** "1" open, "0" sold out or over, "2" not started yet. */
	static String isok(Map<String, Object> g) {
		if (now() < lng(g.get("starttimefrom")))
			return "2";
		return num(g.get("stock")) > 0 && now() <= lng(g.get("starttimeto")) ? "1" : "0";
	}

	static synchronized Object giftList(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : Store.table("gifts")) {
			Map<String, Object> m = pick(g, "tid", "att", "name", "stock", "ext_price", "gettype");
			m.put("isok", isok(g));
			rows.add(m);
		}
		return paged(rows, r);
	}

	static synchronized Object giftListV0(Req r) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> g : Store.table("gifts")) {
			Map<String, Object> m = pick(g, "tid", "name", "att", "ext_price", "real_price", "getaddr", "gettime", "starttimeto", "post_info", "detail_url");
			m.put("number", String.valueOf(g.get("stock")));
			// the old list gives the way to get it as a code: 1 自取, 2 快递
			m.put("gettype", "自取".equals(g.get("gettype")) ? "1" : "2");
			rows.add(m);
		}
		return paged(rows, r);
	}

	static synchronized Object giftDetail(Req r) {
		Map<String, Object> g = Store.find("gifts", "tid", r.get("tid"));
		if (g == null)
			return Api.no("礼品不存在！");
		Map<String, Object> data = pick(g, "name", "att", "ext_price", "real_price", "stock", "gettype", "getaddr", "getarea", "gettime", "starttimeto",
				"starttimefrom", "post_info", "detail_url");
		data.put("isok", isok(g));
		return Api.ok("data", data);
	}

	/** Why the user can't exchange the gift now (logged out, no such gift, not open); null when they can. */
	static Map<String, Object> refusal(Map<String, Object> u, Map<String, Object> g) {
		if (u == null)
			return Api.no("请先登录！");
		if (g == null)
			return Api.no("礼品不存在！");
		if (!"1".equals(isok(g)))
			return Api.no("2".equals(isok(g)) ? "兑换尚未开始！" : "礼品已兑完！");
		return null;
	}

	/** Takes count pieces of the gift from its stock and their points from the user, and records the order. */
	static void exchange(Map<String, Object> u, Map<String, Object> g, int count, String record) {
		int price = count * num(g.get("ext_price"));
		g.put("stock", String.valueOf(num(g.get("stock")) - count));
		score(u, -price, "兑换礼品", record);
		Store.insert("gift_orders", Api.map("id", Store.nextId("gift_orders"), "uid", String.valueOf(u.get("uid")), "tid", g.get("tid"), "name", g.get("name"),
				"image", g.get("att"), "cur_price", String.valueOf(price), "poststatus", "待发货", "dateline", date("yyyy-MM-dd HH:mm")));
	}

	/** What an exchange needs: the gift open, the user's points and mailing address. */
	static synchronized Object giftOrderCar(Req r) {
		Map<String, Object> u = user(r);
		Map<String, Object> g = Store.find("gifts", "tid", r.get("tid"));
		Map<String, Object> refused = refusal(u, g);
		if (refused != null)
			return refused;
		Map<String, Object> a = Store.find("addresses", "uid", u.get("uid"));
		if (a == null)
			return no("请先绑定收货地址！", "code", "no_bind_addr");
		return Api.ok("code", "", "data", Api.map("name", g.get("name"), "user_credits", String.valueOf(num(u.get("score"))), "ext_price", g.get("ext_price"),
				"mail_addr", "" + a.get("zone") + a.get("street")));
	}

	static synchronized Object giftBuy(Req r) {
		Map<String, Object> u = user(r);
		Map<String, Object> g = Store.find("gifts", "tid", r.get("tid"));
		Map<String, Object> refused = refusal(u, g);
		if (refused != null)
			return refused;
		if (Store.find("addresses", "uid", u.get("uid")) == null)
			return Api.no("请先绑定收货地址！");
		if (num(u.get("score")) < num(g.get("ext_price")))
			return Api.no("您的积分不足，兑换失败！");
		exchange(u, g, 1, "兑换礼品：" + g.get("name"));
		return Api.ok("message", "兑换成功！");
	}

	/** The old shop's exchange of num pieces: code 0..-8 name the failure as the app's list does. */
	static synchronized Object giftBuyV0(Req r) {
		Map<String, Object> u = user(r);
		if (u == null)
			return no("未登录！", "code", 0);
		Map<String, Object> g = Store.find("gifts", "tid", r.get("tid"));
		if (g == null)
			return no("交易不存在或者已到期！", "code", -3);
		int count = Math.max(1, r.getInt("num", 1));
		if ("2".equals(isok(g)))
			return no("交易尚未开始，您不能参与！", "code", -2);
		if (num(g.get("stock")) < count || now() > lng(g.get("starttimeto")))
			return no("交易已结束！", "code", -4);
		if (num(u.get("score")) < count * num(g.get("ext_price")))
			return no("积分不够！", "code", -6);
		if (Store.find("addresses", "uid", u.get("uid")) == null)
			return no("请绑定收货地址！", "code", -8);
		exchange(u, g, count, "兑换礼品：" + g.get("name") + " ×" + count);
		return Api.ok("code", 1, "rest_num", g.get("stock"), "op_token", Long.toHexString(new Random().nextLong()));
	}

	static synchronized Object myGifts(Req r) {
		Map<String, Object> u = user(r);
		if (u == null)
			return Api.no("请先登录！");
		return paged(pick(newestFirst(Store.where("gift_orders", "uid", u.get("uid"))), "image", "name", "cur_price", "poststatus", "tid"), r);
	}

	static synchronized Object scoreRecords(Req r) {
		Map<String, Object> u = user(r);
		if (u == null)
			return Api.no("请先登录！");
		return paged(pick(newestFirst(Store.where("score_records", "uid", u.get("uid"))), "type", "content", "score", "dateline"), r);
	}

	/** One mailing address per user, read by the shop, the group buy and the profile. */
	static synchronized Object mailAddr(Req r) {
		Map<String, Object> u = user(r);
		if (u == null)
			return Api.no("请先登录！");
		Map<String, Object> a = Store.find("addresses", "uid", u.get("uid"));
		if ("get".equals(r.get("op"))) {
			List<Object> data = new ArrayList<Object>();
			if (a != null)
				data.add(pick(a, "zone", "street"));
			return Api.ok("data", data);
		}
		if (!"save".equals(r.get("op")))
			return Api.no("未知操作！");
		String[] keys = { "realname", "mobile", "zone", "street" };
		for (String k : keys)
			if (r.get(k, "").trim().isEmpty())
				return Api.no("请填写完整的收货信息！");
		if (!r.get("mobile").matches("1[3-9]\\d{9}"))
			return Api.no("手机号码格式不正确！");
		if (a == null)
			a = Store.insert("addresses", Api.map("uid", String.valueOf(u.get("uid"))));
		for (String k : keys)
			a.put(k, r.get(k).trim());
		return Api.ok("message", "收货地址保存成功！");
	}

	// ---------------------------------------------------------------- group buying

	static synchronized Object groupbuy(Req r) {
		String action = r.get("action", "");
		if (action.equals("goodslist")) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : Store.where("groupon_goods", "store_id", r.get("store_id"))) {
				Map<String, Object> m = pick(g, "group_id", "default_image", "goods_name", "price", "ordercount");
				double low = Double.MAX_VALUE;
				for (Map<String, Object> s : specs(g))
					low = Math.min(low, Double.parseDouble(String.valueOf(s.get("group_price"))));
				m.put("group_price", new java.text.DecimalFormat("0.##").format(low));
				rows.add(m);
			}
			return paged(rows, r);
		}
		Map<String, Object> u = user(r);
		Map<String, Object> g = null;
		for (Map<String, Object> row : Store.where("groupon_goods", "group_id", r.get("groupid")))
			if (Store.same(row.get("store_id"), r.get("store_id")))
				g = row;
		if (action.equals("goodsinfo")) {
			if (g == null)
				return Api.no("团购商品不存在！");
			Map<String, Object> data = pick(g, "default_image", "goods_name", "price", "ordercount", "credits", "end_time", "paytype", "description",
					"max_per_user");
			List<Object> images = new ArrayList<Object>();
			for (Object url : (List<?>) g.get("images"))
				images.add(Api.map("image_url", url));
			data.put("_images", images);
			data.put("arr_spec", g.get("arr_spec"));
			data.put("_specs", g.get("specs"));
			return Api.ok("data", data);
		}
		if (u == null)
			return Api.no("请先登录！");
		Map<String, Object> a = Store.find("addresses", "uid", u.get("uid"));
		if (action.equals("getaddressandcredids")) {
			if (a == null)
				return no("请先填写收货地址！", "address", "addressfail");
			return Api.ok("address", "ok", "data", Api.map("realname", a.get("realname"), "mobile", a.get("mobile"), "address_zone", a.get("zone"),
					"address_street", a.get("street"), "credits", String.valueOf(num(u.get("score"))), "ratio", RATIO));
		}
		if (action.equals("ordersbuy"))
			return orderBuy(r, u, g, a);
		if (action.equals("orderslist")) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> o : newestFirst(Store.where("groupon_orders", "uid", u.get("uid")))) {
				if (!Store.same(o.get("store_id"), r.get("store_id")))
					continue;
				Map<String, Object> m = pick(o, "order_no", "goods_name", "default_image", "add_time", "totalprice", "orderstate", "payment_code", "payment_url");
				m.put("spec_quantity", Collections.singletonList(Api.map("spec", o.get("spec"), "qty", o.get("qty"))));
				m.put("statedesc", STATES[num(o.get("orderstate"))]);
				rows.add(m);
			}
			return paged(rows, r);
		}
		Map<String, Object> o = null;
		for (Map<String, Object> row : Store.where("groupon_orders", "order_no", r.get("order_no")))
			if (Store.same(row.get("uid"), u.get("uid")))
				o = row;
		if (action.equals("ordersdelete")) {
			if (o == null)
				return Api.no("订单不存在！");
			if (!"1".equals(o.get("orderstate")) && !"2".equals(o.get("orderstate")))
				return Api.no("该订单不能取消！");
			o.put("orderstate", "5");
			Map<String, Object> goods = Store.find("groupon_goods", "group_id", o.get("group_id"));
			for (Map<String, Object> s : specs(goods))
				if (Store.same(s.get("spec_id"), o.get("spec_id")))
					s.put("stock", String.valueOf(num(s.get("stock")) + num(o.get("qty"))));
			goods.put("ordercount", String.valueOf(num(goods.get("ordercount")) - num(o.get("qty"))));
			if (num(o.get("credits")) > 0)
				score(u, num(o.get("credits")), "团购退还", "取消团购订单退还积分：" + o.get("goods_name"));
			return Api.ok("message", "订单已取消！");
		}
		if (action.equals("ordersok")) {
			if (o == null)
				return Api.no("订单不存在！");
			if (!"4".equals(o.get("orderstate")))
				return Api.no("该订单不能确认收货！");
			o.put("orderstate", "3");
			return Api.ok("message", "确认收货成功！");
		}
		return Api.no("未知操作！");
	}

	@SuppressWarnings("unchecked")
	static List<Map<String, Object>> specs(Map<String, Object> goods) {
		return (List<Map<String, Object>>) goods.get("specs");
	}

	static Object orderBuy(Req r, Map<String, Object> u, Map<String, Object> g, Map<String, Object> a) {
		if (g == null)
			return Api.no("团购商品不存在！");
		if (now() > lng(g.get("end_time")))
			return Api.no("团购已结束！");
		Map<String, Object> spec = null;
		for (Map<String, Object> s : specs(g))
			if (Store.same(s.get("spec_id"), r.get("spec_id")))
				spec = s;
		if (spec == null)
			return Api.no("请选择商品规格！");
		int qty = r.getInt("qty", 0);
		if (qty <= 0)
			return Api.no("购买数量不正确！");
		if (qty > num(spec.get("stock")))
			return Api.no("库存不足！");
		int max = num(g.get("max_per_user"));
		int bought = 0;
		for (Map<String, Object> o : Store.where("groupon_orders", "uid", u.get("uid")))
			if (Store.same(o.get("group_id"), g.get("group_id")) && !"5".equals(o.get("orderstate")))
				bought += num(o.get("qty"));
		if (max > 0 && bought + qty > max)
			return no("每人限购" + max + "件，您已购买" + bought + "件！", "data", Api.map("is_payment", 0, "error_code", "0001"));
		if (a == null)
			return no("请先填写收货地址！", "address", "addressfail");
		int credits = r.getInt("credits", 0);
		if (credits < 0 || credits > num(g.get("credits")))
			return Api.no("本次最多抵扣" + g.get("credits") + "积分！");
		if (credits > num(u.get("score")))
			return Api.no("您的积分不足！");
		double total = qty * Double.parseDouble(String.valueOf(spec.get("group_price"))) - credits / (double) RATIO;
		if (total < 0)
			return Api.no("抵扣积分超过订单金额！");
		spec.put("stock", String.valueOf(num(spec.get("stock")) - qty));
		g.put("ordercount", String.valueOf(num(g.get("ordercount")) + qty));
		if (credits > 0)
			score(u, -credits, "团购抵扣", "团购抵扣积分：" + g.get("goods_name"));
		int id = Store.nextId("groupon_orders");
		String orderNo = date("yyyyMMddHHmmss") + String.format("%03d", id);
		boolean pay = total > 0;
		String payUrl = pay ? "http://groupbuy.example/groupbuy/yeepay.php?order_no=" + orderNo : "";
		Store.insert("groupon_orders", Api.map("id", id, "order_no", orderNo, "uid", String.valueOf(u.get("uid")), "store_id", g.get("store_id"), "group_id",
				g.get("group_id"), "spec_id", spec.get("spec_id"), "goods_name", g.get("goods_name"), "default_image", g.get("default_image"), "spec",
				spec.get("spec"), "qty", String.valueOf(qty), "credits", String.valueOf(credits), "add_time", String.valueOf(now()), "totalprice",
				String.format("%.2f", total), "orderstate", pay ? "1" : "2", "payment_code", pay ? "yeepay" : "", "payment_url", payUrl));
		return Api.ok("message", pay ? "下单成功，请完成支付！" : "下单成功！", "data",
				Api.map("is_payment", pay ? 1 : 0, "payment_url", payUrl, "order_no", orderNo, "error_code", ""));
	}

	/** The YeePay checkout page: billing is not available here, so every order stays unpaid. */
	static synchronized Object yeepay(Req r) {
		Map<String, Object> o = Store.find("groupon_orders", "order_no", r.get("order_no"));
		String body = o == null ? "<p>订单不存在。</p>"
				: "<p>订单号：" + o.get("order_no") + "</p><p>商品：" + o.get("goods_name") + "</p><p>应付金额：¥" + o.get("totalprice")
						+ "</p><p>支付状态：未支付</p><p>在线支付暂不可用，订单保持未支付。</p>";
		return new Reply(200, "text/html; charset=utf-8", html("易宝支付", body));
	}

	// ---------------------------------------------------------------- coupons

	static synchronized Object coupons(Req r) {
		String action = r.get("action", "");
		if (action.equals("list")) {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			String cid = r.get("cid", "");
			for (Map<String, Object> c : Store.table("coupons")) {
				if (!cid.isEmpty() && !cid.equals("null") && !Store.same(c.get("cid"), cid))
					continue;
				if ("search".equals(r.get("cate")) && !String.valueOf(c.get("name")).contains(r.get("name", "")))
					continue;
				rows.add(pick(c, "id", "imgurl", "name", "credit"));
			}
			return paged(rows, r);
		}
		Map<String, Object> c = Store.find("coupons", "id", r.get("id"));
		if (action.equals("info"))
			return c == null ? Api.no("优惠券不存在！")
					: Api.ok("data", pick(c, "imgurl", "name", "description", "credit", "has_count", "price", "stop_time", "moreurl"));
		Map<String, Object> u = user(r);
		if (u == null)
			return Api.no("请先登录！");
		if (action.equals("couponslist"))
			return paged(pick(newestFirst(Store.where("my_coupons", "uid", u.get("uid"))), "imgurl", "name", "end_time", "code", "status"), r);
		if (!action.equals("couponsbuy"))
			return Api.no("未知操作！");
		if (c == null)
			return Api.no("优惠券不存在！");
		if (num(c.get("has_count")) <= 0)
			return Api.no("优惠券已兑完！");
		if (now() > lng(c.get("stop_time")))
			return Api.no("优惠券已过期！");
		if (num(u.get("score")) < num(c.get("credit")))
			return Api.no("您的积分不足，兑换失败！");
		c.put("has_count", String.valueOf(num(c.get("has_count")) - 1));
		score(u, -num(c.get("credit")), "兑换优惠券", "兑换优惠券：" + c.get("name"));
		String code = Long.toString(Math.abs(new Random().nextLong()) % 2821109907456L + 2821109907456L, 36).toUpperCase();
		Store.insert("my_coupons", Api.map("id", Store.nextId("my_coupons"), "uid", String.valueOf(u.get("uid")), "coupon_id", c.get("id"), "imgurl",
				c.get("imgurl"), "name", c.get("name"), "end_time", c.get("stop_time"), "code", code, "status", "未使用"));
		return Api.ok("message", "兑换成功，券码：" + code, "data", Api.map("has_count", c.get("has_count")));
	}

	// ---------------------------------------------------------------- traffic violations

	static Map<String, Object> car(Req r, Map<String, Object> u) {
		for (Map<String, Object> c : Store.where("cars", "pid", r.get("pid")))
			if (Store.same(c.get("uid"), u.get("uid")))
				return c;
		return null;
	}

	static synchronized Object carList(Req r) {
		Map<String, Object> u = user(r);
		if (u == null)
			return Api.no("请先登录！");
		return Api.ok("data", pick(Store.where("cars", "uid", u.get("uid")), "pid", "vehicle", "vehicle_type", "frame_no", "engine_no", "owner_name"));
	}

	/** Adds a car, or with pid changes one of the user's cars. */
	static synchronized Object carSave(Req r) {
		Map<String, Object> u = user(r);
		if (u == null)
			return Api.no("请先登录！");
		Map<String, Object> c = null;
		if (r.get("pid") != null && (c = car(r, u)) == null)
			return Api.no("车辆不存在！");
		String vehicle = r.get("vehicle", "");
		if (vehicle.length() < 7)
			return Api.no("车牌号码格式不正确！");
		if (r.get("vehicle_type", "").isEmpty())
			return Api.no("请选择车辆类型！");
		String[] keys = { "vehicle", "vehicle_type", "frame_no", "engine_no", "owner_name" };
		for (String k : keys)
			if (r.get(k, "").isEmpty())
				return Api.no("请填写完整的车辆信息！");
		for (Map<String, Object> other : Store.where("cars", "uid", u.get("uid")))
			if (other != c && vehicle.equals(other.get("vehicle")))
				return Api.no("该车辆已添加！");
		if (c == null) {
			int id = Store.nextId("cars");
			c = Store.insert("cars", Api.map("id", id, "pid", String.valueOf(id), "uid", String.valueOf(u.get("uid"))));
		}
		for (String k : keys)
			c.put(k, r.get(k));
		return Api.ok("message", r.get("pid") == null ? "添加成功！" : "修改成功！");
	}

	static synchronized Object carDelete(Req r) {
		Map<String, Object> u = user(r);
		if (u == null)
			return Api.no("请先登录！");
		Map<String, Object> c = car(r, u);
		if (c == null)
			return Api.no("车辆不存在！");
		List<Map<String, Object>> cars = Store.table("cars");
		synchronized (cars) {
			cars.remove(c);
		}
		return Api.ok("message", "删除成功！");
	}

	static synchronized Object carSearch(Req r) {
		Map<String, Object> u = user(r);
		if (u == null)
			return Api.no("请先登录！");
		Map<String, Object> c = car(r, u);
		if (c == null)
			return Api.no("车辆不存在！");
		return Api.ok("data", Api.map("linkurl", "http://api.example/plugin.php?id=cutv_shake:api_wz_result&pid=" + c.get("pid")));
	}

	/** The page that the search links to: the car's violations. */
	static synchronized Object carResult(Req r) {
		Map<String, Object> c = Store.find("cars", "pid", r.get("pid"));
		if (c == null)
			return new Reply(404, "text/html; charset=utf-8", html("违章查询", "<p>车辆不存在。</p>"));
		StringBuilder body = new StringBuilder();
		for (Map<String, Object> v : Store.where("violations", "vehicle", c.get("vehicle")))
			body.append("<p>").append(v.get("time")).append(" ").append(v.get("place")).append(" ").append(v.get("act")).append(" 扣").append(v.get("fen"))
					.append("分 罚款").append(v.get("money")).append("元</p>");
		return new Reply(200, "text/html; charset=utf-8", html(c.get("vehicle") + " 违章查询", body.length() == 0 ? "<p>暂无违章记录。</p>" : body.toString()));
	}

	// ---------------------------------------------------------------- fraud reports

	/** A report from a user (username) or a caller (tel): text in the "content" part, pic<i>/record<i> files, a video uploaded before. */
	static synchronized Object fraudPost(Req r) {
		String username = r.get("username");
		Map<String, Object> u = username == null ? null : Store.find("users", "username", username);
		if (username != null && u == null)
			return Api.no("用户不存在！");
		if (u == null && !r.get("tel", "").matches("1[3-9]\\d{9}"))
			return Api.no("请填写正确的手机号码！");
		String content = r.get("content", "").trim();
		List<Object> pics = new ArrayList<Object>(), records = new ArrayList<Object>();
		for (String part : r.fileNames()) {
			String url = Store.keepFile(r.fileName(part), r.file(part));
			if (part.startsWith("pic"))
				pics.add(url);
			else if (part.startsWith("record"))
				records.add(url);
		}
		if (content.isEmpty() && pics.isEmpty() && records.isEmpty() && r.get("videoaddr", "").isEmpty())
			return Api.no("请填写报料内容！");
		int id = Store.nextId("fraud_reports");
		Map<String, Object> report = Api.map("id", id, "tid", String.valueOf(id), "fid", "fraud", "username", u == null ? "" : username, "tel",
				r.get("tel", ""), "title", content.isEmpty() ? "反诈骗报料" : content.substring(0, Math.min(20, content.length())), "message", content,
				"dateline", date("yyyy-MM-dd HH:mm"), "pics", pics, "records", records, "videoaddr", r.get("videoaddr", ""), "videothumb",
				r.get("videothumb", ""), "reply", "");
		if (u != null && u.get("nickname") != null && !"".equals(u.get("nickname")))
			report.put("nickname", u.get("nickname"));
		Store.insert("fraud_reports", report);
		return Api.ok("message", "报料成功，感谢您的参与！");
	}

	static synchronized Object fraudMy(Req r) {
		if (Store.find("users", "username", r.get("username")) == null)
			return Api.no("请先登录！");
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> f : newestFirst(Store.where("fraud_reports", "username", r.get("username")))) {
			Map<String, Object> m = pick(f, "tid", "fid", "title", "username", "dateline");
			if (f.containsKey("nickname"))
				m.put("nickname", f.get("nickname"));
			rows.add(m);
		}
		return paged(rows, r);
	}

	static synchronized Object fraudDetail(Req r) {
		Map<String, Object> f = Store.find("fraud_reports", "tid", r.get("tid"));
		if (f == null || !Store.same(f.get("username"), r.get("username")))
			return Api.no("报料不存在！");
		Map<String, Object> data = pick(f, "tid", "fid", "title", "message", "username", "dateline", "videoaddr", "videothumb", "reply");
		if (f.containsKey("nickname"))
			data.put("nickname", f.get("nickname"));
		data.put("pics", f.get("pics"));
		data.put("records", f.get("records"));
		return Api.ok("data", data);
	}
}
