package com.velvatra.commonlib.applib.imageselector.inter;

import java.util.List;

/**
 * 照片选择接口
 */
public interface PictuerSelecterListener {
    /**
     * 照片选择结果回调
     * @param picturePaths
     */
    void onPictuerSelected(List<String> picturePaths);
}
