/*
 * Stand-in for the NetworkBench monitoring agent (com.networkbench.agent.impl.NBSAppAgent):
 * monitors and reports nothing; the calls return.
 */
package com.networkbench.agent.impl;

import android.content.Context;

public class NBSAppAgent {

	private NBSAppAgent() {
	}

	public static NBSAppAgent setLicenseKey(String key) {
		return new NBSAppAgent();
	}

	public NBSAppAgent withLocationServiceEnabled(boolean enabled) {
		return this;
	}

	public void start(Context context) {
	}
}
