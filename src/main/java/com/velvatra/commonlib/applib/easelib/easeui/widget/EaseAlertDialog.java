/*
 * Builds an AlertDialog with a fixed title, the text of the given string resource and one positive
 * button whose click dismisses it; a touch outside also closes it.
 */
package com.velvatra.commonlib.applib.easelib.easeui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A notice with one "确定" button that closes it.
 */
public class EaseAlertDialog extends AlertDialog {

    public EaseAlertDialog(Context context, int msgId) {
        super(context);
        setTitle("提示");
        // msgId must be a string resource id, because it is resolved through getString.
        setMessage(context.getString(msgId));
        setCanceledOnTouchOutside(true);
        setButton(BUTTON_POSITIVE, "确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }
}
