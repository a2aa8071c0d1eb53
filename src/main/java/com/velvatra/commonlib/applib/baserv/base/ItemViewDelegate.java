/*
 * Per-view-type binder: supplies a layout, claims matching items, and fills holders.
 */
package com.velvatra.commonlib.applib.baserv.base;

public interface ItemViewDelegate<T> {

    int getItemViewLayoutId();

    boolean isForViewType(T item, int position);

    void convert(RecyclerviewViewHolder holder, T t, int position);


}
