/*
 * Part of the stand-in for the station's backend: its data, in-memory tables seeded from
 * stubs/data/<area>.json (an object: table name -> array of row objects; a missing file is an
 * empty area), and the files the app uploads.
 *
 * The data directory is the system property "backend.data", else stubs/data under the working
 * directory. Rows are LinkedHashMaps holding JDK values only (String, Number, Boolean, List, Map,
 * null). Robolectric may load this class once per sandbox class loader; the state therefore lives
 * in one JDK-typed map kept under the system property key "backend.store", so that every copy of
 * the class (the server's and a test's) works on the same data.
 */
package backend;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Store {

	static final String[] AREAS = { "start", "user", "news", "tv", "shake", "community", "ugc", "service" };

	public static File dir() {
		return new File(System.getProperty("backend.data", "stubs/data"));
	}

	/** The JVM-wide state: "tables" (name -> rows), "ids" (name -> last id given), "files" (path -> bytes). */
	@SuppressWarnings("unchecked")
	static Map<String, Map<String, Object>> state() {
		Map<Object, Object> props = System.getProperties();
		synchronized (props) {
			Object s = props.get("backend.store");
			if (s == null) {
				s = new ConcurrentHashMap<String, Map<String, Object>>();
				props.put("backend.store", s);
				seed((Map<String, Map<String, Object>>) s);
			}
			return (Map<String, Map<String, Object>>) s;
		}
	}

	static void load() {
		state();
	}

	/** Reloads the seed files; drops what was inserted and the kept files. */
	public static void reset() {
		Map<String, Map<String, Object>> s = state();
		synchronized (s) {
			seed(s);
		}
	}

	static void seed(Map<String, Map<String, Object>> s) {
		Map<String, Object> tables = new ConcurrentHashMap<String, Object>();
		for (String area : AREAS) {
			File f = new File(dir(), area + ".json");
			if (!f.exists()) {
				continue;
			}
			try {
				JSONObject o = new JSONObject(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8));
				for (Iterator<String> it = o.keys(); it.hasNext();) {
					String name = it.next();
					List<Object> rows = rows(tables, name);
					rows.addAll((List<?>) plain(o.getJSONArray(name)));
				}
			} catch (IOException | JSONException e) {
				throw new IllegalStateException("backend: bad seed file " + f, e);
			}
		}
		s.put("tables", tables);
		s.put("ids", new ConcurrentHashMap<String, Object>());
		s.put("files", new ConcurrentHashMap<String, Object>());
	}

	@SuppressWarnings("unchecked")
	static List<Object> rows(Map<String, Object> tables, String name) {
		synchronized (tables) {
			Object rows = tables.get(name);
			if (rows == null) {
				rows = new ArrayList<Object>();
				tables.put(name, rows);
			}
			return (List<Object>) rows;
		}
	}

	/** org.json values -> LinkedHashMap / ArrayList / JDK values. */
	static Object plain(Object v) throws JSONException {
		if (v instanceof JSONObject) {
			JSONObject o = (JSONObject) v;
			Map<String, Object> m = new LinkedHashMap<String, Object>();
			for (Iterator<String> it = o.keys(); it.hasNext();) {
				String k = it.next();
				m.put(k, plain(o.get(k)));
			}
			return m;
		}
		if (v instanceof JSONArray) {
			JSONArray a = (JSONArray) v;
			List<Object> l = new ArrayList<Object>();
			for (int i = 0; i < a.length(); i++) {
				l.add(plain(a.get(i)));
			}
			return l;
		}
		return v == JSONObject.NULL ? null : v;
	}

	/** The rows of a table (created empty if new). Synchronize on the list when changing it. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static List<Map<String, Object>> table(String name) {
		return (List) rows(state().get("tables"), name);
	}

	/** One more than the largest numeric "id" in the table or given out before. */
	public static int nextId(String table) {
		return nextId(table, "id");
	}

	/** One more than the largest number under key in the table or given out before. */
	public static int nextId(String table, String key) {
		List<Map<String, Object>> rows = table(table);
		Map<String, Object> ids = state().get("ids");
		synchronized (rows) {
			int max = ids.containsKey(table) ? (Integer) ids.get(table) : 0;
			for (Map<String, Object> row : rows) {
				try {
					max = Math.max(max, Integer.parseInt(String.valueOf(row.get(key))));
				} catch (NumberFormatException e) {
					// not a numeric id
				}
			}
			ids.put(table, max + 1);
			return max + 1;
		}
	}

	/** Values compare as text, so "12" finds 12. */
	static boolean same(Object a, Object b) {
		return a == null ? b == null : b != null && String.valueOf(a).equals(String.valueOf(b));
	}

	public static Map<String, Object> find(String table, String key, Object value) {
		List<Map<String, Object>> rows = table(table);
		synchronized (rows) {
			for (Map<String, Object> row : rows) {
				if (same(row.get(key), value)) {
					return row;
				}
			}
		}
		return null;
	}

	public static List<Map<String, Object>> where(String table, String key, Object value) {
		List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
		List<Map<String, Object>> rows = table(table);
		synchronized (rows) {
			for (Map<String, Object> row : rows) {
				if (same(row.get(key), value)) {
					found.add(row);
				}
			}
		}
		return found;
	}

	public static Map<String, Object> insert(String table, Map<String, ?> row) {
		Map<String, Object> r = new LinkedHashMap<String, Object>(row);
		List<Map<String, Object>> rows = table(table);
		synchronized (rows) {
			rows.add(r);
		}
		return r;
	}

	/** Keeps an uploaded file; the URL returned serves it back. */
	public static String keepFile(String name, byte[] bytes) {
		Map<String, Object> files = state().get("files");
		String path;
		synchronized (files) {
			path = "/upload/" + (files.size() + 1) + "/" + name.replaceAll("[^A-Za-z0-9._-]", "_");
			files.put(path, bytes);
		}
		return "http://media.example" + path;
	}

	static byte[] keptFile(String path) {
		return (byte[]) state().get("files").get(path);
	}
}
