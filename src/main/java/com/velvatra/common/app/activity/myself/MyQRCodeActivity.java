/*
 * Shows the user's add-friend QR code, avatar and name, and lets the user save the card as a PNG
 * image. The QR payload is built from the cached login's IM id; a missing id gives a toast and no
 * QR image. generatBitmap renders the my_qrcode_lin container off-screen into mBitmap. saveImg
 * writes that snapshot to a given directory, so a capture must come before any save. The save
 * button captures again, then writes the same file name to two directories, and reports success
 * only if both writes succeed.
 */
package com.velvatra.common.app.activity.myself;

import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.QrHelpEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.zxing.encode.EncodeHandler;
import com.zenvotra.veducloud.R;
import com.squareup.picasso.Picasso;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class MyQRCodeActivity extends BaseTitleActivity {

    private ImageView iv_qrcode;
    private LinearLayout my_qrcode_lin;
    private Button mSaveBtn;

    private CircleImageView mUserIcon;
    private TextView mNameView;

    /**
     * Snapshot of my_qrcode_lin taken by generatBitmap and written out by saveImg; it stays null
     * until the first capture.
     */
    private Bitmap mBitmap;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_qrcode_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {}

    @Override
    public void initParams() {}

    @Override
    public void setData() {}

    @Override
    public void onCenterViewCreated(View view) {
        hideRight();
        setMiddleTxt("我的二维码");

        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
        LoginResp cacheResp = AppUtil.getCacheResp(this, LoginResp.class);
        // A null IM id is turned into "", so both null and empty ids take the toast branch and
        // leave the QR view without an image.
        if (DataConvertUtils.StringIsNullConvert(cacheResp.getImId(), "").
                equals("")) {
            ToastManager.getInstance(this).show("好友系统未开启，暂无法添加好友");
        } else {
            // The QR content is the text form of an ADD_FRIEND QrHelpEntity that carries the IM
            // id.
            String s = new QrHelpEntity(QrHelpEntity.QrType.ADD_FRIEND, cacheResp.getImId()).toString();
            try {
                // The code is requested at size 600. Any encoding exception is only logged,
                // leaving the view blank.
                Bitmap qrcodeBitmap = EncodeHandler.createQRCode(s, 600);
                iv_qrcode.setImageBitmap(qrcodeBitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        my_qrcode_lin = (LinearLayout) findViewById(R.id.my_qrcode_lin);
        mSaveBtn = (Button) findViewById(R.id.save_btn);
        // The save button's selector background depends on the client type: student gets the green
        // student selector, anything else the blue one.
        mSaveBtn.setBackground(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                ContextCompat.getDrawable(this, R.drawable.common_item_corners_click_g_student_selector)
                : ContextCompat.getDrawable(this, R.drawable.common_item_corners_click_blue_selector));

        mUserIcon = (CircleImageView) findViewById(R.id.qrcode_usericon);
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        String icon = mLoginResp.getAccountPhoto();
            // A non-empty photo URL is loaded with the default avatar as placeholder and error
            // image, resized to 40x40 inside the bounds. An empty URL loads the default avatar
            // directly.
            if (!TextUtils.isEmpty(icon)) {
                Picasso.with(getContext())
                        .load(icon).placeholder(R.drawable.info_moren)
                        .error(R.drawable.info_moren).resize(40, 40)
                        .centerInside().into(mUserIcon);
            } else {
                Picasso.with(getContext()).load(R.drawable.info_moren).into(mUserIcon);
            }

        mNameView = (TextView) findViewById(R.id.qrcode_sender);
        String mUsername = mLoginResp.getAccountName();
        // The name falls back first to the PRE_LOGIN_ACCOUNT shared preference, then to the
        // built-in guest label.
        mNameView.setText(TextUtils.isEmpty(mUsername) ? SharedUtil.getString(getContext(),
                "PRE_LOGIN_ACCOUNT", "游客") : mUsername);
        mSaveBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The card is captured again right before saving, so the file reflects the layout
                // as it is at click time.
                generatBitmap(my_qrcode_lin);
                my_qrcode_lin.requestLayout();
                // Both saves always run, because picSaved is computed first. Success needs both:
                // for example, true for the second directory and false for the picture directory
                // gives the failure toast.
                boolean picSaved = saveImg(FileUtil.getPictureFileDir(MyQRCodeActivity.this), "我的二维码.png");
                boolean opBl = saveImg(FileUtil.getEzEduPath(), "我的二维码.png") && picSaved;
                if (opBl) {
                    ToastManager.getInstance(MyQRCodeActivity.this).show("保存成功！");
                } else {
                    ToastManager.getInstance(MyQRCodeActivity.this).show("保存失败，请稍候重试！");
                }
            }
        });

        // Initial capture once all views are filled in, so mBitmap is set before any click.
        generatBitmap(my_qrcode_lin);
    }

    private void generatBitmap(LinearLayout linearLayout) {
        // The drawing cache must be enabled for buildDrawingCache and getDrawingCache to produce a
        // bitmap.
        linearLayout.setDrawingCacheEnabled(true);

        // UNSPECIFIED in both directions lets the layout take its natural content size whatever
        // its parent gives it. It is then laid out at the origin with exactly that size.
        linearLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        linearLayout.layout(0, 0, linearLayout.getMeasuredWidth(), linearLayout.getMeasuredHeight());
        linearLayout.buildDrawingCache();
        // The cache is copied into its own bitmap before caching is switched off on the next line.
        mBitmap = Bitmap.createBitmap(linearLayout.getDrawingCache());
        linearLayout.setDrawingCacheEnabled(false);
        // Gravity is set only after the capture, so it affects later layout and captures, not this
        // snapshot.
        linearLayout.setGravity(Gravity.CENTER);
    }

    public boolean saveImg(String filePath, String imgName) {
        // Without a snapshot, it returns false and touches no file.
        boolean isCanSave = mBitmap != null ? true : false;
        if (isCanSave) {
            // The target is filePath joined with imgName. FileOutputStream truncates any existing
            // file of that name, so repeated saves overwrite it.
            File file = new File(filePath + File.separator + imgName);
            FileOutputStream fos = null;
            try {
                fos = new FileOutputStream(file);
                // PNG is lossless, so the quality value 100 has no effect. The method returns true
                // only when compression reports success, and the finally block still runs after
                // that return.
                if (mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos)) {
                    fos.flush();
                    return true;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // The finally block closes the stream and asks the media scanner to index the file
                // path. This happens whether the write succeeded or not.
                closeStream(fos);
                MediaScannerConnection.scanFile(this, new String[]{
                        file.toString()
                }, null, null);
            }
        }
        return false;
    }

    /**
     * Accepts null, since fos stays null when opening the file fails; any exception from close is
     * logged and swallowed.
     */
    private void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onOtherClick(View v) {}

    @Override
    public void setListener() {}

}
