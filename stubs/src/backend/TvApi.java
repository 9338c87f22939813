/*
 * Part of the stand-in for the station's backend: the endpoints of TV and radio.
 *   v1/getaddetail.php                  the banner over the player's comments (the newest video ad)
 *   v1/compere.php?id=column&page=n     the hosts of a column (CompereData_V1), HOST_PAGE a page
 *   api_get_zhuchiren                   the hosts as programme rows (img, title, link_content)
 *   api_get_jiemudaoshi, api_get_juchang, api_get_jushuohaokan
 *                                       the programme guide, golden theatre, 鞠说好看 (programmes.kind)
 *   api_get_dianping                    programme reviews: the community's threads in the programme
 *                                       forums (forums of group 1, 栏目互动), newest first
 *   api_host_liaoliao_list (op=listthread, fid), api_host_detail (tid), api_host_reply
 *                                       the hosts' chat threads, their replies, a new reply (a new
 *                                       thread, api_host_post, is NewsApi's: CommentActivity's post)
 *   live.php?token=T                    the hometown channel's stream: the token is unscrambled and its
 *                                       check value recomputed as HometownChannelActivity builds it;
 *                                       a bad or stale token answers "0"
 * Paged answers carry info.num, the number of pages. Tables (stubs/data/tv.json): video_ads, hosts,
 * programmes, host_forums, host_threads, host_replies; it also adds episodes to the start area's
 * "contents" so that an on-demand list has more than one page.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TvApi {

	static final int HOST_PAGE = 6;
	static final int PROGRAM_PAGE = 5;
	static final int THREAD_PAGE = 10;
	static final int REPLY_PAGE = 10;
	/** How old (seconds) a live token may be. */
	static final long TOKEN_AGE = 600;

	static void register(Router r) {
		r.on("getaddetail.php", req -> {
			List<Map<String, Object>> ads = rows("video_ads");
			if (ads.isEmpty())
				return Api.no("暂无广告");
			Map<String, Object> ad = ads.get(ads.size() - 1);
			return Api.ok("photo", ad.get("photo"), "url", ad.get("url"), "title", ad.get("title"));
		});
		r.on("compere.php", req -> {
			List<Map<String, Object>> hosts = Store.where("hosts", "column", req.get("id"));
			if (hosts.isEmpty())
				return Api.no("没有数据");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> h : Api.page(hosts, req.getInt("page", 1), HOST_PAGE)) {
				data.add(Api.map("column", h.get("column"), "name", h.get("name"), "photo", h.get("photo"), "content", h.get("content"),
						"imagelist", h.get("imagelist")));
			}
			return Api.ok("data", data);
		});
		r.on("api_get_zhuchiren", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> h : rows("hosts")) {
				rows.add(Api.map("img", h.get("photo"), "title", h.get("name"), "link_content", h.get("link_content")));
			}
			return paged(rows, req.getInt("page", 1), PROGRAM_PAGE);
		});
		for (String kind : new String[] { "jiemudaoshi", "juchang", "jushuohaokan" }) {
			r.on("api_get_" + kind, req -> {
				List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> p : Store.where("programmes", "kind", kind)) {
					rows.add(Api.map("img", p.get("img"), "title", p.get("title"), "link_content", p.get("link_content")));
				}
				return paged(rows, req.getInt("page", 1), PROGRAM_PAGE);
			});
		}
		r.on("api_get_dianping", req -> {
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> f : Store.where("forums", "gid", "1")) {
				for (Map<String, Object> t : Store.where("forum_threads", "fid", f.get("fid"))) {
					List<?> imgs = (List<?>) t.get("imgs");
					Object image = imgs != null && !imgs.isEmpty() ? ((Map<?, ?>) imgs.get(0)).get("thumb") : f.get("image");
					rows.add(Api.map("tid", t.get("tid"), "fid", t.get("fid"), "title", t.get("title"), "dateline", t.get("dateline"), "image", image));
				}
			}
			Collections.sort(rows, (a, b) -> Integer.parseInt(String.valueOf(b.get("tid"))) - Integer.parseInt(String.valueOf(a.get("tid"))));
			return paged(rows, req.getInt("page", 1), PROGRAM_PAGE);
		});
		r.on("api_host_liaoliao_list", req -> {
			if (!"listthread".equals(req.get("op")))
				return Api.no("未知操作");
			if (Store.find("host_forums", "fid", req.get("fid")) == null)
				return Api.no("版块不存在");
			List<Map<String, Object>> rows = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> t : Store.where("host_threads", "fid", req.get("fid"))) {
				rows.add(0, author(Api.map("tid", t.get("id"), "fid", t.get("fid"), "title", t.get("title"), "dateline", t.get("dateline")),
						t.get("authorid")));
			}
			return paged(rows, req.getInt("page", 1), THREAD_PAGE);
		});
		r.on("api_host_detail", req -> {
			Map<String, Object> t = Store.find("host_threads", "id", req.get("tid"));
			if (t == null)
				return Api.no("帖子不存在或已删除");
			Map<String, Object> post = author(Api.map("title", t.get("title"), "dateline", t.get("dateline"), "authorid", t.get("authorid"), "content",
					t.get("content"), "imgs", t.get("imgs")), t.get("authorid"));
			List<Map<String, Object>> comments = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Store.where("host_replies", "tid", t.get("id"))) {
				comments.add(author(Api.map("authorid", c.get("authorid"), "content", c.get("content"), "dateline", c.get("dateline")), c.get("authorid")));
			}
			int page = req.getInt("page", 1);
			return Api.ok("info", Api.map("num", pages(comments.size(), REPLY_PAGE)), "post", post, "comment", Api.page(comments, page, REPLY_PAGE));
		});
		r.on("api_host_reply", req -> {
			Map<String, Object> u = Store.find("users", "username", req.decoded("username", null));
			if (u == null)
				return Api.no("请先登录才能参与回复！");
			if (Store.find("host_threads", "id", req.get("tid")) == null)
				return Api.no("帖子不存在或已删除");
			String message = req.decoded("message", "").trim();
			if (message.isEmpty())
				return Api.no("回复内容不能为空");
			Store.insert("host_replies", Api.map("id", Store.nextId("host_replies"), "tid", req.get("tid"), "authorid", u.get("uid"), "content",
					message, "dateline", now()));
			return Api.ok("message", "回复成功");
		});
		r.on("live.php", req -> {
			Map<String, String> token = token(req.get("token"));
			if (token == null || !"y01".equals(token.get("a")) || token.get("c") == null || token.get("t") == null || !token.get("t").matches("\\d{1,12}"))
				return "0";
			String c = token.get("c");
			String t = token.get("t");
			if (!check(c, t, token.get("a")).equals(token.get("v")) || Math.abs(System.currentTimeMillis() / 1000 - Long.parseLong(t)) > TOKEN_AGE)
				return "0";
			return "http://tsl1.hls.belvenix.com/live/" + c + "/hls/" + c + "_sd.m3u8";
		});
	}

	static Map<String, Object> paged(List<Map<String, Object>> rows, int page, int size) {
		return Api.ok("message", "", "info", Api.map("num", pages(rows.size(), size)), "data", Api.page(rows, page, size));
	}

	/** A copy of the table's rows. */
	static List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> rows = Store.table(table);
		synchronized (rows) {
			return new ArrayList<Map<String, Object>>(rows);
		}
	}

	static int pages(int rows, int size) {
		return Math.max(1, (rows + size - 1) / size);
	}

	/** Adds the author's username, avatar ("" if none) and nickname (left out if none, so the app shows the username). */
	static Map<String, Object> author(Map<String, Object> out, Object uid) {
		Map<String, Object> u = Store.find("users", "uid", uid);
		out.put("username", u == null ? "" : u.get("username"));
		out.put("avatar", u == null || u.get("avatar") == null ? "" : u.get("avatar"));
		if (u != null && u.get("nickname") != null && !"".equals(u.get("nickname")))
			out.put("nickname", u.get("nickname"));
		return out;
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}

	/**
	 * The fields of a live token: undoes the letter shifts of its first nine characters (a letter at
	 * 1-based position p moved by p, or p*p when p is even, when the digit p occurs in the token),
	 * "|" back to "=", then Base64 of "t=..&c=..&a=..&v=..". Null when it isn't such a token.
	 */
	static Map<String, String> token(String s) {
		if (s == null)
			return null;
		String letters = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
		StringBuilder b = new StringBuilder(s);
		for (int i = 0; i < 9 && i < b.length(); i++) {
			int at = letters.indexOf(b.charAt(i));
			if (at >= 0 && s.indexOf((char) ('1' + i)) >= 0) {
				int p = i + 1;
				b.setCharAt(i, letters.charAt(Math.floorMod(at - (p % 2 == 0 ? p * p : p), letters.length())));
			}
		}
		Map<String, String> fields = new LinkedHashMap<String, String>();
		try {
			for (String pair : new String(Base64.getMimeDecoder().decode(b.toString().replace('|', '=')), StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0)
					fields.put(pair.substring(0, eq), pair.substring(eq + 1).trim());
			}
		} catch (IllegalArgumentException e) {
			return null;
		}
		return fields;
	}

	/** The check value "v" of channel c at time t. */
	static String check(String c, String t, String a) {
		String s = md5(c + "cUtv" + a);
		s = s.substring(0, 2) + s.substring(4, 8) + s.charAt(14) + s.charAt(13) + s.charAt(12) + s.substring(25, 29) + s.charAt(30) + s.charAt(29)
				+ s.charAt(28) + s.charAt(27) + s.charAt(26);
		String d = md5("uCTv" + t + s);
		return "" + d.charAt(4) + d.charAt(16) + d.charAt(31) + d.charAt(17) + d.charAt(8);
	}

	static String md5(String text) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte x : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", x & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}
