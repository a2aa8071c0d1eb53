/*
 * Shows liked users' avatars in a RecyclerView row and reports taps through an optional listener.
 * An entry whose avatar is the literal "more" shows a more icon instead of a web avatar. Each bind
 * loads the image, and it attaches the click listener only when one has been set.
 */
package com.velvatra.commonlib.applib.imageselector.zone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.http.zone.ZoneZanList;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

public class ZansAvaterGalleryAdapter extends RecyclerView.Adapter<ZansAvaterGalleryAdapter.ViewHolder>
{

	private LayoutInflater mInflater;
	private List<ZoneZanList> mDatas;
	private Context context;
	
	/**
	 * item的回调类
	 */
	private OnItemClickLitener mOnItemClickLitener ;//对外暴露的接口
	
	/**
	 * 设置回调类
	 */
	public void setOnItemClickLitener(OnItemClickLitener mOnItemClickLitener)
	{
		this.mOnItemClickLitener = mOnItemClickLitener;
	}
	
	public static interface  OnItemClickLitener
	{
		void onItemClick(View view,  int position);
	}
	public List<ZoneZanList> getmDatas() {
		return mDatas;
	}

	public void setmDatas(List<ZoneZanList> mDatas) {
		this.mDatas = mDatas;
	}

	public ZansAvaterGalleryAdapter(Context context, List<ZoneZanList> mDatas)
	{
		mInflater = LayoutInflater.from(context);
		// A null list from the constructor becomes an empty one so getItemCount starts at 0;
		// setmDatas stores its argument as given.
		this.mDatas = mDatas==null? new ArrayList<>():mDatas;
		this.context = context;
	}

	@Override
	public int getItemCount()
	{
		return mDatas.size();
	}

	
	public static class ViewHolder extends RecyclerView.ViewHolder
	{
		public ViewHolder(View itemView)
		{
			super(itemView);
		}

		ImageView mImg;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int arg1)
	{
		View view = mInflater.inflate(
				R.layout.item_zans_avater_gallery, parent, false);
		ViewHolder viewHolder = new ViewHolder(view);
		//定义获取控件的方式
		viewHolder.mImg = (ImageView) view
				.findViewById(R.id.id_index_gallery_item_image);
		return viewHolder;
	}

	@Override
	public void onBindViewHolder(final ViewHolder viewHolder,
			final int position)
	{
		// The "more" marker entry gets the bundled more drawable; every other entry loads its
		// avatar URL.
		if(!"more".equals(mDatas.get(position).getAvatar())) {
			EaseUserUtils.setUserWebAvatar(context, mDatas.get(position).getAvatar(), viewHolder.mImg);
		}
		else
		{
			viewHolder.mImg.setImageResource(R.drawable.more);
		}

		// The position is captured when the row is bound and passed to the listener together with
		// the row's view.
		if (mOnItemClickLitener!=null)
		{
			viewHolder.itemView.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					mOnItemClickLitener.onItemClick(viewHolder.itemView,position);
				}
			});
		}
	}
}
