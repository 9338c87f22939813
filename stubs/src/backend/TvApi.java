/*
 * Part of the stand-in for the station's backend: the endpoints of TV and radio.
 */
package backend;

public class TvApi {

	static void register(Router r) {
	}
}
