// Stand-in for the networkbench NBSInstrumentation: hands each HTTP call on to the real one untimed.
package com.networkbench.agent.impl.instrumentation;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;
import java.net.URLConnection;

public class NBSInstrumentation {

	private NBSInstrumentation() {
	}

	public static HttpResponse execute(HttpClient client, HttpUriRequest request) throws IOException, ClientProtocolException {
		return client.execute(request);
	}

	public static URLConnection openConnection(URLConnection connection) {
		return connection;
	}
}
