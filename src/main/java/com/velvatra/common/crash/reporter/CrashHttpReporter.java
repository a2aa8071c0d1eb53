/*
 * Uploads a crash log file over HTTP when the base crash handler asks for a report. sendReport
 * builds an uploader aimed at the crash upload address and tags it with the log type. It continues
 * only if a cached login response exists, whose access token goes with the upload. The callback
 * deletes the local file only when the server's JSON reply parses and reports success, so failed
 * or rejected uploads leave the file on disk.
 */
package com.velvatra.common.crash.reporter;

import android.content.Context;

import com.velvatra.common.crash.AbstractCrashHandler;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.commonlib.applib.xutils.bussiness.upload.UploadManager;
import com.velvatra.commonlib.applib.xutils.http.HttpException;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseInfo;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;
import com.zenvotra.veducloud.R;

import java.io.File;

/**
 * 通过HTTP上传崩溃报告
 */
public class CrashHttpReporter extends AbstractCrashHandler {
    private Context mContext;
    /**
     * Passed to the uploader through setLogType; it stays 1 because nothing here reassigns it.
     */
    private int logType = 1;

    public CrashHttpReporter(Context context) {
        super(context);
        this.mContext = context;
    }

    @Override
    protected void sendReport(String crashReport, String crashDeviceInfo, final File file) {
        UploadManager mUploadManager = new UploadManager(
                mContext, RESTUtil.getRest().getUploadCrashUrl());
        mUploadManager.setLogType(logType);
        LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        // With no cached login there is no access token, so the report is dropped silently and the
        // file stays on disk.
        if (mLoginResp == null) {
            return;
        }
        mUploadManager.addNewUpload(file, mLoginResp.getAccessToken(), new RequestCallBack<String>() {

            @Override
            public void onSuccess(ResponseInfo<String> responseInfo) {
                ResultResp mResultResp  = JsonUtil.jsonToBean(responseInfo.result, ResultResp.class);
                // A null parse result from a malformed reply counts as failure, so the file is
                // kept.
                if (mResultResp != null && mResultResp.isResult()) {
                    file.delete();
                    LogUtils.d(mContext.getResources().getString(R.string.clear_logfile));
                }
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                LogUtils.e(mContext.getResources().getString(R.string.log_upload_error) + msg);
            }
        });

    }
}
