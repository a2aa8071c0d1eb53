package com.velvatra.common.app.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velvatra.common.task.SaveImgTask;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.io.File;

import uk.co.senab.photoview.PhotoView;
import uk.co.senab.photoview.PhotoViewAttacher;

public class ImageDetailActivity extends Activity implements View.OnClickListener, PhotoViewAttacher.OnViewTapListener, Callback {

    private PhotoView img;
    /**
     * Fixed ids that initView assigns and onCreate passes to findViewById; both sides must use the
     * same constants or the lookups return null.
     */
    private static final int IMG_SRC = 0x100;
    private static final int IMG_DOWNLOAD = 0x200;
    private static final int PROGRESS_BAR = 0x300;

    private String path;
    private ProgressBar progressBar;
    private ImageView imgDownload;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // The views exist only after this call, so it must come before the findViewById lookups
        // below.
        setContentView(initView());
        path = getIntent().getStringExtra("KEY_IMG_URL");

        /**
         * 设置图片
         */

        img = (PhotoView) findViewById(IMG_SRC);
        img.setOnViewTapListener(this);

        // Mirrors the condition in initView: the download button is built only when "SHOW_TITLE"
        // is missing or not "不显示", so imgDownload stays null otherwise.
        if (getIntent().getStringExtra("SHOW_TITLE") == null || !getIntent().getStringExtra("SHOW_TITLE").equals("不显示")) {
            imgDownload = (ImageView) findViewById(IMG_DOWNLOAD);
            imgDownload.setOnClickListener(this);
        }
        progressBar = (ProgressBar) findViewById(PROGRESS_BAR);
        // A null or empty path skips loading altogether: a toast is shown and the spinner hidden,
        // leaving the image view blank.
        if (TextUtils.isEmpty(path)) {
            ToastManager.getInstance(this).show("该图片链接已失效...");
            progressBar.setVisibility(View.GONE);
        } else if (path.startsWith("http://") || path.startsWith("https://")) {
            // resize plus centerInside scales the bitmap down to fit within the screen while
            // keeping its aspect ratio; on a 1080x1920 screen a 2160x1920 image comes out
            // 1080x960, because the smaller scale factor, 0.5, wins.
            Picasso.with(this).load(path).resize(getScreenWidth(), getScreenHeight()).centerInside().into(img, this);
        } else if (path.startsWith("file:///")) {
            Picasso.with(this).load(Uri.parse(path)).resize(getScreenWidth(), getScreenHeight()).centerInside().into(img, this);
        } else {
            // Anything that is neither a web URL nor a file URI is treated as a file system path.
            Picasso.with(this).load(new File(path)).resize(getScreenWidth(), getScreenHeight()).centerInside().into(img, this);
        }
    }

    private View initView() {
        FrameLayout layout = new FrameLayout(this);

        PhotoView photoView = new PhotoView(this);
        photoView.setId(IMG_SRC);
        photoView.setAdjustViewBounds(true);
        FrameLayout.LayoutParams pl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        pl.gravity = Gravity.CENTER;
        // Children are added in drawing order, so the download button and spinner added later are
        // drawn over the image.
        layout.addView(photoView, pl);

        if (getIntent().getStringExtra("SHOW_TITLE") != null && getIntent().getStringExtra("SHOW_TITLE").equals("不显示")) {

        } else {

            ImageView download = new ImageView(this);
            download.setId(IMG_DOWNLOAD);
            FrameLayout.LayoutParams dl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            dl.gravity = Gravity.BOTTOM | Gravity.RIGHT;
            // Margins, padding and the spinner's minimum size are raw pixels, not dp.
            dl.bottomMargin = 32;
            dl.rightMargin = 32;
            download.setPadding(12, 12, 12, 12);
            download.setImageResource(android.R.drawable.stat_sys_download_done);
            layout.addView(download, dl);
        }

        ProgressBar progressBar = new ProgressBar(this);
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
    public void onViewTap(View view, float x, float y) {
        finish();
    }

    @Override
    public void onClick(final View v) {
        if (v.getId() == IMG_DOWNLOAD) {
            // The button is disabled for three seconds so repeated taps cannot start several saves
            // at once; the Handler is created on the UI thread, so re-enabling runs there too.
            v.setEnabled(false);
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    v.setEnabled(true);
                }
            }, 3000);
            SaveImgTask.start(this, path);
        }
    }

    /**
     * 获取屏幕尺寸：宽度pixels
     */
    public int getScreenWidth() {
        // The local starts as null on every call, so the display size is read afresh each time
        // rather than cached.
        Integer screenWidth = null;
        if (screenWidth == null) screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        return screenWidth;
    }

    /**
     * 获取屏幕尺寸：高度pixels
     */
    public int getScreenHeight() {
        Integer screenHeight = null;
        if (screenHeight == null) screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        return screenHeight;
    }


    /**
     * 获取屏幕尺寸：DisplayMetrics
     */
    private DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    @Override
    public void onError() {
        // On a failed load a fallback drawable replaces the image and the spinner is hidden.
        img.setImageResource(R.drawable.info_moren);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onSuccess() {
        progressBar.setVisibility(View.GONE);
    }
}
