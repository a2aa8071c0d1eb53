/*
 * Classifies carousel items as advert, news or notice, stored as integer codes with Chinese
 * labels.
 */
package com.velvatra.common.enums;

/**
 * @details 广告轮播类型
 */
public enum CarouselType {
    ADVER(1),
    NEWS(2),//新闻
    NOTICE(3)//通知公告
    ;
    private int value = 0;

    CarouselType(int value) {
        this.value = value;
    }

    /**
     * There is no unknown constant, so any code other than 2 or 3, including 0, becomes ADVER.
     */
    public static CarouselType valueOf(int value) {
        switch (value) {
            case 1:
                return ADVER;
            case 2:
                return NEWS;
            case 3:
                return NOTICE;
            default:
                return ADVER;
        }
    }

    public int value() {
        return value;
    }

    public String parse() {
        switch (value()) {
            case 1:
                return "广告";
            case 2:
                return "新闻";
            case 3:
                return "通知公告";
            default:
                return "广告";
        }
    }
}
