package com.velvatra.common.nativepage.headlines;

/**
 * @function 跳转到其他界面的回调接口
 */

public interface ToActvityListener {

    /**
     * 点击回调
     *
     * @param code
     */
    void onActivityOp(String code);

}
