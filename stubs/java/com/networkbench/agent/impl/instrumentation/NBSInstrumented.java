/*
 * Stand-in for the NetworkBench monitoring agent
 * (com.networkbench.agent.impl.instrumentation.NBSInstrumented): a marker annotation only.
 */
package com.networkbench.agent.impl.instrumentation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Target;

@Target(ElementType.TYPE)
public @interface NBSInstrumented {
}
