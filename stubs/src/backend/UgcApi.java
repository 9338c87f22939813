/*
 * Part of the stand-in for the station's backend: the endpoints of the user uploads (tips, shows).
 *
 *   api_get_baoliao_post    a tip: q (username, or tel when logged out; videoaddr/videothumb),
 *                           parts content, pic<i>, record<i> (files kept) -> table baoliao
 *   api_get_baoliao_my      the user's tips, newest first, in pages (info.num = page count)
 *   api_get_baoliao_detail  one of the user's tips with its pictures, clips, video and reply
 *   api_video.php           action=postvideo: keeps the "video" file, answers its address and a
 *                           thumbnail address (data.encode_file, data.image)
 *   api_get_myshows_dknb    action=category | videolist | commentslist | postcomment | postlike |
 *                           isliked | postvideo (tables show_forums, shows, show_comments,
 *                           show_likes)
 * Users are the user area's table "users" (uid, username, nickname, avatar).
 */
package backend;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class UgcApi {

	static final int PAGE_SIZE = 10;

	static void register(Router r) {
		r.on("api_get_baoliao_post", UgcApi::postTip);
		r.on("api_get_baoliao_my", UgcApi::myTips);
		r.on("api_get_baoliao_detail", UgcApi::tipDetail);
		r.on("api_video.php", UgcApi::uploadVideo);
		r.on("api_get_myshows_dknb", UgcApi::shows);
	}

	static Object postTip(Req r) {
		String username = r.get("username", "");
		Map<String, Object> user = null;
		if (!username.isEmpty()) {
			user = Store.find("users", "username", username);
			if (user == null) {
				return Api.no("用户不存在，请重新登录");
			}
		} else if (!r.get("tel", "").matches("1[3-9]\\d{9}")) {
			return Api.no("请先登录或填写正确的手机号码");
		}
		String content = r.get("content", "").trim();
		List<String> pics = keep(r, "pic");
		List<String> records = keep(r, "record");
		String video = r.get("videoaddr", "");
		if (content.isEmpty() && pics.isEmpty() && records.isEmpty() && video.isEmpty()) {
			return Api.no("报料内容不能为空");
		}
		List<Map<String, Object>> tips = Store.table("baoliao");
		synchronized (tips) {
			Store.insert("baoliao", Api.map("tid", Store.nextId("baoliao", "tid"), "fid", "1",
					"uid", user == null ? 0 : user.get("uid"), "username", username,
					"nickname", user == null ? "热心市民" : user.get("nickname"),
					"title", content.isEmpty() ? "图片语音报料" : content.substring(0, Math.min(20, content.length())),
					"message", content, "dateline", now(), "pics", pics, "records", records,
					"videoaddr", video, "videothumb", r.get("videothumb", ""), "tel", r.get("tel", ""), "reply", ""));
		}
		return Api.map("status", "ok", "message", "报料成功，感谢您的参与！");
	}

	/** The files of the parts prefix0, prefix1, ... kept, their addresses in order. */
	static List<String> keep(Req r, String prefix) {
		List<String> urls = new ArrayList<String>();
		for (int i = 0; r.file(prefix + i) != null; i++) {
			urls.add(Store.keepFile(r.fileName(prefix + i), r.file(prefix + i)));
		}
		return urls;
	}

	static Object myTips(Req r) {
		if (Store.find("users", "username", r.get("username")) == null) {
			return Api.no("请先登录");
		}
		List<Map<String, Object>> mine = Store.where("baoliao", "username", r.get("username"));
		Collections.reverse(mine);
		List<Object> data = new ArrayList<Object>();
		for (Map<String, Object> t : Api.page(mine, r.getInt("page", 1), PAGE_SIZE)) {
			data.add(named(Api.map("tid", str(t.get("tid")), "fid", t.get("fid"), "title", t.get("title"),
					"username", t.get("username"), "nickname", t.get("nickname"), "dateline", t.get("dateline"))));
		}
		return Api.ok("message", "", "info", Api.map("num", pages(mine.size())), "data", data);
	}

	static Object tipDetail(Req r) {
		Map<String, Object> t = Store.find("baoliao", "tid", r.get("tid"));
		if (t == null) {
			return Api.no("报料不存在");
		}
		if (!Store.same(t.get("username"), r.get("username"))) {
			return Api.no("只能查看自己的报料");
		}
		return Api.ok("message", "", "data", named(Api.map("tid", str(t.get("tid")), "fid", t.get("fid"), "title", t.get("title"),
				"message", t.get("message"), "nickname", t.get("nickname"), "username", t.get("username"),
				"dateline", t.get("dateline"), "pics", t.get("pics"), "records", t.get("records"),
				"videoaddr", t.get("videoaddr"), "videothumb", t.get("videothumb"), "reply", t.get("reply"))));
	}

	static Object uploadVideo(Req r) {
		if (!"postvideo".equals(r.get("action"))) {
			return Api.no("未知操作");
		}
		if (r.file("video") == null || r.file("video").length == 0) {
			return Api.no("请选择要上传的视频");
		}
		String url = Store.keepFile(r.fileName("video"), r.file("video"));
		// the thumbnail: any picture path on the media host answers with the placeholder picture
		return Api.ok("message", "视频上传成功", "data", Api.map("encode_file", url, "image", url + ".jpg"));
	}

	static Object shows(Req r) {
		String action = r.get("action", "");
		if (action.equals("category")) {
			List<Object> data = new ArrayList<Object>();
			String today = now().substring(0, 10);
			for (Map<String, Object> f : Store.table("show_forums")) {
				List<Map<String, Object>> shows = newest(Store.where("shows", "fid", f.get("fid")));
				int todayposts = 0;
				for (Map<String, Object> s : shows) {
					todayposts += String.valueOf(s.get("dateline")).startsWith(today) ? 1 : 0;
				}
				data.add(Api.map("fid", f.get("fid"), "name", f.get("name"), "icon", f.get("icon"),
						"todayposts", String.valueOf(todayposts), "top3_video_list", showRows(Api.page(shows, 1, 3))));
			}
			return Api.ok("message", "", "data", data);
		}
		if (action.equals("videolist")) {
			// uid 0: the category's shows; otherwise that user's shows ("我的视频")
			String uid = r.get("uid", "0");
			List<Map<String, Object>> shows = newest(uid.equals("0") ? Store.where("shows", "fid", r.get("fid")) : Store.where("shows", "uid", uid));
			int page = r.getInt("page", 1);
			return Api.ok("message", "", "info", pageInfo(page, shows.size()), "data", showRows(Api.page(shows, page, PAGE_SIZE)));
		}
		if (action.equals("commentslist")) {
			if (Store.find("shows", "tid", r.get("tid")) == null) {
				return Api.no("视频不存在");
			}
			List<Map<String, Object>> comments = Store.where("show_comments", "tid", r.get("tid"));
			Collections.reverse(comments);
			int page = r.getInt("page", 1);
			List<Object> data = new ArrayList<Object>();
			for (Map<String, Object> c : Api.page(comments, page, PAGE_SIZE)) {
				data.add(named(Api.map("uid", str(c.get("uid")), "username", c.get("username"), "nickname", c.get("nickname"),
						"headerimg", c.get("headerimg"), "dateline", c.get("dateline"), "message", c.get("message"))));
			}
			return Api.ok("message", "", "info", pageInfo(page, comments.size()), "data", data);
		}
		if (action.equals("isliked")) {
			return liked(r.get("tid"), r.get("uid")) ? Api.ok("message", "已赞过") : Api.no("还没有赞过");
		}
		Map<String, Object> user = Store.find("users", "uid", r.get("uid"));
		if (user == null) {
			return Api.no("请先登录");
		}
		if (action.equals("postvideo")) {
			if (Store.find("show_forums", "fid", r.get("fid")) == null) {
				return Api.no("视频分类不存在");
			}
			if (r.get("video", "").isEmpty() || r.get("subject", "").isEmpty()) {
				return Api.no("请填写标题并上传视频");
			}
			List<Map<String, Object>> shows = Store.table("shows");
			synchronized (shows) {
				Store.insert("shows", Api.map("tid", Store.nextId("shows", "tid"), "fid", r.get("fid"), "uid", user.get("uid"),
						"username", user.get("username"), "nickname", user.get("nickname"), "headerimg", user.get("avatar"),
						"subject", r.get("subject"), "message", r.get("message", ""), "image", r.get("image", ""),
						"video", r.get("video"), "dateline", now()));
			}
			return Api.map("status", "ok", "message", "视频发布成功，感谢您的参与！");
		}
		Map<String, Object> show = Store.find("shows", "tid", r.get("tid"));
		if (show == null) {
			return Api.no("视频不存在");
		}
		if (action.equals("postcomment")) {
			if (r.get("message", "").trim().isEmpty()) {
				return Api.no("评论内容不能为空");
			}
			Store.insert("show_comments", Api.map("id", Store.nextId("show_comments"), "tid", show.get("tid"), "uid", user.get("uid"),
					"username", user.get("username"), "nickname", user.get("nickname"), "headerimg", user.get("avatar"),
					"message", r.get("message").trim(), "dateline", now()));
			return Api.map("status", "ok", "message", "评论成功");
		}
		if (action.equals("postlike")) {
			List<Map<String, Object>> likes = Store.table("show_likes");
			synchronized (likes) {
				if (liked(r.get("tid"), r.get("uid"))) {
					return Api.no("您已经赞过了");
				}
				Store.insert("show_likes", Api.map("tid", show.get("tid"), "uid", user.get("uid")));
			}
			return Api.map("status", "ok", "message", "点赞成功");
		}
		return Api.no("未知操作");
	}

	static boolean liked(String tid, String uid) {
		for (Map<String, Object> like : Store.where("show_likes", "tid", tid)) {
			if (Store.same(like.get("uid"), uid)) {
				return true;
			}
		}
		return false;
	}

	static List<Map<String, Object>> newest(List<Map<String, Object>> shows) {
		Collections.reverse(shows);
		return shows;
	}

	/** Shows as MyShowListData, every field a string, the counts from the tables. */
	static List<Object> showRows(List<Map<String, Object>> shows) {
		List<Object> rows = new ArrayList<Object>();
		for (Map<String, Object> s : shows) {
			rows.add(named(Api.map("tid", str(s.get("tid")), "fid", str(s.get("fid")), "uid", str(s.get("uid")),
					"username", s.get("username"), "nickname", s.get("nickname"), "headerimg", s.get("headerimg"),
					"subject", s.get("subject"), "message", s.get("message"), "image", s.get("image"), "video", s.get("video"),
					"dateline", s.get("dateline"), "likecount", String.valueOf(Store.where("show_likes", "tid", s.get("tid")).size()),
					"commentcount", String.valueOf(Store.where("show_comments", "tid", s.get("tid")).size()))));
		}
		return rows;
	}

	/** The row without an empty nickname: the app shows the username where it finds none. */
	static Map<String, Object> named(Map<String, Object> row) {
		if ("".equals(row.get("nickname"))) {
			row.remove("nickname");
		}
		return row;
	}

	static Map<String, Object> pageInfo(int page, int count) {
		return Api.map("page", page, "num", pages(count), "perpage", PAGE_SIZE);
	}

	static int pages(int count) {
		return (count + PAGE_SIZE - 1) / PAGE_SIZE;
	}

	static String str(Object v) {
		return v == null ? null : String.valueOf(v);
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date());
	}
}
