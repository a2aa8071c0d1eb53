/*
 * Plain public fields for one video item; nothing is validated.
 */
package com.velvatra.common.ease.domain;

/**
 * @Description: (视频)
 */
public class VideoEntity {
	public int ID;
	public int duration;
	public String filePath;
	public String title;
	public int size;
}
