/*
 * Part of the stand-in for the station's backend: the endpoints of the start (splash ad, categories).
 */
package backend;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StartApi {

	static void register(Router r) {
		// v1/getcategorylist.php?type=news|video|radio
		r.on("getcategorylist.php", req -> {
			List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
			for (Map<String, Object> c : Store.where("categories", "type", req.get("type"))) {
				data.add(Api.map("catid", c.get("catid"), "catname", c.get("catname"), "url", c.get("url")));
			}
			return Api.ok("data", data);
		});
		// plugin.php?id=...:api_get_front_in_ad, q: source, cflag — the start-up ad of that client
		r.on("api_get_front_in_ad", req -> {
			Map<String, Object> ad = Store.find("ads", "source", req.get("source"));
			if (ad == null)
				return Api.no("暂无广告");
			return Api.ok("ad", Api.map("image", ad.get("image"), "duration", ad.get("duration")));
		});
	}
}
