/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): a BaseQuickAdapter
 * whose list mixes section headers and content rows. Headers use their own layout and are bound
 * in convertHead(); under a GridLayoutManager a header takes the whole row. Items are
 * SectionEntity objects, whose isHeader tells which kind they are.
 */
package com.chad.library.adapter.base;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseSectionQuickAdapter<T extends SectionEntity, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    protected static final int SECTION_HEADER_VIEW = 0x00000444;

    protected int mSectionHeadResId;

    public BaseSectionQuickAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, data);
        this.mSectionHeadResId = sectionHeadResId;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(mData.get(position)) ? SECTION_HEADER_VIEW : 0;
    }

    @Override
    public K onCreateViewHolder(ViewGroup parent, int viewType) {
        if (parent instanceof RecyclerView) {
            spanHeadersOn((RecyclerView) parent);
        }
        if (viewType == SECTION_HEADER_VIEW) {
            return inflateHolder(parent, mSectionHeadResId);
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        spanHeadersOn(recyclerView);
    }

    @Override
    public void onBindViewHolder(K holder, int position) {
        T item = mData.get(position);
        if (holder.getItemViewType() == SECTION_HEADER_VIEW) {
            convertHead(holder, item);
        } else {
            convert(holder, item);
        }
    }

    protected abstract void convertHead(K helper, T item);

    protected boolean isHeader(T item) {
        return item != null && item.isHeader;
    }

    /** Under a grid, each header spans all columns; other rows keep the grid's own span sizes. */
    private void spanHeadersOn(RecyclerView recyclerView) {
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (!(manager instanceof GridLayoutManager)) {
            return;
        }
        final GridLayoutManager grid = (GridLayoutManager) manager;
        final GridLayoutManager.SpanSizeLookup old = grid.getSpanSizeLookup();
        if (old instanceof HeaderSpanLookup) {
            return;
        }
        grid.setSpanSizeLookup(new HeaderSpanLookup() {
            @Override
            public int getSpanSize(int position) {
                if (position >= 0 && position < mData.size() && isHeader(mData.get(position))) {
                    return grid.getSpanCount();
                }
                return old == null ? 1 : old.getSpanSize(position);
            }
        });
    }

    private abstract static class HeaderSpanLookup extends GridLayoutManager.SpanSizeLookup {
    }
}
