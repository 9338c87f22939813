/*
 * Part of the stand-in for the station's backend: the endpoints of the news lists, details, comments and search.
 * Seed: stubs/data/news.json (news_articles, news_comments, news_hot).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class NewsApi {

	/** Rows a page of search results holds. */
	static final int SEARCH_PAGE = 5;
	/** Rows a page of hot news holds. */
	static final int HOT_PAGE = 10;

	static void register(Router r) {
		// api/search.php?id=1&page=N&keyword=K — articles whose title or summary holds the keyword
		r.on("search.php", req -> {
			String keyword = req.get("keyword", "").trim();
			if (keyword.isEmpty() || keyword.equals("null"))
				return Api.no("请输入关键字");
			List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> a : rows("news_articles")) {
				if (String.valueOf(a.get("title")).contains(keyword) || String.valueOf(a.get("summary")).contains(keyword))
					found.add(a);
			}
			if (found.isEmpty())
				return Api.no("没有相关内容");
			return Api.ok("data", Api.page(found, req.getInt("page", 1), SEARCH_PAGE));
		});
		// api/appCommentList.php?gid=G — the comments of an article (or a video/audio thread), newest first
		r.on("appCommentList.php", req -> {
			List<Map<String, Object>> list = Store.where("news_comments", "gid", req.get("gid"));
			Collections.reverse(list);
			return Api.ok("data", list);
		});
		// api/comment.php?title=TEXT&uid=U&gid=G&username=NAME — a new comment under gid
		r.on("comment.php", req -> {
			Map<String, Object> user = Store.find("users", "uid", req.get("uid"));
			if (user == null)
				return Api.no("用户不存在，请重新登录");
			String text = req.get("title", "").trim();
			if (text.isEmpty())
				return Api.no("评论内容不能为空");
			String gid = req.get("gid", "");
			if (gid.isEmpty() || gid.equals("null"))
				return Api.no("评论对象不存在");
			Object nickname = user.get("nickname");
			Store.insert("news_comments", Api.map("id", Store.nextId("news_comments"), "gid", gid, "uid", req.get("uid"),
					"username", req.get("username", String.valueOf(user.get("username"))), "nickname", nickname == null ? "" : nickname,
					"headerimg", user.get("avatar") == null ? "" : user.get("avatar"), "message", text,
					"dateline", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date())));
			return Api.ok("message", "评论成功");
		});
		// plugin.php?id=...:api_get_weiba_post (a forum thread) and api_host_post (a thread of a host's forum),
		// q: source, cflag, time_str, username, fid, subject, message; files pic0..pic8
		r.on("api_get_weiba_post", req -> post(req, "forums", "forum_threads"));
		r.on("api_host_post", req -> post(req, "host_forums", "host_threads"));
		// plugin.php?id=...:api_get_localweb, q: source, cflag, page, time_str — the platform's hot news, paged
		r.on("api_get_localweb", req -> {
			List<Map<String, Object>> all = rows("news_hot");
			int pages = Math.max(1, (all.size() + HOT_PAGE - 1) / HOT_PAGE);
			return Api.ok("message", "", "info", Api.map("num", pages), "data", Api.page(all, req.getInt("page", 1), HOT_PAGE));
		});
	}

	/**
	 * A new thread in forum fid by the user named username: kept in the community area's forum_threads
	 * (tid, fid, title, message, authorid, username, nickname, avatar, dateline, imgs[{thumb, orig}])
	 * or the TV area's host_threads (id, fid, authorid, title, content, imgs, dateline).
	 */
	static Object post(Req req, String forums, String threads) {
		Map<String, Object> user = Store.find("users", "username", req.get("username"));
		if (user == null)
			return Api.no("请先登录");
		if (Store.find(forums, "fid", req.get("fid")) == null)
			return Api.no("版块不存在");
		String subject = req.get("subject", "").trim();
		String message = req.get("message", "").trim();
		if (subject.isEmpty())
			return Api.no("请输入标题");
		if (subject.length() > 50)
			return Api.no("标题不能超过50个字");
		if (message.isEmpty())
			return Api.no("请输入内容");
		if (req.fileNames().size() > 9)
			return Api.no("最多上传9张图片！");
		List<Object> imgs = new ArrayList<Object>();
		for (String part : req.fileNames()) {
			String url = Store.keepFile(part + ".jpg", req.file(part));
			imgs.add(Api.map("thumb", url, "orig", url));
		}
		String time = new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
		String uid = String.valueOf(user.get("uid"));
		if (threads.equals("host_threads")) {
			Store.insert(threads, Api.map("id", String.valueOf(Store.nextId(threads)), "fid", req.get("fid"), "authorid", uid,
					"title", subject, "content", message, "imgs", imgs, "dateline", time));
		} else {
			Object nickname = user.get("nickname");
			Object avatar = user.get("avatar");
			Store.insert(threads, Api.map("tid", String.valueOf(Store.nextId(threads, "tid")), "fid", req.get("fid"), "title", subject, "message", message,
					"authorid", uid, "username", user.get("username"), "nickname", nickname == null ? "" : nickname,
					"avatar", avatar == null ? "" : avatar, "dateline", time, "imgs", imgs));
		}
		return Api.ok("message", "发帖成功");
	}

	/** A copy of the table's rows. */
	static List<Map<String, Object>> rows(String table) {
		List<Map<String, Object>> rows = Store.table(table);
		synchronized (rows) {
			return new ArrayList<Map<String, Object>>(rows);
		}
	}
}
