/*
 * Stand-in for the WeChat SDK (com.tencent.mm.sdk.openapi.WXMediaMessage).
 */
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {
	public String description;
	public IMediaObject mediaObject;

	public interface IMediaObject {
	}
}
