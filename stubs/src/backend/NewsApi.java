/*
 * Part of the stand-in for the station's backend: the endpoints of the news lists, details, comments and search.
 */
package backend;

public class NewsApi {

	static void register(Router r) {
	}
}
