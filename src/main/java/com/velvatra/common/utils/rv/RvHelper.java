/*
 * Attaches a layout manager and an adapter to a RecyclerView with one static call, either as a
 * vertical LinearLayoutManager list or as a GridLayoutManager grid. The layout manager is always
 * set before the adapter.
 */
package com.velvatra.common.utils.rv;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Sets up a RecyclerView with its layout and adapter in one call.
 */
public class RvHelper {

    /**
     * No instances; every member is static.
     */
    private RvHelper() {
    }

    /**
     * A vertical list.
     */
    public static void initRecyclerViewV(Context context, RecyclerView recyclerView, RecyclerView.Adapter adapter) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        // LinearLayoutManager is already vertical by default, so this call only makes the
        // orientation explicit.
        layoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    /**
     * A grid of spanCount columns.
     */
    public static void initRecyclerViewG(Context context, RecyclerView recyclerView, RecyclerView.Adapter adapter, int spanCount) {
        // spanCount must be at least 1, because GridLayoutManager throws on a smaller value.
        GridLayoutManager layoutManager = new GridLayoutManager(context, spanCount);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }
}
