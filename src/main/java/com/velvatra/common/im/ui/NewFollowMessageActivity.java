/*
 * Shows the friend requests handed over by the launching intent and lets the user accept each one.
 * The list is read once in onCenterViewCreated, and the inner adapter reads that same list field,
 * so the rows, the empty-state text and the click handlers all see the same data. Tapping accept
 * sends the row's id to the controller. On success the id is added to acceptedIds and the adapter
 * rebinds, and every bind takes the button's look from that set. The right title action and the
 * other lifecycle hooks do nothing here.
 */
package com.velvatra.common.im.ui;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.im.response.FollowContactResp;
import com.velvatra.common.im.response.GetContactsResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.HashSet;

import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * @descriptioin: 新朋友申请
 */
public class NewFollowMessageActivity extends BaseTitleActivity {

    private RecyclerView rvNewFollow;
    private ArrayList<GetContactsResp.CollectionBean> list;
    /** The ids of the requests accepted on this screen, so that a row bound again keeps its look. */
    private HashSet<String> acceptedIds = new HashSet<>();
    private TextView nodata_tv;


    @Override
    public void leftClick(View view) {
        finish();
    }

    @Override
    public void rightClick(View view) {

    }

    @Override
    public void onOtherClick(View view) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_new_follow_message_layout;
    }

    @Override
    public void onCenterViewCreated(View centerView) {
        hideRight();
        setMiddleTxt("新的朋友");

        rvNewFollow = (RecyclerView) centerView.findViewById(R.id.rv_new_follow);
        // The extra is cast without a check. When it is absent the list stays null, getItemCount
        // returns 0 and the no-data text is shown.
        list = (ArrayList<GetContactsResp.CollectionBean>) getIntent().getSerializableExtra("DATA");
        rvNewFollow.setLayoutManager(new LinearLayoutManager(this));
        NewFollowRVAdapter adapter = new NewFollowRVAdapter();
        rvNewFollow.setAdapter(adapter);

        // The empty-state view is looked up on the activity, not on centerView. Its visibility is
        // set only here, so accepting requests later does not change it.
        nodata_tv = findViewById(R.id.nodata_tv);
        if (list != null && list.size() > 0) {
            nodata_tv.setVisibility(View.GONE);
        } else {
            nodata_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {

    }

    @Override
    public void setListener() {

    }

    /**
     * An inner class so that it reads the activity's list and acceptedIds directly. The activity
     * keeps no field for it and never swaps its data.
     */
    private class NewFollowRVAdapter extends RecyclerView.Adapter<NewFollowRVAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(NewFollowMessageActivity.this.getContext()).inflate(
                    R.layout.item_new_follow_message,
                    parent,
                    false
            );
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            GetContactsResp.CollectionBean bean = list.get(position);

            PicassoUtil.getPicasso(getContext()).loadRoundUrl(bean.getAvatar(),
                    R.drawable.em_default_avatar,
                    holder.ivAvatar
            );

            holder.tvName.setText(bean.getName());
            // The look is rebuilt on every bind, because a holder may be reused for another
            // request. An accepted id gives an unclickable, transparent button with dark text
            // reading 已同意. Any other id gets a clickable, white-text button with the client-type
            // selector, which undoes a look left over from an accepted row.
            boolean accepted = acceptedIds.contains(bean.getId());
            holder.btnAccept.setClickable(!accepted);
            holder.btnAccept.setText(accepted ? "已同意" : "同意");
            holder.btnAccept.setTextColor(accepted ? Color.parseColor("#333333") : Color.WHITE);
            if (accepted) {
                holder.btnAccept.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
            } else {
                // Students get the student selector drawable; every other client type gets the
                // blue one.
                holder.btnAccept.setBackground(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                        ContextCompat.getDrawable(NewFollowMessageActivity.this, R.drawable.common_item_corners_click_g_student_selector) : ContextCompat.getDrawable(NewFollowMessageActivity.this, R.drawable.common_item_corners_click_blue_selector));
            }
        }

        @Override
        public int getItemCount() {
            return null != list ? list.size() : 0;
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView ivAvatar;
            TextView tvName;
            Button btnAccept;

            ViewHolder(View itemView) {
                super(itemView);
                ivAvatar = (ImageView) itemView.findViewById(R.id.iv_avatar);
                tvName = (TextView) itemView.findViewById(R.id.tv_name);
                btnAccept = (Button) itemView.findViewById(R.id.btn_accept);
                // Sets the same client-type background once when the holder is created.
                // onBindViewHolder sets it again for rows that are not accepted.
                btnAccept.setBackground(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ?
                        ContextCompat.getDrawable(NewFollowMessageActivity.this, R.drawable.common_item_corners_click_g_student_selector) : ContextCompat.getDrawable(NewFollowMessageActivity.this, R.drawable.common_item_corners_click_blue_selector));
                btnAccept.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The id is read at tap time from the holder's current adapter position,
                        // so a reused holder sends the request of the row it shows now.
                        final String id = list.get(getAdapterPosition()).getId();
                        Controller.getInstance().acceptFollowContact(id, new Callback<FollowContactResp>() {

                            @Override
                            public void onResponse(Response<FollowContactResp> response, Retrofit retrofit) {
                                if (response.isSuccess()) {
                                    // Restyles the tapped holder at once, before the rebind below
                                    // redraws every row from acceptedIds.
                                    btnAccept.setClickable(false);
                                    btnAccept.setBackgroundColor(getContext().getResources().getColor(R.color.transparent));
                                    btnAccept.setTextColor(Color.parseColor("#333333"));
                                    btnAccept.setText("已同意");
                                    // The holder may show another request by now; binding again
                                    // gives each row its own look.
                                    acceptedIds.add(id);
                                    notifyDataSetChanged();
                                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_NEWFRIALLOW.name(), UMengDataDistribution.ES_CHAT_NEWFRIALLOW.value());
                                } else {
                                    // A non-success response leaves the id out of acceptedIds, so
                                    // the button stays clickable for another try. The contacts
                                    // refresh below still runs.
                                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                                }
                                //接受好友申请后刷新联系人状态
                                Controller.getInstance().refreshReceiveContactsStatus();
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                // A network failure only shows a toast. It skips the contacts
                                // refresh in onResponse and leaves the button clickable.
                                ToastManager.getInstance(getContext()).show("接受失败，请检查网络");
                            }
                        });
                    }
                });
            }
        }
    }

}
