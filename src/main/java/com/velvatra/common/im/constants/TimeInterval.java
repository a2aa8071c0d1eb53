package com.velvatra.common.im.constants;

//聊天中消息显示时间的枚举类型
public enum TimeInterval {
    //分钟内
    MINUTE_WITHIN,
    //一天内
    DAY_WITHIN,
    //昨天
    YESTERDAY,
    //两天前
    TWO_DAY_ABOVE,
    //年前
    YEAR_ABOVE;
}
