/*
 * Shows one image full screen with pinch zoom and, unless the caller hides it, a bottom bar that
 * downloads the same path to external storage. onCreate builds the view tree in code through
 * initView, finds the views again by the ids set there, reads the KEY_IMG_URL extra into path and
 * chooses a Picasso load form by its prefix. Picasso reports back through onSuccess or onError,
 * and both hide the spinner. A tap on the photo closes the activity. The download bar passes path
 * to disposeFileOp, which fetches it with OkHttp on a background thread and posts each text and
 * enable change back to the UI thread.
 */
package com.velvatra.common.app.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;

import okio.BufferedSink;
import okio.Okio;
import okio.Sink;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class WebImageDetailActivity extends Activity implements View.OnClickListener,
        PhotoViewAttacher.OnViewTapListener, Callback {

    /**
     * IMG_SRC, IMG_DOWNLOAD and PROGRESS_BAR are the ids that initView assigns to views built in
     * code and that onCreate looks up; they are plain ints, not resource ids.
     */
    private static final int IMG_SRC = 0x100;
    private static final int IMG_DOWNLOAD = 0x200;
    /**
     * Download target directory under the external storage root; disposeFileOp creates it when
     * missing and names each file after the last path segment of the url.
     */
    private final String PATH = Environment.getExternalStorageDirectory().getPath() + "/eZedu/file/";
    private static final int PROGRESS_BAR = 0x300;

    private ProgressBar progressBar;
    private PhotoView img;
    private String path;
    private ImageView imgDownload;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, because a window feature cannot be requested after
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(initView());
        // May be null or empty when the extra is absent; that case is handled below before any
        // load starts.
        path = getIntent().getStringExtra("KEY_IMG_URL");
        // These lookups work only because initView set the same ids on the views it created.
        img = (PhotoView) findViewById(IMG_SRC);
        img.setOnViewTapListener(this);

        progressBar = (ProgressBar) findViewById(PROGRESS_BAR);
        // A missing or empty path shows a toast and hides the spinner, leaving the photo view
        // blank.
        if (TextUtils.isEmpty(path)) {
            ToastManager.getInstance(this).show("该图片链接已失效...");
            progressBar.setVisibility(View.GONE);
        } else {
            if (path.startsWith("http://") || path.startsWith("https://")) {
                Picasso.with(this).load(path).resize(getScreenWidth(), getScreenHeight()).centerInside()
                        .into(img, this);
            } else if (path.startsWith("file:///")) {
                Picasso.with(this).load(Uri.parse(path)).resize(getScreenWidth(), getScreenHeight()).centerInside()
                        .into(img, this);

            } else {
                Picasso.with(this).load(new File(path)).resize(getScreenWidth(), getScreenHeight()).centerInside().into(img,
                        this);
            }
        }


    }

    /**
     * Builds a black FrameLayout holding a full-size PhotoView, an optional bottom download bar
     * and a centered spinner, added in that order so the spinner draws on top of the photo.
     */
    private View initView() {
        FrameLayout layout = new FrameLayout(this);
        PhotoView photoView = new PhotoView(this);
        photoView.setId(IMG_SRC);
        photoView.setAdjustViewBounds(true);
        FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        pl.gravity = Gravity.CENTER;
        layout.addView(photoView, pl);
        // When the SHOW_TITLE extra equals "不显示", the branch is empty and no download bar is
        // added; any other value, or no extra at all, adds it.
        if(getIntent().getStringExtra("SHOW_TITLE") != null && getIntent().getStringExtra("SHOW_TITLE").equals("不显示")) {

        }else {
        ImageView download = new ImageView(this);// 下载按钮
        download.setPadding(12, 12, 12, 12);
        download.setId(IMG_DOWNLOAD);
        LinearLayout layoutRoot = new LinearLayout(this);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutRoot.setLayoutParams(layoutParams);
        layoutRoot.setOrientation(LinearLayout.HORIZONTAL);
        layoutRoot.setGravity(Gravity.CENTER_VERTICAL);
        // 15 dp converted to pixels for the left and bottom padding; the top and right padding
        // stay zero.
        layoutRoot.setPadding(DensityUtil.dip2px(this, 15), 0, 0, DensityUtil.dip2px(this, 15));
        layoutRoot.addView(download);

        final TextView textView = new TextView(this);
        // A width of 0 with weight 1 lets the label take all the space left beside the icon.
        LinearLayout.LayoutParams textParms = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        textView.setText("文件下载");
        textView.setTextColor(getResources().getColor(R.color.red));
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setLayoutParams(textParms);
        layoutRoot.addView(textView);
        // The bar is 120 pixels high, not dp, and is pinned to the bottom of the frame over the
        // photo.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 120);
        lp.gravity = Gravity.BOTTOM;
        download.setImageResource(android.R.drawable.stat_sys_download_done);
        // The icon and the label both start the same download; the icon passes itself as the view
        // to disable, and the label passes itself in both roles.
        download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disposeFileOp(v, textView, path);
            }

        });
        textView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                disposeFileOp(textView, textView, path);
            }

        });
        layout.addView(layoutRoot, lp);
    }
        // progressBar
        ProgressBar progressBar = new ProgressBar(this);
        // This is a local spinner, separate from the field; onCreate later finds it through
        // PROGRESS_BAR and stores it in the field.
        progressBar.setId(PROGRESS_BAR);
        progressBar.setMinimumHeight(48);
        progressBar.setMinimumWidth(48);
        FrameLayout.LayoutParams bl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        bl.gravity = Gravity.CENTER;
        layout.addView(progressBar, bl);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        layout.setBackgroundColor(Color.BLACK);
        layout.setLayoutParams(params);
        return layout;
    }

    @Override
    public void onViewTap(View arg0, float arg1, float arg2) {
        finish();
    }

    @Override
    public void onClick(View v) {
    }

    //点击后下载文件，并在按钮文字上显示下载状态
    private void disposeFileOp(final View v, final TextView tv, final String url) {
        // A one-element array lets the anonymous callbacks update the status text; each branch
        // also sets the label directly.
        final String showText[] = new String[] { "下载失败..."};
        tv.setText("正在下载中...");
        // The clicked view stays disabled until the request ends, which blocks a second download
        // from it; the exits below enable it again.
        v.setEnabled(false);
        // Start time for the totalTime log line that is written after a successful write.
        final long startTime = System.currentTimeMillis();
        Request request;
        try {
            // The builder throws IllegalArgumentException for a url it cannot accept, such as a
            // local file path; the view is then enabled again and a failure label is shown, with
            // no network call.
            request = new Request.Builder().url(url).build();
        } catch (IllegalArgumentException e) {
            v.setEnabled(true);
            tv.setText("文件下载失败");
            return;
        }
        // enqueue runs the call on OkHttp's background thread and calls back there, so every view
        // change inside goes through runOnUiThread.
        new OkHttpClient().newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                e.printStackTrace();
                LogUtils.i("DOWNLOAD", "download failed");
                showText[0] = "下载失败...";
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                        tv.setText("文件下载失败");
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                BufferedSink bufferedSink = null;
                try {
                    // A status outside 2xx becomes an IOException, so it takes the same failure
                    // path as a write error.
                    if (!response.isSuccessful()) {
                        throw new IOException("Unexpected code " + response.code());
                    }
                    File dirs = new File(PATH);
                    if (!dirs.exists()) {
                        //目标目录不存在 创建目标目录

                        dirs.mkdirs();
                    }
                    //根据url创建目标文件对象 准备写入
                    File dest = new File(dirs, url.substring(url.lastIndexOf("/") + 1));
                    // The file name is the text after the last '/'; for example, a url ending in
                    // "/docs/a.pdf" writes PATH plus "a.pdf", and an existing file with that name
                    // is overwritten.
                    Sink sink = Okio.sink(dest);
                    bufferedSink = Okio.buffer(sink);
                    // writeAll copies the whole response body into the file through the buffer.
                    bufferedSink.writeAll(response.body().source());
                    bufferedSink.close();
                    LogUtils.i("DOWNLOAD", "download success");
                    LogUtils.i("DOWNLOAD", "totalTime=" + (System.currentTimeMillis() - startTime));
                    showText[0] = "已成功下载到SD卡eZedu文件下的file文件夹中";
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv.setText("已成功下载到SD卡eZedu文件下的file文件夹中");
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.i("DOWNLOAD", "download failed");
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tv.setText("文件下载失败");
                        }
                    });
                } finally {
                    // Closes the body and the sink whichever branch ran.
                    response.body().close();
                    if (bufferedSink != null) {
                        bufferedSink.close();
                    }
                }
                // Runs after the try on success or on a caught failure and enables the clicked
                // view again.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        v.setEnabled(true);
                    }
                });
            }
        });
    }


    /**
     * Default display width in pixels, used as Picasso's target width.
     */
    public int getScreenWidth() {
        Integer screenWidth = null;
        if (screenWidth == null) {
            screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        }
        return screenWidth;
    }

    /**
     * Default display height in pixels, used as Picasso's target height.
     */
    public int getScreenHeight() {
        Integer screenHeight = null;
        if (screenHeight == null) {
            screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        }
        return screenHeight;
    }

    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        return dm;
    }


    /**
     * Picasso failure callback: puts the info_moren drawable in place of the image and hides the
     * spinner.
     */
    @Override
    public void onError() {
        img.setImageResource(R.drawable.info_moren);
        progressBar.setVisibility(View.GONE);
    }


    /**
     * Picasso success callback: Picasso has already set the image, so only the spinner is hidden.
     */
    @Override
    public void onSuccess() {
        progressBar.setVisibility(View.GONE);
    }

}
