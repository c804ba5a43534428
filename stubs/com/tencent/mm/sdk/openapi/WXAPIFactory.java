// Stand-in for com.tencent.mm.sdk.openapi.WXAPIFactory of the old WeChat SDK (a share and sign-in
// service; not served by any registry). The WeChat app is not there, so this stand-in plays its
// part: a share request is accepted at once and answered to the app's <package>.wxapi.WXEntryActivity
// with the Intent that WeChat sends back.
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

public class WXAPIFactory {

	public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
		return new WXApi(context);
	}

	private static class WXApi implements IWXAPI {

		private Context context;

		WXApi(Context context) {
			this.context = context;
		}

		@Override
		public boolean registerApp(String appId) {
			return true;
		}

		@Override
		public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
			Bundle extras = intent.getExtras();
			if (extras == null
					|| extras.getInt("_wxapi_command_type") != SendMessageToWX.COMMAND_SENDMESSAGE_TO_WX) {
				return false;
			}
			handler.onResp(new SendMessageToWX.Resp(extras));
			return true;
		}

		@Override
		public boolean sendReq(BaseReq req) {
			SendMessageToWX.Resp resp = new SendMessageToWX.Resp();
			resp.errCode = BaseResp.ErrCode.ERR_OK;
			resp.transaction = req.transaction;
			Bundle extras = new Bundle();
			resp.toBundle(extras);
			String pkg = context.getPackageName();
			Intent intent = new Intent();
			intent.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXEntryActivity"));
			intent.putExtras(extras);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			return true;
		}
	}
}
