/*
 * Shows a bottom popup from its own layout, wires the close view to dismiss it, and limits the
 * popup's height to half the window height read from XPopupUtils.
 */
package com.velvatra.commonlib.applib.hintdialog.animdialog.custom;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;

import com.velvatra.commonlib.applib.hintdialog.animdialog.core.BottomPopupView;
import com.velvatra.commonlib.applib.hintdialog.animdialog.util.XPopupUtils;
import com.zenvotra.veducloud.R;

/**
 * 签到列表的底部说明弹窗：标题与关闭按钮，高度不超过窗口的一半。
 */
public class AttenceListBottomPoopup extends BottomPopupView {

    public AttenceListBottomPoopup(@NonNull Context context) {
        super(context);
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.layout_attencelist_bottompopup;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        // The layout must contain this id, because the result of findViewById is used with no null
        // check and a missing view throws here.
        findViewById(R.id.attence_popup_close).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
    }

    @Override
    protected int getMaxHeight() {
        // Example: a 1920-pixel window gives a limit of 960. The cast truncates, so a 1921-pixel
        // window also gives 960 (from 960.5).
        return (int) (XPopupUtils.getWindowHeight(getContext()) * 0.5f);
    }
}
