/*
 * Handles the result that WeChat sends back after a share started from one of the video players.
 * onCreate builds an IWXAPI, registers the app ID and passes the launching intent to handleIntent
 * with this activity as the handler, so the SDK then calls onReq or onResp. onResp uses the static
 * player instances to restore landscape, clears the share flag on the live controller and reports
 * the share through CommonDoBack.customerShare. It then closes this activity and toasts the
 * outcome.
 */
package com.ixtalor.sdgjpd.wxapi;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.widget.Toast;

import com.ixtalor.sdgjpd.R;
import com.ixtalor.sdgjpd.utils.CommonDoBack;
import com.ixtalor.sdsjt.player.videoPlayer.VideoPlayActivity;
import com.ixtalor.sdsjt.player.videoPlayer.VideoVitamioPlayerActivity;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends Activity implements IWXAPIEventHandler{
	
    private IWXAPI api;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
    	api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID", false);
        api.registerApp("YOUR_WX_APP_ID");
        
    	api.handleIntent(getIntent(), this);
	}

	/**
	 * Requests that WeChat starts are not acted on; only responses to this app's own calls matter
	 * here.
	 */
	@Override
	public void onReq(BaseReq arg0) {
		
	}

	@SuppressWarnings("static-access")
	@Override
	public void onResp(BaseResp resp) {

		// The two player classes are checked on their own, so when both have a live static
		// instance both are restored and both report a share.
		if(VideoPlayActivity.videoPlayerInstance!=null) {
			VideoPlayActivity.videoPlayerInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if(VideoPlayActivity.controller!=null) {
				VideoPlayActivity.controller.setIsWxFx(false);
				CommonDoBack.customerShare("weixin",VideoPlayActivity.controller.getWxVideoContent(),"sdgjpd","liveVideo");
			}
		}
		if(VideoVitamioPlayerActivity.videoPlayerInstance!=null) {
			VideoVitamioPlayerActivity.videoPlayerInstance.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			if(VideoVitamioPlayerActivity.controller!=null) {
				VideoVitamioPlayerActivity.controller.setIsWxFx(false);
				CommonDoBack.customerShare("weixin",VideoVitamioPlayerActivity.controller.getWxVideoContent(),"sdgjpd","liveVideo");
			}
		}
		int result = 0;
		// Only success, user cancel and auth denied get their own message; any other errCode, such
		// as a send failure, falls through to the unknown message.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_OK:
			result = R.string.errcode_success;
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			result = R.string.errcode_cancel;
			break;
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			result = R.string.errcode_deny;
			break;
		default:
			result = R.string.errcode_unknown;
			break;
		}
		finish();
		Toast.makeText(this, result, Toast.LENGTH_LONG).show();
	}

}
