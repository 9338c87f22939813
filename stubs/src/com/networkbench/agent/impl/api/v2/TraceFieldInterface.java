// Stand-in for the networkbench (Tingyun) TraceFieldInterface: a marker on instrumented classes.
package com.networkbench.agent.impl.api.v2;

public interface TraceFieldInterface {
}
