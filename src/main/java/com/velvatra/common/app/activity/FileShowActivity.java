/*
 * Shows a document given by the "url" extra, with the "name" extra as its title. The file is
 * cached in the public Downloads folder under the URL's last path segment. If that file exists it
 * is shown at once; otherwise the system DownloadManager fetches it while a ContentObserver on the
 * downloads provider updates the progress text. When the download succeeds, tapping the text calls
 * displayFile. displayFile uses the X5 TbsReaderView when it could be built, and otherwise hands
 * the file to OpenFileUtil. When the reader opens a file, a bottom bar is added whose tap
 * downloads the URL again with OkHttp into the separate PATH folder.
 */
package com.velvatra.common.app.activity;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.OpenFileUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;
import com.squareup.okhttp.Call;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.tencent.smtt.sdk.TbsReaderView;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

/**
 * 类描述：资源  文件下载
 */

public class FileShowActivity extends Activity implements TbsReaderView.ReaderCallback {

    /**
     * View id given to the generated download icon in the bottom bar.
     */
    private static final int IMG_DOWNLOAD = 0x200;
    private LinearLayout mDownloadLin;
    private TextView tv_showProgress;
    private TextView tv_showTitle;
    /**
     * Id returned by DownloadManager.enqueue; queryDownloadStatus filters its query by this id.
     */
    private Long mRequestId;
    private DownloadManager mDownloadManager = null;
    private DownloadObserver mDownloadObserver = null;

    private String mFileUrl = "";
    private String mFileName = "";
    private TbsReaderView mTbsReaderView = null;
    private RelativeLayout rl_root;
    /**
     * Target of the bottom-bar download, kept apart from the Downloads folder used as the preview
     * cache.
     */
    private final String PATH = Environment.getExternalStorageDirectory().getPath() + "/eZedu/file/";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fileshow_layout_layout);

        rl_root = (RelativeLayout) findViewById(R.id.rl_root);
        try {
            mTbsReaderView = new TbsReaderView(this, this);
            rl_root.addView(mTbsReaderView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        } catch (IllegalAccessError e) {
            // X5's reader isn't on this system; displayFile hands the file to an app that opens it
            LogUtils.i("TbsReaderView: " + e.getMessage());
        }
        tv_showTitle = (TextView) findViewById(R.id.tv_showTitle);
        mDownloadLin = (LinearLayout) findViewById(R.id.mDownloadLin);
        tv_showProgress = (TextView) findViewById(R.id.tv_showProgress);
        if (getIntent() != null) {
            Bundle bundle = getIntent().getExtras();
            String title = "附件名称";
            if (bundle != null) {
                if (bundle.getString("url") != null) {
                    mFileUrl = bundle.getString("url");
                    LogUtils.i("加载的附件地址：" + mFileUrl);
                }
                if (bundle.getString("name") != null) {
                    title = bundle.getString("name");
                }
            }


            tv_showTitle.setText(title);
            LogUtils.i("加载的附件地址：" + mFileUrl);
            // The name is everything after the last '/'. A URL ending in "/docs/report.pdf" gives
            // "report.pdf", and a URL ending in '/' gives the current time in milliseconds, which
            // has no extension.
            mFileName = parseName(mFileUrl);

            // If the file is already cached, no download is started and no observer is registered.
            if (isLocalExist()) {
                mDownloadLin.setVisibility(View.VISIBLE);
                displayFile();
            } else {
                startDownload();
            }
        }
    }

    /*
       1.判断文件是否已经缓存，若缓存读取缓存文件，若没有缓存下载文件
     */

    private Boolean isLocalExist() {
        return getLocalFile().exists();
    }

    private File getLocalFile() {
        // This is the same folder and name that startDownload gives DownloadManager, so a finished
        // download is found on the next open.
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), mFileName);
    }

    private void displayFile() {
        // Without the reader view, the cached file goes to OpenFileUtil and no bottom bar is
        // added.
        if (mTbsReaderView == null) {
            OpenFileUtil.openFile(this, getLocalFile());
            return;
        }
        Bundle bundle = new Bundle();
        bundle.putString("filePath", getLocalFile().getPath());
        bundle.putString("tempPath", Environment.getExternalStorageDirectory().getPath());
        // preOpen gets the extension, for example "pdf"; if it returns false, the format cannot be
        // previewed and only a message is shown.
        boolean bRet = mTbsReaderView.preOpen(parseFormat(mFileName), false);
        if (bRet) {

            mTbsReaderView.openFile(bundle);
            final ImageView download = new ImageView(this);
            download.setPadding(12, 12, 12, 12);
            download.setId(IMG_DOWNLOAD);

            LinearLayout layoutRoot = new LinearLayout(this);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            layoutRoot.setLayoutParams(layoutParams);
            layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
            layoutRoot.setGravity(Gravity.CENTER_VERTICAL);
            layoutRoot.setPadding(DensityUtil.dip2px(FileShowActivity.this, 15), 0, 0, DensityUtil.dip2px(FileShowActivity.this, 15));
            layoutRoot.addView(download);

            final TextView textView = new TextView(this);
            LinearLayout.LayoutParams textParms = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            textView.setText("文件下载");
            textView.setTextColor(getResources().getColor(R.color.red));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setLayoutParams(textParms);
            layoutRoot.addView(textView);


            // The bar is 120 px tall and anchored to the bottom of rl_root, on top of the reader.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 120);
            lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            download.setImageResource(android.R.drawable.stat_sys_download_done);

            download.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Both the icon and the text start the same download, and the tapped view is
                    // disabled until it ends.
                    disposeFileOp(v, textView, mFileUrl);
                }
            });

            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    disposeFileOp(textView, textView, mFileUrl);
                }
            });
            rl_root.addView(layoutRoot, lp);


        } else {
            tv_showProgress.setText("不支持该格式");
            ToastManager.getInstance(this).show("抱歉不支持该格式，在线预览");
        }
    }


    private void disposeFileOp(final View v, final TextView textView, final String url) {
        final String[] showText = {"下载失败..."};
        textView.setText("正在下载中...");
        v.setEnabled(false);
        final long startTime = System.currentTimeMillis();
        // Each tap builds a new OkHttpClient and fetches the original URL again, whether or not
        // the file is cached.
        Request request = new Request.Builder().url(url).build();
        final Call call = new OkHttpClient().newCall(request);

        call.enqueue(new Callback() {

            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                LogUtils.i("DOWNLOAD", "download failed");
                showText[0] = "下载失败...";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                        textView.setText("文件下载失败");
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                // An error status carries an error page, not the file: it fails as a lost
                // connection does.
                if (!response.isSuccessful()) {
                    // Routing through onFailure gives an error status the same re-enable and
                    // failure text as a network error.
                    onFailure(response.request(), new IOException("HTTP " + response.code()));
                    return;
                }
                BufferedSink sink = null;
                try {
                    File dirFile = new File(PATH);
                    if (!dirFile.exists()) {
                        dirFile.mkdirs();
                    }
                    // The saved name is the URL's last segment, so a file of the same name in PATH
                    // is overwritten.
                    File file = new File(dirFile, url.substring(url.lastIndexOf("/") + 1));

                    Sink outPut = Okio.sink(file);
                    sink = Okio.buffer(outPut);
                    sink.writeAll(response.body().source());
                    sink.close();
                    LogUtils.i("DOWNLOAD", "download success");
                    LogUtils.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));

                    showText[0] = "已成功下载到SD卡eZedu文件下的file文件夹中";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            textView.setText("已成功下载到SD卡eZedu文件下的file文件夹中");
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("DOWNLOAD", "download failed");

                } finally {
                    // This releases the file when opening or writing throws partway; on success
                    // the sink was already closed above.
                    if (sink != null) {
                        sink.close();
                    }
                }
                // The button comes back after every response that reached this point, including a
                // failed write, which leaves the text at "正在下载中...".
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                });
            }
        });
    }

    private String parseFormat(String fileName) {
        // Returns the text after the last '.', or the whole name when there is no dot.
        return fileName.substring(fileName.lastIndexOf(".") + 1);
    }


    private String parseName(String url) {
        String fileName = url.substring(url.lastIndexOf("/") + 1);
        if (TextUtils.isEmpty(fileName)) {
            fileName = System.currentTimeMillis() + "";
        }
        return fileName + "";
    }

    private void startDownload() {
        mDownloadObserver = new DownloadObserver(new Handler());
        // With descendants observed, any change to the caller's downloads fires onChange, and the
        // query then narrows it to mRequestId.
        getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, mDownloadObserver);

        mDownloadManager = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(mFileUrl));
        // The file lands in public Downloads under mFileName, where isLocalExist looks for it.
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mFileName);
        request.allowScanningByMediaScanner();
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
        //将任务加入队列
        mRequestId = mDownloadManager.enqueue(request);

    }

    @Override
    public void onCallBackAction(Integer integer, Object o, Object o1) {

    }

    public class DownloadObserver extends ContentObserver {

        /**
         * The Handler made on the main thread in startDownload makes onChange run there, so
         * queryDownloadStatus can update views.
         */
        public DownloadObserver(Handler handler) {
            super(handler);
        }

        @Override
        public void onChange(boolean selfChange, Uri uri) {
            super.onChange(selfChange, uri);
            LogUtils.i("downloadUpdate: ", "onChange(boolean selfChange, Uri uri)");
            queryDownloadStatus();
        }
    }

    private void queryDownloadStatus() {
        DownloadManager.Query query = new DownloadManager.Query().setFilterById(mRequestId);
        Cursor c = null;
        try {
            c = mDownloadManager.query(query);
            if (c != null && c.moveToFirst()) {
                // Progress is read as bytes so far over total, and it is written to the progress
                // text on every change.
                int currentSize = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                int totalSize = c.getInt(c.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                int status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS));
                LogUtils.i("downloadUpdate: ", currentSize + " " + totalSize + " " + status);
                tv_showProgress.setText("正在下载：" + currentSize + "/" + totalSize);

                // Once the status is successful, the progress text becomes a link that opens the
                // file through displayFile.
                if (DownloadManager.STATUS_SUCCESSFUL == status && tv_showProgress.getVisibility() == View.VISIBLE) {
                    mDownloadLin.setVisibility(View.VISIBLE);
                    tv_showProgress.setText("立即查看");
                    tv_showProgress.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            displayFile();
                        }
                    });
                }
            }
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the reader; the observer is unregistered only inside this branch.
        if (mTbsReaderView != null) {
            mTbsReaderView.onStop();
            if (mDownloadObserver != null) {
                getContentResolver().unregisterContentObserver(mDownloadObserver);
            }
        }
    }
}
