/*
 * Renders the comments of a zone post in a ListView, reusing each row's views through a holder
 * stored in the view tag. Each bind fills the avatar, sex icon, name, time, origin and
 * emoticon-converted content from the ZoneComments at that position. It also sets two click
 * listeners. The reply button sends a "post_comment_action" broadcast carrying the commenter's id
 * and nickname. The avatar opens ZoneUserListActivity for that user, titled differently when the
 * comment belongs to the logged-in account.
 */
package com.velvatra.commonlib.applib.imageselector.zone.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ZoneComments;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseSmileUtils;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneUserListActivity;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.zenvotra.veducloud.R;

import java.util.List;

public class PostAdapter extends BaseAdapter {

    /**
     * Can be replaced at any time through setmListComment; a null list is shown as zero rows by
     * getCount.
     */
    private List<ZoneComments>        mListComment;
    private Context    mContext;
    private ImageFetcher mImageFetcher;

    public List<ZoneComments> getmListComment() {
        return mListComment;
    }

    public void setmListComment(List<ZoneComments> mListComment) {
        this.mListComment = mListComment;
    }

    public PostAdapter(Context context, List<ZoneComments> ListComment) {
        this.mContext = context;
        this.mListComment = ListComment;

        // Fetcher configured with size 200 and a placeholder drawable.
        mImageFetcher = new ImageFetcher(mContext, 200);
        mImageFetcher.setLoadingImage(R.drawable.zone_list_profile);
    }

    public int getCount() {
        return mListComment==null?0:mListComment.size();
    }

    /**
     * Returns the position itself, not the comment, so callers must index mListComment to get the
     * data.
     */
    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }


    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A fresh row is inflated and its views are looked up once, then cached in the tag;
        // recycled rows only read the cached holder back.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_post_info_comment, null);
            holder = new ViewHolder();
            holder.mPostHeadIv =  convertView
                    .findViewById(R.id.post_info_head);
            holder.mPostNameTv = (TextView) convertView
                    .findViewById(R.id.post_info_username);
            holder.mPostTimeTv = (TextView) convertView
                    .findViewById(R.id.post_addtime);
            holder.mPostChat = (TextView) convertView
                    .findViewById(R.id.post_comment_huifu);
            holder.mPostContent = (TextView) convertView
                    .findViewById(R.id.post_content);
            holder.mComeFrom = (TextView) convertView
                    .findViewById(R.id.tv_zone_item_class);
            holder.mSexIv = (ImageView) convertView.findViewById(R.id.post_user_sex);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

      // Final so the click listeners below can capture this row's comment.
      final  ZoneComments comment = mListComment.get(position);

        EaseUserUtils.setUserWebAvatar(mContext,comment.getAvatar(),holder.mPostHeadIv);

        // Sex value 1 picks the male icon; any other value picks the female one.
        if (comment.getSex() == 1) {
            holder.mSexIv.setImageResource(R.drawable.ease_sex_male);
        } else {
            holder.mSexIv.setImageResource(R.drawable.ease_sex_formale);
        }
        holder.mPostNameTv.setTextColor(mContext.getResources().getColor(R.color.text_color_01));
        holder.mPostNameTv.setText(comment.getNickname());
        holder.mPostTimeTv.setText(comment.getTime());
        holder.mComeFrom.setText(comment.getComeFrom());

        String content = comment.getContent();
        // 处理笑脸
        holder.mPostContent.setText(EaseSmileUtils.getSmiledText(mContext, content));

        // The listener is replaced on every bind, so a recycled row never acts on a previous
        // comment. Any receiver registered for this action gets "uid" and "name".
        holder.mPostChat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(
                        "post_comment_action");
                intent.putExtra("uid", comment.getUserId());
                intent.putExtra("name", comment.getNickname());
                mContext.sendBroadcast(intent);
            }
        });
        // The cached login is read on every bind and captured by the avatar listener below.
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        holder.mPostHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Both branches open the same screen with the commenter's id. Only the title
                // differs: "我的动态" for the logged-in account's own comment, nickname plus "的主页" for
                // anyone else.
                if(!mLoginResp.getAccountId().equals(comment.getUserId()))
                {
                    Intent intent=new Intent(mContext, ZoneUserListActivity.class);
                    intent.putExtra("KEY_TITLE",comment.getNickname()+"的主页");
                    intent.putExtra("KEY_ID",comment.getUserId());
                    mContext.startActivity(intent);
                }
                else
                {
                    Intent intent=new Intent(mContext, ZoneUserListActivity.class);
                    intent.putExtra("KEY_TITLE","我的动态");
                    intent.putExtra("KEY_ID",comment.getUserId());
                    mContext.startActivity(intent);
                }
            }
        });

        return convertView;
    }

    /**
     * Caches the row's child views so getView avoids repeated findViewById calls on recycled rows.
     */
    class ViewHolder {
        private CircleImageView mPostHeadIv;
        private TextView mPostNameTv, mPostTimeTv, mPostChat, mPostContent,mComeFrom;
        private ImageView  mSexIv;
    }

}
