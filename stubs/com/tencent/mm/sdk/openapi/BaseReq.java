// Stand-in for com.tencent.mm.sdk.openapi.BaseReq of the old WeChat SDK (a share and sign-in
// service; not served by any registry).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {

	public String transaction;

	public abstract int getType();
}
