/*
 * Previews a local file inside the screen with the X5 TbsReaderView, or hands it to OpenFileUtil
 * when the reader cannot be created. onCreate reads the path from the "file" extra and the title
 * from "name", then derives a file name from the path. displayFile asks the reader whether it can
 * handle the extension before opening the file. onDestroy stops the reader when one exists.
 */
package com.velvatra.common.app.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.OpenFileUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;

/**
 * Description： 本地文件显示Activity
 */

public class LocalFileShowActivity extends Activity implements TbsReaderView.ReaderCallback {
    private LinearLayout mDownloadLin;
    /**
     * Starts as an empty string, not null, so parseName always gets a string even when no "file"
     * extra is given.
     */
    private String mFilePath = "";
    private String mFileName = "";
    private TbsReaderView mTbsReaderView = null;
    private RelativeLayout rl_root;
    private TextView tv_showTitle;
    private TextView tv_showProgress;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_localfileshow_layout);
        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        try {
            mTbsReaderView = new TbsReaderView(this, this);
            // The reader fills rl_root; if construction throws, mTbsReaderView stays null and
            // displayFile takes the fallback path.
            rl_root.addView(mTbsReaderView, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } catch (IllegalAccessError e) {
            // X5's reader isn't on this system; displayFile hands the file to an app that opens it
            LogUtils.i("TbsReaderView: " + e.getMessage());
        }
        tv_showTitle = (TextView) findViewById(R.id.tv_showTitle);
        mDownloadLin = (LinearLayout) findViewById(R.id.mDownloadLin);
        tv_showProgress = (TextView) findViewById(R.id.tv_showProgress);

        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            // Shown as the title when the extras carry no "name".
            String showTitle = "附件名称";
            if (bundle != null) {
                if (bundle.getString("file") != null) {
                    mFilePath = bundle.getString("file");
                    LogUtils.i("加载的附件地址："+mFilePath);
                }

                if (bundle.getString("name") != null) {
                    showTitle = bundle.getString("name");
                }
            }
            tv_showTitle.setText(showTitle);
            LogUtils.i("加载的附件地址："+mFilePath);


            // For "/sdcard/docs/report.pdf" this gives "report.pdf", which parseFormat later
            // reduces to "pdf".
            mFileName = parseName(mFilePath);
            mDownloadLin.setVisibility(View.VISIBLE);
            displayFile();
        }
    }

    private void displayFile() {
        if (mTbsReaderView == null) {
            OpenFileUtil.openFile(this, new File(mFilePath));
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", mFilePath);
        // The reader is given the external storage root as its temporary directory.
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
        boolean result = mTbsReaderView.preOpen(parseFormat(mFileName), false);
        // Only an extension that preOpen accepts is opened; otherwise the progress text and a
        // toast report the format as unsupported.
        if (result) {
            mTbsReaderView.openFile(bundle);
        } else {
            tv_showProgress.setText("不支持该格式");
            ToastManager.getInstance(this).show("抱歉不支持该格式预览");
        }
    }

    private String parseFormat(String fileName) {
        // If the name has no dot, lastIndexOf returns -1 and the whole name is returned, as
        // happens with the timestamp fallback from parseName.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }

    private String parseName(String url) {
        String fileName = "";
        try {
            fileName = url.substring(url.lastIndexOf("/") + 1);
        } finally {
            // A path ending in "/" or an empty path yields an empty name, which is replaced by the
            // current time in milliseconds.
            if (TextUtils.isEmpty(fileName)) {
                fileName = System.currentTimeMillis() + "";
            }
        }
        return fileName + "";
    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o2) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Guarded because the reader is null when its construction failed in onCreate.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
        }
    }
}
