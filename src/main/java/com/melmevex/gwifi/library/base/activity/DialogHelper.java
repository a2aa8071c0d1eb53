/*
 * Base screen that registers itself with GBApplication on create, marks itself current on resume
 * and unregisters on destroy, so library code can reach the screen in front. Its instance methods
 * build dialogs from gi_common_dialog through commonDialog and route each button to the caller's
 * listener with the dialog passed in, so the listener decides when to dismiss. Each screen holds
 * at most one progress dialog in mProgressDialog, which the show and dismiss pair replace or
 * clear. The static helpers need no screen: toasts are posted to the main thread, and web pages
 * start from the application context.
 */
package com.melmevex.gwifi.library.base.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.melmevex.gwifi.lib.R;
import com.melmevex.gwifi.library.base.app.GBApplication;
import com.melmevex.gwifi.library.functions.web.WebPageActivity;
import com.melmevex.gwifi.library.util.CommonMsg;
import com.melmevex.gwifi.library.util.ResultChecker;

/**
 * Base of the library's screens: the resumed one is GBApplication's current activity, on which the
 * library shows its dialogs (gi_common_dialog) and its progress (gi_progress).
 */
public abstract class DialogHelper extends Activity {

    /**
     * Receives the dialog with the clicked view; the dialog stays open until the listener
     * dismisses it.
     */
    public interface OnConfirmClickListener {
        void onClick(Dialog dialog, View view);
    }

    /**
     * Used by showTwoButtonDialog for its OK button.
     */
    public interface OnPositiveClickListener {
        void onClick(Dialog dialog, View view);
    }

    /**
     * Used by showTwoButtonDialog for its second button.
     */
    public interface OnCancelClickListener {
        void onClick(Dialog dialog, View view);
    }

    /**
     * Progress dialog this screen owns, or null when none; showProgressDialog and
     * dismissProgressDialog keep it to at most one.
     */
    private Dialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Subclasses must call super.onCreate, or the screen never joins the list that
        // GBApplication.exit finishes.
        super.onCreate(savedInstanceState);
        GBApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The most recently resumed library screen becomes the one GBApplication hands out for
        // showing dialogs.
        GBApplication.getInstance().setCurrentActivity(this);
    }

    @Override
    protected void onDestroy() {
        // The progress dialog is closed before the screen goes, so its window is not left on a
        // destroyed activity. The screen then leaves GBApplication's list and, if it was current,
        // the current slot.
        dismissProgressDialog();
        GBApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /** A dialog of gi_common_dialog: title, text and one or two buttons (no second one when its text is null). */
    private Dialog commonDialog(String title, String content, String okText, String cancelText) {
        Dialog dialog = new Dialog(this);
        // The layout has its own dialog_title view, so the title bar is removed, and Android
        // requires this before setContentView.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.gi_common_dialog);
        ((TextView) dialog.findViewById(R.id.dialog_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.content)).setText(content);
        ((TextView) dialog.findViewById(R.id.okBtn)).setText(okText);
        TextView cancel = (TextView) dialog.findViewById(R.id.cancleBtn);
        // A null cancelText hides the second button, which showAlertDialog relies on for its
        // single-button dialog; an empty string still shows the button.
        if (cancelText == null) {
            cancel.setVisibility(View.GONE);
        } else {
            cancel.setText(cancelText);
        }
        return dialog;
    }

    public void showAlertDialog(String title, String content, String okText, final OnConfirmClickListener confirm, DialogInterface.OnCancelListener cancel) {
        final Dialog dialog = commonDialog(title, content, okText, null);
        dialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping OK only calls the listener, so the listener must dismiss the dialog
                // itself.
                confirm.onClick(dialog, v);
            }
        });
        // Back press or an outside touch cancels the dialog, since a Dialog is cancelable by
        // default, and this listener may be null.
        dialog.setOnCancelListener(cancel);
        dialog.show();
    }

    public void showChoiceDialog(String title, String content, String okText, String cancelText, final OnConfirmClickListener confirm,
                                 final OnConfirmClickListener other, boolean cancelable, DialogInterface.OnCancelListener cancel) {
        final Dialog dialog = commonDialog(title, content, okText, cancelText);
        dialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm.onClick(dialog, v);
            }
        });
        // The second button reports through the same listener type as OK; a null cancelText hides
        // it, but its handler is still set.
        dialog.findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                other.onClick(dialog, v);
            }
        });
        // When false, back press and outside touches no longer close the dialog, and the cancel
        // listener is not called.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancel);
        dialog.show();
    }

    public void showTwoButtonDialog(String title, String content, String okText, String cancelText, final OnPositiveClickListener positive,
                                    final OnCancelClickListener negative) {
        final Dialog dialog = commonDialog(title, content, okText, cancelText);
        dialog.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                positive.onClick(dialog, v);
            }
        });
        dialog.findViewById(R.id.cancleBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                negative.onClick(dialog, v);
            }
        });
        // No cancelable setting and no cancel listener here, so back press closes the dialog
        // without calling either listener.
        dialog.show();
    }

    /** The portal's refusal of a request: its message, or its code when it has none. */
    public void showErrorMsg(String url, CommonMsg msg) {
        // An absent or empty message falls back to the fixed text with the result code; for
        // example, code 5 with message "" gives 请求失败(5).
        String text = msg.getResultMsg() == null || msg.getResultMsg().length() == 0 ? "请求失败(" + msg.getResultCode() + ")" : msg.getResultMsg();
        showAlertDialog("提示", text, "确定", new OnConfirmClickListener() {
            @Override
            public void onClick(Dialog dialog, View view) {
                dialog.dismiss();
            }
        }, null);
    }

    public void showProgressDialog(String text) {
        // Any earlier progress dialog is dismissed first, so repeated calls leave only one on
        // screen and the field never loses a showing one.
        dismissProgressDialog();
        mProgressDialog = new Dialog(this);
        mProgressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mProgressDialog.setContentView(R.layout.gi_progress);
        ((TextView) mProgressDialog.findViewById(R.id.text)).setText(text);
        // Not cancelable: only dismissProgressDialog, directly or from onDestroy, closes it.
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    public void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        // Cleared even when the dialog was already hidden, so the call can repeat and a later show
        // starts fresh.
        mProgressDialog = null;
    }

    public static void showToast(final String text) {
        // Posting to the main looper lets any thread call this; the toast appears after the main
        // thread's current work.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context that GBApplication stores at login, so it works
                // with no library screen open.
                Toast.makeText(GBApplication.instance(), text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /** True, with the portal's message shown, when the answer is not a success. */
    public static boolean isErrorResponse(CommonMsg msg) {
        if (ResultChecker.isSuccess(msg)) {
            return false;
        }
        // A failed answer shows its own message, or the fixed fallback when the answer or its
        // message is null; an empty message is shown as it is.
        showToast(msg == null || msg.getResultMsg() == null ? "服务器繁忙,请稍后尝试" : msg.getResultMsg());
        return true;
    }

    public static void openWebPage(String url, String title) {
        // Plain mode: closing the page starts no new user check.
        openWebPageWithMode(url, title, WebPageActivity.MODE_PLAIN);
    }

    /** Opens the page in the library's web screen; mode MODE_RECHECK checks the user again when it closes. */
    public static void openWebPageWithMode(String url, String title, int mode) {
        Intent intent = new Intent(GBApplication.instance(), WebPageActivity.class);
        intent.putExtra(WebPageActivity.EXTRA_URL, url);
        intent.putExtra(WebPageActivity.EXTRA_TITLE, title);
        intent.putExtra(WebPageActivity.EXTRA_MODE, mode);
        // The intent is started from the application context, not an activity, which Android only
        // allows with FLAG_ACTIVITY_NEW_TASK.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        GBApplication.instance().startActivity(intent);
    }
}
