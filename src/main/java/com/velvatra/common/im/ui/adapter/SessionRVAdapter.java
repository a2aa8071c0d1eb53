package com.velvatra.common.im.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.im.response.GetContactsResp;
import com.velvatra.common.im.ui.IMChatActivity;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.veducloud.R;

import java.util.List;

public class SessionRVAdapter extends RecyclerView.Adapter<SessionRVAdapter.ViewHolder> {
    private Context context;
    private List<GetContactsResp.CollectionBean> list;

    public SessionRVAdapter(Context context, List<GetContactsResp.CollectionBean> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_instant_message_session, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GetContactsResp.CollectionBean bean = list.get(position);
        // Recycled rows are made visible again on every bind.
        holder.itemView.setVisibility(View.VISIBLE);
        if (bean.getAvatar() != null) {
            PicassoUtil.getPicasso(context).loadRoundUrl(bean.getAvatar(),
                    R.drawable.em_default_avatar,
                    holder.ivAvatar
            );

            // A URL with backslashes is loaded a second time with them stripped. Both requests
            // target the same view, so the stripped one comes later. For example, "a\/b.png"
            // becomes "a/b.png".
            if (bean.getAvatar().indexOf("\\") != -1) {

                String urlAvatar = bean.getAvatar().replace("\\", "");
                PicassoUtil.getPicasso(context).loadRoundUrl(urlAvatar,
                        R.drawable.em_default_avatar,
                        holder.ivAvatar
                );
                LogUtils.i("加载的url:" + urlAvatar);

            }
        } else {
            PicassoUtil.getPicasso(context).loadRoundUrl("http://",
                    R.drawable.em_default_avatar,
                    holder.ivAvatar
            );
        }
        holder.tvName.setText(bean.getName());
        holder.tvLastMessage.setText(bean.getLastMessage());

        int unread = bean.getUnread();
        if (unread > 0) {
            holder.tvUnreadCnt.setText(String.valueOf(unread));
            holder.tvUnreadCnt.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the badge's space, so row layout does not shift when the count drops
            // to zero.
            holder.tvUnreadCnt.setVisibility(View.INVISIBLE);
        }
        holder.tvTime.setText((TimeParser.convertDate(bean.getLastTalked(), "yy/MM/dd HH:mm")));
    }

    @Override
    public int getItemCount() {
        // list must be non-null.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        CircleImageView ivAvatar;
        TextView tvName;
        TextView tvLastMessage;
        TextView tvTime;
        TextView tvUnreadCnt;

        /**
         * Hides the base class field of the same name; both refer to the same view.
         */
        View itemView;

        public ViewHolder(View itemView) {
            super(itemView);

            ivAvatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
            tvName = (TextView) itemView.findViewById(R.id.tv_name);
            tvLastMessage = (TextView) itemView.findViewById(R.id.tv_last_message);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            tvUnreadCnt = (TextView) itemView.findViewById(R.id.tv_unread_cnt);

            this.itemView = itemView;
            this.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, IMChatActivity.class);
                    // The position is read at click time. The bean id is passed as IMID and its
                    // name as the chat title.
                    intent.putExtra("IMID", list.get(getAdapterPosition()).getId());
                    intent.putExtra("TITLE", list.get(getAdapterPosition()).getName());
                    context.startActivity(intent);
                }
            });
        }
    }
}
