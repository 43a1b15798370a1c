/*
 * Declares permission name strings for the app, grouped under a nested permission holder.
 */
package com.soltelor.app;

public final class Manifest {
	public static final class permission {
		public static final String app = "getui.permission.GetuiService.com.soltelor.app";
		public static final String SERVICE = "com.soltelor.app.permission.SOCKET.SERVICE";
	}
}
