package com.velvatra.commonlib.applib.imageselector.zone.adapter;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;

import com.velvatra.common.db.DBManager;
import com.velvatra.common.db.bean.ZonePublish;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.NetStateUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneShowPopupWindow;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Base of the zone post lists. Subclasses set mListInfo and bind rows in getView; this class
 * counts the rows and holds the actions that every post list offers: copy the text, hide a
 * user's posts, cancel a post that is still waiting to be published.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    protected Context mContext;
    public List<T> mListInfo = new ArrayList<T>();
    protected ClipboardManager myClipboard;

    public BaseListAdapter(Context context) {
        mContext = context;
        myClipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
    }

    @Override
    public int getCount() {
        return mListInfo == null ? 0 : mListInfo.size();
    }

    @Override
    public T getItem(int position) {
        return mListInfo.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public boolean isNetworkConnected(Context context) {
        return context != null && NetStateUtil.isNetworkAvailable(context);
    }

    /**
     * True while the service with this class name is running in the app.
     */
    public boolean isServiceWork(Context context, String serviceName) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(100);
        if (services == null) {
            return false;
        }
        for (ActivityManager.RunningServiceInfo info : services) {
            if (info.service != null && serviceName.equals(info.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Hides the posts of the post's author from this list ("屏蔽动态"). Anonymous posts are
     * hidden one by one, since their author is not known.
     */
    public void pingbiZone(ZoneSchoolList info) {
        if (info == null || mListInfo == null) {
            return;
        }
        String userId = info.getUserId();
        boolean byUser = !info.isAnonymous() && !TextUtils.isEmpty(userId);
        for (Iterator<T> it = mListInfo.iterator(); it.hasNext(); ) {
            T item = it.next();
            if (item == info) {
                it.remove();
            } else if (byUser && item instanceof ZoneSchoolList) {
                ZoneSchoolList other = (ZoneSchoolList) item;
                if (!other.isAnonymous() && userId.equals(other.getUserId())) {
                    it.remove();
                }
            }
        }
        notifyDataSetChanged();
        ToastManager.getInstance(mContext).show("已屏蔽该动态");
    }

    /**
     * Menu of another user's post: copy its text, or hide it.
     */
    protected void selectClick(final String content, final ZoneSchoolList info) {
        ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(mContext) {
            @Override
            public void chooseOne() {
                super.chooseOne();
                copyText(content);
            }

            @Override
            public void chooseDt() {
                super.chooseDt();
                dismiss();
                pingbiZone(info);
            }
        };
        popupWindow.setOneShow(mContext.getString(R.string.copyzone));
        popupWindow.getContentView().findViewById(R.id.btn_pick_photo).setVisibility(View.GONE);
        popupWindow.getLin_pbdongtai().setVisibility(View.VISIBLE);
        popupWindow.show(((Activity) mContext).getWindow().getDecorView());
    }

    /**
     * Menu of my post that is still waiting to be published (the row at this position): copy its
     * text, or delete it, which stops the upload and drops the saved draft.
     */
    protected void selectClick(final int position, final String content, final ZoneSchoolList info) {
        ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(mContext) {
            @Override
            public void chooseOne() {
                super.chooseOne();
                copyText(content);
            }

            @Override
            public void chooseTwo() {
                super.chooseTwo();
                cancelNewZone(position, info);
            }
        };
        popupWindow.setOneShow(mContext.getString(R.string.copyzone));
        popupWindow.setTwoShow(mContext.getString(R.string.delzone));
        popupWindow.getLin_pbdongtai().setVisibility(View.GONE);
        popupWindow.show(((Activity) mContext).getWindow().getDecorView());
    }

    private void copyText(String content) {
        myClipboard.setPrimaryClip(ClipData.newPlainText("text", content));
        ToastManager.getInstance(mContext).show(mContext.getString(R.string.copytoboard));
    }

    /**
     * A waiting post carries its draft's database id as its user id (see the list fragments).
     */
    private void cancelNewZone(int position, ZoneSchoolList info) {
        mContext.sendBroadcast(new Intent("ZONE_ADD_DELETE"));
        try {
            DBManager.initialized(mContext.getApplicationContext())
                    .delete(ZonePublish.class, Integer.parseInt(info.getUserId()));
        } catch (NumberFormatException e) {
            // not a saved draft: only the row goes
        }
        if (mListInfo != null) {
            if (position >= 0 && position < mListInfo.size() && mListInfo.get(position) == info) {
                mListInfo.remove(position);
            } else {
                mListInfo.remove(info);
            }
        }
        notifyDataSetChanged();
        ToastManager.getInstance(mContext).show(mContext.getString(R.string.delsuccess));
    }
}
