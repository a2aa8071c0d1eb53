/*
 * A RelativeLayout that shows items of type T as a list of checkable rows and leaves each row's
 * text and the click handling to a subclass. The constructors inflate the layout and wire the list
 * to a private adapter. setAdapterData supplies the rows together with the starting selection. The
 * field mSlectedIndex is shared by both sides: the adapter marks the row at that position as
 * checked, and clicks overwrite it before calling the subclass.
 */
package com.zenvotra.estudent.ui.dialog;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.utils.BtnClickUtils;
import com.zenvotra.estudent.R;

import java.util.List;

public abstract class ListViewDialog<T> extends RelativeLayout implements AdapterView.OnItemClickListener {
    private ListView mListView;
    private DialogAdapter mDialogAdapter;
    /**
     * Position of the row drawn as checked. It is written by setAdapterData and by onItemClick,
     * and read in convert for every row that gets bound.
     */
    private int mSlectedIndex;

    public ListViewDialog(Context context) {
        super(context);
        init();
    }

    public ListViewDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ListViewDialog(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Shared by all three constructors. Inflating with attachToRoot true makes the layout's views
     * children of this view, which the findViewById call in onViewCreated depends on.
     */
    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.layout_listview_dialog, this, true);
        onViewCreated();
    }

    private void onViewCreated() {
        mListView = (ListView) findViewById(R.id.listView);
        mDialogAdapter = new DialogAdapter(mListView, R.layout.layout_listview_dialog_item);
        mListView.setAdapter(mDialogAdapter);
        mListView.setOnItemClickListener(this);
    }

    private class DialogAdapter extends CommonAdapter<T> {

        public DialogAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, T item, boolean isScrolling) {
            // A row is checked only when its holder position equals mSlectedIndex. With index 2
            // only the third row is checked, and an index of -1 or one past the end leaves every
            // row unchecked.
            mHolder.setText(R.id.dialog_listview_item, getAdapterItemlabel(item))
                    .setChecked(R.id.dialog_listview_item, mHolder.getPosition() == mSlectedIndex);
        }
    }

    public void setAdapterData(List<T> datas, int mCurrSelectedIndex) {
        // The index is stored before the data is handed over, so rows bound from the new list
        // compare against the new selection.
        mSlectedIndex = mCurrSelectedIndex;
        mDialogAdapter.setData(datas);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // When isFastDoubleClick reports true, the click is ignored and onItemClicked does not
        // fire a second time.
        if (BtnClickUtils.isFastDoubleClick()) {
            return;
        }
        T data = (T) parent.getItemAtPosition(position);
        // A null item leaves the selection unchanged and produces no callback.
        if (data != null) {
            mSlectedIndex = position;
            onItemClicked(data, mSlectedIndex);
        }
    }

    public abstract String getAdapterItemlabel(T data);

    public abstract void onItemClicked(T data, int position);
}
