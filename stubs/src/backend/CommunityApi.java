/*
 * Part of the stand-in for the station's backend: the endpoints of the community tab, seeded from
 * stubs/data/community.json.
 *
 * Tables (rows as in the seed):
 *   forum_groups, forums            programme forums (api_get_weishequ groups them, api_get_weiba op=listforum pages them)
 *   forum_threads, forum_replies    threads of a forum (tid, fid, title, message, authorid, username, nickname,
 *                                   avatar, dateline, imgs[{thumb, orig}]) and their replies (tid, content, ...)
 *   bar_categories, bars            bar categories (gid, name) and bars (fid, gid, weiba_name, imgUrl, abstract1)
 *   bar_posts, bar_floors,          bar threads (tid, fid, authorid, author, subject, message, imgurl[], top),
 *   bar_comments, bar_likes         their floors (tid, floor from 2), the comments on a floor (tid, floor) and likes (tid, uid)
 *   bar_notices                     notices of a user (uid, time, flage, message)
 *   events, event_signups           programme sign-up activities (Id, Subject, ..., Status) and sign-ups (Eid, uid, ...)
 *   city_events, city_joins         city events (Eid, ..., astatus) and who joined them (Eid, uid, create_time)
 *   polls                           polls (id, title, question, options[]); vote_show serves a poll's page
 * Users are the user area's "users" rows (uid, username, nickname, avatar).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CommunityApi {

	static final int PAGE = 10;

	static void register(Router r) {
		// programme forums, grouped: data[]{title, program[]{fid, title, image}}
		r.on("api_get_weishequ", req -> {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> g : Store.table("forum_groups")) {
				List<Object> program = new ArrayList<Object>();
				for (Map<String, Object> f : Store.where("forums", "gid", g.get("gid")))
					program.add(Api.map("fid", f.get("fid"), "title", f.get("title"), "image", f.get("image")));
				data.add(Api.map("title", g.get("title"), "program", program));
			}
			return Api.ok("data", data);
		});
		// op=listforum: the forums in pages; op=listthread: the threads of forum fid in pages, newest first
		r.on("api_get_weiba", req -> {
			int page = req.getInt("page", 1);
			if ("listthread".equals(req.get("op"))) {
				if (Store.find("forums", "fid", req.get("fid")) == null)
					return Api.no("版块不存在");
				List<Object> data = new ArrayList<Object>();
				for (Map<String, Object> t : newest(Store.where("forum_threads", "fid", req.get("fid")), "tid"))
					data.add(Api.map("tid", t.get("tid"), "fid", t.get("fid"), "title", t.get("title"), "username", t.get("username"),
							"nickname", name(t), "dateline", t.get("dateline"), "newcomment", String.valueOf(othersReplies(t))));
				return Api.ok("info", info(data), "data", Api.page(data, page, PAGE));
			}
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> f : Store.table("forums"))
				data.add(Api.map("id", f.get("fid"), "title", f.get("title"), "image", f.get("image")));
			return Api.ok("info", info(data), "data", Api.page(data, page, PAGE));
		});
		// a thread and a page of its replies
		r.on("api_get_weiba_detail", req -> {
			Map<String, Object> t = Store.find("forum_threads", "tid", req.get("tid"));
			if (t == null)
				return Api.no("帖子不存在");
			List<Object> comment = new ArrayList<Object>();
			for (Map<String, Object> c : Store.where("forum_replies", "tid", t.get("tid")))
				comment.add(Api.map("authorid", c.get("authorid"), "avatar", c.get("avatar"), "username", c.get("username"),
						"nickname", name(c), "content", c.get("content"), "dateline", c.get("dateline")));
			Object post = Api.map("authorid", t.get("authorid"), "avatar", t.get("avatar"), "username", t.get("username"),
					"nickname", name(t), "title", t.get("title"), "content", t.get("message"), "dateline", t.get("dateline"),
					"imgs", t.get("imgs") == null ? new ArrayList<Object>() : t.get("imgs"));
			return Api.ok("info", info(comment), "post", post, "comment", Api.page(comment, req.getInt("page", 1), PAGE));
		});
		// a reply to thread tid by the user named username
		r.on("api_get_weiba_reply", req -> {
			Map<String, Object> u = Store.find("users", "username", req.get("username"));
			if (u == null)
				return Api.no("请先登录");
			Map<String, Object> t = Store.find("forum_threads", "tid", req.get("tid"));
			if (t == null)
				return Api.no("帖子不存在");
			String message = req.get("message", "").trim();
			if (message.isEmpty())
				return Api.no("回复内容不能为空");
			if (message.length() > 50)
				return Api.no("回复内容不能超过50字");
			Store.insert("forum_replies", Api.map("id", String.valueOf(Store.nextId("forum_replies")), "tid", t.get("tid"),
					"authorid", str(u.get("uid")), "username", str(u.get("username")), "nickname", str(u.get("nickname")),
					"avatar", str(u.get("avatar")), "content", message, "dateline", now()));
			return Api.ok("message", "回复成功");
		});
		// how many replies others left on the user's threads
		r.on("api_get_wb_notice_v2", req -> {
			Map<String, Object> u = user(req.get("uid"));
			if (u == null)
				return Api.no("用户不存在");
			int n = 0;
			for (Map<String, Object> t : Store.where("forum_threads", "authorid", str(u.get("uid"))))
				n += othersReplies(t);
			return Api.ok("data", Api.map("newcomment", String.valueOf(n)));
		});

		r.on("weiba/Weiba_all_category", req -> {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> c : Store.table("bar_categories"))
				data.add(Api.map("gid", c.get("gid"), "name", c.get("name")));
			return Api.ok("data", data);
		});
		r.on("weiba/Weiba_category_all", req -> {
			if (Store.find("bar_categories", "gid", req.get("gid")) == null)
				return Api.no("分类不存在");
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> b : Store.where("bars", "gid", req.get("gid")))
				data.add(Api.map("fid", b.get("fid"), "gzid", b.get("gid"), "weiba_name", b.get("weiba_name"), "imgUrl", b.get("imgUrl")));
			return Api.ok("data", data);
		});
		// a bar: its header, pinned posts and a page of its other posts, newest first
		r.on("weiba/Weiba_tieba", req -> {
			Map<String, Object> bar = Store.find("bars", "fid", req.get("fid"));
			if (bar == null)
				return Api.no("该吧不存在");
			List<Map<String, Object>> posts = newest(Store.where("bar_posts", "fid", bar.get("fid")), "tid");
			List<Object> tiezi = new ArrayList<Object>();
			List<Object> zhiding = new ArrayList<Object>();
			for (Map<String, Object> p : posts) {
				if ("1".equals(p.get("top"))) {
					zhiding.add(Api.map("tid", p.get("tid"), "title", p.get("subject")));
				} else {
					tiezi.add(Api.map("tid", p.get("tid"), "userUrl", p.get("avatar"), "nickname", p.get("nickname"), "username",
							p.get("author"), "time", p.get("dateline"), "pinlun", String.valueOf(Store.where("bar_floors", "tid", p.get("tid")).size()),
							"title", p.get("subject"), "message", p.get("message"), "imgUrl", p.get("imgurl")));
				}
			}
			Object data = Api.map("imgUrl", bar.get("imgUrl"), "tiezicon", String.valueOf(posts.size()), "title", bar.get("weiba_name"),
					"abstract1", bar.get("abstract1"));
			return Api.ok("data", data, "info", info(tiezi), "Weiba_tiezi", Api.page(tiezi, req.getInt("page", 1), PAGE), "Weiba_zhidin", zhiding);
		});
		// a bar post and a page of its floors, each with all its comments
		r.on("weiba/getPostItemDetail", req -> {
			Map<String, Object> p = Store.find("bar_posts", "tid", req.get("tid"));
			if (p == null)
				return Api.no("帖子不存在");
			boolean liked = liked(p, req.get("uid"));
			Object data = Api.map("tid", p.get("tid"), "fid", p.get("fid"), "authorid", p.get("authorid"), "avatar", p.get("avatar"),
					"nickname", p.get("nickname"), "author", p.get("author"), "isliked", liked ? "1" : "0", "dateline", p.get("dateline"),
					"subject", p.get("subject"), "flage", "0", "message", p.get("message"), "imgurl", p.get("imgurl"));
			List<Object> floors = new ArrayList<Object>();
			for (Map<String, Object> f : Store.where("bar_floors", "tid", p.get("tid")))
				floors.add(floor(f));
			return Api.ok("info", info(floors), "data", data, "pinlun", Api.page(floors, req.getInt("page", 1), PAGE));
		});
		r.on("weiba/Weiba_zan", req -> {
			Map<String, Object> u = user(req.get("uid"));
			if (u == null)
				return Api.no("请先登录才能点赞！");
			Map<String, Object> p = Store.find("bar_posts", "tid", req.get("tid"));
			if (p == null)
				return Api.no("帖子不存在");
			synchronized (Store.table("bar_likes")) {
				if (liked(p, str(u.get("uid"))))
					return Api.no("已经赞过啦！亲~");
				Store.insert("bar_likes", Api.map("tid", p.get("tid"), "uid", str(u.get("uid"))));
			}
			return Api.ok("message", "点赞成功");
		});
		// pid empty: a new floor of post tid (data: that floor); else a comment on floor pid (data: all comments of the floor)
		r.on("weiba/discustiezi", req -> {
			Map<String, Object> u = user(req.get("Uid"));
			if (u == null)
				return Api.no("请先登录");
			Map<String, Object> p = Store.find("bar_posts", "tid", req.get("tid"));
			if (p == null)
				return Api.no("帖子不存在");
			List<Object> pics = keepPics(req);
			String message = req.get("message", "").trim();
			if (message.isEmpty() && pics.isEmpty())
				return Api.no("评论内容不能为空");
			if (message.length() > 800)
				return Api.no("评论不能超过800字");
			String pid = req.get("pid", "");
			if (pid.isEmpty()) {
				List<Map<String, Object>> floors = Store.table("bar_floors");
				Map<String, Object> f;
				synchronized (floors) {
					f = Store.insert("bar_floors", Api.map("id", String.valueOf(Store.nextId("bar_floors")), "tid", p.get("tid"),
							"floor", String.valueOf(Store.where("bar_floors", "tid", p.get("tid")).size() + 2), "authorid", str(u.get("uid")),
							"author", str(u.get("username")), "nickname", str(u.get("nickname")), "avatar", str(u.get("avatar")),
							"message", message, "imgurl", pics, "dateline", now()));
				}
				return Api.ok("message", "评论成功", "data", Collections.singletonList(floor(f)));
			}
			Map<String, Object> f = null;
			for (Map<String, Object> x : Store.where("bar_floors", "tid", p.get("tid")))
				if (pid.equals(x.get("floor")))
					f = x;
			if (f == null)
				return Api.no("该楼层不存在");
			Store.insert("bar_comments", Api.map("id", String.valueOf(Store.nextId("bar_comments")), "tid", p.get("tid"), "floor", pid,
					"authorid", str(u.get("uid")), "author", str(u.get("username")), "nickname", str(u.get("nickname")),
					"message", req.get("username1", "").isEmpty() ? message : "回复" + req.get("username1") + "：" + message,
					"Uid1", req.get("Uid1", ""), "dateline", now()));
			return Api.ok("message", "回复成功", "data", comments(f));
		});
		// a new post in bar fid, with its pictures pic1..N
		r.on("weiba/plushtiezi", req -> {
			Map<String, Object> u = user(req.get("Uid"));
			if (u == null)
				return Api.no("请先登录");
			if (Store.find("bars", "fid", req.get("fid")) == null)
				return Api.no("该吧不存在");
			String subject = req.get("subject", "").trim();
			if (subject.isEmpty())
				return Api.no("标题不能为空");
			if (subject.length() > 20)
				return Api.no("标题不能超过二十字");
			if (req.get("message", "").length() > 800)
				return Api.no("内容不能超过八百字");
			Store.insert("bar_posts", Api.map("tid", String.valueOf(Store.nextId("bar_posts", "tid")), "fid", req.get("fid"),
					"authorid", str(u.get("uid")), "author", str(u.get("username")), "nickname", str(u.get("nickname")),
					"avatar", str(u.get("avatar")), "subject", subject, "message", req.get("message", ""), "imgurl", keepPics(req),
					"top", "0", "dateline", now()));
			return Api.ok("message", "发帖成功");
		});
		// the notices of user Uid, newest first
		r.on("weiba/xiaoxintx", req -> {
			Map<String, Object> u = user(req.get("Uid"));
			if (u == null)
				return Api.no("用户不存在");
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> n : Store.where("bar_notices", "uid", str(u.get("uid"))))
				data.add(Api.map("time", n.get("time"), "flage", n.get("flage"), "message", n.get("message")));
			return Api.ok("data", data);
		});
		// the floors others left on the bar posts of user Uid, newest first
		r.on("weiba/Weiba_notice", req -> {
			Map<String, Object> u = user(req.get("Uid"));
			if (u == null)
				return Api.no("用户不存在");
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> p : Store.where("bar_posts", "authorid", str(u.get("uid")))) {
				Map<String, Object> bar = Store.find("bars", "fid", p.get("fid"));
				for (Map<String, Object> f : Store.where("bar_floors", "tid", p.get("tid")))
					if (!Store.same(f.get("authorid"), u.get("uid")))
						data.add(Api.map("username", name(f, "author"), "myusername", name(p, "author"), "pinlunmessage", f.get("message"),
								"time", f.get("dateline"), "yuantie", p.get("subject"), "Weibatitle", bar == null ? "" : bar.get("weiba_name"),
								"imgUrl", f.get("avatar")));
			}
			Collections.reverse(data);
			return Api.ok("info", info(data), "data", Api.page(data, req.getInt("page", 1), PAGE));
		});

		// programme sign-up activities with the given status, in pages
		r.on("api_get_activitylist", req -> {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> e : Store.table("events"))
				if (req.get("status", "").isEmpty() || req.get("status").equals(e.get("Status")))
					data.add(Api.map("Id", e.get("Id"), "Subject", e.get("Subject"), "Addr", e.get("Addr"), "StartTime", e.get("StartTime"),
							"EndTime", e.get("EndTime"), "readnum", e.get("readnum"), "Status", e.get("Status"), "ImgUrl", e.get("ImgUrl")));
			return Api.ok("info", info(data), "data", Api.page(data, req.getInt("page", 1), PAGE));
		});
		// one activity; each read counts
		r.on("api_get_activityinfo", req -> {
			Map<String, Object> e = Store.find("events", "Id", req.get("Id"));
			if (e == null)
				return Api.no("活动不存在");
			synchronized (e) {
				e.put("readnum", String.valueOf(Integer.parseInt(str(e.get("readnum"))) + 1));
			}
			return Api.ok("data", Api.map("Subject", e.get("Subject"), "StartTime", e.get("StartTime"), "EndTime", e.get("EndTime"),
					"Addr", e.get("Addr"), "message", e.get("message"), "readnum", e.get("readnum"), "messageurl", e.get("messageurl"),
					"Status", e.get("Status")));
		});
		// a sign-up of user Uid for activity Eid, with the form's name, phone, birth date and text
		r.on("api_get_activity", req -> {
			Map<String, Object> u = user(req.get("Uid"));
			if (u == null)
				return Api.no("请先登录");
			Map<String, Object> e = Store.find("events", "Id", req.get("Eid"));
			if (e == null)
				return Api.no("活动不存在");
			if ("2".equals(e.get("Status")))
				return Api.no("活动已结束");
			List<Map<String, Object>> signups = Store.table("event_signups");
			synchronized (signups) {
				for (Map<String, Object> s : Store.where("event_signups", "Eid", e.get("Id")))
					if (Store.same(s.get("uid"), u.get("uid")))
						return Api.no("您已经报过名了");
				Store.insert("event_signups", Api.map("Eid", e.get("Id"), "uid", str(u.get("uid")), "name", req.get("nameString", ""),
						"phone", req.get("telphoneString", ""), "birth", req.get("birthString", ""), "description",
						req.get("descriptionString", ""), "create_time", now()));
			}
			return Api.ok("message", "报名成功", "data", Api.map("Eid", e.get("Id")));
		});

		// a city event (id empty) or joining it (id=1)
		r.on("activity/activityinfo", req -> {
			Map<String, Object> e = Store.find("city_events", "Eid", req.get("Eid"));
			if (e == null)
				return Api.no("活动不存在");
			if ("1".equals(req.get("id"))) {
				Map<String, Object> u = user(req.get("Uid"));
				if (u == null)
					return Api.no("请先登录");
				if (!"1".equals(e.get("astatus")))
					return Api.no("0".equals(e.get("astatus")) ? "活动还没有开始" : "活动已结束");
				List<Map<String, Object>> joins = Store.table("city_joins");
				synchronized (joins) {
					List<Map<String, Object>> joined = Store.where("city_joins", "Eid", e.get("Eid"));
					for (Map<String, Object> j : joined)
						if (Store.same(j.get("uid"), u.get("uid")))
							return Api.no("您已经参加过了");
					if (joined.size() >= Integer.parseInt(str(e.get("peoplenum"))))
						return Api.no("报名人数已满");
					Store.insert("city_joins", Api.map("Eid", e.get("Eid"), "uid", str(u.get("uid")), "create_time", now()));
				}
				return Api.ok("message", "参加成功", "data", Api.map("Eid", e.get("Eid")));
			}
			synchronized (e) {
				e.put("readnum", String.valueOf(Integer.parseInt(str(e.get("readnum"))) + 1));
			}
			return Api.ok("data", Api.map("imgUrl", e.get("imgUrl"), "subject", e.get("subject"), "credit", e.get("credit"),
					"count", String.valueOf(Store.where("city_joins", "Eid", e.get("Eid")).size()), "peoplenum", e.get("peoplenum"),
					"readnum", e.get("readnum"), "astatus", e.get("astatus"), "starttime", e.get("starttime"), "endtime", e.get("endtime"),
					"message", e.get("message"), "message_url", e.get("message_url"), "uid", e.get("uid")));
		});
		// index.php?m=Api&c=Activity&a=activitylist: the city events, 10 a page, as the message reminders
		// (NewMessage, key "Status") and the user space's lists (ArticleListData) read them
		r.on("activity/activitylist", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> e : Store.table("city_events")) {
				Map<String, Object> u = user(str(e.get("uid")));
				rows.add(Api.map("url", e.get("imgUrl"), "username", u == null ? "" : u.get("nickname"), "content", e.get("subject"),
						"time", e.get("starttime"), "title", e.get("subject"), "tieba", "同城活动", "praise_num", e.get("readnum"),
						"comment_num", String.valueOf(Store.where("city_joins", "Eid", e.get("Eid")).size())));
			}
			Map<String, Object> out = Api.ok("info", Api.map("num", (rows.size() + 9) / 10), "data", Api.page(rows, req.getInt("page", 1), 10));
			out.put("Status", "ok");
			return out;
		});
		// who joined city event Eid, in pages
		r.on("activity/activityuser", req -> {
			if (Store.find("city_events", "Eid", req.get("Eid")) == null)
				return Api.no("活动不存在");
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> j : Store.where("city_joins", "Eid", req.get("Eid"))) {
				Map<String, Object> u = Store.find("users", "uid", j.get("uid"));
				data.add(Api.map("avatar", u == null ? "" : str(u.get("avatar")), "username", u == null ? "" : name(u, "username"),
						"create_time", j.get("create_time")));
			}
			return Api.ok("info", info(data), "data", Api.page(data, req.getInt("page", 1), PAGE));
		});

		// the polls in pages; each links to its page
		r.on("api_get_vote", req -> {
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> p : Store.table("polls"))
				data.add(Api.map("title", p.get("title"), "link_content", "http://shake.example/plugin.php?id=cutv_shake:vote_show&vid=" + p.get("id")));
			return Api.ok("info", info(data), "data", Api.page(data, req.getInt("page", 1), PAGE));
		});
		// a poll's page; q (when the app adds it) names the user
		r.on("vote_show", req -> {
			Map<String, Object> p = Store.find("polls", "id", req.get("vid"));
			if (p == null)
				return new Reply(404, "text/html; charset=utf-8", "<html><body>投票不存在</body></html>");
			StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"><title>").append(p.get("title"))
					.append("</title></head><body><h3>").append(p.get("title")).append("</h3><p>").append(p.get("question")).append("</p>");
			for (Object o : (List<?>) p.get("options"))
				html.append("<p>○ ").append(o).append("</p>");
			Map<String, Object> u = Store.find("users", "username", req.get("username"));
			html.append(u == null ? "<p>登录后才能投票</p>" : "<p>" + name(u, "username") + "，请选择后投票</p>");
			return new Reply(200, "text/html; charset=utf-8", html.append("</body></html>").toString());
		});
	}

	/** The user row of a uid; null when absent or not logged in. */
	static Map<String, Object> user(String uid) {
		return uid == null || uid.isEmpty() || uid.startsWith("-") ? null : Store.find("users", "uid", uid);
	}

	static boolean liked(Map<String, Object> post, String uid) {
		for (Map<String, Object> l : Store.where("bar_likes", "tid", post.get("tid")))
			if (Store.same(l.get("uid"), uid))
				return true;
		return false;
	}

	/** The nickname, else the value under key (the user name). */
	static String name(Map<String, Object> row, String key) {
		String nick = str(row.get("nickname"));
		return nick.isEmpty() ? str(row.get(key)) : nick;
	}

	static String name(Map<String, Object> row) {
		return name(row, "username");
	}

	static int othersReplies(Map<String, Object> thread) {
		int n = 0;
		for (Map<String, Object> c : Store.where("forum_replies", "tid", thread.get("tid")))
			if (!Store.same(c.get("authorid"), thread.get("authorid")))
				n++;
		return n;
	}

	static Map<String, Object> floor(Map<String, Object> f) {
		List<Object> c = comments(f);
		return Api.map("avatar", f.get("avatar"), "authorid", f.get("authorid"), "floor", f.get("floor"), "subcommenttotal",
				String.valueOf(c.size()), "nickname", f.get("nickname"), "author", f.get("author"), "message", f.get("message"),
				"dateline", f.get("dateline"), "imgurl", f.get("imgurl"), "fpinglun", c);
	}

	static List<Object> comments(Map<String, Object> floor) {
		List<Object> out = new ArrayList<Object>();
		for (Map<String, Object> c : Store.where("bar_comments", "tid", floor.get("tid")))
			if (Store.same(c.get("floor"), floor.get("floor")))
				out.add(Api.map("authorid", c.get("authorid"), "nickname", c.get("nickname"), "author", c.get("author"), "message",
						c.get("message"), "dateline", c.get("dateline")));
		return out;
	}

	/** Keeps the uploaded pictures pic1..N; their URLs. */
	static List<Object> keepPics(Req req) {
		List<Object> urls = new ArrayList<Object>();
		for (String part : req.fileNames())
			if (part.startsWith("pic"))
				urls.add(Store.keepFile(req.fileName(part) == null ? part + ".jpg" : req.fileName(part), req.file(part)));
		return urls;
	}

	/** Rows by the numeric key, highest first. */
	static List<Map<String, Object>> newest(List<Map<String, Object>> rows, String key) {
		rows.sort((a, b) -> Integer.parseInt(str(b.get(key))) - Integer.parseInt(str(a.get(key))));
		return rows;
	}

	static Map<String, Object> info(List<?> all) {
		return Api.map("num", Math.max(1, (all.size() + PAGE - 1) / PAGE));
	}

	static String str(Object o) {
		return o == null ? "" : String.valueOf(o);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
