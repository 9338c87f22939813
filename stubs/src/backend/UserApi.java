/*
 * Part of the stand-in for the station's backend: the endpoints of the user account, profile, messages and friends.
 * Seed data: stubs/data/user.json (users, friends, user_messages, chats, signins, announcements, versions).
 *
 * Users are the rows of "users" (uid, username, password, nickname, mobile, score = points, avatar,
 * profile fields). The picture check code (verify_code) is kept per IMEI and answered DES-encrypted
 * ("DES_KEY_PLACEHOLDER"); an SMS code "sent" by smscode/register_new/findpwd is kept in "sms"
 * (imei, mobile, code, purpose), where the register and find-password steps look it up by IMEI.
 * A friend request is a "friend_btn_add" row of the asked user's user_messages; agreeing makes two
 * "friends" rows, rejecting removes the request. Chats are kept in "chats"; a page of history is the
 * newest page first, its messages oldest first, and reading it marks the friend's messages read.
 * The SMS and picture codes a tester needs are read from the tables "sms" and "captchas".
 */
package backend;

import static backend.Api.num;
import static backend.Api.user;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.belvenix.des.DES;

public class UserApi {

	static final int PAGE_SIZE = 10;
	static final int SIGN_CREDITS = 5;
	static final String KEY = "DES_KEY_PLACEHOLDER";
	static final String[] PROFILE = { "nickname", "place", "oneword", "interest", "job", "age", "star", "mail", "school", "realname", "height",
			"blood_type", "weight", "birthday" };
	static final Random random = new Random();
	static final Object lock = new Object();

	static void register(Router r) {
		// uc_yaoyiyao/synchronous.php?action=verification_new2, q: username (user name or mobile), password
		r.on("sync:verification_new2", req -> {
			Map<String, Object> user = named(req.get("username"));
			if (user == null)
				return Api.no("用户不存在，或者被删除");
			if (!Store.same(user.get("password"), req.get("password")))
				return Api.no("密码错误");
			return Api.ok("message", "登录成功", "data", Api.map("uid", String.valueOf(user.get("uid")), "username", user.get("username"), "mobile",
					user.get("mobile"), "nickname", user.get("nickname")));
		});

		// ...?action=verify_code, multipart "imei" (plain): a new picture check code for this device
		r.on("sync:verify_code", req -> {
			String imei = req.get("imei");
			if (empty(imei))
				return Api.no("获取手机IMEI号异常！");
			String code = String.valueOf(1000 + random.nextInt(9000));
			synchronized (lock) {
				Map<String, Object> row = Store.find("captchas", "imei", imei);
				if (row == null)
					Store.insert("captchas", Api.map("imei", imei, "code", code));
				else
					row.put("code", code);
			}
			// RegisterActivity_V1 (the only caller on api.example) decrypts the code with the other key
			return Api.ok("message", "", "data", new DES("api.example".equals(req.host) ? "YOUR_DES_KEY" : KEY).encrypt(code));
		});

		// ...?action=smscode (RegisterActivity_V1) and smscode_v4 (RegisterActivity_V2), q: imei, mobile, vcode
		Handler smscode = req -> {
			synchronized (lock) {
				String mobile = req.get("mobile", "");
				if (!captchaOk(req))
					return Api.no("图片验证码错误，请重新获取");
				if (!mobile.matches("^1[3-9]\\d{9}$"))
					return Api.no("手机号码格式不正确");
				if (named(mobile) != null)
					return Api.no("该手机号已注册");
				sendSms(req.get("imei"), mobile, "register");
				return Api.ok("message", "短信验证码已发送至" + mobile + "，请注意查收");
			}
		};
		r.on("sync:smscode", smscode);
		r.on("sync:smscode_v4", smscode);

		// ...?action=register_new_v4: step 1 (smscode[, mobile, invitation_code]) makes the account with a
		// password of the server's and answers it as DES-encrypted userinfo; step 2 (sms_code, username,
		// password, invitation_code; RegisterActivity_V1) gives that account the chosen name and password
		r.on("sync:register_new_v4", req -> {
			synchronized (lock) {
				Map<String, Object> sms = sms(req.get("imei"), "register");
				if ("2".equals(req.get("step"))) {
					if (sms == null || sms.get("uid") == null || !Store.same(sms.get("code"), req.get("sms_code")))
						return Api.no("短信验证码错误");
					String name = req.get("username", "");
					if (empty(name) || empty(req.get("password")))
						return Api.no("请输入用户名和密码");
					Map<String, Object> other = Store.find("users", "username", name);
					if (other != null && !Store.same(other.get("uid"), sms.get("uid")))
						return Api.no("用户名已经存在！");
					String invite = invitation(req);
					if (invite == null)
						return Api.no("邀请码不存在");
					Map<String, Object> user = Store.find("users", "uid", sms.get("uid"));
					user.put("username", name);
					user.put("password", req.get("password"));
					user.put("inviter", invite);
					Store.table("sms").remove(sms);
					return Api.ok("message", "注册成功！");
				}
				if (sms == null || !Store.same(sms.get("code"), req.get("smscode")))
					return Api.no("短信验证码错误");
				if (req.get("mobile") != null && !Store.same(sms.get("mobile"), req.get("mobile")))
					return Api.no("手机号码与短信验证码不符");
				if (named(String.valueOf(sms.get("mobile"))) != null)
					return Api.no("该手机号已注册");
				String invite = invitation(req);
				if (invite == null)
					return Api.no("邀请码不存在");
				String password = String.valueOf(100000 + random.nextInt(900000));
				Map<String, Object> user = newUser(String.valueOf(sms.get("mobile")), String.valueOf(sms.get("mobile")), password);
				user.put("inviter", invite);
				sms.put("uid", user.get("uid"));
				String info = Api.json(Api.map("uid", String.valueOf(user.get("uid")), "username", user.get("username"), "password", password));
				return Api.ok("message", "注册成功，登录密码为" + password, "data", Api.map("userinfo", new DES(KEY).encrypt(info)));
			}
		});

		// ...?action=register_new (RegisterActivity, EnterCheckCodeActivity type 2): step 1 (username,
		// mobile, password, vcode, invitation_code) checks and sends the SMS code; step 2 (sms_code) makes the user
		r.on("sync:register_new", req -> {
			synchronized (lock) {
				if ("2".equals(req.get("step"))) {
					Map<String, Object> sms = sms(req.get("imei"), "register_new");
					if (sms == null || !Store.same(sms.get("code"), req.get("sms_code")))
						return Api.no("短信验证码错误");
					if (named(String.valueOf(sms.get("username"))) != null || named(String.valueOf(sms.get("mobile"))) != null)
						return Api.no("用户名已经存在！");
					Map<String, Object> user = newUser(String.valueOf(sms.get("username")), String.valueOf(sms.get("mobile")),
							String.valueOf(sms.get("password")));
					user.put("inviter", sms.get("inviter"));
					Store.table("sms").remove(sms);
					return Api.ok("message", "注册成功！\\n您的用户名：" + user.get("username"));
				}
				String name = req.get("username", "");
				String mobile = req.get("mobile", "");
				if (!captchaOk(req))
					return Api.no("验证码错误！");
				if (empty(name) || name.length() > 15)
					return Api.no("用户名不合法！");
				if (named(name) != null)
					return Api.no("用户名已经存在！");
				if (!mobile.matches("^1[3-9]\\d{9}$"))
					return Api.no("手机号异常！");
				if (named(mobile) != null)
					return Api.no("该手机号已注册");
				String invite = invitation(req);
				if (invite == null)
					return Api.no("邀请码不存在");
				Map<String, Object> sms = sendSms(req.get("imei"), mobile, "register_new");
				sms.put("username", name);
				sms.put("password", req.get("password"));
				sms.put("inviter", invite);
				return Api.ok("message", "短信验证码已发送至" + mobile);
			}
		});

		// ...?action=findpwd: step 1 (mobile, vcode) sends the SMS code, step 2 (sms_code) checks it,
		// step 3 (password) sets the new password of that mobile's user
		r.on("sync:findpwd", req -> {
			synchronized (lock) {
				String step = req.get("step", "");
				Map<String, Object> sms = sms(req.get("imei"), "findpwd");
				if ("2".equals(step)) {
					if (sms == null || !Store.same(sms.get("code"), req.get("sms_code")))
						return Api.no("短信验证码错误");
					sms.put("verified", true);
					return Api.ok("message", "验证成功");
				}
				if ("3".equals(step)) {
					if (sms == null || !Boolean.TRUE.equals(sms.get("verified")))
						return Api.no("请先验证手机号码");
					if (empty(req.get("password")))
						return Api.no("请输入新密码");
					Store.find("users", "mobile", sms.get("mobile")).put("password", req.get("password"));
					Store.table("sms").remove(sms);
					return Api.ok("message", "密码重置成功");
				}
				String mobile = req.get("mobile", "");
				if (!captchaOk(req))
					return Api.no("验证码错误！");
				if (Store.find("users", "mobile", mobile) == null)
					return Api.no("该手机号未注册");
				sendSms(req.get("imei"), mobile, "findpwd");
				return Api.ok("message", "短信验证码已发送至" + mobile);
			}
		});

		// ...?action=changepwd, q: imei, username, mobile, oldpwd, newpwd
		r.on("sync:changepwd", req -> {
			Map<String, Object> user = named(req.get("username"));
			if (user == null)
				return Api.no("用户不存在，或者被删除");
			if (!Store.same(user.get("password"), req.get("oldpwd")))
				return Api.no("原密码错误");
			if (empty(req.get("newpwd")))
				return Api.no("请输入新密码");
			user.put("password", req.get("newpwd"));
			return Api.ok("message", "密码修改成功");
		});

		// ...?action=invitation_code, q: uid, imei — the user's own invitation code
		r.on("sync:invitation_code", req -> {
			Map<String, Object> user = user(req);
			if (user == null)
				return Api.no("请先登录！");
			if (empty((String) user.get("invitation_code")))
				user.put("invitation_code", String.format("XY%04d", num(user.get("uid"))));
			return Api.ok("message", "", "data", Api.map("invitation_code", user.get("invitation_code")));
		});

		// plugin.php?id=...:user_info, q: uid — avatar (key "avator"), signed today, points, nickname
		r.on("user_info", req -> {
			Map<String, Object> user = user(req);
			if (user == null)
				return Api.no("请先登录！");
			return Api.ok("data", Api.map("avator", user.get("avatar"), "issign", signedToday(user) ? "1" : "0", "credits",
					String.valueOf(num(user.get("score"))), "nickname", user.get("nickname")));
		});

		// ...:api_get_sign_in, q: username — once a day, SIGN_CREDITS points
		r.on("api_get_sign_in", req -> {
			synchronized (lock) {
				Map<String, Object> user = named(req.get("username"));
				if (user == null)
					return Api.no("请先登录！");
				if (signedToday(user))
					return Api.no("今天已经签到过了，明天再来吧！");
				Store.insert("signins", Api.map("uid", user.get("uid"), "date", LocalDate.now().toString()));
				user.put("score", num(user.get("score")) + SIGN_CREDITS);
				return Api.ok("message", "签到成功", "data",
						Api.map("add_credits", String.valueOf(SIGN_CREDITS), "total_credits", String.valueOf(num(user.get("score")))));
			}
		});

		// ...:api_get_avatar_upload, multipart q (uid) + file "pic"
		r.on("api_get_avatar_upload", req -> {
			Map<String, Object> user = user(req);
			if (user == null)
				return Api.no("请先登录！");
			byte[] pic = req.file("pic");
			if (pic == null || pic.length == 0)
				return Api.no("请选择头像图片");
			String url = Store.keepFile("avatar_" + user.get("uid") + ".jpg", pic);
			user.put("avatar", url);
			return Api.ok("message", "头像上传成功", "data", Api.map("avatar", url));
		});

		// ...:api_get_userprofile, q: uid, action=get | update (+ the profile fields, sex 0/1/2)
		r.on("api_get_userprofile", req -> {
			Map<String, Object> user = user(req);
			if (user == null)
				return Api.no("请先登录！");
			if ("update".equals(req.get("action"))) {
				for (String k : PROFILE)
					if (req.get(k) != null && !(k.equals("nickname") && empty(req.get(k))))
						user.put(k, req.get(k));
				if (req.get("sex") != null)
					user.put("sex", req.getInt("sex", 0));
				return Api.ok("message", "资料保存成功");
			}
			Map<String, Object> data = Api.map("sex", num(user.get("sex")));
			for (String k : PROFILE)
				data.put(k, user.get(k) == null ? "" : user.get(k));
			return Api.ok("data", data);
		});

		// ...:api_get_mythread_v2, q: username, page — the user's threads of the community's forums
		r.on("api_get_mythread_v2", req -> {
			Map<String, Object> user = named(req.get("username"));
			if (user == null)
				return Api.no("请先登录！");
			List<Map<String, Object>> mine = Store.where("forum_threads", "authorid", user.get("uid"));
			Collections.reverse(mine);
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : Api.page(mine, req.getInt("page", 1), PAGE_SIZE)) {
				int replies = 0;
				for (Map<String, Object> reply : Store.where("forum_replies", "tid", t.get("tid")))
					replies += Store.same(reply.get("authorid"), user.get("uid")) ? 0 : 1;
				data.add(Api.map("tid", t.get("tid"), "fid", t.get("fid"), "title", t.get("title"), "username", user.get("username"), "nickname",
						nick(user), "dateline", t.get("dateline"), "newcomment", String.valueOf(replies)));
			}
			return Api.ok("info", pages(mine.size()), "data", data);
		});

		// ...:api_get_my_notice_detail_v2, q: uid, type=system | friend, page — newest first
		r.on("api_get_my_notice_detail_v2", req -> {
			Map<String, Object> user = user(req);
			if (user == null)
				return Api.no("请先登录！");
			List<Map<String, Object>> mine = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : Store.where("user_messages", "uid", user.get("uid")))
				if (Store.same(n.get("type"), req.get("type")))
					mine.add(n);
			mine.sort(Comparator.comparingInt((Map<String, Object> n) -> num(n.get("nid"))).reversed());
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : Api.page(mine, req.getInt("page", 1), PAGE_SIZE)) {
				Map<String, Object> item = Api.map("nid", String.valueOf(n.get("nid")), "authorid", String.valueOf(n.get("authorid")), "author",
						n.get("author"), "content_type", n.get("content_type"), "note", n.get("note"), "from_link", n.get("from_link"), "status",
						n.get("status"), "dateline", n.get("dateline"));
				if (!empty((String) n.get("nickname")))
					item.put("nickname", n.get("nickname"));
				data.add(item);
			}
			return Api.ok("info", pages(mine.size()), "data", data);
		});

		// ...:api_apply_friend, q: uid, fuid — a friend request, shown in the other user's friend messages
		r.on("api_apply_friend", req -> {
			synchronized (lock) {
				Map<String, Object> user = user(req);
				if (user == null)
					return Api.no("请先登录！");
				Map<String, Object> other = Store.find("users", "uid", req.get("fuid"));
				if (other == null)
					return Api.no("该用户不存在");
				if (Store.same(user.get("uid"), other.get("uid")))
					return Api.no("不能添加自己为好友");
				if (friends(user.get("uid"), other.get("uid")))
					return Api.no("你们已经是好友了");
				if (request(user.get("uid"), other.get("uid")) != null)
					return Api.no("您已发送过好友请求，请等待对方确认");
				Store.insert("user_messages", Api.map("nid", Store.nextId("user_messages", "nid"), "uid", other.get("uid"), "type", "friend", "content_type",
						"friend_btn_add", "note", name(user) + "请求加您为好友", "from_link", "", "authorid", user.get("uid"), "author",
						user.get("username"), "nickname", nick(user), "status", "0", "dateline", now()));
				return Api.ok("message", "好友请求已发送");
			}
		});

		// ...:api_add_friend and api_refuse_friend, q: uid, fuid (the asker), nid (the request)
		r.on("api_add_friend", req -> answerRequest(req, true));
		r.on("api_refuse_friend", req -> answerRequest(req, false));

		// ...:api_get_myfriendlist, q: uid, page — with the count of each friend's unread messages
		r.on("api_get_myfriendlist", req -> {
			Map<String, Object> user = user(req);
			if (user == null)
				return Api.no("请先登录！");
			List<Map<String, Object>> mine = Store.where("friends", "uid", user.get("uid"));
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : Api.page(mine, req.getInt("page", 1), PAGE_SIZE)) {
				Map<String, Object> fu = Store.find("users", "uid", f.get("fuid"));
				int unread = 0;
				for (Map<String, Object> c : Store.where("chats", "fromuid", fu.get("uid")))
					unread += Store.same(c.get("touid"), user.get("uid")) && num(c.get("isread")) == 0 ? 1 : 0;
				Map<String, Object> item = Api.map("fuid", String.valueOf(fu.get("uid")), "fusername", fu.get("username"), "avatar", fu.get("avatar"),
						"messagenum", String.valueOf(unread), "dateline", f.get("dateline"));
				if (!empty((String) fu.get("nickname")))
					item.put("nickname", fu.get("nickname"));
				data.add(item);
			}
			return Api.ok("info", pages(mine.size()), "data", data);
		});

		// ...:api_search_friend_v2, q: uid, keyword — other users whose name, nickname or mobile holds it
		r.on("api_search_friend_v2", req -> {
			Map<String, Object> user = user(req);
			if (user == null)
				return Api.no("请先登录！");
			String keyword = req.get("keyword", "").trim();
			if (keyword.isEmpty())
				return Api.no("请输入用户名或手机号");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> u : new ArrayList<Map<String, Object>>(Store.table("users"))) {
				if (Store.same(u.get("uid"), user.get("uid")) || !(String.valueOf(u.get("username")).contains(keyword)
						|| String.valueOf(u.get("mobile")).contains(keyword) || String.valueOf(u.get("nickname")).contains(keyword)))
					continue;
				String state = friends(user.get("uid"), u.get("uid")) ? "1" : request(user.get("uid"), u.get("uid")) != null ? "99" : "0";
				Map<String, Object> item = Api.map("avatar", u.get("avatar"), "username", u.get("username"), "is_friend", state, "fuid",
						String.valueOf(u.get("uid")));
				if (!empty((String) u.get("nickname")))
					item.put("nickname", u.get("nickname"));
				data.add(item);
			}
			if (data.isEmpty())
				return Api.no("没有找到相关用户");
			return Api.ok("data", data);
		});

		// ...:api_get_my_news, q: uid, fid, page — one page of the chat with a friend
		r.on("api_get_my_news", req -> {
			Map<String, Object> user = user(req);
			if (user == null)
				return Api.no("请先登录！");
			return chatPage(user, req.get("fid"), req.getInt("page", 1));
		});

		// ...:api_get_my_news_post, q: uid, fid, message (URL-encoded) — answers the newest page
		r.on("api_get_my_news_post", req -> {
			synchronized (lock) {
				Map<String, Object> user = user(req);
				if (user == null)
					return Api.no("请先登录！");
				if (Store.find("users", "uid", req.get("fid")) == null)
					return Api.no("该用户不存在");
				if (!friends(user.get("uid"), req.get("fid")))
					return Api.no("对方还不是您的好友");
				if (empty(req.get("message")))
					return Api.no("请输入内容");
				Store.insert("chats", Api.map("id", Store.nextId("chats"), "fromuid", user.get("uid"), "touid", num(req.get("fid")), "message",
						req.decoded("message", ""), "dateline", now(), "isread", 0));
				Map<String, Object> page = chatPage(user, req.get("fid"), 1);
				page.put("message", "发送成功");
				return page;
			}
		});

		// ...:api_get_gonggao, q: page — the announcements
		r.on("api_get_gonggao", req -> {
			List<Map<String, Object>> all = Store.table("announcements");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : Api.page(all, req.getInt("page", 1), PAGE_SIZE))
				data.add(Api.map("img", g.get("img"), "title", g.get("title"), "link_content", g.get("link_content")));
			return Api.ok("info", pages(all.size()), "data", data);
		});

		// ...:api_get_version, q: source, cflag, client — the newest version of that client
		r.on("api_get_version", req -> {
			Map<String, Object> v = Store.find("versions", "client", req.get("client", "android"));
			if (v == null)
				return Api.no("暂无版本信息");
			return Api.ok("data", Api.map("version", num(v.get("version")), "versionname", v.get("versionname"), "url", v.get("url"), "description",
					v.get("description")));
		});
	}

	/** A new user with the given name, mobile and password, no points yet. */
	public static Map<String, Object> newUser(String username, String mobile, String password) {
		synchronized (lock) {
			int uid = Store.nextId("users", "uid");
			Map<String, Object> user = Store.insert("users", Api.map("uid", uid, "username", username, "password", password, "nickname", "", "mobile",
					mobile, "score", 0, "avatar", "", "sex", 0, "invitation_code", String.format("XY%04d", uid), "regdate", now()));
			for (String k : PROFILE)
				user.putIfAbsent(k, "");
			return user;
		}
	}

	static Object answerRequest(Req req, boolean agree) {
		synchronized (lock) {
			Map<String, Object> user = user(req);
			if (user == null)
				return Api.no("请先登录！");
			Map<String, Object> n = Store.find("user_messages", "nid", req.get("nid"));
			if (n == null || !Store.same(n.get("uid"), user.get("uid")) || !"friend_btn_add".equals(n.get("content_type")))
				return Api.no("该好友请求不存在");
			if (!"0".equals(n.get("status")))
				return Api.no("该好友请求已处理");
			if (!agree) {
				Store.table("user_messages").remove(n);
				return Api.ok("message", "已拒绝");
			}
			Map<String, Object> asker = Store.find("users", "uid", n.get("authorid"));
			if (asker == null)
				return Api.no("该用户不存在");
			if (!friends(user.get("uid"), asker.get("uid"))) {
				Store.insert("friends", Api.map("uid", user.get("uid"), "fuid", asker.get("uid"), "dateline", now()));
				Store.insert("friends", Api.map("uid", asker.get("uid"), "fuid", user.get("uid"), "dateline", now()));
			}
			n.put("status", "1");
			Store.insert("user_messages", Api.map("nid", Store.nextId("user_messages", "nid"), "uid", asker.get("uid"), "type", "friend", "content_type", "txt", "note",
					name(user) + "同意了您的好友请求", "from_link", "", "authorid", user.get("uid"), "author", user.get("username"), "nickname", nick(user),
					"status", "1", "dateline", now()));
			return Api.ok("message", "已同意");
		}
	}

	/** Page p of the chat of user and fid: the p-th newest PAGE_SIZE messages, oldest first; marks fid's messages read. */
	static Map<String, Object> chatPage(Map<String, Object> user, String fid, int p) {
		List<Map<String, Object>> all = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : new ArrayList<Map<String, Object>>(Store.table("chats")))
			if (Store.same(c.get("fromuid"), user.get("uid")) && Store.same(c.get("touid"), fid)
					|| Store.same(c.get("fromuid"), fid) && Store.same(c.get("touid"), user.get("uid"))) {
				all.add(c);
				if (Store.same(c.get("fromuid"), fid))
					c.put("isread", 1);
			}
		all.sort(Comparator.comparingInt((Map<String, Object> c) -> num(c.get("id"))));
		int to = all.size() - (p - 1) * PAGE_SIZE;
		List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : to <= 0 ? new ArrayList<Map<String, Object>>() : all.subList(Math.max(0, to - PAGE_SIZE), to)) {
			Map<String, Object> from = Store.find("users", "uid", c.get("fromuid"));
			data.add(Api.map("fromusername", from.get("username"), "avatar", from.get("avatar"), "dateline", c.get("dateline"), "fromuid",
					String.valueOf(c.get("fromuid")), "message", c.get("message")));
		}
		return Api.ok("info", pages(all.size()), "data", data);
	}

	/** The user whose user name or mobile this is. */
	static Map<String, Object> named(String name) {
		if (empty(name))
			return null;
		Map<String, Object> user = Store.find("users", "username", name);
		return user != null ? user : Store.find("users", "mobile", name);
	}

	static boolean captchaOk(Req req) {
		Map<String, Object> captcha = Store.find("captchas", "imei", req.get("imei"));
		return captcha != null && Store.same(captcha.get("code"), req.get("vcode"));
	}

	/** "Sends" a new SMS code to the mobile: kept in "sms" for the device, replacing its earlier one of that purpose. */
	static Map<String, Object> sendSms(String imei, String mobile, String purpose) {
		Map<String, Object> old = sms(imei, purpose);
		if (old != null)
			Store.table("sms").remove(old);
		return Store.insert("sms", Api.map("imei", imei, "mobile", mobile, "purpose", purpose, "code", String.valueOf(100000 + random.nextInt(900000))));
	}

	static Map<String, Object> sms(String imei, String purpose) {
		for (Map<String, Object> row : Store.where("sms", "imei", imei))
			if (purpose.equals(row.get("purpose")))
				return row;
		return null;
	}

	/** The inviter's uid for the request's invitation code, "0" when none is given, null when it is unknown. */
	static String invitation(Req req) {
		String code = req.get("invitation_code", "0").trim();
		if (empty(code) || "0".equals(code))
			return "0";
		Map<String, Object> inviter = Store.find("users", "invitation_code", code);
		return inviter == null ? null : String.valueOf(inviter.get("uid"));
	}

	static boolean signedToday(Map<String, Object> user) {
		for (Map<String, Object> s : Store.where("signins", "uid", user.get("uid")))
			if (LocalDate.now().toString().equals(s.get("date")))
				return true;
		return false;
	}

	static boolean friends(Object uid, Object fuid) {
		for (Map<String, Object> f : Store.where("friends", "uid", uid))
			if (Store.same(f.get("fuid"), fuid))
				return true;
		return false;
	}

	/** The open request of uid to fuid, or null. */
	static Map<String, Object> request(Object uid, Object fuid) {
		for (Map<String, Object> n : Store.where("user_messages", "uid", fuid))
			if ("friend_btn_add".equals(n.get("content_type")) && "0".equals(n.get("status")) && Store.same(n.get("authorid"), uid))
				return n;
		return null;
	}

	static String nick(Map<String, Object> user) {
		return user.get("nickname") == null ? "" : String.valueOf(user.get("nickname"));
	}

	static String name(Map<String, Object> user) {
		return nick(user).isEmpty() ? String.valueOf(user.get("username")) : nick(user);
	}

	static Map<String, Object> pages(int count) {
		return Api.map("num", (count + PAGE_SIZE - 1) / PAGE_SIZE);
	}

	static boolean empty(String s) {
		return s == null || s.trim().isEmpty() || "null".equals(s);
	}

	static String now() {
		return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
	}
}
