/*
 * Part of the stand-in for the station's backend: an answer with its own status code and
 * content type, for the cases a plain JSON/text answer does not fit.
 */
package backend;

import java.nio.charset.StandardCharsets;

public class Reply {

	final int code;
	final String type;
	final byte[] body;

	public Reply(int code, String type, byte[] body) {
		this.code = code;
		this.type = type;
		this.body = body;
	}

	public Reply(int code, String type, String body) {
		this(code, type, body.getBytes(StandardCharsets.UTF_8));
	}
}
