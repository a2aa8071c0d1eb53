package com.velvatra.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvotra.veducloud.R;

/**
 * A small waiting dialog: a spinner and a message. It is returned unshown; the caller shows and
 * dismisses it.
 */
public class LoadingDialogUtils {

    private LoadingDialogUtils() {
    }

    /**
     * A waiting dialog that the back key can cancel.
     */
    public static Dialog createLoadingDialog(Context context, String msg) {
        return createLoadingDialog(context, msg, true);
    }

    public static Dialog createLoadingDialog(Context context, String msg, boolean cancelable) {
        View view = LayoutInflater.from(context).inflate(R.layout.util_loading_dialog, null);
        TextView msgText = (TextView) view.findViewById(R.id.util_loading_text);
        if (TextUtils.isEmpty(msg)) {
            msgText.setVisibility(View.GONE);
        } else {
            msgText.setText(msg);
        }
        Dialog loadingDialog = new Dialog(context, R.style.UtilLoadingDialog);
        loadingDialog.setContentView(view);
        loadingDialog.setCancelable(cancelable);
        loadingDialog.setCanceledOnTouchOutside(false);
        return loadingDialog;
    }
}
