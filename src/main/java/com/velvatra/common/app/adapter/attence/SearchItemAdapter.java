/*
 * Shows a list of strings as text rows inside a DynamicLoadingLayout through
 * DynamicLoadingAdapter. setData replaces the list and rebuilds the layout, and addDataToFirst
 * prepends items the same way.
 */
package com.velvatra.common.app.adapter.attence;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

public class SearchItemAdapter extends DynamicLoadingAdapter {
    private List<String> infos;
    private String info;
    private LayoutInflater inflater;

    public SearchItemAdapter(Context context, List<String> infos) {
        this.inflater = LayoutInflater.from(context);
        this.infos = infos;
    }

    @Override
    public int getCount() {
        return infos.size();
    }

    @Override
    public Object getItem(int position) {
        return infos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Keeps the given list by reference. The layout must already have been set by
     * notifyDynamicLoadingLayout.
     */
    public void setData(List<String> datas) {
        this.infos = datas;
        notifyDataSetChanged();
    }

    /**
     * Example: with infos [a, b], addDataToFirst("x", "y") gives [x, y, a, b]. The old list object
     * is cleared, so the list passed to the constructor or to setData ends up empty.
     */
    public void addDataToFirst(String... datas) {
        List<String> stringList = new ArrayList<>();
        for (String str : datas)
            stringList.add(str);
        stringList.addAll(getAllData());
        getAllData().clear();
        setData(stringList);
    }

    public List<String> getAllData() {
        return infos;
    }

    /**
     * Shared holder field, reassigned on each getView call.
     */
    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //convertView为null的时候初始化convertView。
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_search_item_textview_layout, null);
            holder.tv_name = (TextView) convertView.findViewById(R.id.tv_dataname);
            //为每一个convertView添加一些附加参数，方便下面的快速定位
            convertView.setTag(holder);
        } else {
            //取出绑定的控件的资源
            holder = (ViewHolder)convertView.getTag();
        }
        // Null or blank entries hide the row text instead of showing empty text.
        info=infos.get(position);
        if (info!=null&& !TextUtils.isEmpty(info.trim()))
            holder.tv_name.setText(info);
        else
            holder.tv_name.setVisibility(View.GONE);

        return convertView;
    }
    private class ViewHolder {
        TextView tv_name;

    }
}
