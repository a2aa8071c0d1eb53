/*
 * The static block builds, once, a literal pattern for each emoji code in
 * EmotionUtils.EMOTION_CLASSIC_MAP and, in a parallel list, that code's drawable id. getSmiledText
 * wraps the text in a Spannable, and addSmiles covers every match with an ImageSpan of a square
 * picture whose side is given in dp and turned into pixels.
 */
package com.velvatra.commonlib.applib.easelib.easeui.utils;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.style.ImageSpan;

import androidx.core.content.ContextCompat;

import com.velvatra.commonlib.applib.imageselector.zone.utils.EmotionUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shows the emoji codes of a text (such as "[:D]", the classic set of EmotionUtils) as their
 * pictures.
 */
public class EaseSmileUtils {

    /** Picture size, in dp, when the caller gives none. */
    private static final int DEFAULT_SIZE_DP = 20;

    /**
     * Index i of PATTERNS and index i of RES_IDS belong to the same code, so the two lists must be
     * filled and read in step.
     */
    private static final List<Pattern> PATTERNS = new ArrayList<Pattern>();
    private static final List<Integer> RES_IDS = new ArrayList<Integer>();

    static {
        for (Map.Entry<String, Integer> entry : EmotionUtils.EMOTION_CLASSIC_MAP.entrySet()) {
            // quote makes the brackets and punctuation of a code match literally instead of being
            // read as regex syntax.
            PATTERNS.add(Pattern.compile(Pattern.quote(entry.getKey())));
            RES_IDS.add(entry.getValue());
        }
    }

    public static Spannable getSmiledText(Context context, CharSequence text) {
        return getSmiledText(context, text, DEFAULT_SIZE_DP);
    }

    /**
     * @param size picture size in dp
     */
    public static Spannable getSmiledText(Context context, CharSequence text, int size) {
        // A null text becomes an empty Spannable that gets no spans.
        Spannable spannable = Spannable.Factory.getInstance().newSpannable(text == null ? "" : text);
        addSmiles(context, spannable, size);
        return spannable;
    }

    private static void addSmiles(Context context, Spannable spannable, int size) {
        // Converts dp to pixels, rounding to nearest: 20 dp at density 1.5 gives 30.5, stored as
        // 30.
        int px = (int) (size * context.getResources().getDisplayMetrics().density + 0.5f);
        for (int i = 0; i < PATTERNS.size(); i++) {
            Matcher matcher = PATTERNS.get(i).matcher(spannable);
            while (matcher.find()) {
                boolean set = true;
                // An image span lying wholly inside this match is replaced; a span that only
                // overlaps it, such as one for a longer code, stays, and this match gets no
                // picture.
                for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class)) {
                    if (spannable.getSpanStart(span) >= matcher.start()
                            && spannable.getSpanEnd(span) <= matcher.end()) {
                        spannable.removeSpan(span);
                    } else {
                        set = false;
                        break;
                    }
                }
                if (set) {
                    Drawable drawable = ContextCompat.getDrawable(context, RES_IDS.get(i));
                    if (drawable == null) {
                        // If the drawable cannot be loaded, the code stays as plain text.
                        continue;
                    }
                    drawable.setBounds(0, 0, px, px);
                    spannable.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BOTTOM),
                            matcher.start(), matcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }
}
