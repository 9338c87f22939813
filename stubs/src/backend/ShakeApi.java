/*
 * Part of the stand-in for the station's backend: the endpoints of shake and prizes (shake for
 * points, the live-show shake, the sponsors' gift shake, my prizes, the prize wheel, the scratch
 * card, the gift hall and the web wheel page). Seed data: stubs/data/shake.json.
 *
 * Points are the user row's "score" (users of stubs/data/user.json). Every draw is random over the
 * seed's rates and the stock left; a prize that is won leaves its stock and is kept for the user.
 * The scratch card's info is answered DES-encrypted ("DES_KEY_PLACEHOLDER") on lottery.example,
 * where the card screen decrypts it, and as plain JSON on api.scratch.example, which is read as is.
 */
package backend;

import static backend.Api.num;
import static backend.Api.user;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.belvenix.des.DES;

public class ShakeApi {

	static final int PAGE_SIZE = 10;
	static final Random random = new Random();
	static final Object lock = new Object();

	static void register(Router r) {
		// yaoapi.../shake.php?, q: uid, source, cflag, time_str — one shake for points
		r.on("shake.php", req -> {
			synchronized (lock) {
				Map<String, Object> user = user(req);
				if (user == null)
					return Api.no("请先登录！");
				Map<String, Object> rules = Store.table("shake_rules").get(0);
				String uid = req.get("uid");
				if (today("shake_log", uid, null).size() >= num(rules.get("daily")))
					return Api.no("今天的摇积分次数已用完，明天再来吧！");
				List<?> points = (List<?>) rules.get("points");
				int add = num(points.get(random.nextInt(points.size())));
				addScore(user, add);
				Store.insert("shake_log", Api.map("uid", uid, "add_score", add, "date", LocalDate.now().toString()));
				int total = 0;
				for (Map<String, Object> row : Store.where("shake_log", "uid", uid))
					total += num(row.get("add_score"));
				return Api.ok("message", "摇得" + add + "点积分", "add_score", add, "total_score", String.valueOf(total));
			}
		});

		// hd/api.php/shake/checkout, q: cflag, source, uid, time_str, cipher — the live task of the TV password
		r.on("hd:shake/checkout", req -> {
			if (user(req) == null)
				return Api.no("请先登录！");
			String cipher = req.get("cipher", "").trim();
			if (cipher.isEmpty() || "null".equals(cipher))
				return Api.no("请输入口令！");
			Map<String, Object> task = Store.find("live_tasks", "cipher", cipher);
			if (task == null)
				return Api.no("口令错误，请核对电视屏幕上的口令！");
			return Api.ok("data", Api.map("task_name", task.get("task_name"),
					"prize_list", prizes("live_prizes", task.get("id"))));
		});

		// hd/api.php/shake, q: uid, source, cflag, time_str, cipher — one shake of the live task
		r.on("hd:shake", req -> {
			synchronized (lock) {
				Map<String, Object> user = user(req);
				if (user == null)
					return Api.no("请先登录！");
				Map<String, Object> task = Store.find("live_tasks", "cipher", req.get("cipher", "").trim());
				if (task == null)
					return Api.no("口令已失效，请重新输入口令！");
				return draw("shake", user, task, task.get("id"), "live_prizes");
			}
		});

		// hd/api.php/shakegg/checkout, q: cflag, source, uid, time_str — the sponsors' tasks and the running one
		r.on("hd:shakegg/checkout", req -> {
			if (user(req) == null)
				return Api.no("请先登录！");
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : Store.table("ad_tasks"))
				list.add(pick(t, "task_id", "task_name", "task_img", "status"));
			Map<String, Object> running = Store.find("ad_tasks", "status", "进行中");
			return Api.ok("data", Api.map("task_name", running == null ? "" : running.get("task_name"), "list", list));
		});

		// hd/api.php/shakegg, q: uid, source, cflag, time_str — one shake of the running sponsor task
		r.on("hd:shakegg", req -> {
			synchronized (lock) {
				Map<String, Object> user = user(req);
				if (user == null)
					return Api.no("请先登录！");
				Map<String, Object> task = Store.find("ad_tasks", "status", "进行中");
				if (task == null)
					return Api.no("当前没有进行中的活动，敬请期待！");
				return draw("shakegg", user, task, task.get("task_id"), "ad_prizes");
			}
		});

		// hd/api.php/shakegg/getprize, q: cflag, source, tid, time_str — the prizes of one sponsor task
		r.on("hd:shakegg/getprize", req -> {
			if (Store.find("ad_tasks", "task_id", req.get("tid")) == null)
				return Api.no("活动不存在！");
			return Api.ok("data", prizes("ad_prizes", req.get("tid")));
		});

		// hd/api.php/shake/myprize and shakegg/myprize, q: source, cflag, page, uid, time_str — the prizes won
		r.on("hd:shake/myprize", req -> myPrizes(req, "shake"));
		r.on("hd:shakegg/myprize", req -> myPrizes(req, "shakegg"));

		// plugin.php?id=cutv_plate:cutv_plate_v1&action=info|draw, q: ChannelFlag, uid — the prize wheel
		r.on("cutv_plate_v1", req -> {
			synchronized (lock) {
				Map<String, Object> rules = Store.table("wheel").get(0);
				Map<String, Object> user = user(req);
				if ("draw".equals(req.get("action")))
					return lottery(req, user, rules, "wheel_prizes", "wheel_draws", "抽奖");
				return Api.ok("data", lotteryInfo(req, user, rules, "wheel_prizes", "wheel_draws", "抽奖"));
			}
		});

		// plugin.php?id=cutv_gua:cutv_gua_v1&action=info|draw, q: ChannelFlag, uid[, draw] — the scratch card
		r.on("cutv_gua_v1", req -> {
			synchronized (lock) {
				Map<String, Object> rules = Store.table("gua").get(0);
				Map<String, Object> user = user(req);
				if ("draw".equals(req.get("action")))
					return scratch(req, user, rules);
				Map<String, Object> answer = guaInfo(req, user, rules);
				return "lottery.example".equals(req.host) ? new DES("DES_KEY_PLACEHOLDER").encrypt(Api.json(answer)) : answer;
			}
		});

		// plugin.php?id=cutv_shake:api_get_giftshow, q: source, cflag, page, time_str — the gift hall
		r.on("api_get_giftshow", req -> {
			List<Map<String, Object>> gifts = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : Store.table("giftshow"))
				gifts.add(pick(g, "img", "title", "link_content"));
			return Api.ok("info", Api.map("num", pages(gifts.size())),
					"data", Api.page(gifts, req.getInt("page", 1), PAGE_SIZE));
		});

		// plugin.php?id=app_plate&uid=&username= — the web wheel page
		r.on("app_plate", req -> {
			Map<String, Object> user = user(req);
			String body = user == null ? "<p>请先登录才能参与大转盘！</p>"
					: "<p>" + user.get("nickname") + "，" + lotteryInfo(req, user, Store.table("wheel").get(0), "wheel_prizes", "wheel_draws", "抽奖").get("content") + "</p>";
			return new Reply(200, "text/html; charset=utf-8", "<html><head><meta charset=\"utf-8\"><title>幸运大转盘</title></head><body><h1>幸运大转盘</h1>" + body + "</body></html>");
		});
	}

	static void addScore(Map<String, Object> user, int add) {
		user.putIfAbsent("score", 0);
		user.put("score", num(user.get("score")) + add);
	}

	static Map<String, Object> pick(Map<String, Object> row, String... keys) {
		Map<String, Object> m = Api.map();
		for (String k : keys)
			m.put(k, row.get(k) == null ? "" : String.valueOf(row.get(k)));
		return m;
	}

	static int pages(int rows) {
		return (rows + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}

	/** Today's rows of a log for the user (of one task when task is given). */
	static List<Map<String, Object>> today(String table, String uid, Object task) {
		List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> row : Store.where(table, "uid", uid))
			if (LocalDate.now().toString().equals(row.get("date")) && (task == null || Store.same(task, row.get("task"))))
				rows.add(row);
		return rows;
	}

	static List<Map<String, Object>> prizes(String table, Object taskId) {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : Store.where(table, "task_id", taskId))
			list.add(pick(p, "img", "level", "prize_name", "num"));
		return list;
	}

	/** One shake of a live or sponsor task: a prize in stock by its rate, or none; the times per task are counted. */
	static Map<String, Object> draw(String kind, Map<String, Object> user, Map<String, Object> task, Object taskId, String prizeTable) {
		String uid = String.valueOf(user.get("uid"));
		String key = kind + ":" + taskId;
		if (today("shake_draws", uid, key).size() >= num(task.get("times")))
			return Api.no("您今天在本活动的摇奖次数已用完，明天再来吧！");
		List<Map<String, Object>> left = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : Store.where(prizeTable, "task_id", taskId))
			if (num(p.get("num")) > 0)
				left.add(p);
		if (left.isEmpty())
			return Api.no("奖品已被摇完，感谢您的参与！");
		Store.insert("shake_draws", Api.map("uid", uid, "task", key, "date", LocalDate.now().toString()));
		if (random.nextInt(100) >= num(task.get("rate")))
			return Api.ok("message", "很遗憾，这次没有摇中，再接再厉！");
		Map<String, Object> p = left.get(random.nextInt(left.size()));
		p.put("num", num(p.get("num")) - 1);
		Store.insert("shake_prizes", Api.map("id", Store.nextId("shake_prizes"), "kind", kind, "uid", uid,
				"task_name", task.get("task_name"), "level", p.get("level"), "prize_name", p.get("prize_name"),
				"img", p.get("img"), "delivery_status", "未发货", "create_time", now()));
		return Api.ok("message", "恭喜您摇中" + p.get("level") + "：" + p.get("prize_name") + "！可在“我的奖品”中查看");
	}

	static Map<String, Object> myPrizes(Req req, String kind) {
		if (user(req) == null)
			return Api.no("请先登录！");
		List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> p : Store.where("shake_prizes", "uid", req.get("uid")))
			if (kind.equals(p.get("kind")))
				mine.add(pick(p, "img", "task_name", "level", "prize_name", "delivery_status", "create_time"));
		Collections.reverse(mine);
		return Api.ok("info", Api.map("page", pages(mine.size())),
				"data", Api.page(mine, req.getInt("page", 1), PAGE_SIZE));
	}

	/** The rules text and the three prizes of the wheel or the scratch card. */
	static Map<String, Object> lotteryInfo(Req req, Map<String, Object> user, Map<String, Object> rules, String prizeTable, String drawTable, String what) {
		String content = "每次" + what + "消耗" + num(rules.get("cost")) + "积分，每人每天可" + what + num(rules.get("daily")) + "次";
		if (user != null)
			content = "每次" + what + "消耗" + num(rules.get("cost")) + "积分，您今天还有"
					+ Math.max(0, num(rules.get("daily")) - today(drawTable, req.get("uid"), null).size()) + "次" + what + "机会";
		Map<String, Object> data = Api.map("content", content);
		String[] names = { "first", "second", "third" };
		for (int i = 0; i < 3; i++) {
			Map<String, Object> p = Store.find(prizeTable, "draw", i + 1);
			data.put(names[i], Api.map("name", p.get("name"), "num", String.valueOf(p.get("num"))));
		}
		return data;
	}

	/** 1..3 for a prize in stock by its rate, else 4 (none). */
	static int roll(String prizeTable) {
		int r = random.nextInt(100);
		for (Map<String, Object> p : Store.table(prizeTable)) {
			if (num(p.get("num")) > 0 && (r -= num(p.get("rate"))) < 0)
				return num(p.get("draw"));
		}
		return 4;
	}

	static Map<String, Object> lottery(Req req, Map<String, Object> user, Map<String, Object> rules, String prizeTable, String drawTable, String what) {
		if (user == null)
			return Api.no("请先登录！");
		if (today(drawTable, req.get("uid"), null).size() >= num(rules.get("daily")))
			return Api.no("您今天的" + what + "次数已用完，明天再来吧！");
		if (num(user.get("score")) < num(rules.get("cost")))
			return Api.no("积分不足，每次" + what + "需要" + num(rules.get("cost")) + "积分！");
		addScore(user, -num(rules.get("cost")));
		int draw = roll(prizeTable);
		won(prizeTable, draw);
		Store.insert(drawTable, Api.map("uid", req.get("uid"), "draw", draw, "date", LocalDate.now().toString()));
		return Api.ok("message", draw < 4 ? "恭喜您抽中" + Store.find(prizeTable, "draw", draw).get("name") + "！" : "谢谢参与！",
				"data", Api.map("draw", draw));
	}

	static void won(String prizeTable, int draw) {
		Map<String, Object> p = Store.find(prizeTable, "draw", draw);
		if (p != null)
			p.put("num", Math.max(0, num(p.get("num")) - 1));
	}

	/** The user's card: the one not yet scratched, else a new one while draws and points are left. */
	static Map<String, Object> guaInfo(Req req, Map<String, Object> user, Map<String, Object> rules) {
		Map<String, Object> data = lotteryInfo(req, user, rules, "gua_prizes", "gua_draws", "刮奖");
		if (user == null) {
			Map<String, Object> no = Api.no("请先登录！");
			no.put("data", data);
			return no;
		}
		Map<String, Object> card = card(req.get("uid"));
		if (card == null) {
			String refused = today("gua_draws", req.get("uid"), null).size() >= num(rules.get("daily")) ? "您今天的刮奖次数已用完，明天再来吧！"
					: num(user.get("score")) < num(rules.get("cost")) ? "积分不足，每次刮奖需要" + num(rules.get("cost")) + "积分！" : null;
			if (refused != null) {
				Map<String, Object> no = Api.no(refused);
				no.put("data", data);
				return no;
			}
			card = Store.insert("gua_cards", Api.map("uid", req.get("uid"), "draw", roll("gua_prizes"), "used", false));
		}
		data.put("draw", card.get("draw"));
		return Api.ok("data", data);
	}

	static Map<String, Object> card(String uid) {
		for (Map<String, Object> c : Store.where("gua_cards", "uid", uid))
			if (Boolean.FALSE.equals(c.get("used")))
				return c;
		return null;
	}

	/** Scratching the card: its draw is claimed, the points paid and a prize leaves its stock. */
	static Map<String, Object> scratch(Req req, Map<String, Object> user, Map<String, Object> rules) {
		if (user == null)
			return Api.no("请先登录！");
		Map<String, Object> card = card(req.get("uid"));
		if (card == null)
			return Api.no("没有可刮的刮刮卡，请刷新后再试！");
		if (!Store.same(card.get("draw"), req.get("draw")))
			return Api.no("刮奖结果有误！");
		if (num(user.get("score")) < num(rules.get("cost")))
			return Api.no("积分不足，每次刮奖需要" + num(rules.get("cost")) + "积分！");
		addScore(user, -num(rules.get("cost")));
		card.put("used", true);
		int draw = num(card.get("draw"));
		won("gua_prizes", draw);
		Store.insert("gua_draws", Api.map("uid", req.get("uid"), "draw", draw, "date", LocalDate.now().toString()));
		return Api.ok("message", draw < 4 ? "恭喜您刮中" + Store.find("gua_prizes", "draw", draw).get("name") + "！" : "谢谢参与！");
	}
}
