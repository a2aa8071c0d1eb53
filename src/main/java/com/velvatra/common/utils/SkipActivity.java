package com.velvatra.common.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;

import com.velvatra.common.base.BaseApplication;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Function: Activity跳转
 */
public class SkipActivity {

    private Context mContext;
    private static SkipActivity mSkip = null;

    private SkipActivity(Context context) {
        mContext = context;
    }

    /**
     * The first caller's Context is kept for every later jump; contexts passed afterwards are
     * ignored.
     */
    public static SkipActivity get(Context context) {
        if (mSkip == null) {
            synchronized (SkipActivity.class) {
                if (mSkip == null) {
                    mSkip = new SkipActivity(context);
                }
            }
        }
        return mSkip;
    }

    private Intent getIntent() {
        return new Intent();
    }

    private Intent getIntent(Class<?> cls) {
        //获取跳转页面
        Intent intent = getIntent();
        intent.setClass(mContext, cls);
        //记录跳转页面
        BaseApplication.getsInstance().setActFlag("" + cls.getName());
        //跳转页面重置操作次数
        BaseApplication.getsInstance().setTokenOpNum(0);
        // Needed because mContext may not be an Activity; Android rejects starting an activity
        // from another Context without this flag.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    private void startActivity(Intent intent) {
        mContext.startActivity(intent);
    }

    /**
     * 跳转到activity方法
     *
     * @param cls
     */
    public void skipToActivity(Class<?> cls) {
        Intent intent = getIntent(cls);
        startActivity(intent);
    }

    /**
     * 跳转到activity方法,并附带数据
     *
     * @param cls
     * @param tag
     * @param value
     */
    public void skipToActivity(Class<?> cls, String tag, int value) {
        Intent intent = getIntent(cls);
        intent.putExtra(tag, value);
        startActivity(intent);
    }

    /**
     * 跳转到activity方法,并附带数据
     *
     * @param cls
     * @param tag
     * @param value
     */
    public void skipToActivity(Class<?> cls, String tag, String value) {
        Intent intent = getIntent(cls);
        intent.putExtra(tag, value);
        startActivity(intent);
    }

    /**
     * 跳转到activity方法,并附带数据
     *
     * @param cls
     * @param tag
     * @param value
     */
    public void skipToActivity(Class<?> cls, String tag, Serializable value) {
        Intent intent = getIntent(cls);
        intent.putExtra(tag, value);
        startActivity(intent);
    }


    /**
     * 跳转到activity方法,并附带数据
     *
     * @param cls
     * @param bundle
     */
    public void skipToActivity(Class<?> cls, Bundle bundle) {
        Intent intent = getIntent(cls);
        // putExtras merges the bundle's keys into the top level of the intent, while the overload
        // taking a tag nests the bundle under that one key.
        intent.putExtras(bundle);
        startActivity(intent);
    }

    /**
     * 跳转到activity方法,并附带数据
     *
     * @param cls
     * @param tag
     * @param value
     */
    public void skipToActivity(Class<?> cls, String tag, Parcelable value) {
        Intent intent = getIntent(cls);
        intent.putExtra(tag, value);
        startActivity(intent);
    }


    /**
     * 跳转到activity方法,并附带数据
     *
     * @param cls
     * @param tag
     * @param bundle
     */
    public void skipToActivity(Class<?> cls, String tag, Bundle bundle) {
        Intent intent = getIntent(cls);
        intent.putExtra(tag, bundle);
        startActivity(intent);
    }

    /**
     * 跳转到activity方法,并附带数据
     *
     * @param cls
     * @param tag
     * @param parcelableExtra
     */
    public void skipToActivity(Class<?> cls, String tag, Parcelable[] parcelableExtra) {
        Intent intent = getIntent(cls);
        intent.putExtra(tag, parcelableExtra);
        startActivity(intent);
    }

    /**
     * 跳转到activity方法,并附带数据
     *
     * @param cls
     * @param tag
     * @param array
     */
    public void skipToActivity(Class<?> cls, String tag, List<? extends Parcelable> array) {
        Intent intent = getIntent(cls);
        // The list must really be an ArrayList, or the cast throws ClassCastException.
        intent.putParcelableArrayListExtra(tag, (ArrayList<? extends Parcelable>) array);
        startActivity(intent);
    }

    /**
     * 跳转到activity方法,并附带多个数据
     *
     * @param cls
     * @param tag
     * @param value
     */
    public void skipToActivity(Class<?> cls, String[] tag, String[] value) {
        Intent intent = getIntent(cls);
        // value must have at least as many entries as tag. Surplus values are ignored, fewer throw
        // ArrayIndexOutOfBoundsException, and a repeated tag keeps its last value.
        for (int i = 0; i < tag.length; i++) {
            String t = tag[i];
            String v = value[i];
            intent.putExtra(t, v);
        }
        startActivity(intent);
    }

    /**
     * 跳转到activity方法,并附带多个数据
     *
     * @param cls
     * @param tag
     * @param value
     * @param extraKey
     * @param extraValue
     */
    public void skipToActivity(Class<?> cls, String[] tag, String[] value, String extraKey, Serializable extraValue) {
        Intent intent = getIntent(cls);
        for (int j = 0; j < tag.length; j++) {
            String t = tag[j];
            String v = value[j];
            intent.putExtra(t, v);
        }
        // Put after the loop, so if extraKey equals one of the tags, this value replaces that
        // string.
        intent.putExtra(extraKey, extraValue);
        startActivity(intent);
    }
}
