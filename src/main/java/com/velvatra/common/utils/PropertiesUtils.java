/*
 * Reads key/value pairs from a properties file stored as a raw resource and found by its base
 * name, such as "config" for res/raw/config. It hands them out as a map or as single lookups. A
 * missing file or a failed lookup never throws to callers: it yields an empty map or "".
 */
package com.velvatra.common.utils;

import android.content.Context;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class PropertiesUtils {

    private static Properties getProperties(Context mContext,String fileName) {
        Properties properties = new Properties();
        try {
            // getIdentifier returns 0 for an unknown name, and opening id 0 throws, which the
            // catch turns into null.
            int id = mContext.getResources().getIdentifier(fileName, "raw",
                    mContext.getPackageName());
            InputStream in = mContext.getResources().openRawResource(id);
            try {
                properties.load(in);
            } finally {
                in.close();
            }
            return properties;
        } catch (Exception e) {
            return null;
        }
    }

    public static Map<String, Object> loadToMap(Context mContext,String fileName) {
        Properties mProperties = getProperties(mContext,fileName);
        if (mProperties == null) {
            Map<String, Object> map = new HashMap<String, Object>();
            return map;
        }
        Set<String> sets = mProperties.stringPropertyNames();
        // Each empty result is a new HashMap, so callers may add to it.
        if (sets.size() == 0) {
            Map<String, Object> map = new HashMap<String, Object>();
            return map;
        }
        Map<String, Object> map = new HashMap<String, Object>();
        for (String key : sets) {
            Object value = mProperties.getProperty(key);
            map.put(key, value);
        }
        return map;
    }

    public static String findPropertiesByKey(Context mContext,String paramKey) {
        return findPropertiesByKey(mContext,"config",paramKey);
    }
    public static String findPropertiesByKey(Context mContext,String fileName,String paramKey) {
        // 防止空指针异常
        try {
            Properties mProperties = getProperties(mContext,fileName);
            // A null from getProperties throws here and is caught below. A missing file, a missing
            // key and an empty value therefore all return "".
            if (mProperties.containsKey(paramKey))
                return mProperties.getProperty(paramKey);
            else
                return "";
        } catch (Exception e) {
            return "";
        }
    }

}
