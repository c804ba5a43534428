// Stand-in for com.tencent.mm.sdk.openapi.SendMessageToWX of the old WeChat SDK (a share and
// sign-in service; not served by any registry).
package com.tencent.mm.sdk.openapi;

import android.os.Bundle;

public final class SendMessageToWX {

	/** ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX */
	static final int COMMAND_SENDMESSAGE_TO_WX = 2;

	public static class Req extends BaseReq {

		public WXMediaMessage message;

		@Override
		public int getType() {
			return COMMAND_SENDMESSAGE_TO_WX;
		}
	}

	public static class Resp extends BaseResp {

		public Resp() {
		}

		public Resp(Bundle bundle) {
			fromBundle(bundle);
		}

		@Override
		public int getType() {
			return COMMAND_SENDMESSAGE_TO_WX;
		}
	}
}
