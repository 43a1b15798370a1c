/*
 * Stand-in for Getui push's broadcast keys (com.igexin.sdk.PushConsts): the service's broadcast
 * carries the command in the int extra "action"; a message (GET_MSG_DATA) carries its payload
 * bytes in the extra "payload".
 */
package com.igexin.sdk;

public class PushConsts {

	public static final String CMD_ACTION = "action";

	public static final int GET_MSG_DATA = 10001;
}
