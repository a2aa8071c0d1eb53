/*
 * Displays a QR code for a chat group whose id comes in the "groupId" intent extra; the encoded
 * text is that id with "group" in front.
 */
package com.velvatra.common.ease.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.commonlib.applib.zxing.encode.EncodeHandler;
import com.zenvotra.veducloud.R;

public class GroupQRCodeActivity extends BaseTitleActivity{

    private ImageView iv_qrcode;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_qrcode_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View view) {
        hideRight();
        setMiddleTxt("群二维码");
        iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);

        String groupId = getIntent().getStringExtra("groupId");

        // A missing or empty id returns early and leaves the image view blank.
        if (groupId == null || "".equals(groupId)) {
            return;
        }
        // For groupId "42" the encoded text is "group42".
        String content = "group" + groupId;

        try {
            // Any encoding failure is only printed, and the image stays empty.
            Bitmap qrcodeBitmap = EncodeHandler.createQRCode(content, 600);
            iv_qrcode.setImageBitmap(qrcodeBitmap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }


}
