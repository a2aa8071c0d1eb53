package com.velvatra.commonlib.applib.imageselector.zone.utils;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

/**
 * Helpers of the zone screens: clickable web links in post text, and the storage check used to
 * choose an image cache folder.
 */
public class Utils {

    /**
     * Turns every web address in the text view's text into a link drawn in the given colour.
     * A tap opens the address in the browser. The scheme is put before each address found
     * (pass "" to keep the address as written); an address that still has no scheme gets
     * "http://". Spans already in the text, such as emoji images, are kept.
     */
    public static void addLinks(int color, String scheme, TextView textView) {
        CharSequence text = textView.getText();
        if (text == null || text.length() == 0) {
            return;
        }
        List<LinkSpec> links = new ArrayList<LinkSpec>();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            LinkSpec spec = new LinkSpec();
            spec.start = m.start();
            spec.end = m.end();
            String url = (scheme == null ? "" : scheme) + m.group();
            if (!url.contains("://")) {
                url = "http://" + url;
            }
            spec.url = url;
            links.add(spec);
        }
        if (links.isEmpty()) {
            return;
        }
        SpannableString spannable = new SpannableString(text);
        for (final LinkSpec spec : links) {
            spannable.setSpan(new ColorLinkSpan(spec.url, color), spec.start, spec.end,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        textView.setText(spannable);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * True when the primary external storage can be removed (a card rather than built-in).
     */
    public static boolean isExternalStorageRemovable() {
        return Environment.isExternalStorageRemovable();
    }

    private static class ColorLinkSpan extends ClickableSpan {
        private final String url;
        private final int color;

        ColorLinkSpan(String url, int color) {
            this.url = url;
            this.color = color;
        }

        @Override
        public void onClick(View widget) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                widget.getContext().startActivity(intent);
            } catch (ActivityNotFoundException e) {
                LogUtils.e("no activity to open " + url);
            }
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(color);
            ds.setUnderlineText(false);
        }
    }
}
