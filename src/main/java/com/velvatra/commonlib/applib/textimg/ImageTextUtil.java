/*
 * Puts an HTML string into a TextView in two passes. The first parse uses an image getter that
 * only records each distinct image source, in document order, and returns a zero-size transparent
 * drawable, so the text appears at once without pictures. A background thread then loads every
 * recorded source with Picasso, one after another. It then posts to the main looper a second parse
 * that puts in the loaded bitmaps. The view's tag holds the HTML set last, and the second pass is
 * dropped unless the tag still equals it.
 */
package com.velvatra.commonlib.applib.textimg;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/**
 * Shows HTML (e.g. an article body) in a text view, pictures included: the text appears at once,
 * and the pictures are fetched in the background and put in when they have arrived, each as
 * wide as the text view at most.
 */
public class ImageTextUtil {

    public static void setImageText(final TextView textView, final String html) {
        // Clearing the tag here makes any second pass still pending for earlier text find a
        // mismatch and stop.
        if (TextUtils.isEmpty(html)) {
            textView.setText("");
            textView.setTag(null);
            return;
        }
        // A picture used twice is fetched once, and document order is kept.
        final Set<String> sources = new LinkedHashSet<String>();
        textView.setText(fromHtml(html, new Html.ImageGetter() {
            @Override
            public Drawable getDrawable(String source) {
                if (!TextUtils.isEmpty(source)) {
                    sources.add(source);
                }
                Drawable empty = new ColorDrawable(0x00000000);
                // Zero bounds make the placeholder take no space in the laid-out text.
                empty.setBounds(0, 0, 0, 0);
                return empty;
            }
        }));
        // Makes links in the HTML respond to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // The tag is set before the thread starts, so the posted check compares against this exact
        // string.
        textView.setTag(html);
        // With no pictures, the first pass is the final result and no thread is started.
        if (sources.isEmpty()) {
            return;
        }
        final Context context = textView.getContext().getApplicationContext();
        // The posted work must run on the main thread, the only one allowed to touch the TextView.
        final Handler handler = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Map<String, Bitmap> bitmaps = new HashMap<String, Bitmap>();
                for (String source : sources) {
                    try {
                        // get() blocks until the image is loaded, which is why this runs off the
                        // main thread. Sources are fetched in sequence, so the total wait is the
                        // sum of all fetches.
                        Bitmap bitmap = Picasso.with(context).load(source).get();
                        if (bitmap != null) {
                            bitmaps.put(source, bitmap);
                        }
                    } catch (IOException e) {
                        // picture left out
                    } catch (RuntimeException e) {
                        // bad address: picture left out
                    }
                }
                // One post after all fetches, so all the pictures appear together.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may show other text by now.
                        if (!html.equals(textView.getTag())) {
                            return;
                        }
                        // Parses the same HTML again, so the getter is asked for the same sources,
                        // now with their bitmaps.
                        textView.setText(fromHtml(html, new Html.ImageGetter() {
                            @Override
                            public Drawable getDrawable(String source) {
                                Bitmap bitmap = bitmaps.get(source);
                                // A picture that failed or returned nothing keeps the zero-size
                                // placeholder, as in the first pass.
                                if (bitmap == null) {
                                    Drawable empty = new ColorDrawable(0x00000000);
                                    empty.setBounds(0, 0, 0, 0);
                                    return empty;
                                }
                                Drawable drawable = new BitmapDrawable(textView.getResources(), bitmap);
                                // Content width of the view. It is 0 or less before layout, and
                                // then no scaling is done.
                                int maxWidth = textView.getWidth() - textView.getPaddingLeft() - textView.getPaddingRight();
                                int width = bitmap.getWidth();
                                int height = bitmap.getHeight();
                                if (maxWidth > 0 && width > maxWidth) {
                                    // Keeps the aspect ratio, computed in long so the product
                                    // cannot overflow. For example, 1200x800 in a 600 px view
                                    // becomes 600x400.
                                    height = (int) ((long) height * maxWidth / width);
                                    width = maxWidth;
                                }
                                drawable.setBounds(0, 0, width, height);
                                return drawable;
                            }
                        }));
                    }
                });
            }
        }).start();
    }

    @SuppressWarnings("deprecation")
    private static Spanned fromHtml(String html, Html.ImageGetter getter) {
        // The final null means no custom tag handler.
        return Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY, getter, null);
    }
}
