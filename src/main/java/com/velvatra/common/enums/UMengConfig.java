package com.velvatra.common.enums;

/**
 * Umeng settings an app hands to BaseApplication: the analytics app key and the push secret.
 * The values are placeholders; the real ones are filled in for a store build.
 */
public enum UMengConfig {
    APP_KEY_STUDENT("YOUR_UMENG_STUDENT_APP_KEY"),//学生端统计AppKey
    APP_PUSH_STUDENT("YOUR_UMENG_STUDENT_PUSH_SECRET"),//学生端推送Secret
    ;
    private String value;

    UMengConfig(String value) {
        this.value = value;
    }

    public String value() {
        return value;
    }
}
