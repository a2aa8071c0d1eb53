/*
 * Supplies one text row per string to the dynamic layout, inflating the row layout when
 * convertView is null and otherwise reusing the holder stored in its tag. Data can be replaced or
 * prepended, and both paths rebuild every child through notifyDataSetChanged.
 */
package com.velvatra.veducloud.main.adapter;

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
	
	private LayoutInflater inflater;
	private List<String> infos;
	private String info;
	private ViewHolder holder;

	public SearchItemAdapter(Context context,List<String> infos){
		inflater = LayoutInflater.from(context);
		this.infos = infos;
	}
	
	@Override
	public int getCount() {
		// The list must be non-null; the item count and every lookup read it directly.
		return infos.size();
	}

	@Override
	public Object getItem(int position) {
		return infos.get(position);
	}
	@Override
	public long getItemId(int position) {
		// The position doubles as the item id.
		return position;
	}
	
	public void setData(List<String> datas){
		this.infos=datas;
		notifyDataSetChanged();
	}
	
	public void addDataToFirst(String... datas){
		List<String> list = new ArrayList<String>();
		for (String data : datas) {
			list.add(data);
		}
		// New items keep their given order ahead of the old ones: with [a, b] held,
		// addDataToFirst("x", "y") yields [x, y, a, b].
		list.addAll(getAllData());
		// The old list is emptied after its contents are copied, so the list object the caller
		// passed in is left empty and replaced by the new one.
		getAllData().clear();
		setData(list);
	}
	
	public List<String> getAllData(){
		return this.infos ;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			holder = new ViewHolder();
			
			convertView = inflater.inflate(R.layout.item_search_item_textview_layout, null);
			
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_dataname);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		info = infos.get(position);
		// Null, empty or whitespace-only entries hide the name view instead of showing text.
		if (info == null || TextUtils.isEmpty(info.trim())) {
			holder.tv_name.setVisibility(View.GONE);
		} else {
			holder.tv_name.setText(info);
		}
		return convertView;
	}

	private class ViewHolder {
		TextView tv_name;
	}
}
