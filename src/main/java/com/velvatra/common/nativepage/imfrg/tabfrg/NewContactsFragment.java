/*
 * Shows the contacts tab: three fixed entry rows sit above a RecyclerView of friend profiles, and
 * the icons, labels and targets of the second and third rows depend on the client type. Contact
 * changes arrive as IMEvent on the default EventBus. Each event rebuilds the list of pending
 * follow requests behind the unread badge and the first row. Each friend IM id not seen before
 * starts a REST lookup whose result is appended to infos, and the adapter renders infos. The view
 * is inflated once and reused, and the bus subscription lasts from initViews until onDestroy.
 */
package com.velvatra.common.nativepage.imfrg.tabfrg;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.ease.ui.LinkManActivity;
import com.velvatra.common.ease.ui.LinkmanDetailsActivity;
import com.velvatra.common.ease.ui.NewTeacherContactStudentActivity;
import com.velvatra.common.ease.ui.NewTeacherContactWorkMateActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.im.bus.IMEvent;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.im.response.GetContactsResp;
import com.velvatra.common.im.ui.IMChatActivity;
import com.velvatra.common.im.ui.NewFollowMessageActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DensityUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NewContactsFragment extends Fragment {
    private LinearLayout llContactOne;
    private TextView tvUnreadCnt;
    private LinearLayout llContactTwo;
    private LinearLayout llContactThree;

    private View mFragmetnView = null;
    private RecyclerView rvContacts;
    private ContactsRVAdapter adapter;
    private TextView tvContactOne;
    private TextView tvContactTwo;
    private TextView tvContactThree;
    private ImageView ivContactOne;
    private ImageView ivContactTwo;
    private ImageView ivContactThree;

    private LinearLayout list_nodata_layout;
    private TextView list_nodata_tv;
    private ImageView list_nodataimg_iv;
    /**
     * Rebuilt on every IMEvent from beans with follow type 1, and handed to the new-friends screen
     * when the first row is clicked.
     */
    private ArrayList<GetContactsResp.CollectionBean> handleFollowList = new ArrayList<>();
    /**
     * IM ids already sent for lookup; never cleared, so each id is requested at most once per
     * fragment instance, across all events.
     */
    private ArrayList<String> myFriendImds = new ArrayList<>();
    /**
     * Backing list of the adapter; it only grows, by appends from lookup callbacks, so rows appear
     * in response order rather than event order.
     */
    private ArrayList<UserInfo> infos = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Only the first call inflates. Later calls, after the view was destroyed and is being
        // recreated, return the cached view, so initViews, its listeners and the bus registration
        // run once per fragment instance.
        if (mFragmetnView == null) {
            mFragmetnView = inflater.inflate(R.layout.fragment_new_contacts, container, false);
            initViews(mFragmetnView);
        }
        return mFragmetnView;
    }

    private void initViews(View view) {
        // EventBus throws if the same subscriber registers twice, so the check keeps a repeated
        // call from failing.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        llContactOne = (LinearLayout) view.findViewById(R.id.ll_contact_one);
        ivContactOne = (ImageView) view.findViewById(R.id.iv_contact_one);
        tvContactOne = (TextView) view.findViewById(R.id.tv_contact_one);
        llContactTwo = (LinearLayout) view.findViewById(R.id.ll_contact_two);
        ivContactTwo = (ImageView) view.findViewById(R.id.iv_contact_two);
        tvContactTwo = (TextView) view.findViewById(R.id.tv_contact_two);
        llContactThree = (LinearLayout) view.findViewById(R.id.ll_contact_three);
        ivContactThree = (ImageView) view.findViewById(R.id.iv_contact_three);
        tvContactThree = (TextView) view.findViewById(R.id.tv_contact_three);

        rvContacts = (RecyclerView) view.findViewById(R.id.rv_contacts);
        tvUnreadCnt = (TextView) view.findViewById(R.id.tv_unread_cnt);

        llContactOne.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), NewFollowMessageActivity.class);
                // The extra is whatever handleFollowList holds at click time, that is, the
                // requests from the latest event.
                intent.putExtra("DATA", handleFollowList);
                startActivity(intent);
            }
        });
        // The first row is the same for every client type. Only rows two and three and their icons
        // depend on this value.
        ClientType clientType = AppUtil.getClientType(getContext());
        // For students both rows open the same activity, told apart only by the "title" extra.
        if (ClientType.STUDENT == clientType) {
            llContactTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "我的老师");
                    intent.setClass(getActivity(), LinkManActivity.class);
                    startActivity(intent);
                }
            });
            llContactThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "我的同学");
                    intent.setClass(getActivity(), LinkManActivity.class);
                    startActivity(intent);
                }
            });
            ivContactOne.setImageResource(R.drawable.fl11);
            ivContactTwo.setImageResource(R.drawable.fl12);
            ivContactThree.setImageResource(R.drawable.fl13);
            tvContactOne.setText("新的朋友");
            tvContactTwo.setText("我的老师");
            tvContactThree.setText("我的同学");
        } else {
            llContactTwo.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "我的同事");
                    intent.setClass(getActivity(), NewTeacherContactWorkMateActivity.class);
                    startActivity(intent);
                }
            });
            llContactThree.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    intent.putExtra("title", "我的学生");
                    intent.setClass(getActivity(), NewTeacherContactStudentActivity.class);
                    startActivity(intent);
                }
            });
            ivContactOne.setImageResource(R.drawable.hy_1);
            ivContactTwo.setImageResource(R.drawable.hy_3);
            ivContactThree.setImageResource(R.drawable.hy_4);
            tvContactOne.setText("新的朋友");
            tvContactTwo.setText("我的同事");
            tvContactThree.setText("我的学生");
        }

        rvContacts.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter holds no data of its own. It reads the fragment's infos list directly, so
        // appending there and notifying is enough to show a new row.
        adapter = new ContactsRVAdapter();
        rvContacts.setAdapter(adapter);

        list_nodata_layout = (LinearLayout) view.findViewById(R.id.list_nodata_layout);
        list_nodataimg_iv = (ImageView) view.findViewById(R.id.list_nodataimg_iv);
        // Shrink the empty-list image to 50dp x 50dp
        LinearLayout.LayoutParams linLayoutP = (LinearLayout.LayoutParams) list_nodataimg_iv
                .getLayoutParams();
        // Both sides are converted from 50 dp to pixels for the current screen density before the
        // params are applied.
        linLayoutP.height = DensityUtil.dip2px(getActivity(), 50);
        linLayoutP.width = DensityUtil.dip2px(getActivity(), 50);
        list_nodataimg_iv.setLayoutParams(linLayoutP);

        list_nodata_tv = (TextView) view.findViewById(R.id.list_nodata_tv);
        list_nodata_tv.setText("暂时还没有添加好友哦");

        // Because initViews runs once per instance, this tab-view analytics event is sent once per
        // fragment instance, not on every resume.
        if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STUDENTS_FRIEND_TAB_FRIENDS.name(),
                    UMengDataDistribution.ES_STUDENTS_FRIEND_TAB_FRIENDS.value());
        } else {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_TEACHER_FRIEND_TAB_FRIENDS.name(),
                    UMengDataDistribution.ES_TEACHER_FRIEND_TAB_FRIENDS.value());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so contact status is requested again each time the tab comes back
        // into view.
        Controller.getInstance().refreshReceiveContactsStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The view is cached across onCreateView calls, so it must be detached from its old parent
        // here or re-adding it to a new container fails because it already has a parent. The
        // fragment manager may have removed it already.
        if (mFragmetnView != null && mFragmetnView.getParent() != null) {
            ((ViewGroup) mFragmetnView.getParent()).removeView(mFragmetnView);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This pairs with the registration in initViews. The subscription outlives onDestroyView,
        // so events that arrive while the view is detached still update the cached views.
        EventBus.getDefault().unregister(this);
    }

    /**
     * With the default thread mode, the handler runs on whichever thread posted the event.
     */
    @Subscribe
    public void onReceiveIMEvent(IMEvent event) {
        // The badge and pending list reflect only this event. For example, an event with three
        // type-1 beans and two type-3 beans, one of them already known, shows a badge of 3 and
        // starts one new lookup.
        handleFollowList.clear();
        int unreadCnt = 0;
        List<GetContactsResp> contacts = event.getContacts();
        // When the event carries no contacts, the pending list is left empty but the badge keeps
        // its previous text and visibility.
        if (contacts != null) {
            for (GetContactsResp resp : contacts) {
                String set = resp.getSet();
                // Only sets named "contacts" contribute. Beans in any other set are ignored.
                if (set != null && set.equals("contacts")) {
                    List<GetContactsResp.CollectionBean> collection = resp.getCollection();
                    if (collection != null) {
                        for (GetContactsResp.CollectionBean bean : collection) {
                            if (bean != null) {
                                // follow type 3: new friend to load; follow type 1: pending follow request
                                if (bean.getFollowType() == 3 && !myFriendImds.contains(bean.getId())) {
                                    // The id is recorded before the request is sent, so a later
                                    // event that arrives before the response does not request it
                                    // again. A failed lookup is not retried, because the id stays
                                    // recorded.
                                    myFriendImds.add(bean.getId());
                                    getContactInfo(bean.getId());
                                } else if (bean.getFollowType() == 1) {
                                    unreadCnt++;
                                    handleFollowList.add(bean);
                                }
                            }
                        }
                    }
                }
            }
            // INVISIBLE rather than GONE keeps the badge's space in the layout when the count is
            // zero.
            if (unreadCnt > 0) {
                tvUnreadCnt.setText(String.valueOf(unreadCnt));
                tvUnreadCnt.setVisibility(View.VISIBLE);
            } else {
                tvUnreadCnt.setVisibility(View.INVISIBLE);
            }

        }
    }

    private void getContactInfo(String imId) {
        // The cached login response supplies the access token. Without it no request is made,
        // although the caller has already recorded the id as fetched.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        // The request goes to the "uc" service, passing the access token and the IM id.
        Call<List<UserInfo>> mCall = mRestService.getUserContent(mLoginResp.getAccessToken(), imId);
        mCall.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onFailure(Throwable throwable) {
                // Failures are only logged, and infos stays unchanged.
                LogUtils.e(throwable.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response<List<UserInfo>> response, Retrofit retrofit1) {
                if (response.isSuccess()) {
                    // Only the first user in the response body is used. It is appended and the
                    // whole list is redrawn.
                    UserInfo userInfo = response.body().get(0);
                    infos.add(userInfo);
                    adapter.notifyDataSetChanged();
                    if (infos != null && infos.size() > 0) {
                        // Once a user has been added, the placeholder is hidden and the list is
                        // shown.
                        list_nodata_layout.setVisibility(View.GONE);
                        rvContacts.setVisibility(View.VISIBLE);
                    } else {
                        list_nodata_layout.setVisibility(View.VISIBLE);
                        rvContacts.setVisibility(View.GONE);
                    }
                } else {
                    // Unsuccessful HTTP responses are passed to the shared error parser with their
                    // error body.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }
        });
    }

    private class ContactsRVAdapter extends RecyclerView.Adapter<ContactsRVAdapter.ViewHolder> {

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_my_contacts, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // The adapter position maps directly to an index in infos.
            UserInfo userInfo = infos.get(position);
            if (userInfo != null) {
                if (userInfo.getUserInfo().getPhoto() != null) {
                    PicassoUtil.getPicasso(getContext()).loadRoundUrl(userInfo.getUserInfo().getPhoto(),
                            R.drawable.em_default_avatar, holder.ivAvatar);
                    // Reload with backslashes stripped from an escaped photo URL
                    if (userInfo.getUserInfo().getPhoto().indexOf("\\") != -1) {
                        String urlAvatar = userInfo.getUserInfo().getPhoto().replace("\\", "");
                        PicassoUtil.getPicasso(getContext()).loadRoundUrl(urlAvatar,
                                R.drawable.em_default_avatar, holder.ivAvatar);
                        LogUtils.i("加载的url:" + urlAvatar);
                    }
                } else {
                    // With no photo, a load is still issued with the default avatar, so a recycled
                    // holder gets a new request instead of keeping the one from its previous
                    // binding.
                    PicassoUtil.getPicasso(getContext()).loadRoundUrl("http://",
                            R.drawable.em_default_avatar, holder.ivAvatar);
                }
                holder.tvName.setText(userInfo.getUserInfo().getName());
                // Any sex value other than that exact literal, null included, gets the other icon.
                if ("男".equals(userInfo.getUserInfo().getSex())) {
                    holder.ivSex.setImageResource(R.drawable.ease_sex_male);
                } else {
                    holder.ivSex.setImageResource(R.drawable.ease_sex_formale);
                }
                // The phone number is stored on the view so that the click listener, created once
                // per holder, reads the number of the user currently bound to this holder.
                holder.ivPhone.setTag(userInfo.getUserInfo().getPhone());
            }
        }

        @Override
        public int getItemCount() {
            // The count always equals infos.size(), so it grows only through the lookup callbacks.
            return infos.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {

            private ImageView ivAvatar;
            private TextView tvName;
            private ImageView ivSex;
            private ImageView ivMsg;
            private ImageView ivPhone;

            public ViewHolder(View itemView) {
                super(itemView);
                ivAvatar = (ImageView) itemView.findViewById(R.id.user_icon);
                tvName = (TextView) itemView.findViewById(R.id.user_desc);
                ivSex = (ImageView) itemView.findViewById(R.id.user_sex);
                ivMsg = (ImageView) itemView.findViewById(R.id.iv_msg);
                ivPhone = (ImageView) itemView.findViewById(R.id.iv_phone);
                // These listeners are created once per holder. Each one reads its data at click
                // time, through getAdapterPosition or the views' current content, so a recycled
                // holder acts for the row it now shows.
                ivMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), IMChatActivity.class);
                        // The IM id is the row's own, as the row click reads it.
                        intent.putExtra("IMID", infos.get(getAdapterPosition()).getUserInfo().getImId());
                        // The chat title is taken from the name text view, which onBindViewHolder
                        // filled with the bound user's name.
                        intent.putExtra("TITLE", tvName.getText().toString());
                        getContext().startActivity(intent);
                    }
                });
                ivPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = (String) ivPhone.getTag();
                        // ACTION_CALL dials directly rather than opening the dialer, and it
                        // requires the CALL_PHONE permission.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        AppUtil.startCall(getActivity(), intent);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LinkmanDetailsActivity.class);
                        UserInfo info = infos.get(getAdapterPosition());
                        // The details screen receives the account id, the IM id and a flag that
                        // marks the contact list as the origin.
                        intent.putExtra("userId", info.getAccountId());
                        intent.putExtra("imId", info.getUserInfo().getImId());
                        intent.putExtra("IM_INTENT_FLAG", "联系人列表");
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }
}
