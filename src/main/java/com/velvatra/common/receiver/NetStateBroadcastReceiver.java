/*
 * Listens for system connectivity-change broadcasts and reacts only when the detected network type
 * differs from the last one seen. The last type sits in a static field, so it is shared by every
 * instance of this receiver in the process. On a change, downloads are checked first and an
 * app-level broadcast is sent second. A NET_INVALID result is still stored as the last type, but
 * it neither touches downloads nor sends a broadcast.
 */
package com.velvatra.common.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.velvatra.common.enums.NetWorkType;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.commonlib.applib.xutils.bussiness.download.DownloadVideoManager;

/**
 * 网络状态监听的广播接收器
 */

public class NetStateBroadcastReceiver extends BroadcastReceiver {
	/**
	 * Listeners for this action read the int extra "KEY_NET_STATE", which holds
	 * NetWorkType.value() of the new type.
	 */
	public static final String NET_STATE_CHANGED_ACTION = "NET_STATE_CHANGED_ACTION";
	/**
	 * Starts as null, so the first type detected after the process starts is compared against
	 * null.
	 */
	private static NetWorkType lastNetWorkType;
	private NetWorkType netWorkType;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
			netWorkType = AppUtil.getNetWorkType(context);
			if (netWorkType != lastNetWorkType) {
				// The field is updated before the two calls below, so a repeat broadcast with the
				// same type is ignored.
				lastNetWorkType = netWorkType;//避免重复通知相同消息
				verifyDownload(context, netWorkType);
				notifyNetStateChanged(context, netWorkType);
			}
		}
	}

	/**
	 * 处理下载相关
	 *
	 * @param mContext
	 */
	private void verifyDownload(Context mContext, NetWorkType newNetWorkType) {
		if (newNetWorkType != NetWorkType.NET_INVALID) {
			DownloadVideoManager downloadVideoManager = DownloadVideoManager.getDownloadVideoManager(mContext);
			boolean allowNotWifiTodo = SharedUtil.getBoolean(mContext, "PRE_ALLOW_NOT_WIFI_TODO", false);

			// Leaving wifi stops every download and backs up the download list, unless the user
			// preference PRE_ALLOW_NOT_WIFI_TODO is true.
			if (allowNotWifiTodo == false && newNetWorkType != NetWorkType.NET_WIFI) {//网络改变状态下，且不是wifi情况下，停止下载，且保存下载列表
				downloadVideoManager.stopAllDownload();
				downloadVideoManager.backupDownloadInfoList();
			}
		}
	}

	/**
	 * 通知网络变化
	 *
	 * @param mContext
	 * @param newNetWorkType
	 */
	private void notifyNetStateChanged(Context mContext, NetWorkType newNetWorkType) {
		if (newNetWorkType != NetWorkType.NET_INVALID) {
			Intent intent = new Intent(NET_STATE_CHANGED_ACTION);
			intent.putExtra("KEY_NET_STATE", newNetWorkType.value());
			mContext.sendBroadcast(intent);
		}
	}
}
