package com.velvatra.common.im.ui;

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
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.im.bus.IMEvent;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.im.response.GetContactsResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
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

/**
 * A simple {@link Fragment} subclass.
 */
public class ContactsFragment extends Fragment {

    private View mFragmetnView = null;
    private LinearLayout llContactOne;
    private ImageView ivContactOne;
    private TextView tvContactOne;
    private LinearLayout llContactTwo;
    private ImageView ivContactTwo;
    private TextView tvContactTwo;
    private LinearLayout llContactThree;
    private ImageView ivContactThree;
    private TextView tvContactThree;
    private RecyclerView rvContacts;
    private TextView tvUnreadCnt;
    private ContactsRVAdapter adapter;
    private ArrayList<GetContactsResp.CollectionBean> handleFollowList = new ArrayList<>();
    private ArrayList<String> myFriendImds = new ArrayList<>();
    private ArrayList<UserInfo> infos =new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mFragmetnView == null) {
            mFragmetnView = inflater.inflate(R.layout.fragment_contacts, container, false);
        }
        initViews(mFragmetnView);
        return mFragmetnView;
    }



    private void initViews(final View view) {
        EventBus.getDefault().register(this);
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
                intent.putExtra("DATA", handleFollowList);
                startActivity(intent);
            }
        });


        ClientType clientType = AppUtil.getClientType(getContext());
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
        adapter = new ContactsRVAdapter();
        rvContacts.setAdapter(adapter);
        //获取联系人列表，只用于更新未读数
        Controller.getInstance().refreshReceiveContactsStatus();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        if (mFragmetnView != null && mFragmetnView.getParent() != null){
            ((ViewGroup)mFragmetnView.getParent()).removeView(mFragmetnView);
        }
    }

    @Subscribe
    public void onReceiveIMEvent(IMEvent event) {
        //每次必须清空handleFollowList并且重新赋值，否则显示的未读数会叠加
        handleFollowList.clear();
        int unreadCnt = 0;
        List<GetContactsResp> contacts = event.getContacts();
        if (contacts != null){
            for(GetContactsResp resp : contacts){
                String set = resp.getSet();
                if(set != null && set.equals("contacts")){
                    List<GetContactsResp.CollectionBean> collection = resp.getCollection();
                    if(collection != null){
                        for (GetContactsResp.CollectionBean bean : collection){
                            if(bean != null){
                                if(bean.getFollowType() == 3 && !myFriendImds.contains(bean.getId())){
                                    myFriendImds.add(bean.getId());
                                    getContactInfo(bean.getId());
                                }else if (bean.getFollowType() == 1){
                                    unreadCnt++;
                                    handleFollowList.add(bean);
                                }
                            }
                        }
                    }
                }
            }
            if (unreadCnt > 0){
                tvUnreadCnt.setText(String.valueOf(unreadCnt));
                tvUnreadCnt.setVisibility(View.VISIBLE);
            }else{
                tvUnreadCnt.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void getContactInfo(String imId){
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if(mLoginResp == null){
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<List<UserInfo>> mCall = mRestService.getUserContent(mLoginResp.getAccessToken(), imId);
        mCall.enqueue(new Callback<List<UserInfo>>() {
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response<List<UserInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    UserInfo userInfo = response.body().get(0);
                    infos.add(userInfo);
                    adapter.notifyDataSetChanged();
                }else{
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

            }
        });

    }

    private class ContactsRVAdapter extends RecyclerView.Adapter<ContactsRVAdapter.ViewHolder>{

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_my_contacts, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            UserInfo userInfo = infos.get(position);

            if(userInfo != null){

                if (userInfo.getUserInfo().getPhoto()!=null){
                    PicassoUtil.getPicasso(getContext()).loadRoundUrl(
                            userInfo.getUserInfo().getPhoto(),
                            R.drawable.em_default_avatar,
                            holder.ivAvatar);
                    if(userInfo.getUserInfo().getPhoto().indexOf("\\")!=-1){
                        String urlAvatar = userInfo.getUserInfo().getPhoto().replace("\\", "");
                        PicassoUtil.getPicasso(getContext()).loadRoundUrl(
                                urlAvatar,
                                R.drawable.em_default_avatar,
                                holder.ivAvatar);
                        LogUtils.i("加载的url:"+urlAvatar);
                    }
                }else
                    PicassoUtil.getPicasso(getContext()).loadRoundUrl(
                            "http://",
                            R.drawable.em_default_avatar,
                            holder.ivAvatar);
                holder.tvName.setText(userInfo.getUserInfo().getName());

                if ("男".equals(userInfo.getUserInfo().getSex())) {
                    holder.ivSex.setImageResource(R.drawable.ease_sex_male);

                } else {
                    holder.ivSex.setImageResource(R.drawable.ease_sex_formale);
                }
                holder.ivPhone.setTag(userInfo.getUserInfo().getPhone());
            }
        }

        @Override
        public int getItemCount() {
            return infos.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder{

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
                ivMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), IMChatActivity.class);
                        // infos 按响应到达顺序填充，与 myFriendImds 的下标不一定对应
                        intent.putExtra("IMID", infos.get(getAdapterPosition()).getUserInfo().getImId());
                        intent.putExtra("TITLE", tvName.getText().toString());
                        getContext().startActivity(intent);
                    }
                });
                ivPhone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String phone = (String) ivPhone.getTag();
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
                        AppUtil.startCall(getActivity(), intent);
                    }
                });
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), LinkmanDetailsActivity.class);
                        UserInfo info = infos.get(getAdapterPosition());
                        intent.putExtra("userId", info.getAccountId());
                        intent.putExtra("imId", info.getUserInfo().getImId());
                        intent.putExtra("IM_INTENT_FLAG","联系人列表");
                        getContext().startActivity(intent);
                    }
                });
            }
        }
    }
}
