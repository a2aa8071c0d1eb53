/*
 * Reacts to screen-off and screen-on broadcasts. On screen off it broadcasts "start" and launches
 * OnePiexlActivity. On screen on it broadcasts "finish" so that activity closes, then starts
 * LocalService, RemoteService and the push service, each only if AppUtil reports it is not already
 * running.
 */
package com.zenvotra.estudent.keepalive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import cn.jpush.android.service.PushService;

import com.velvatra.common.utils.AppUtil;
import com.zenvotra.estudent.aidl.LocalService;
import com.zenvotra.estudent.aidl.RemoteService;

public class OnePixelReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        //屏幕关闭
        if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            //如果我们在屏幕关闭后启动一个一像素的Activity，这样在StatusBar上我们将看不到任何痕迹，即实现所谓的一像素保活。
            Log.e("1像素: ", "学生像素广播：执行像素页面启动");

            //学生端开启
            context.sendBroadcast(new Intent("start"));
            Intent it = new Intent(context, OnePiexlActivity.class);
            // A receiver's context is not an activity, so the new-task flag is needed to start an
            // activity from here.
            it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(it);

        } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            //屏幕开启
            //人眼在屏幕重新点亮后取消广播一像素activity,执行finishi方法，取消广播

            Log.e("1像素: ", "学生像素广播：发送结束像素页面 关闭广播操作");
            // OnePiexlActivity registers for this exact action string and finishes itself when it
            // arrives.
            context.sendBroadcast(new Intent("finish"));

            //开启启动的服务
            if (!AppUtil.isServiceWork(context, "com.zenvotra.estudent.aidl.LocalService")){
                Intent MyServiceIntent = new Intent(context,LocalService.class);
                context.startService(MyServiceIntent);
            }
            if (!AppUtil.isServiceWork(context, "com.zenvotra.estudent.aidl.RemoteService")){
                Intent RemoteServiceIntent = new Intent(context,RemoteService.class);
                context.startService(RemoteServiceIntent);
            }
            if (!AppUtil.isServiceWork(context, "cn.jpush.android.service.PushService")){
                Intent pushServiceIntent = new Intent(context,PushService.class);
                context.startService(pushServiceIntent);
            }

        }

    }
}
