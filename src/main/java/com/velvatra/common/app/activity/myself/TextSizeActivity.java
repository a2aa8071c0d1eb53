/*
 * Previews font sizes. Three radio buttons are bound in onCenterViewCreated and given click
 * listeners in setListener, and each sets the size of the sample TextView. A right button labelled
 * for confirmation is also shown.
 */
package com.velvatra.common.app.activity.myself;

import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.zenvotra.veducloud.R;

public class TextSizeActivity extends BaseTitleActivity {
    private TextView mText;
    private RadioButton mSmallbtn,mNormalbtn,mBigbtn;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_textsize_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void setListener() {
        mSmallbtn.setOnClickListener(this);
        mNormalbtn.setOnClickListener(this);
        mBigbtn.setOnClickListener(this);

    }

    @Override
    public void setData() {

    }

    @Override
    public void onOtherClick(View view) {
        int i=view.getId();
        if (i == mSmallbtn.getId()) {
            // setTextSize(float) uses scaled pixels, so the preview shows 12, 16 or 20 sp.
            mText.setTextSize(12);
        }

       else if (i == mNormalbtn.getId()) {
            mText.setTextSize(16);
        }

        else if (i == mBigbtn.getId()) {
            mText.setTextSize(20);
        }

    }

    @Override
    public void onCenterViewCreated(View container) {
        // Views must be found here before setListener registers the buttons, or those calls would
        // hit null fields.
        mSmallbtn= (RadioButton) findViewById(R.id.rabtnSmall);
        mNormalbtn=(RadioButton)findViewById(R.id.rabtnNorm);
        mBigbtn=(RadioButton)findViewById(R.id.rabtnBig);
        mText=(TextView) findViewById(R.id.textshow_tv);
        showRightBtn();
        setRightBtnTxt("确定");
    }
}
