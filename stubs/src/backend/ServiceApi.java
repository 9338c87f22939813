/*
 * Part of the stand-in for the station's backend: the endpoints of the services, shop, coupons and group buying.
 */
package backend;

public class ServiceApi {

	static void register(Router r) {
	}
}
