/*
 * Part of the stand-in for the station's backend: the endpoints of the community tab (boards, threads, activities, votes).
 */
package backend;

public class CommunityApi {

	static void register(Router r) {
	}
}
