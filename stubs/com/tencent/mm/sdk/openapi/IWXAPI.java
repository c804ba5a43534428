// Stand-in for com.tencent.mm.sdk.openapi.IWXAPI of the old WeChat SDK (a share and sign-in
// service; not served by any registry).
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);

	boolean sendReq(BaseReq req);
}
