/*
 * Part of the stand-in for the station's backend: one request, its parameters (URL query,
 * multipart or urlencoded form parts, the decrypted "q"), its file parts and its route.
 * See Backend for the rules.
 */
package backend;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.belvenix.des.DES;
import com.sun.net.httpserver.HttpExchange;

public class Req {

	static final String[] KEYS = { "DES_KEY_PLACEHOLDER", "YOUR_DES_KEY" };

	public String method, host, path, route;
	public int port;
	public final Map<String, String> query = new LinkedHashMap<String, String>();
	public final Map<String, String> parts = new LinkedHashMap<String, String>();
	public final Map<String, String> q = new LinkedHashMap<String, String>();
	/** The values of q as sent, before any decoding. */
	final Map<String, String> sent = new LinkedHashMap<String, String>();
	final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
	final Map<String, String> fileNames = new LinkedHashMap<String, String>();
	String keyUsed;

	static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		String host = ex.getRequestHeaders().getFirst("Host");
		r.host = host == null ? "" : host.replaceFirst(":\\d+$", "");
		r.port = ex.getLocalAddress().getPort();
		r.path = ex.getRequestURI().getPath().replaceAll("/+", "/");
		form(ex.getRequestURI().getRawQuery(), r.query);
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		byte[] body = readAll(ex.getRequestBody());
		if (type != null && type.startsWith("multipart/form-data")) {
			r.multipart(body, type.replaceFirst(".*boundary=\"?([^\";]+).*", "$1"));
		} else if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			form(new String(body, StandardCharsets.UTF_8), r.parts);
		}
		String q = r.parts.containsKey("q") ? r.parts.get("q") : r.query.get("q");
		if (q != null) {
			r.decrypt(q.replace("_cutv_", "+").replace(' ', '+'));
		}
		r.route = route(r);
		return r;
	}

	/** k=v&k2=v2 with URL-encoded values (a query or a urlencoded body). */
	static void form(String text, Map<String, String> into) {
		if (text == null) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty()) {
				continue;
			}
			String k = eq < 0 ? pair : pair.substring(0, eq);
			String v = eq < 0 ? "" : pair.substring(eq + 1);
			try {
				into.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
			} catch (IllegalArgumentException | UnsupportedEncodingException e) {
				into.put(k, v);
			}
		}
	}

	/** The plaintext of q: split on "&" and the first "="; a value holding %XX is URL-decoded, "+" kept. */
	void decrypt(String cipher) {
		for (String key : KEYS) {
			String plain;
			try {
				plain = new DES(key).decrypt(cipher);
			} catch (Exception e) {
				continue;
			}
			if (plain.indexOf('=') < 0 || plain.indexOf('\uFFFD') >= 0) {
				continue;
			}
			keyUsed = key;
			for (String pair : plain.split("&")) {
				int eq = pair.indexOf('=');
				if (pair.isEmpty()) {
					continue;
				}
				String v = eq < 0 ? "" : pair.substring(eq + 1);
				sent.put(eq < 0 ? pair : pair.substring(0, eq), v);
				if (Pattern.compile("%[0-9A-Fa-f]{2}").matcher(v).find()) {
					try {
						v = URLDecoder.decode(v.replace("+", "%2B"), "UTF-8");
					} catch (IllegalArgumentException | UnsupportedEncodingException e) {
						// kept as sent
					}
				}
				q.put(eq < 0 ? pair : pair.substring(0, eq), v);
			}
			return;
		}
		System.err.println("backend: q not decrypted with either key: " + cipher);
	}

	void multipart(byte[] body, String boundary) {
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
		byte[] blank = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
		int pos = indexOf(body, delim, 0);
		while (pos >= 0) {
			int start = pos + delim.length;
			if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
				return;
			}
			int next = indexOf(body, delim, start);
			int headEnd = indexOf(body, blank, start);
			if (next < 0 || headEnd < 0 || headEnd > next) {
				return;
			}
			String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
			byte[] data = Arrays.copyOfRange(body, headEnd + 4, next - 2);
			String name = attr(head, "name");
			String fileName = attr(head, "filename");
			if (fileName != null) {
				files.put(name, data);
				fileNames.put(name, fileName);
			} else if (name != null) {
				parts.put(name, new String(data, StandardCharsets.UTF_8));
			}
			pos = next;
		}
	}

	static String attr(String head, String name) {
		Matcher m = Pattern.compile("(?i)[;\\s]" + name + "=\"([^\"]*)\"").matcher(head);
		return m.find() ? m.group(1) : null;
	}

	static int indexOf(byte[] data, byte[] find, int from) {
		outer: for (int i = from; i <= data.length - find.length; i++) {
			for (int j = 0; j < find.length; j++) {
				if (data[i + j] != find[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}

	static String route(Req r) {
		String path = r.path;
		String lower = path.toLowerCase();
		String name = path.substring(path.lastIndexOf('/') + 1);
		if (lower.matches(".*\\.(jpe?g|png|gif)(_[^/]*)?")) {
			return "image";
		}
		if (lower.matches(".*\\.(mp4|3gp|m3u8|mp3|amr|aac|flv)")) {
			return "media";
		}
		if (path.contains("/api.php/")) {
			return "hd:" + path.substring(path.indexOf("/api.php/") + 9);
		}
		if (name.equals("plugin.php")) {
			String id = r.query.get("id");
			if (id != null) {
				return id.substring(id.indexOf(':') + 1);
			}
			return r.query.containsKey("app") ? "app:" + r.query.get("app") : name;
		}
		if (name.equals("index.php")) {
			String[] s = r.query.containsKey("s") ? r.query.get("s").split("/") : null;
			if (s != null && s.length == 3) {
				return s[1].toLowerCase() + "/" + s[2];
			}
			if (r.query.containsKey("c") && r.query.containsKey("a")) {
				return r.query.get("c").toLowerCase() + "/" + r.query.get("a");
			}
			String dir = path.substring(0, path.length() - name.length() - 1);
			return dir.substring(dir.lastIndexOf('/') + 1);
		}
		if (name.equals("synchronous.php")) {
			String action = r.query.get("action");
			return "sync:" + (action == null || action.isEmpty() ? r.get("action", "") : action);
		}
		return name;
	}

	/** From q first, then the plain parts, then the URL query; null if absent. */
	public String get(String k) {
		if (q.containsKey(k)) {
			return q.get(k);
		}
		return parts.containsKey(k) ? parts.get(k) : query.get(k);
	}

	/** A q value that the app URL-encoded, decoded as it was encoded ("+" is a space); else as get(k, def). */
	public String decoded(String k, String def) {
		try {
			return sent.containsKey(k) ? URLDecoder.decode(sent.get(k), "UTF-8") : get(k, def);
		} catch (IllegalArgumentException | UnsupportedEncodingException e) {
			return get(k, def);
		}
	}

	public String get(String k, String def) {
		String v = get(k);
		return v == null ? def : v;
	}

	public int getInt(String k, int def) {
		try {
			return Integer.parseInt(get(k).trim());
		} catch (RuntimeException e) {
			return def;
		}
	}

	/** All parameters, q over the parts over the query. */
	public Map<String, String> params() {
		Map<String, String> all = new LinkedHashMap<String, String>(query);
		all.putAll(parts);
		all.putAll(q);
		return all;
	}

	public byte[] file(String part) {
		return files.get(part);
	}

	/** The part names that carry files. */
	public Set<String> fileNames() {
		return files.keySet();
	}

	/** The file name the client gave the file part. */
	public String fileName(String part) {
		return fileNames.get(part);
	}

	public String keyUsed() {
		return keyUsed;
	}
}
