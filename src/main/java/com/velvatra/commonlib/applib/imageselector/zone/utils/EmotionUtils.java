/*
 * Maps classic emoticon text codes such as "[:D]" to drawable resource ids, and hands out the
 * lookup map or single ids by emotion type.
 */
package com.velvatra.commonlib.applib.imageselector.zone.utils;

import androidx.collection.ArrayMap;

import com.zenvotra.veducloud.R;

public class EmotionUtils {

     public static final int EMOTION_CLASSIC_TYPE = 1; // （系统自带）经典表情
    /**
     * Returned by getEmojiMap for any type other than the classic one, so callers get a map rather
     * than null; it is a shared mutable static, so a change by one caller is seen by all.
     */
    public static ArrayMap<String, Integer> EMPTY_MAP = new ArrayMap<>();

    /** 经典表情图片和名字的映射 */
    public static ArrayMap<String, Integer> EMOTION_CLASSIC_MAP = new ArrayMap<>();

    static {
        // 35 bracketed codes map in order to ease_ee_1 through ease_ee_35; lookups need the exact
        // text, brackets included.
        EMOTION_CLASSIC_MAP.put("[):]", R.drawable.ease_ee_1);
        EMOTION_CLASSIC_MAP.put("[:D]", R.drawable.ease_ee_2);
        EMOTION_CLASSIC_MAP.put("[;)]", R.drawable.ease_ee_3);
        EMOTION_CLASSIC_MAP.put("[:-o]", R.drawable.ease_ee_4);
        EMOTION_CLASSIC_MAP.put("[:p]", R.drawable.ease_ee_5);
        EMOTION_CLASSIC_MAP.put("[(H)]", R.drawable.ease_ee_6);
        EMOTION_CLASSIC_MAP.put("[:@]", R.drawable.ease_ee_7);
        EMOTION_CLASSIC_MAP.put("[:s]", R.drawable.ease_ee_8);
        EMOTION_CLASSIC_MAP.put("[:$]", R.drawable.ease_ee_9);
        EMOTION_CLASSIC_MAP.put("[:(]", R.drawable.ease_ee_10);
        EMOTION_CLASSIC_MAP.put("[:'(]", R.drawable.ease_ee_11);
        EMOTION_CLASSIC_MAP.put("[:|]", R.drawable.ease_ee_12);
        EMOTION_CLASSIC_MAP.put("[(a)]", R.drawable.ease_ee_13);
        EMOTION_CLASSIC_MAP.put("[8o|]", R.drawable.ease_ee_14);
        EMOTION_CLASSIC_MAP.put("[8-|]", R.drawable.ease_ee_15);
        EMOTION_CLASSIC_MAP.put("[+o(]", R.drawable.ease_ee_16);
        EMOTION_CLASSIC_MAP.put("[<o)]", R.drawable.ease_ee_17);
        EMOTION_CLASSIC_MAP.put("[|-)]", R.drawable.ease_ee_18);
        EMOTION_CLASSIC_MAP.put("[*-)]", R.drawable.ease_ee_19);
        EMOTION_CLASSIC_MAP.put("[:-#]", R.drawable.ease_ee_20);
        EMOTION_CLASSIC_MAP.put("[:-*]", R.drawable.ease_ee_21);
        EMOTION_CLASSIC_MAP.put("[^o)]", R.drawable.ease_ee_22);
        EMOTION_CLASSIC_MAP.put("[8-)]", R.drawable.ease_ee_23);
        EMOTION_CLASSIC_MAP.put("[(|)]", R.drawable.ease_ee_24);
        EMOTION_CLASSIC_MAP.put("[(u)]", R.drawable.ease_ee_25);
        EMOTION_CLASSIC_MAP.put("[(S)]", R.drawable.ease_ee_26);
        EMOTION_CLASSIC_MAP.put("[(*)]", R.drawable.ease_ee_27);
        EMOTION_CLASSIC_MAP.put("[(#)]", R.drawable.ease_ee_28);
        EMOTION_CLASSIC_MAP.put("[(R)]", R.drawable.ease_ee_29);
        EMOTION_CLASSIC_MAP.put("[({)]", R.drawable.ease_ee_30);
        EMOTION_CLASSIC_MAP.put("[(})]", R.drawable.ease_ee_31);
        EMOTION_CLASSIC_MAP.put("[(k)]", R.drawable.ease_ee_32);
        EMOTION_CLASSIC_MAP.put("[(F)]", R.drawable.ease_ee_33);
        EMOTION_CLASSIC_MAP.put("[(W)]", R.drawable.ease_ee_34);
        EMOTION_CLASSIC_MAP.put("[(D)]", R.drawable.ease_ee_35);
    }
    /**
     * 通过表情的名称到Drawable Map中查找相应的Id
     */
    public static int getImgByName(int emotionType, String imgName) {
        Integer resId = null;
        // Only EMOTION_CLASSIC_TYPE, value 1, has a map; any other type logs an error and resolves
        // to -1.
        if(emotionType == EMOTION_CLASSIC_TYPE) {
            resId = EMOTION_CLASSIC_MAP.get(imgName);
        }else{
            LogUtils.e("the emojiMap is null!! Handle Yourself ");
        }
        // For example getImgByName(1, "[:D]") yields the id of ease_ee_2, while getImgByName(1,
        // ":D") or any unknown type yields -1.
        return resId == null ? -1 : resId;
    }
    public static ArrayMap<String, Integer> getEmojiMap(int emotionType) {
        ArrayMap<String, Integer> emojiMap;
        // The live static map is returned rather than a copy, so a caller that modifies it changes
        // later lookups for everyone.
        if(emotionType == EMOTION_CLASSIC_TYPE) {
            emojiMap = EMOTION_CLASSIC_MAP;
        }else{
            emojiMap =EMPTY_MAP;
        }
        return emojiMap;
    }
}
