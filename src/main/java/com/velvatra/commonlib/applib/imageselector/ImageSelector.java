/*
 * Launches the picture chooser MediaChooseMode in one of four modes and hands it the caller's
 * result listener. Each public entry point builds its intent through getIntent, which first puts
 * the listener into MediaChooseMode's static field. The entry point then adds the mode number
 * under IMG_SELECTOR_MODE, plus any mode-specific extra such as the maximum count or the crop
 * flag, and starts the activity. The listener lives in one static slot, so a second launch before
 * the first returns replaces the earlier listener.
 */
package com.velvatra.commonlib.applib.imageselector;

import android.content.Context;
import android.content.Intent;

import com.velvatra.commonlib.applib.imageselector.inter.PictuerSelecterListener;

/**
 * Activity跳转类
 */
public class ImageSelector {

    /**是否是单选调用拍照模式*/
    public static final String IMAGE_CAPTURE = "IMAGE_CAPTURE";
    /**图片选择模式*/
    public static final String IMG_SELECTOR_MODE = "IMG_SELECTOR_MODE";
    /**单选的拍照是否出入裁剪*/
    public static final String IMG_CAMERA_CROP="IMG_CAMERA_CROP";
    /**最大的可选择图片张数*/
    public static final String IMG_MAX_SELECTED = "IMG_MAX_SELECTED";

    /**
     * 图片选择器模式
     * SINGLE_IMG  单选图片
     * SINGLE_IMG_CROP  单选图片模式，带裁剪
     * MULTI_IMG 图片多选模式
     * SINGLE_CAMERA 单选拍照模式
     */
    public enum SelectorMode{
        SINGLE_IMG(0),
        MULTI_IMG(1),
        SINGLE_IMG_CROP(2),
        SINGLE_CAMERA(3)
        ;
        /**
         * Integer sent as the intent extra; valueOf(int) maps it back to the constant.
         */
        private int value = 0;
        SelectorMode(int value) {
            this.value = value;
        }

        /**
         * Reverses value(): 0 to 3 give the four modes, and any other number, for example 7, falls
         * back to SINGLE_IMG, so an unknown extra still opens plain single selection.
         */
        public static SelectorMode valueOf(int value) {
            switch (value) {
                case 0:
                    return SINGLE_IMG;
                case 1:
                    return MULTI_IMG;
                case 2:
                    return SINGLE_IMG_CROP;
                case 3:
                    return SINGLE_CAMERA;
                default:
                    return SINGLE_IMG;
            }
        }

        public int value() {
            return this.value;
        }
    }

    /**
     * 获取跳转到图片选择器的intent
     * @param context
     * @param mListener 图片返回监听
     * @return
     */
    private static Intent getIntent(Context context, PictuerSelecterListener mListener){
        // Must happen before startActivity, because MediaChooseMode reads the listener from its
        // static field when a result comes back, not from the intent.
        MediaChooseMode.setPictuerSelecterListener(mListener);
        Intent intent = new Intent(context, MediaChooseMode.class);
        // Starting an activity from a context that is not an Activity requires NEW_TASK, so
        // callers may pass an application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * 单选图片
     * @param context
     * @param mListener 选择器返回
     */
    public static void selectPicture(Context context,PictuerSelecterListener mListener) {
        Intent intent = getIntent(context, mListener);
        intent.putExtra(IMG_SELECTOR_MODE, SelectorMode.SINGLE_IMG.value());
        context.startActivity(intent);
    }


    /**
     * 单选图片加裁剪
     * @param context
     * @param mListener 选择器返回
     */
    public static void selectPictureByCrop(Context context,PictuerSelecterListener mListener) {
        Intent intent = getIntent(context, mListener);
        intent.putExtra(IMG_SELECTOR_MODE, SelectorMode.SINGLE_IMG_CROP.value());
        context.startActivity(intent);
    }

    /**
     * 多选图片
     * @param context
     * @param mListener 选择回调
     * @param maxPictures 最多可选张数
     */
    public static void selectMultiPicture(Context context,PictuerSelecterListener mListener,int maxPictures) {
        Intent intent = getIntent(context, mListener);
        intent.putExtra(IMG_SELECTOR_MODE, SelectorMode.MULTI_IMG.value());
        // MediaChooseMode substitutes 6 only when this extra is absent; the value itself is
        // forwarded unchecked.
        intent.putExtra(IMG_MAX_SELECTED, maxPictures);
        context.startActivity(intent);
    }

    /**
     * 单选拍照
     * @param context
     * @param mListener 拍照结果回调
     * @param isCrop 是否需要裁剪
     */
    @Deprecated
    public static void selectPictureByCamera(Context context,PictuerSelecterListener mListener,boolean isCrop){
        Intent intent = getIntent(context, mListener);
        intent.putExtra(IMG_SELECTOR_MODE, SelectorMode.SINGLE_CAMERA.value());
        // Read only in SINGLE_CAMERA mode; true adds the square crop extras.
        intent.putExtra(IMG_CAMERA_CROP, isCrop);
        context.startActivity(intent);
    }
}
