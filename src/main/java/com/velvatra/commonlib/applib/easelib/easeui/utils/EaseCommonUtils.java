package com.velvatra.commonlib.applib.easelib.easeui.utils;

import android.text.TextUtils;

import com.easemob.util.HanziToPinyin;
import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;

import java.util.ArrayList;

/**
 * Helpers of the chat kit.
 */
public class EaseCommonUtils {

    /**
     * Sets the letter the contact is sorted and grouped under: the capital first letter of the
     * nick's pinyin (or of the nick), "#" when that is not a letter A-Z.
     */
    public static void setUserInitialLetter(EaseUser user) {
        final String defaultLetter = "#";
        String letter = defaultLetter;
        String nick = user.getNick();
        if (!TextUtils.isEmpty(nick)) {
            ArrayList<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(nick.substring(0, 1));
            if (tokens != null && !tokens.isEmpty() && !TextUtils.isEmpty(tokens.get(0).target)) {
                letter = tokens.get(0).target.substring(0, 1).toUpperCase();
            } else {
                letter = nick.substring(0, 1).toUpperCase();
            }
            char c = letter.charAt(0);
            if (c < 'A' || c > 'Z') {
                letter = defaultLetter;
            }
        }
        user.setInitialLetter(letter);
    }
}
