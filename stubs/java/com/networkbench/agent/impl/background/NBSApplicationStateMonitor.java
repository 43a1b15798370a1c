/*
 * Stand-in for the NetworkBench monitoring agent
 * (com.networkbench.agent.impl.background.NBSApplicationStateMonitor): reports nothing.
 */
package com.networkbench.agent.impl.background;

public class NBSApplicationStateMonitor {

	private static final NBSApplicationStateMonitor INSTANCE = new NBSApplicationStateMonitor();

	public static NBSApplicationStateMonitor getInstance() {
		return INSTANCE;
	}

	public void activityStarted() {
	}

	public void activityStopped() {
	}
}
