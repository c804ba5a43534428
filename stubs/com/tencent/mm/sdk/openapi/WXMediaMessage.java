// Stand-in for com.tencent.mm.sdk.openapi.WXMediaMessage of the old WeChat SDK (a share and
// sign-in service; not served by any registry).
package com.tencent.mm.sdk.openapi;

public class WXMediaMessage {

	public interface IMediaObject {
	}

	public String description;
	public IMediaObject mediaObject;
}
