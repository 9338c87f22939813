/*
 * Part of the stand-in for the station's backend: route name -> handler (see Backend for how a
 * request's route is found).
 */
package backend;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class Router {

	private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();

	public void on(String route, Handler h) {
		handlers.put(route, h);
	}

	Handler get(String route) {
		return handlers.get(route);
	}
}
