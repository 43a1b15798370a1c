/*
 * Stand-in for ShareSDK's PlatformDb (cn.sharesdk.framework.PlatformDb): the signed-in account of
 * a platform, read from system properties sharesdk.<Name>.userId / .token / .expiresIn (none set:
 * no account).
 */
package cn.sharesdk.framework;

public class PlatformDb {

	private final String name;

	PlatformDb(String name) {
		this.name = name;
	}

	public String getUserId() {
		return System.getProperty("sharesdk." + name + ".userId");
	}

	public String getToken() {
		return System.getProperty("sharesdk." + name + ".token");
	}

	/** Seconds the token stays valid; 0 when not given. */
	public long getExpiresIn() {
		String v = System.getProperty("sharesdk." + name + ".expiresIn");
		try {
			return v == null ? 0 : Long.parseLong(v.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
