/*
 * Holds settings for image loading in public fields, with memory and file caching on by default
 * and anchor defaulting to Float.MAX_VALUE.
 */
package com.velvatra.common.widget;

import android.graphics.Bitmap;

/**
 * 图片加载 图片配置类
 */
public class ImageOptions {
	public int policy;
	public Bitmap preset;
	public int round;
	public float ratio;
	public boolean memCache = true;
	public boolean fileCache = true;
	public int targetWidth;
	public float anchor = Float.MAX_VALUE;
	public int fallback;
	public int animation;

}
