/*
 * Draws each entry of SECTIONS in an equal slot over the height inside the padding, with the
 * touched entry in a second color. Down and move events turn the finger's y into a slot; when the
 * slot changes, the floating header is updated and the list set by setListView is scrolled. Any
 * other action clears the highlight and hides the header. Scrolling looks the letter up among the
 * adapter's sections, unwrapping a HeaderViewListAdapter and adding its header count to the
 * position.
 */
package com.velvatra.commonlib.applib.easelib.easeui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.zenvotra.veducloud.R;

/**
 * Letter index beside a list ("搜" for the search row at the top, A-Z and #). Touching or sliding
 * over a letter scrolls the list to the first row of that letter, and shows the letter large in
 * the screen's floating_header view when it has one; the list's adapter gives the letters'
 * positions as a SectionIndexer whose sections are the letters as strings.
 */
public class EaseSidebar extends View {

    /**
     * This array sets both drawing order and touch order; a letter with no matching adapter
     * section does not scroll the list.
     */
    private static final String[] SECTIONS = {"搜", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    private final Paint paint;
    private ListView listView;
    /**
     * -1 means no letter is touched.
     */
    private int touchedIndex = -1;

    public EaseSidebar(Context context) {
        this(context, null);
    }

    public EaseSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.parseColor("#8C8C8C"));
        paint.setTextAlign(Paint.Align.CENTER);
        // 12 is multiplied by scaledDensity, so the user's font scale applies.
        paint.setTextSize(12 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // For example, 560 px with no padding and 28 entries gives 20 px slots; entry i has its
        // baseline at 20(i+1) - 5, in the lower part of its slot.
        float height = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SECTIONS.length;
        float x = getWidth() / 2f;
        for (int i = 0; i < SECTIONS.length; i++) {
            paint.setColor(i == touchedIndex ? Color.parseColor("#3CB371") : Color.parseColor("#8C8C8C"));
            canvas.drawText(SECTIONS[i], x, getPaddingTop() + height * (i + 1) - height / 4, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                int index = sectionAt(event.getY());
                // Moving within one slot does nothing, so the list is not scrolled again on every
                // move event.
                if (index != touchedIndex) {
                    touchedIndex = index;
                    showHeader(SECTIONS[index]);
                    scrollTo(SECTIONS[index]);
                    invalidate();
                }
                // Returning true keeps the whole gesture for this view.
                return true;
            // Covers up and cancel as well as every other action.
            default:
                touchedIndex = -1;
                showHeader(null);
                invalidate();
                return true;
        }
    }

    private void showHeader(String letter) {
        // The header is looked up by id across the whole window; if it is missing or is not a
        // TextView, nothing happens.
        View header = getRootView().findViewById(R.id.floating_header);
        if (header instanceof TextView) {
            if (letter == null) {
                header.setVisibility(View.INVISIBLE);
            } else {
                ((TextView) header).setText(letter);
                header.setVisibility(View.VISIBLE);
            }
        }
    }

    private int sectionAt(float y) {
        float height = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) SECTIONS.length;
        // Clamped to the ends, so y above the top gives "搜" and y below the bottom gives "#"; with
        // 20 px slots, y 45 gives 2, which is "B". A view with zero height gives 0.
        int index = height <= 0 ? 0 : (int) ((y - getPaddingTop()) / height);
        return Math.max(0, Math.min(SECTIONS.length - 1, index));
    }

    /**
     * Scrolls to the first row of the letter, when the list has rows of that letter.
     */
    private void scrollTo(String letter) {
        if (listView == null) {
            return;
        }
        ListAdapter adapter = listView.getAdapter();
        int headers = 0;
        // Header rows come before the adapter's rows, so their count is added to the section's
        // position.
        if (adapter instanceof HeaderViewListAdapter) {
            headers = ((HeaderViewListAdapter) adapter).getHeadersCount();
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (!(adapter instanceof SectionIndexer)) {
            return;
        }
        SectionIndexer indexer = (SectionIndexer) adapter;
        Object[] sections = indexer.getSections();
        if (sections == null) {
            return;
        }
        // Searching from the end picks the last matching section when a letter appears more than
        // once.
        for (int i = sections.length - 1; i >= 0; i--) {
            if (letter.equals(String.valueOf(sections[i]))) {
                listView.setSelection(indexer.getPositionForSection(i) + headers);
                return;
            }
        }
    }
}
