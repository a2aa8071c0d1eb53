/*
 * Bottom-anchored popup that offers share and copy actions for one fixed link. init inflates the
 * layout and makes the window full width, focusable and closable by outside touches. It routes the
 * four buttons to one click listener, which runs the chosen action and then dismisses. The two
 * share actions send the link as plain text through a chooser aimed at a fixed activity of another
 * app. Copy puts the link on the clipboard and shows a toast. Callers construct the popup, then
 * call show with any view from the target window.
 */
package com.velvatra.common.widget.bottom;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

public class BottomSharePopup extends PopupWindow {
    protected final int LIST_PADDING = 0;

    /**
     * Bottom-centered placement used by show; zero offsets keep the popup flush with the bottom
     * edge.
     */
    private int popupGravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
    private ClipboardManager myClipboard;
    private android.content.Context mContext;

    public BottomSharePopup(Context context) {
        super(context);
        init(context);
    }

    public BottomSharePopup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    public BottomSharePopup(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public void init(Context context) {
        this.mContext = context;
        setContentView(LayoutInflater.from(mContext).inflate(R.layout.activity_about_share_layout, null));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        setTouchable(true);
        setOutsideTouchable(true);
        setAnimationStyle(R.style.AnimBottomToTop);
        // Semi-transparent black fill behind the content, with alpha 0xB0 over black.
        setBackgroundDrawable(new ColorDrawable(0xB0000000));
        myClipboard = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);

        initUI();
    }

    private void initUI() {

        // 分享到微信
        getContentView().findViewById(R.id.iv_share_weixin).setOnClickListener(mClickListener);
        getContentView().findViewById(R.id.iv_share_qq).setOnClickListener(mClickListener);
        getContentView().findViewById(R.id.iv_share_copy).setOnClickListener(mClickListener);
        getContentView().findViewById(R.id.btn_down).setOnClickListener(mClickListener);

        // 点击菜单外围关闭
        getContentView().setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only an ACTION_UP whose y, in content-view coordinates, lies above the top of
                // dialog_layout closes the popup. For example, with the panel top at 400, a
                // release at y 250 dismisses and a release at 600 does not.
                int dialogTop = getContentView().findViewById(R.id.dialog_layout).getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < dialogTop) {
                        dismiss();
                    }
                }
                // Returns true for every event so the content view receives the whole gesture,
                // including the ACTION_UP checked above.
                return true;
            }
        });

    }

    public void show(View view) {
        showAtLocation(view, popupGravity, 0, 0);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int viewId = v.getId();
            if (viewId == R.id.iv_share_weixin) {
                shareWeixin();

            } else if (viewId == R.id.iv_share_qq) {
                shareQQ();

            } else if (viewId == R.id.iv_share_copy) {
                copy();

            } else if (viewId == R.id.btn_down) {
                dismiss();

            }
            // Runs after whichever branch matched, so every button wired to this listener closes
            // the popup.
            dismiss();
        }
    };

    // 分享给QQ好友
    private void shareQQ() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        // The explicit component makes the chooser target this single activity. The link travels
        // as EXTRA_TEXT with type text/plain.
        ComponentName comp = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        intent.setComponent(comp);
        intent.putExtra(Intent.EXTRA_TEXT, "http://www.download-site.example/appxz1.html");
        intent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(intent, "分享"));
    }

    // 分享给微信好友
    private void shareWeixin() {
        Intent intent = new Intent(Intent.ACTION_SEND);
        ComponentName componentName = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI");
        intent.setComponent(componentName);
        intent.putExtra(Intent.EXTRA_TEXT, "http://www.download-site.example/appxz1.html");
        intent.setType("text/plain");
        mContext.startActivity(Intent.createChooser(intent, "分享"));
    }

    // 复制
    @SuppressLint("NewApi")
    private void copy() {
        String url = "http://www.download-site.example/appxz1.html";
        // "text" is only the clip label; the copied content is the fixed url.
        ClipData myClip = ClipData.newPlainText("text", url);
        myClipboard.setPrimaryClip(myClip);
        ToastManager.getInstance(mContext).show("已复制到剪贴板");
    }
}
