package com.zenvotra.estudent.ui.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The tag chips of a job offer (RecruitmentActivity, UseRecruitmentActivity), one chip per tag, for
 * the detail screen's DynamicLoadingLayout.
 */
public class RecuitmentAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> tags;

    /**
     * A null tag list is shown as no chips.
     */
    public RecuitmentAdapter(Context context, List<String> tags) {
        this.inflater = LayoutInflater.from(context);
        this.tags = tags == null ? new ArrayList<String>() : tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public Object getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView tvName;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_search_item_textview_layout, null);
            tvName = (TextView) convertView.findViewById(R.id.tv_dataname);
            convertView.setTag(tvName);
        } else {
            tvName = (TextView) convertView.getTag();
        }
        String tag = tags.get(position);
        // A blank tag takes no room in the row.
        if (tag == null || TextUtils.isEmpty(tag.trim())) {
            tvName.setVisibility(View.GONE);
        } else {
            tvName.setVisibility(View.VISIBLE);
            tvName.setText(tag);
        }
        return convertView;
    }
}
