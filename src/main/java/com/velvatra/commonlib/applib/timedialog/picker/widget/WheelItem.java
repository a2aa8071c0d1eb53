/*
 * Serializable item contract requiring only a String-returning getName method.
 */
package com.velvatra.commonlib.applib.timedialog.picker.widget;

import java.io.Serializable;

public interface WheelItem extends Serializable {
    /**
     * @return 此项目的名称
     */
    public String getName();
}
