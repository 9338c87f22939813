/*
 * Part of the stand-in for the station's backend: the endpoints of the start (splash ad, categories)
 * and of what the five tabs load first, which other screens page through too:
 *   v1/getcategorylist.php?type=news|video|radio  top categories, each with its subcategorylist,
 *                                                 the url of its items and its categorylist url
 *   v1/getcategorylist.php?parentid=N             the subcategories of N (ChannelListActivity)
 *   v1/getcontentlist.php?id=catid&page=n         the items of a category, newest first, PAGE_SIZE a
 *                                                 page; "recommend" (the banner) on page 1 only
 *   v1/getnoticelist.php                          the news notices
 *   v1/getlivelist.php?type=tv|radio              the live channels
 *   api_get_front_in_ad                           the start-up ad of a client (source)
 *   api_get_rediantuijian                         the community page: banner, notices, ad;
 *                                                 action=Tv_module: the notices only
 *   api_get_peopleservice                         the services grid of a client (cflag)
 * Tables (stubs/data/start.json): ads, categories (parentid for subcategories), contents (gid,
 * catid, NewsData keys, recommend), news_notices, lives (kind tv|radio), recommends, gonggao,
 * services. Another area may add rows to "contents" (Store.insert) so that they show in a list.
 */
package backend;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class StartApi {

	static final int PAGE_SIZE = 8;

	static final String V1 = "http://tvapi.example:8080/v1/";

	static final String[] ITEM_KEYS = { "gid", "title", "subtitle", "summary", "photo", "publishtime", "docfrom", "detail_url",
			"video_downurl", "video_playurl", "isspecial", "specialName" };

	static void register(Router r) {
		r.on("getcategorylist.php", req -> {
			String parent = req.get("parentid");
			if (parent != null) {
				return Api.ok("data", children(parent));
			}
			String type = req.get("type");
			if (type == null || type.isEmpty())
				return Api.no("缺少分类类型");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Store.where("categories", "type", type)) {
				if (c.get("parentid") == null) {
					Map<String, Object> m = category(c);
					m.put("categorylist", V1 + "getcategorylist.php?parentid=" + c.get("catid"));
					m.put("subcategorylist", children(String.valueOf(c.get("catid"))));
					data.add(m);
				}
			}
			if (data.isEmpty())
				return Api.no("暂无分类");
			return Api.ok("data", data);
		});
		r.on("getcontentlist.php", req -> {
			String catid = req.get("id");
			if (catid == null || catid.isEmpty())
				return Api.no("缺少栏目id");
			if (Store.find("categories", "catid", catid) == null)
				return Api.no("栏目不存在");
			List<Map<String, Object>> rows = Store.where("contents", "catid", catid);
			// newest first; a stable sort keeps the seed's order among equal times
			Collections.sort(rows, (a, b) -> String.valueOf(b.get("publishtime")).compareTo(String.valueOf(a.get("publishtime"))));
			int page = req.getInt("page", 1);
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> row : Api.page(rows, page, PAGE_SIZE)) {
				data.add(item(row));
			}
			Map<String, Object> out = Api.ok("data", data);
			if (page == 1) {
				List<Map<String, Object>> recommend = new ArrayList<Map<String, Object>>();
				for (Map<String, Object> row : rows) {
					if (Boolean.TRUE.equals(row.get("recommend")))
						recommend.add(item(row));
				}
				out.put("recommend", recommend);
			}
			return out;
		});
		r.on("getnoticelist.php", req -> {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> n : Store.table("news_notices")) {
				data.add(Api.map("title", n.get("title"), "summary", n.get("summary"), "detail_url", n.get("detail_url"), "publishtime",
						n.get("publishtime")));
			}
			return Api.ok("data", data);
		});
		r.on("getlivelist.php", req -> {
			String kind = req.get("type");
			if (!"tv".equals(kind) && !"radio".equals(kind))
				return Api.no("直播类型错误");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> l : Store.where("lives", "kind", kind)) {
				data.add(Api.map("id", l.get("id"), "title", l.get("title"), "type", l.get("type"), "liveurl", l.get("liveurl"), "thumburl",
						l.get("thumburl")));
			}
			return Api.ok("data", data);
		});
		// q: source, cflag — the start-up ad of that client
		r.on("api_get_front_in_ad", req -> {
			Map<String, Object> ad = Store.find("ads", "source", req.get("source"));
			if (ad == null)
				return Api.no("暂无广告");
			return Api.ok("ad", ad(ad));
		});
		// q: source, device, v, cflag, time_str; or action=Tv_module, cflag (the notices only)
		r.on("api_get_rediantuijian", req -> {
			String cflag = req.get("cflag");
			if (cflag == null || cflag.isEmpty())
				return Api.no("缺少参数cflag");
			List<Map<String, Object>> gonggao = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> g : Store.where("gonggao", "cflag", cflag)) {
				gonggao.add(Api.map("title", g.get("title"), "tid", g.get("tid"), "linktype", g.get("linktype"), "link_content", g.get("link_content")));
			}
			if ("Tv_module".equals(req.get("action")))
				return Api.ok("gonggao", gonggao);
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> d : Store.where("recommends", "cflag", cflag)) {
				data.add(Api.map("title", d.get("title"), "img", d.get("img"), "linktype", d.get("linktype"), "link_content", d.get("link_content")));
			}
			Map<String, Object> out = Api.ok("data", data, "gonggao", gonggao);
			Map<String, Object> ad = Store.find("ads", "source", req.get("source"));
			if (ad != null)
				out.put("ad", ad(ad));
			return out;
		});
		// q: source, cflag, time_str
		r.on("api_get_peopleservice", req -> {
			String cflag = req.get("cflag");
			if (cflag == null || cflag.isEmpty())
				return Api.no("缺少参数cflag");
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> s : Store.where("services", "cflag", cflag)) {
				data.add(Api.map("key", s.get("key"), "name", s.get("name"), "img", s.get("img"), "link", s.get("link")));
			}
			if (data.isEmpty())
				return Api.no("该地区暂未开通便民服务");
			return Api.ok("data", data);
		});
	}

	static Map<String, Object> ad(Map<String, Object> ad) {
		return Api.map("image", ad.get("image"), "duration", ad.get("duration"));
	}

	static Map<String, Object> category(Map<String, Object> c) {
		return Api.map("catid", c.get("catid"), "catname", c.get("catname"), "thumb", c.get("thumb"), "description", c.get("description"),
				"url", V1 + "getcontentlist.php?id=" + c.get("catid") + "&page=1");
	}

	static List<Map<String, Object>> children(String parent) {
		List<Map<String, Object>> out = new ArrayList<Map<String, Object>>();
		for (Map<String, Object> c : Store.where("categories", "parentid", parent)) {
			out.add(category(c));
		}
		return out;
	}

	static Map<String, Object> item(Map<String, Object> row) {
		Map<String, Object> m = Api.map();
		for (String k : ITEM_KEYS) {
			if (row.get(k) != null)
				m.put(k, row.get(k));
		}
		if (m.get("detail_url") == null)
			m.put("detail_url", "http://media.example/content/" + row.get("gid") + ".html");
		return m;
	}
}
