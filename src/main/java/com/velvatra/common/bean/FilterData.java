/*
 * Base for list items grouped by an initial letter: subclasses supply a header string, and
 * setInitialLetter turns its first character into an uppercase letter or falls back to '#'.
 */
package com.velvatra.common.bean;

import android.text.TextUtils;

import java.util.List;

import com.easemob.util.HanziToPinyin;

public abstract class FilterData {

    /**
     * 过滤好的拼音首字母
     */
    private String letter;

    protected abstract String headerString();

    /**
     * Null and empty headers both come back as "", so callers never receive null here.
     */
    public String getHeaderString() {
        String headerString = headerString();
        return TextUtils.isEmpty(headerString) ? "" : headerString;
    }

    /**
     * Must run before getLetter, which otherwise returns null. Only the first character is
     * converted: a header "3A" gives '#' because of the leading digit, and a pinyin token starting
     * with 'z' gives 'Z'.
     */
    public void setInitialLetter() {
        String header = getHeaderString();
        if (TextUtils.isEmpty(header)) {
            //空串
            setLetter("#");
        } else {
            if (Character.isDigit(header.charAt(0))) {
                //数字
                setLetter("#");
            } else {
                //汉字,取拼音首字母
                List<HanziToPinyin.Token> tokens = HanziToPinyin.getInstance().get(header.substring(0, 1));
                String s = tokens.isEmpty() ? "#"
                        : tokens.get(0).target.substring(0, 1).toUpperCase();
                setLetter(s);
                char c = getLetter().toLowerCase().charAt(0);
                //特殊符号
                if (c < 'a' || c > 'z') {
                    setLetter("#");
                }
            }


        }
    }

    public String getLetter(){
        return letter;
    }

    public void setLetter(String letter) {
        this.letter = letter;
    }
}
