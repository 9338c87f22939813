// Stand-in for the networkbench NBSJSONArrayInstrumentation: parses as new JSONArray(String) does.
package com.networkbench.agent.impl.instrumentation;

import org.json.JSONArray;
import org.json.JSONException;

public class NBSJSONArrayInstrumentation {

	private NBSJSONArrayInstrumentation() {
	}

	public static JSONArray init(String json) throws JSONException {
		return new JSONArray(json);
	}
}
