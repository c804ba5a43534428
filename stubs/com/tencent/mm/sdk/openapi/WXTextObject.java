// Stand-in for com.tencent.mm.sdk.openapi.WXTextObject of the old WeChat SDK (a share and sign-in
// service; not served by any registry).
package com.tencent.mm.sdk.openapi;

public class WXTextObject implements WXMediaMessage.IMediaObject {

	public String text;
}
