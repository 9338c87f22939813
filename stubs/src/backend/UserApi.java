/*
 * Part of the stand-in for the station's backend: the endpoints of the user account, profile, messages and friends.
 */
package backend;

public class UserApi {

	static void register(Router r) {
	}
}
