/*
 * Part of the stand-in for the station's backend: the answer to one route. It returns a Map/List
 * (sent as JSON), a String (sent as text as is), a byte[] or a Reply.
 */
package backend;

public interface Handler {
	Object handle(Req r) throws Exception;
}
