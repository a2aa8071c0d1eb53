package com.velvatra.common.utils;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;

/**
 * Logs the account in and out of the Easemob (环信) chat service, whose app key
 * UserManager.initChatConfig sets from the school's imDomain.
 */
public class EaseRequest {

    private static final String TAG = "EaseRequest";

    private EaseRequest() {
    }

    /**
     * Logs in the chat account named after the account's IM id (the chat screens take chat user
     * names for IM ids). Its password is the MD5 of that id.
     */
    public static void IMlogin(final String userName) {
        if (StringUtils.isBlank(userName)) {
            LogUtils.e(TAG, "环信登录失败：账号为空");
            return;
        }
        EMChatManager.getInstance().login(userName, MD5.md5(userName), new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "环信登录成功：" + userName);
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.e(TAG, "环信登录失败：" + code + "," + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    public static void logout() {
        EMChatManager.getInstance().logout(new EMCallBack() {
            @Override
            public void onSuccess() {
                LogUtils.i(TAG, "环信退出成功");
            }

            @Override
            public void onError(int code, String message) {
                LogUtils.e(TAG, "环信退出失败：" + code + "," + message);
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }
}
