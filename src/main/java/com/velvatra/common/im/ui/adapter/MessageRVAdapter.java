/*
 * Binds a chat history to two-sided message rows, reading the list in reverse so that the last
 * element appears at position 0. Each row uses the right side when the sender's IM id matches the
 * logged-in user's cached login response, and the left side otherwise. It then fills that side
 * with text or an image. The time label compares each message with the row at the previous
 * position to decide whether to hide the time and which date format to use. Image taps open a
 * detail screen with the drawing's name, found through the same reversed index that binding uses.
 */
package com.velvatra.common.im.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.ease.ui.LinkmanDetailsActivity;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.im.constants.TimeInterval;
import com.velvatra.common.im.response.GetTalksResp;
import com.velvatra.common.im.utils.TimeUtils;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.veducloud.R;

import java.util.List;

/**
 * The given context is used to inflate rows, load images and start every activity opened from a
 * row.
 */
public class MessageRVAdapter extends RecyclerView.Adapter<MessageRVAdapter.ViewHolder> {
    private Context context;

    /**
     * 消息列表
     */
    private List<GetTalksResp.ObjectsOfPage> list;
    /**
     * Read once from the cache in the constructor. The side choice and the right avatar use this
     * copy for the adapter's whole life.
     */
    private final LoginResp loginResp;

    public String getImLeftAvatar() {
        return imLeftAvatar;
    }

    /**
     * Does not notify the adapter, so the new avatar shows only on rows bound after this call.
     */
    public void setImLeftAvatar(String imLeftAvatar) {
        this.imLeftAvatar = imLeftAvatar;
    }

    /**
     * 左边头像
     */
    private String imLeftAvatar = "";

    public MessageRVAdapter(List<GetTalksResp.ObjectsOfPage> list, Context context) {
        this.list = list;
        this.context = context;
        // Must be non-null when binding starts, since each bind reads its photo and IM id.
        loginResp = AppUtil.getCacheResp(context, LoginResp.class);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_instant_message, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        // Reverse mapping: with 5 messages, position 0 takes index 4 and position 4 takes index 0.
        final GetTalksResp.ObjectsOfPage page = list.get(list.size() - 1 - position);

        // The field starts as an empty string, which here means no avatar has been set for the
        // other party.
        if (!imLeftAvatar.equals("")) {
            PicassoUtil.getPicasso(context).loadRoundUrl(
                    imLeftAvatar,
                    R.drawable.em_default_avatar,
                    holder.ivAvatarLeft
            );
        } else {
            PicassoUtil.getPicasso(context).loadRoundUrl(
                    "http://",
                    R.drawable.em_default_avatar,
                    holder.ivAvatarLeft
            );
        }

        // The right avatar always shows the logged-in user's photo, whoever the row's sender is.
        if (loginResp.getAccountPhoto() != null) {
            PicassoUtil.getPicasso(context).loadRoundUrl(
                    loginResp.getAccountPhoto(),
                    R.drawable.em_default_avatar,
                    holder.ivAvatarRight
            );
        } else {
            PicassoUtil.getPicasso(context).loadRoundUrl(
                    "http://",
                    R.drawable.em_default_avatar,
                    holder.ivAvatarRight
            );
        }

        // A new listener is made on every bind so it holds this row's message. The left avatar is
        // hidden on the user's own messages, so only the other party's details can be opened this
        // way.
        holder.ivAvatarLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, LinkmanDetailsActivity.class);
                intent.putExtra("IM_INTENT_FLAG", "聊天页面跳转");
                intent.putExtra("userId", page.getFrom().getAccountId());
                intent.putExtra("imId", page.getFrom().getImId());

                context.startActivity(intent);

            }
        });

        ImageView ivContent;
        TextView tvContent;
        ProgressBar barContent;

        /**
         * 我发的消息显示在右边，对方发的消息显示在左边
         */
        if (page.getFrom().getImId().equals(loginResp.getImId())) {
            holder.flMessageLeft.setVisibility(View.GONE);
            holder.ivAvatarLeft.setVisibility(View.GONE);
            holder.flMessageRight.setVisibility(View.VISIBLE);
            holder.ivAvatarRight.setVisibility(View.VISIBLE);

            // These locals point at the chosen side's views so the content code below fills only
            // that side. The hidden side keeps whatever an earlier bind left in it.
            ivContent = holder.ivMessageRight;
            tvContent = holder.tvMessageRight;
            barContent = holder.barMessageRight;
        } else {
            holder.flMessageLeft.setVisibility(View.VISIBLE);
            holder.ivAvatarLeft.setVisibility(View.VISIBLE);
            holder.flMessageRight.setVisibility(View.GONE);
            holder.ivAvatarRight.setVisibility(View.GONE);

            ivContent = holder.ivMessageLeft;
            tvContent = holder.tvMessageLeft;
            barContent = holder.barMessageLeft;
        }

        // Messages without a drawing get their text set. A drawing clears the text and shows the
        // image and its progress bar.
        GetTalksResp.ObjectsOfPage.Body.Drawing drawing = page.getBody().getDrawing();
        if (drawing != null) {
            ivContent.setVisibility(View.VISIBLE);
            barContent.setVisibility(View.VISIBLE);
            tvContent.setText("");
            // The drawing's name is passed to the loader as the image address.
            PicassoUtil.getPicasso(context).loadIconUrl(drawing.getName(), ivContent);
        } else {
            ivContent.setVisibility(View.GONE);
            barContent.setVisibility(View.GONE);
            tvContent.setText(page.getBody().getText());
        }

        holder.tvTime.setVisibility(View.VISIBLE);
        // Starts with the full date and time. This stays when there is no earlier row to compare
        // with, or when no case below matches.
        holder.tvTime.setText(TimeUtils.formatTime(page.getStime(), "yyyy/MM/dd HH:mm"));

        GetTalksResp.ObjectsOfPage lastPage = null;
        try {
            // Takes the element one index after this row's, which is the row at position - 1. With
            // 5 messages at position 2, the row's index is 2 and the previous row's index is 3. At
            // position 0 the index equals the size, so get throws and the empty catch leaves
            // lastPage null.
            lastPage = list.get(list.size() - position);
        } catch (Exception e) {
        }
        long stime = page.getStime();
        if (lastPage != null) {
            long lastMsgTime = lastPage.getStime();
            // The earlier row's time goes first and this row's time second.
            TimeInterval timeInterval = TimeUtils.verifyTimeInterval(lastMsgTime, stime);
            // There is no default branch. A value not listed here keeps the full-date text set
            // above.
            switch (timeInterval) {
                case MINUTE_WITHIN: {
                    // A message within a minute of the previous row shows no time at all.
                    holder.tvTime.setVisibility(View.GONE);
                }
                break;
                case DAY_WITHIN: {
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(TimeUtils.formatTime(stime, "HH:mm"));
                }
                break;
                case YESTERDAY: {
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(TimeUtils.formatTime(stime, "昨天 HH:mm"));
                }
                break;
                case TWO_DAY_ABOVE: {
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(TimeUtils.formatTime(stime, "MM月dd日 HH:mm"));
                }
                break;
                case YEAR_ABOVE: {
                    holder.tvTime.setVisibility(View.VISIBLE);
                    holder.tvTime.setText(TimeUtils.formatTime(stime, "yyyy年MM月dd日 HH:mm"));
                }
                break;
            }
        }
    }

    @Override
    public int getItemCount() {
        // Counts the caller's list directly. The adapter holds the same list object, so changes
        // appear only after the caller notifies the adapter.
        return list.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTime;
        CircleImageView ivAvatarLeft, ivAvatarRight;
        TextView tvMessageLeft, tvMessageRight;
        ImageView ivMessageLeft, ivMessageRight;
        ProgressBar barMessageLeft, barMessageRight;
        FrameLayout flMessageLeft, flMessageRight;

        public ViewHolder(View itemView) {
            super(itemView);
            tvTime = (TextView) itemView.findViewById(R.id.tv_time);
            ivAvatarLeft = (CircleImageView) itemView.findViewById(R.id.iv_avatar_left);
            ivAvatarRight = (CircleImageView) itemView.findViewById(R.id.iv_avatar_right);
            tvMessageLeft = (TextView) itemView.findViewById(R.id.tv_message_left);
            tvMessageRight = (TextView) itemView.findViewById(R.id.tv_message_right);
            ivMessageLeft = (ImageView) itemView.findViewById(R.id.iv_message_left);
            ivMessageRight = (ImageView) itemView.findViewById(R.id.iv_message_right);
            barMessageLeft = (ProgressBar) itemView.findViewById(R.id.bar_message_left);
            barMessageRight = (ProgressBar) itemView.findViewById(R.id.bar_message_right);
            flMessageLeft = (FrameLayout) itemView.findViewById(R.id.fl_message_left);
            flMessageRight = (FrameLayout) itemView.findViewById(R.id.fl_message_right);

            // Set once per holder, so the message is looked up at tap time with the same reversed
            // index as binding. The image view is visible only on rows whose message has a
            // drawing, so getDrawing is reached only for those rows.
            ivMessageRight.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ImageDetailActivity.class);
                    intent.putExtra("KEY_IMG_URL",
                            list.get(list.size() - getAdapterPosition() - 1).getBody().getDrawing().getName()
                    );
                    context.startActivity(intent);
                }
            });

            // Same lookup for the other party's images on the left side.
            ivMessageLeft.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(context, ImageDetailActivity.class);
                    intent.putExtra("KEY_IMG_URL",
                            list.get(list.size() - getAdapterPosition() - 1).getBody().getDrawing().getName()
                    );
                    context.startActivity(intent);
                }
            });

        }
    }
}
