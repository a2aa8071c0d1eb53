/*
 * Stand-in for BaseRecyclerViewAdapterHelper 2.x (not served by any registry): a BaseQuickAdapter
 * whose list mixes section headers and content rows. Headers use their own layout and are bound
 * in convertHead(); under a GridLayoutManager a header takes the whole row.
 */
package com.chad.library.adapter.base;

import android.view.ViewGroup;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.entity.SectionEntity;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

public abstract class BaseSectionQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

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

    /**
     * An item is a header when it is a SectionEntity with isHeader set; for other item classes
     * a public boolean field "isHeader" or method "isHeader()" answers.
     */
    protected boolean isHeader(T item) {
        if (item == null) {
            return false;
        }
        if (item instanceof SectionEntity) {
            return ((SectionEntity) item).isHeader;
        }
        try {
            Method method = item.getClass().getMethod("isHeader");
            return Boolean.TRUE.equals(method.invoke(item));
        } catch (Exception noMethod) {
            try {
                Field field = item.getClass().getField("isHeader");
                return field.getBoolean(item);
            } catch (Exception noField) {
                return false;
            }
        }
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
