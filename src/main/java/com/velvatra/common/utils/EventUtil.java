package com.velvatra.common.utils;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * 数据上报
 */

public class EventUtil {


    /**
     * 数据上报
     * @param context  上下文
     * @param eventid  关键key值
     * @param param    传递信息
     */
    public static void setMobclickAgentEvent(Context context, String eventid, String param){

        LogUtils.d("数据布点："+eventid+" "+param);
        // Logs the event first, then sends eventid to the Umeng analytics SDK with param as the
        // event label.
        MobclickAgent.onEvent(context,eventid,param);

    }
}
