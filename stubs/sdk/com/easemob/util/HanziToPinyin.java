/*
 * Stand-in for the Easemob chat SDK 2.x utilities (not served by any registry): splits a text
 * into tokens for sorting names by pinyin. A run of Latin letters and digits is one LATIN token;
 * a common Chinese character (the first level of GB2312, which that standard orders by pinyin)
 * is a PINYIN token whose target is the capital initial letter of its reading; any other
 * character is an UNKNOWN token whose target is the character itself.
 */
package com.easemob.util;

import java.nio.charset.Charset;
import java.util.ArrayList;

public class HanziToPinyin {

    public static class Token {
        public static final int LATIN = 1;
        public static final int PINYIN = 2;
        public static final int UNKNOWN = 3;

        public int type;
        public String source;
        public String target;

        public Token(int type, String source, String target) {
            this.type = type;
            this.source = source;
            this.target = target;
        }
    }

    /** The GB2312 codes at which each initial letter's first-level characters start. */
    private static final int[] LETTER_STARTS = {
            0xB0A1, 0xB0C5, 0xB2C1, 0xB4EE, 0xB6EA, 0xB7A2, 0xB8C1, 0xB9FE, 0xBBF7,
            0xBFA6, 0xC0AC, 0xC2E8, 0xC4C3, 0xC5B6, 0xC5BE, 0xC6DA, 0xC8BB, 0xC8F6,
            0xCBFA, 0xCDDA, 0xCEF4, 0xD1B9, 0xD4D1};
    private static final char[] LETTERS = "ABCDEFGHJKLMNOPQRSTWXYZ".toCharArray();
    /** Just past the last first-level character. */
    private static final int LEVEL_ONE_END = 0xD7FA;

    private static final HanziToPinyin INSTANCE = new HanziToPinyin();

    private final Charset gb2312;

    private HanziToPinyin() {
        Charset charset;
        try {
            charset = Charset.forName("GB2312");
        } catch (Exception e) {
            charset = null;
        }
        gb2312 = charset;
    }

    public static HanziToPinyin getInstance() {
        return INSTANCE;
    }

    public ArrayList<Token> get(String input) {
        ArrayList<Token> tokens = new ArrayList<Token>();
        if (input == null) {
            return tokens;
        }
        StringBuilder latin = new StringBuilder();
        for (int i = 0; i < input.length(); i++) {
            char c = input.charAt(i);
            if (c < 0x80 && Character.isLetterOrDigit(c)) {
                latin.append(c);
                continue;
            }
            if (latin.length() > 0) {
                tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
                latin.setLength(0);
            }
            String source = String.valueOf(c);
            char initial = initialOf(c);
            if (initial != 0) {
                tokens.add(new Token(Token.PINYIN, source, String.valueOf(initial)));
            } else {
                tokens.add(new Token(Token.UNKNOWN, source, source));
            }
        }
        if (latin.length() > 0) {
            tokens.add(new Token(Token.LATIN, latin.toString(), latin.toString()));
        }
        return tokens;
    }

    /** The initial letter of a first-level GB2312 character's reading, or 0. */
    private char initialOf(char c) {
        if (gb2312 == null || c < 0x4E00 || c > 0x9FA5) {
            return 0;
        }
        byte[] bytes = String.valueOf(c).getBytes(gb2312);
        if (bytes.length != 2) {
            return 0;
        }
        int code = ((bytes[0] & 0xFF) << 8) | (bytes[1] & 0xFF);
        if (code < LETTER_STARTS[0] || code >= LEVEL_ONE_END) {
            return 0;
        }
        for (int i = LETTER_STARTS.length - 1; i >= 0; i--) {
            if (code >= LETTER_STARTS[i]) {
                return LETTERS[i];
            }
        }
        return 0;
    }
}
