/*
 * Declares the callback a host activity implements so a fragment can ask it to act on a named tab.
 */
package com.velvatra.common.nativepage.message.frg;

public interface FragmentToActvityListener {
    //当每一个fragment某一个tab点击的时候，让宿主activity执行某个操作
    void onActivityOp(String tab);
}
