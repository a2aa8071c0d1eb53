/*
 * Resolves a base Activity, Service or BroadcastReceiver class to the first component declared for
 * the app's own package that is assignable to it, and caches the answer by class name.
 * getAbsoluteClass picks the lookup by base type. Each lookup asks PackageManager for that
 * component list and loads each name with Class.forName in declaration order. It returns the first
 * match, or the base class itself when none matches.
 */
package com.velvatra.common.utils;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import java.util.HashMap;

/**
 * 获取真实的class
 */
public class ClassUtil {
	/**
	 * Process-wide cache from requested class name to resolved class, with no eviction; a fallback
	 * to the class itself is cached too.
	 */
	private static HashMap<String, Class<?>> mClasses = new HashMap<String, Class<?>>();

	public static Class<?> getAbsoluteClass(Context ctx, Class<?> paramClass) {
		// A null argument, or a class that is none of the three component types, gives null, which
		// is not cached.
		if (ctx == null || paramClass == null)
			return null;

		String name = paramClass.getName();
		Class<?> cls = mClasses.get(name);
		if (cls == null) {
			if (Activity.class.isAssignableFrom(paramClass)) {
				cls = getActivityChild(ctx, paramClass);
			} else if (Service.class.isAssignableFrom(paramClass)) {
				cls = getServiceChild(ctx, paramClass);
			} else if (BroadcastReceiver.class.isAssignableFrom(paramClass)) {
				cls = getReceiverChild(ctx, paramClass);
			}
			if (cls != null)
				mClasses.put(name, cls);
		}
		return cls;
	}

	/**
	 * Activity
	 */
	private static Class<?> getActivityChild(Context ctx, Class<?> paramClass) {
		ApplicationInfo appInfo = ctx.getApplicationInfo();
		String pName = appInfo.packageName;
		PackageInfo packageInfo = null;
		// Only this lookup also maps any other exception to the fallback; the receiver and service
		// lookups catch just NameNotFoundException.
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(pName, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			return paramClass;
		} catch (Exception ex) {
			return paramClass;
		}
		if (packageInfo.activities == null)
			return paramClass;
		ActivityInfo[] activityInfos = packageInfo.activities;
		for (int i = 0; i < activityInfos.length; i++) {
			Class<?> cls = null;
			try {
				cls = Class.forName(activityInfos[i].name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			// Declaration order decides between several subclasses, and a declared entry for
			// paramClass itself also matches, since a class is assignable to itself.
			boolean assignable = paramClass.isAssignableFrom(cls);
			if (assignable)
				return cls;
		}
		return paramClass;
	}

	/**
	 * BroadcastReceiver
	 */
	private static Class<?> getReceiverChild(Context ctx, Class<?> paramClass) {
		ApplicationInfo appInfo = ctx.getApplicationInfo();
		String pName = appInfo.packageName;
		PackageInfo packageInfo = null;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(pName, PackageManager.GET_RECEIVERS);
		} catch (PackageManager.NameNotFoundException e) {
			return paramClass;
		}
		if (packageInfo.receivers == null)
			return paramClass;
		ActivityInfo[] receiverInfos = packageInfo.receivers;
		for (int i = 0; i < receiverInfos.length; i++) {
			Class<?> cls = null;
			try {
				cls = Class.forName(receiverInfos[i].name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			boolean assignable = paramClass.isAssignableFrom(cls);
			if (assignable)
				return cls;
		}
		return paramClass;
	}

	/**
	 * Service
	 */
	private static Class<?> getServiceChild(Context ctx, Class<?> paramClass) {
		ApplicationInfo appInfo = ctx.getApplicationInfo();
		String pName = appInfo.packageName;
		PackageInfo packageInfo = null;
		try {
			packageInfo = ctx.getPackageManager().getPackageInfo(pName, PackageManager.GET_SERVICES);
		} catch (PackageManager.NameNotFoundException e) {
			return paramClass;
		}
		if (packageInfo.services == null)
			return paramClass;
		ServiceInfo[] serviceInfos = packageInfo.services;
		for (int i = 0; i < serviceInfos.length; i++) {
			Class<?> cls = null;
			try {
				cls = Class.forName(serviceInfos[i].name);
			} catch (ClassNotFoundException e) {
				continue;
			}
			boolean assignable = paramClass.isAssignableFrom(cls);
			if (assignable)
				return cls;
		}
		return paramClass;
	}
}
