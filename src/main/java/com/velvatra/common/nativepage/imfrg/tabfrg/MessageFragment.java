/*
 * Shows the chat session list: each onResume asks Controller for contacts, and the entry whose set
 * is "dialogs" replaces the list the RecyclerView adapter displays. When that list is not empty, a
 * background task sends the session ids with the cached access token to the "uc" service and
 * writes the returned avatars into the items. IM events from EventBus refresh the list the same
 * way. The list is shared by the adapter and these callbacks and is locked while it is replaced or
 * its ids are read.
 */
package com.velvatra.common.nativepage.imfrg.tabfrg;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.im.bus.IMEvent;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.im.response.GetContactsResp;
import com.velvatra.common.im.ui.adapter.SessionRVAdapter;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 消息
 */

public class MessageFragment extends Fragment {

    private List<GetContactsResp> resps;
    private SessionRVAdapter adapter;
    private RecyclerView rvMessage;
    private List<GetContactsResp.CollectionBean> list;
    private View mFragmetnView = null;
    private TextView list_nodata_tv;
    private LinearLayout list_nodata_layout;

    /**
     * Kept as a field so the avatar request can be handed to RESTUtil's executeTask from both the
     * load callback and the event handler.
     */
    Runnable getListImag = new Runnable() {
        @Override
        public void run() {
            reqListImag();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mFragmetnView == null) {
            mFragmetnView = inflater.inflate(R.layout.fragment_message, container, false);
            initViews(mFragmetnView);
        }
        return mFragmetnView;
    }

    private void initViews(View view) {
        rvMessage = (RecyclerView) view.findViewById(R.id.rv_message);
        list = new ArrayList<>();
        adapter = new SessionRVAdapter(getContext(), list);
        rvMessage.setLayoutManager(new LinearLayoutManager(getContext()));
        rvMessage.setAdapter(adapter);

        list_nodata_layout = (LinearLayout) view.findViewById(R.id.list_nodata_layout);
        list_nodata_tv = (TextView) view.findViewById(R.id.list_nodata_tv);
        list_nodata_tv.setText("暂时还没有聊天记录～～");

        // The guard avoids a second registration for the same instance, which EventBus rejects.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Records a tab-view analytics event, picking the student or teacher key from the client
        // type.
        if (ClientType.STUDENT == AppUtil.getClientType(getContext())) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STUDENTS_FRIEND_TAB_MSG.name(), UMengDataDistribution.ES_STUDENTS_FRIEND_TAB_MSG.value());
        } else {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_TEACHER_FRIEND_TAB_MSG.name(), UMengDataDistribution.ES_TEACHER_FRIEND_TAB_MSG.value());
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so returning to the tab refreshes the sessions.
        loadData();
    }

    private void loadData() {
        Controller.getInstance().getContacts(new Callback<List<GetContactsResp>>() {
            @Override
            public void onResponse(Response<List<GetContactsResp>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    resps = response.body();
                    refreshUI(resps);
                    // Avatars are requested only when the refreshed list has entries.
                    if (list != null && list.size() > 0) {
                        RESTUtil.getRest().executeTask(getListImag);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Runs after both success and error, so a failed response keeps showing whatever
                // list was already loaded.
                if (list != null && list.size() > 0) {
                    list_nodata_layout.setVisibility(View.GONE);
                    rvMessage.setVisibility(View.VISIBLE);
                } else {
                    list_nodata_layout.setVisibility(View.VISIBLE);
                    rvMessage.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On a network failure the list is left as it was and only the visibility is set
                // to match it.
                if (list != null && list.size() > 0) {
                    list_nodata_layout.setVisibility(View.GONE);
                    rvMessage.setVisibility(View.VISIBLE);
                } else {
                    list_nodata_layout.setVisibility(View.VISIBLE);
                    rvMessage.setVisibility(View.GONE);
                }
            }
        }, list_nodata_layout,adapter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initViews.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mFragmetnView != null && mFragmetnView.getParent() != null) {
            ((ViewGroup) mFragmetnView.getParent()).removeView(mFragmetnView);
        }
    }

    /**
     * 刷新UI
     *
     * @param respList
     */
    private void refreshUI(List<GetContactsResp> respList) {
        // Entries with a null set are skipped, and only a "dialogs" entry replaces the list;
        // without one the list keeps its old content but is still redrawn.
        for (GetContactsResp resp : respList) {
            String set = resp.getSet();
            if (set == null) {
                continue;
            }
            if (set.equals("dialogs")) {
                synchronized (list) {
                    list.clear();
                    list.addAll(resp.getCollection());
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onReceiveIMEvent(IMEvent event) {
        List<GetContactsResp> respList = event.getContacts();
        if (respList != null) {
            refreshUI(respList);
            // An empty but non-null contact list still refreshes the UI but sends no avatar
            // request.
            if (respList != null && respList.size() > 0) {
                RESTUtil.getRest().executeTask(getListImag);
            }
        }

    }


    private void reqListImag() {
        List<String> postList = new ArrayList<String>();
        // Copies the ids under the lock, so the request uses a consistent snapshot even if a
        // refresh replaces the list meanwhile.
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                postList.add(list.get(i).getId());
            }
        }
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login, or with no ids, nothing is sent.
        if (null == mLoginResp) {
            return;
        }

        if (postList.size() == 0) {
            return;
        }
        LogUtils.i("传递的post集合为：" + postList.size());
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<HttpResultBase<Map<String, String>>> mCall = mRestService.getListPhotos(postList, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<HttpResultBase<Map<String, String>>>() {

            @Override
            public void onResponse(Response<HttpResultBase<Map<String, String>>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    // The result maps session id to avatar; ids absent from the map get an empty
                    // fallback, so each item's avatar is overwritten on every successful response.
                    Map<String, String> resultMap = response.body().getData();
                    for (int i = 0; i < list.size(); i++) {
                        list.get(i).setAvatar(DataConvertUtils.StringIsNullConvert(resultMap.get(list.get(i).getId()), ""));
                    }
                    adapter.notifyDataSetChanged();

                    if (list != null && list.size() > 0) {
                        list_nodata_layout.setVisibility(View.GONE);
                        rvMessage.setVisibility(View.VISIBLE);
                    } else {
                        list_nodata_layout.setVisibility(View.VISIBLE);
                        rvMessage.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }


}
