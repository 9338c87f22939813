/*
 * Part of the stand-in for the station's backend: the endpoints of the user uploads (tips, shows).
 */
package backend;

public class UgcApi {

	static void register(Router r) {
	}
}
