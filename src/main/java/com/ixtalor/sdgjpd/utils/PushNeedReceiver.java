/*
 * On every broadcast it receives, it starts GetPushService when that service's static instance
 * field is null; otherwise it only logs that the service exists.
 */
package com.ixtalor.sdgjpd.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushNeedReceiver extends BroadcastReceiver {
    private static final String Tag = "PushNeedReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        if(GetPushService.getPushServiceInstance == null){
            CommonDoBack.print(2,Tag,"推送抓取服务 - 不存在");
            Intent pushIntent = new Intent(context,GetPushService.class);
            context.startService(pushIntent);
        }else{
            CommonDoBack.print(2,Tag,"推送抓取服务 - 已存在");
        }
    }
}
