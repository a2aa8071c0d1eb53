/*
 * Supplies grid cells for a list of course subcategories, each cell showing one subcategory's
 * name.
 */
package com.velvatra.veducloud.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvatra.common.http.model.VeduCategoryClassify;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Grid cells of a course category: one cell with the name of each subcategory.
 */
public class ItemAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<VeduCategoryClassify> mClassifies;

    public ItemAdapter(Context context, List<VeduCategoryClassify> classifies) {
        this.mInflater = LayoutInflater.from(context);
        // A null list becomes an empty one, so getCount returns 0; a given list is kept as is, so
        // later changes to it appear after notifyDataSetChanged.
        this.mClassifies = classifies == null ? new ArrayList<VeduCategoryClassify>() : classifies;
    }

    @Override
    public int getCount() {
        return mClassifies.size();
    }

    @Override
    public VeduCategoryClassify getItem(int position) {
        return mClassifies.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView name;
        // A recycled cell is reused, and its text is set again each time so it never keeps an
        // earlier name.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_vedu_classify_grid, parent, false);
        }
        name = (TextView) convertView.findViewById(R.id.tv_classify_name);
        name.setText(getItem(position).getName());
        return convertView;
    }
}
