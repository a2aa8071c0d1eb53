/*
 * Adapts CommonAdapter to an XListView by forwarding each convert call unchanged to
 * fillAdapterData, which subclasses implement to bind one item to its holder.
 */
package com.velvatra.veducloud.main.adapter;

import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.XListView;

import java.util.List;

/**
 * CommonAdapter is extended as a raw type, so items arrive as Object and T is not enforced when
 * binding.
 */
public abstract class MyXListViewAdapter<T> extends CommonAdapter {

	public MyXListViewAdapter(XListView mXListView, int itemLayoutResId,
			List<T> mData) {
		super(mXListView, itemLayoutResId, mData);
	}

	@Override
	public void convert(ViewHolder mHolder, Object item, boolean isScrolling) {
		fillAdapterData(mHolder, item, isScrolling);
	}

	public abstract void fillAdapterData(ViewHolder mHolder, Object item,
			boolean isScrolling);

}
