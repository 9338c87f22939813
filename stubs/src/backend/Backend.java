/*
 * Part of the stand-in for the station's backend (its servers can't be had): a small working
 * replacement that runs in-process on 127.0.0.1, keeps what the app sends in memory and computes
 * every answer from the request and that state.
 *
 * Ports 80, 8080, 8088 and 7337, and 443 (https, for the app's one https address), all reach the
 * same handler; stubs/hosts maps every host name the app names to 127.0.0.1, so the host name plays
 * no part in routing. The https certificate is stubs/data/backend.p12, the tests' trust store.
 *
 * Routing (Req.route):
 *   /plugin.php?id=a:b                  -> "b"            (id without a colon -> the id itself)
 *   /groupbuy/plugin.php?app=x          -> "app:x"
 *   /index.php?m=Api&c=C&a=A            -> "c/A"          (C lower-cased, e.g. "weiba/Weiba_notice")
 *   /index.php?s=Api/C/A                -> "c/A"
 *   /dir/index.php (no m/c/a, no s)     -> "dir"          (e.g. /peopleservice/lamaxiu/index.php -> "lamaxiu")
 *   .../synchronous.php?action=X        -> "sync:X"
 *   /hd/api.php/shake/checkout          -> "hd:shake/checkout"
 *   *.jpg|.jpeg|.png|.gif (and suffixes like .jpg_150_150) -> "image": stubs/data/placeholder.png
 *   *.mp4|.3gp|.m3u8|.mp3|.amr|.aac|.flv -> "media": stubs/data/sample.mp4 if present, else empty
 *   anything else                       -> the path's file name ("getcategorylist.php", "list.json", ...)
 * Files kept by Store.keepFile are served back at their path (/upload/<n>/<name>) before all this.
 * An unknown route answers 404, a handler's exception 500, both as {"status":"no","message":...}
 * and logged to stderr with the route. The JDK server itself refuses, before any of this, a URL
 * holding a raw space or raw non-ASCII text (400) or a path starting with "//" (404).
 *
 * Parameters (Req): the part or query parameter "q" is DES-encrypted "&k=v&k2=v2" text; it is
 * decrypted with the project's com.belvenix.des.DES, trying "DES_KEY_PLACEHOLDER" then
 * "YOUR_DES_KEY". In a URL "q" has "+" written as "_cutv_". The plaintext is split on "&" and the
 * first "="; a value is URL-decoded only when it holds %XX sequences ("+" kept as is). Req.get(k)
 * looks in q, then the plain multipart/form parts, then the URL query. Where the app URL-encodes a
 * value, the endpoint reads it with Req.decoded(k, def), which decodes it as sent ("+" a space).
 *
 * Data (Store): in-memory tables seeded from stubs/data/<area>.json (start, user, news, tv, shake,
 * community, ugc, service), each an object of table name -> array of rows. Store.reset() reloads
 * them. The state is kept once per JVM, so test code in any Robolectric sandbox sees the same data.
 *
 * Outage: while the system property backend.down is "true" every request gets an empty 503.
 *
 * Adding endpoints: in the area's class (StartApi, UserApi, ...), inside register(Router r):
 *   r.on("api_get_something", req -> Api.ok("data", Store.where("things", "uid", req.get("uid"))));
 * A handler returns a Map/List (sent as JSON), a String (text as is, e.g. DES-encrypted text or
 * HTML), a byte[] or a Reply; it switches on req.get("action") / req.get("op") itself.
 */
package backend;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class Backend implements HttpHandler {

	static final int[] PORTS = { 80, 8080, 8088, 7337 };

	static final Router router = new Router();

	public static synchronized void start() throws IOException {
		if (System.getProperty("backend.started") != null) {
			return;
		}
		Store.load();
		StartApi.register(router);
		UserApi.register(router);
		NewsApi.register(router);
		TvApi.register(router);
		ShakeApi.register(router);
		CommunityApi.register(router);
		UgcApi.register(router);
		ServiceApi.register(router);
		ExecutorService pool = Executors.newFixedThreadPool(8, run -> {
			Thread t = new Thread(run, "backend");
			t.setDaemon(true);
			return t;
		});
		for (int port : PORTS) {
			try {
				HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
				server.createContext("/", new Backend());
				server.setExecutor(pool);
				server.start();
			} catch (BindException e) {
				System.err.println("backend: port " + port + " already bound, taken as started");
			}
		}
		// the one https address (https://yao.belvenix.com/...): its certificate is in stubs/data/backend.p12,
		// which the test JVM also takes as its trust store (the pom's surefire argLine)
		try {
			KeyStore keys = KeyStore.getInstance("PKCS12");
			try (InputStream in = new FileInputStream(new File(Store.dir(), "backend.p12"))) {
				keys.load(in, "standin".toCharArray());
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(keys, "standin".toCharArray());
			SSLContext tls = SSLContext.getInstance("TLS");
			tls.init(kmf.getKeyManagers(), null, null);
			// the JDK's TLS sets up its curves once: now, before Robolectric puts Conscrypt first among the providers
			tls.createSSLEngine();
			HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
			server.setHttpsConfigurator(new HttpsConfigurator(tls));
			server.createContext("/", new Backend());
			server.setExecutor(pool);
			server.start();
		} catch (BindException e) {
			System.err.println("backend: port 443 already bound, taken as started");
		} catch (GeneralSecurityException e) {
			throw new IOException(e);
		}
		System.setProperty("backend.started", "true");
	}

	public static void main(String[] args) throws Exception {
		start();
		System.err.println("backend: listening on 127.0.0.1 ports 80, 8080, 8088, 7337 and 443");
		Thread.currentThread().join();
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			// a test takes the backend down with -Dbackend.down=true (System.setProperty): it then answers nothing
			reply = Boolean.getBoolean("backend.down") ? new Reply(503, "text/plain", new byte[0]) : answer(Req.parse(ex));
		} catch (Exception e) {
			e.printStackTrace();
			reply = new Reply(400, "application/json; charset=utf-8", Api.json(Api.no(String.valueOf(e))));
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		OutputStream out = ex.getResponseBody();
		out.write(reply.body);
		out.close();
	}

	static Reply answer(Req r) throws IOException {
		byte[] kept = Store.keptFile(r.path);
		if (kept != null) {
			String type = URLConnection.guessContentTypeFromName(r.path);
			return new Reply(200, type == null ? "application/octet-stream" : type, kept);
		}
		if (r.route.equals("image")) {
			return new Reply(200, "image/png", Files.readAllBytes(new File(Store.dir(), "placeholder.png").toPath()));
		}
		if (r.route.equals("media")) {
			File sample = new File(Store.dir(), "sample.mp4");
			return new Reply(200, "video/mp4", sample.exists() ? Files.readAllBytes(sample.toPath()) : new byte[0]);
		}
		Handler h = router.get(r.route);
		if (h == null) {
			System.err.println("backend: 404 unknown route " + r.route + " (" + r.method + " " + r.path + ")");
			return new Reply(404, "application/json; charset=utf-8", Api.json(Api.no("unknown route " + r.route)));
		}
		Object out;
		try {
			out = h.handle(r);
		} catch (Exception e) {
			System.err.println("backend: 500 in route " + r.route + ": " + e);
			e.printStackTrace();
			return new Reply(500, "application/json; charset=utf-8", Api.json(Api.no(String.valueOf(e.getMessage()))));
		}
		if (out instanceof Reply) {
			return (Reply) out;
		}
		if (out instanceof byte[]) {
			return new Reply(200, "application/octet-stream", (byte[]) out);
		}
		if (out instanceof String) {
			return new Reply(200, "text/plain; charset=utf-8", (String) out);
		}
		return new Reply(200, "application/json; charset=utf-8", Api.json(out));
	}
}
