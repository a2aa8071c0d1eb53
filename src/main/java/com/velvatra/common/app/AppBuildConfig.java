/*
 * Stores and reads the app's build settings in one private SharedPreferences file named
 * "AppBuildConfig". They include student, teacher and current AppIds, the app type and type name,
 * and two flags for whether the back key exits. Each getter falls back to an empty string or false
 * when the file was never opened or the key is absent. Each setter writes one key and commits it
 * at once, so a later getter on any instance sees the new value.
 */
package com.velvatra.common.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Description：系统相关参数配置信息
 *
 */
public class AppBuildConfig {
    /**
     * Stays null when the constructor gets a null context, so every getter returns its default
     * instead of reading.
     */
    private SharedPreferences sp;
    /**
     * One editor is reused by all setters; each setter puts a single value and commits right away
     * rather than batching.
     */
    private SharedPreferences.Editor editor;

    public AppBuildConfig(Context context) {
        if (context != null) {
            // The file name and private mode are fixed, so every instance shares one store
            // whatever context is passed.
            sp = context.getSharedPreferences("AppBuildConfig", Context.MODE_PRIVATE);
            editor = sp.edit();
        }
    }

    /**
     * 清除系统配置信息
     */
    public void clearAppBuildConfig() {
        // Removes every key in the file, after which the string getters return "" and the boolean
        // getters return false.
        sp.edit().clear().commit();
    }

    /**
     * 获取学生端存储的 AppId
     *
     * @return
     */
    public String getStudentBuildConfigAppId() {
        if (null != sp) {
            // An AppId that was never saved reads as "", the same as one cleared by
            // clearAppBuildConfig.
            return sp.getString("buildConfigAppId_student", "");
        }
        return "";
    }

    /**
     * 设置学生端存储的 AppId
     */
    public void setStudentBuildConfigAppId(String buildConfigAppId) {
        if (null != editor) {
            editor.putString("buildConfigAppId_student", buildConfigAppId);
            // commit writes synchronously on the calling thread; its boolean result is ignored
            // here.
            editor.commit();
        }
    }

    /**
     * 获取老师端存储的 AppId
     *
     * @return
     */
    public String getTeachersBuildConfigAppId() {
        if (null != sp) {
            return sp.getString("buildConfigAppId_teachers", "");
        }
        return "";
    }

    /**
     * 设置老师端存储的 AppId
     */
    public void setTeachersBuildConfigAppId(String buildConfigAppId) {
        if (null != editor) {
            editor.putString("buildConfigAppId_teachers", buildConfigAppId);
            editor.commit();
        }
    }

    /**
     * 获取当前的AppId
     *
     * @return
     */
    public String getBuildConfigAppId() {
        if (null != sp) {
            return sp.getString("buildConfigAppId", "");
        }
        return "";
    }

    /**
     * 设置当前的AppId
     */
    public void setBuildConfigAppId(String buildConfigAppId) {
        if (null != editor) {
            editor.putString("buildConfigAppId", buildConfigAppId);
            editor.commit();
        }
    }

    /**
     * 获取当前的AppType
     *
     * @return
     */
    public String getBuildConfigAppType() {
        if (null != sp) {
            return sp.getString("buildConfigAppType", "");
        }
        return "";
    }

    /**
     * 设置当前的AppType
     */
    public void setBuildConfigAppType(String type) {
        if (null != editor) {
            editor.putString("buildConfigAppType", type);
            editor.commit();
        }
    }

    /**
     * 设置当前的AppTypeName
     */
    public void setBuildConfigAppTypeName(String type) {
        if (null != editor) {
            editor.putString("buildConfigAppTypeName", type);
            editor.commit();
        }
    }

    /**
     * 获取当前的AppTypeName
     *
     * @return
     */
    public String getBuildConfigAppTypeName() {
        if (null != sp) {
            return sp.getString("buildConfigAppTypeName", "");
        }
        return "";
    }

    /**
     * 设置老师端后退键是否退出程序
     *
     * @param type
     */
    public void setBuildConfigAppTBackEexit(boolean type) {
        if (null != editor) {
            editor.putBoolean("buildConfigAppTBackEexit", type);
            editor.commit();
        }
    }

    /**
     * 获取老师端后退键是否退出程序
     */
    public boolean getBuildConfigAppTBackEexit() {
        // Unless the flag was set, the teacher-side back key reads as false.
        if (null != sp) {
            return sp.getBoolean("buildConfigAppTBackEexit", false);
        }
        return false;
    }

    /**
     * 设置学生端后退键是否退出程序
     *
     * @param type
     */
    public void setBuildConfigAppSBackEexit(boolean type) {
        if (null != editor) {
            editor.putBoolean("buildConfigAppSBackEexit", type);
            editor.commit();
        }
    }

    /**
     * 获取学生后退键是否退出程序
     */
    public boolean getBuildConfigAppSBackEexit() {
        if (null != sp) {
            return sp.getBoolean("buildConfigAppSBackEexit", false);
        }
        return false;
    }
}
