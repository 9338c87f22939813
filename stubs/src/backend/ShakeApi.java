/*
 * Part of the stand-in for the station's backend: the endpoints of shake and prizes.
 */
package backend;

public class ShakeApi {

	static void register(Router r) {
	}
}
