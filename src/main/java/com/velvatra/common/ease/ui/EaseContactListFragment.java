/*
 * Shows the locally stored chat contacts as a searchable list with an alphabet index, and keeps it
 * in step with the chat connection. Setup runs through initView and then setUpView, which creates
 * contactList before filling it from DemoHelper. refresh repeats that fill whenever the fragment
 * resumes or becomes visible. Contacts missing a nickname, avatar, sex or phone are left out of
 * the list and looked up on the server, and the result is handed to DemoHelper for storage.
 * Connection events arrive through EMConnectionListener and are forwarded on the UI thread to two
 * empty hooks that subclasses may override.
 */
package com.velvatra.common.ease.ui;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;

import com.easemob.EMConnectionListener;
import com.easemob.chat.EMChatManager;
import com.velvatra.common.ease.DemoHelper;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.commonlib.applib.easelib.easeui.domain.EaseUser;
import com.velvatra.commonlib.applib.easelib.easeui.ui.EaseBaseFragment;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseCommonUtils;
import com.velvatra.commonlib.applib.easelib.easeui.widget.EaseContactList;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class EaseContactListFragment extends EaseBaseFragment implements EMConnectionListener {
    private static final String TAG = "EaseContactListFragment";
    private EaseContactListItemClickListener listItemClickListener;
    protected List<EaseUser> contactList;
    protected ListView listView;
    protected boolean isConflict;
    protected FrameLayout contentContainer;
    protected Handler handler = new Handler();
    protected ImageButton clearSearch;
    protected EditText query;
    protected EaseContactList contactListLayout;
    protected EaseUser toBeProcessUser;
    protected String toBeProcessUsername;

    /**
     * Holds the last successful response from searchAndSaveUser; only its first element is ever
     * read.
     */
    private List<UserInfo> userInfo;
    

    @Override
    public void onDisconnected(int error) {
        // -1023: user removed, -1014: connection conflict
        if(error == -1023 || error == -1014){
            isConflict = true;
        }else{
            getActivity().runOnUiThread(new Runnable() {
                
                @Override
                public void run() {
                    onConnectionDisconnected();
                }
            });
        }
    }
    
    @Override
    public void onConnected() {
        // Posted through the activity so onConnectionConnected always runs on the UI thread.
        getActivity().runOnUiThread(new Runnable() {
            
            @Override
            public void run() {
                onConnectionConnected();
            }
        });
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.ease_fragment_contact_list, container, false);
    }
    

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // When the saved state carries a true isConflict flag, the method returns before super, so
        // the base class's activity-created setup is skipped for this instance.
        if(savedInstanceState != null && savedInstanceState.getBoolean("isConflict", false))
            return;
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * init view
     */
    @Override
    protected void initView() {
        contentContainer = (FrameLayout) getView().findViewById(R.id.content_container);
        
        contactListLayout = (EaseContactList) getView().findViewById(R.id.contact_list);
        listView = contactListLayout.getListView();
        
        ((ViewGroup) getView().findViewById(R.id.search_bar_view)).setVisibility(View.GONE);
        query = (EditText) getView().findViewById(R.id.query);
        clearSearch = (ImageButton) getView().findViewById(R.id.search_clear);
    
    }

    @Override
    protected void setUpView() {
        // Registered here and removed in onDestroy; the fragment itself is the listener, so both
        // calls pass this.
        EMChatManager.getInstance().addConnectionListener(this);
        // 搜索框
        TextWatcher textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke refilters the list. The clear button shows only while the text
                // is non-empty, and INVISIBLE keeps its space in the layout.
                contactListLayout.filter(s);
                if(s.length()>0){
                    clearSearch.setVisibility(View.VISIBLE);
                }else{
                    clearSearch.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        
        // Must exist before getLocalContactList, which locks on this list and fills it; refresh
        // skips its clear while the list is still null.
        contactList = new ArrayList<EaseUser>();
        getLocalContactList();
        // Student clients get a different row layout, which is set before init so the list is
        // built with it.
        if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){    //根据用户类型选择是否显示名片控件
            contactListLayout.setRes(R.layout.ease_row_contact_stu);
        }
        contactListLayout.init(contactList);
        
        // The click listener is wired only if one was set before this method runs; setting one
        // later just stores it in the field.
        if(listItemClickListener != null){
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EaseUser user = (EaseUser)listView.getItemAtPosition(position);
                    listItemClickListener.onListItemClicked(user);
                }
            });
        }
        
        query.addTextChangedListener(textWatcher);
        
        clearSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                query.getText().clear();
                hideSoftKeyboard();
            }
        });
        
        listView.setOnTouchListener(new View.OnTouchListener() {
            
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                hideSoftKeyboard();
                // Returning false leaves the touch unconsumed, so the list still scrolls and
                // receives item clicks after the keyboard is hidden.
                return false;
            }
        });
    }

    private void searchAndSaveUser(final String imId) {
        // Without a cached login the lookup is skipped, because the request needs its access
        // token.
        final LoginResp mLoginResp = AppUtil.getCacheResp(getActivity(), LoginResp.class);
        if (mLoginResp == null)
            return;

        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<List<UserInfo>> mCall = mRestService.getUserContent(mLoginResp.getAccessToken(), imId);
        // The request runs asynchronously and does not touch contactList; failures are only
        // logged.
        mCall.enqueue(new Callback<List<UserInfo>>() {

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
            }

            @Override
            public void onResponse(Response<List<UserInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    List<UserInfo> mBaseResp = response.body();
                    if (mBaseResp != null && !mBaseResp.isEmpty()) {
                        userInfo = mBaseResp;
                        // The new user keeps the requested imId as its username, while setImId
                        // below takes the id the server returned; only the first returned entry is
                        // used.
                        EaseUser easeUser = new EaseUser(imId);
                        easeUser.setNick(userInfo.get(0).getUserInfo().getName());
                        String photo = userInfo.get(0).getUserInfo().getPhoto();
                        // An empty photo is stored as the text "null", which is non-empty, so the
                        // avatar check in getLocalContactList no longer sends this user back to
                        // the server.
                        if (TextUtils.isEmpty(photo)) {
                            photo = "null";
                        } else {
                            photo = userInfo.get(0).getUserInfo().getPhoto();
                        }
                        easeUser.setAvatar(photo);
                        easeUser.setName(userInfo.get(0).getUserInfo().getName());
                        // Exactly "女" maps to 0; any other value, including null, maps to 1.
                        easeUser.setSex("女".equals(userInfo.get(0).getUserInfo().getSex()) ? 0 : 1);
                        easeUser.setImId(userInfo.get(0).getUserInfo().getImId());
                        easeUser.setPhone(userInfo.get(0).getUserInfo().getPhone());
                        DemoHelper.getInstance().saveContact(easeUser);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(EaseContactListFragment.this.getContext(), response.errorBody());
                }
            }
        });
    }
    
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(getUserVisibleHint()){
            // The list reloads each time the fragment becomes visible; refresh checks its fields
            // because this can be called before setUpView has set them.
            refresh();
        }
    }
    
    /**
     * Clears the list, reloads it from DemoHelper and tells the layout to redraw. The null checks
     * let it run before setUpView has created the list and the layout.
     */
    public void refresh() {
        if(contactList != null){
            contactList.clear();
        }
        getLocalContactList();
        
        if(contactListLayout != null){
            contactListLayout.refresh();
        }
    }

    @Override
    public void onDestroy() {
        EMChatManager.getInstance().removeConnectionListener(this);
        
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        refresh();
    }

    protected void getLocalContactList() {

       try {
           // 获取好友列表
           synchronized (contactList) {
               // With no contacts stored, the alphabet sidebar is hidden and the method returns;
               // contactList keeps whatever it held, which is empty when called from refresh.
               if (DemoHelper.getInstance().getContactList() == null ||
                       DemoHelper.getInstance().getContactList().isEmpty()) {
                   contactListLayout.setShowSiderBar(false);   //设置右边字母导航不显示
                   return;
               }
               final Map<String, EaseUser> contactsMap = DemoHelper.getInstance().getContactList();
               if (contactsMap == null || contactsMap.isEmpty()) {
                   return;
               }
               contactListLayout.setShowSiderBar(true);   //设置右边字母导航显示
               contactList.clear();
               for (Iterator<Map.Entry<String, EaseUser>> iterator = contactsMap.entrySet().iterator(); iterator.hasNext(); ) {
                   final Map.Entry<String, EaseUser> entry = iterator.next();
                   try {
                       EaseUser user = entry.getValue();
                       // An entry lacking a nick, avatar, sex or phone is fetched from the server
                       // and left out of this pass. Complete entries first get the initial letter
                       // that sortDatas compares, then join the list.
                       if (TextUtils.isEmpty(user.getNick()) || TextUtils.isEmpty(user.getAvatar())
                               || TextUtils.isEmpty(user.getSex()) || TextUtils.isEmpty(user.getPhone())
                               ) {
                           searchAndSaveUser(user.getUsername());
                       } else {
                           EaseCommonUtils.setUserInitialLetter(user);
                           contactList.add(user);
                       }
                   }catch (Exception e){
                       Log.e("TAG", e.toString());
                   }

               }

               // 排序
               sortDatas();
           }
       }catch (Exception ex){
           ex.printStackTrace();
       }
    }
    
    /**
     * Sorts by initial letter with "#" always last, and by nickname within one letter. For
     * example, initials "B", "#" and "A" come out as A, B, #, and two "A" users named Amy and Alan
     * sort as Alan, then Amy.
     */
    private void sortDatas() {
        // 排序
        Collections.sort(contactList, new Comparator<EaseUser>() {

            @Override
            public int compare(EaseUser lhs, EaseUser rhs) {
                if(lhs.getInitialLetter().equals(rhs.getInitialLetter())){
                    return lhs.getNick().compareTo(rhs.getNick());
                }else{
                    if("#".equals(lhs.getInitialLetter())){
                        return 1;
                    }else if("#".equals(rhs.getInitialLetter())){
                        return -1;
                    }
                    return lhs.getInitialLetter().compareTo(rhs.getInitialLetter());
                }
                
            }
        });
    }
    
    /**
     * Empty hooks for subclasses, always called on the UI thread from the connection callbacks
     * above.
     */
    protected void onConnectionDisconnected() {
        
    }

    protected void onConnectionConnected() {
        
    }
    
    
    public void setContactListItemClickListener(EaseContactListItemClickListener listItemClickListener){
        this.listItemClickListener = listItemClickListener;
    }
    
    /**
     * Receives the EaseUser behind a tapped row; it is called only if it was registered before
     * setUpView ran.
     */
    public interface EaseContactListItemClickListener{
        /**
         * 点击组件中的条目
         * @param user
         */
        void onListItemClicked(EaseUser user); 
    }
    
}
