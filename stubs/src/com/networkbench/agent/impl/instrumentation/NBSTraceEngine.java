// Stand-in for the networkbench NBSTraceEngine: method traces, which do nothing.
package com.networkbench.agent.impl.instrumentation;

public class NBSTraceEngine {

	private NBSTraceEngine() {
	}

	public static void startTracing(String name) {
	}
}
