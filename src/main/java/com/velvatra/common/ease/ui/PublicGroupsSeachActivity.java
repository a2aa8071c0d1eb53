/*
 * Looks up chat groups in two ways. A group id passed in the launching intent is fetched from the
 * Easemob server on a background thread and shown in a single result row. A keyword typed into the
 * search field is sent through a Retrofit REST call, and the returned list fills a ListView. The
 * search handler hands the keyword to SearchRunnable on RESTUtil's executor, which calls
 * reqSearchList. That call enqueues the request and then toggles between the content panel and the
 * no-data panel.
 */
package com.velvatra.common.ease.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.SearchGroupResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class PublicGroupsSeachActivity extends EMBaseActivity
{
    private RelativeLayout containerLayout;
    private EditText idET;
    private TextView nameText;
    private String groupid;
    /**
     * Static, so its value outlives any one instance of this activity. onCreate clears it so that
     * a group from an earlier screen is not mistaken for this lookup's result. getGroupContent
     * sets it on success and clears it again on failure.
     */
    public static EMGroup searchedGroup;
    
    private ListView listView;
    private LinearLayout nodata_seach;
    private LinearLayout content_view;
    private int countNews;
    private List<SearchGroupResp> listSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // The layout depends on the client type. Both layouts must define every id looked up
        // below, or the later findViewById casts and calls fail.
        setContentView(AppUtil.getClientType(getBaseContext())
                        .equals(ClientType.STUDENT) ? R.layout.em_activity_public_groups_search_student
                        : R.layout.em_activity_public_groups_search);
        containerLayout = (RelativeLayout)findViewById(R.id.rl_searched_group);
        idET = (EditText)findViewById(R.id.et_search_id);
        nameText = (TextView)findViewById(R.id.name);
        listView = (ListView)findViewById(R.id.xlv_search);
        // Colour 0 is fully transparent ARGB, so list rows show no visible divider.
        listView.setDivider(new ColorDrawable(0));
        nodata_seach = (LinearLayout)findViewById(R.id.nodata_seach);
        content_view = (LinearLayout)findViewById(R.id.content_view);

        searchedGroup = null;
        // Only a non-null, non-empty "msg" extra starts the server lookup. Otherwise the result
        // row stays as the layout declares it.
        groupid = getIntent().getStringExtra("msg");
        if (groupid != null && !groupid.isEmpty())
        {
            getGroupContent();
        }
    }
    /**
     * showNoData and hideNoData always set the two panels to opposite visibilities, so exactly one
     * of them shows.
     */
    public void showNoData() {
        content_view.setVisibility(View.GONE);
        nodata_seach.setVisibility(View.VISIBLE);
    }

    public void hideNoData() {
        content_view.setVisibility(View.VISIBLE);
        nodata_seach.setVisibility(View.GONE);
    }
    
    /**
     * Takes a View so it can act as a click handler. The field text is sent as typed, including an
     * empty string. The request runs only when a cached login exists, and it reads the first
     * school entry, so that list must not be empty. The analytics event is logged whether or not a
     * request was made.
     */
    public void searchGroup(View view){
        String nameId = idET.getText().toString();

        LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
        if (mLoginResp != null)
            RESTUtil.getRest().executeTask(new SearchRunnable(nameId, mLoginResp.getSchoolInfo().get(0).getSchoolId()));    
        
        EventUtil.setMobclickAgentEvent(PublicGroupsSeachActivity.this,
                UMengDataDistribution.ES_CHAT_SEARCH.name(),
                UMengDataDistribution.ES_CHAT_SEARCH.value());
    }

    /**
     * Reads the cached login again for the access token and returns silently without one. The call
     * is enqueued, so this method returns before any result arrives.
     */
    private void reqSearchList(String name)
    {
        LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
        if (mLoginResp == null)
            return;
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<List<SearchGroupResp>> mCall = mRestService.getSearchGroup(mLoginResp.getAccessToken(),
                name);
        mCall.enqueue(new retrofit.Callback<List<SearchGroupResp>>()
        {
            @Override
            public void onResponse(Response<List<SearchGroupResp>> response, Retrofit retrofit)
            {
                // Four outcomes follow. A successful response with a null body changes nothing on
                // screen. An empty list shows the no-data panel. A non-empty list installs a new
                // adapter. An HTTP error parses the error body and shows the no-data panel.
                if (response.isSuccess())
                {
                    List<SearchGroupResp> mBaseResp = response.body();
                    if (mBaseResp != null)
                    {
                        LogUtils.e(mBaseResp.toString());
                        if (mBaseResp == null || mBaseResp.isEmpty())
                        {
                            showNoData();
                        }
                        else
                        {
                            // Each successful search replaces the stored list and the adapter, so
                            // earlier results are discarded rather than merged.
                            listSearch = mBaseResp; 

                            countNews = listSearch.size();
                            listView.setAdapter(new UserListAdapter(PublicGroupsSeachActivity.this,listSearch));
                            hideNoData();
                        }

                    }
                }
                else
                {
                    ErrorParseHelper.parseErrorMsg(getBaseContext(), response.errorBody());
                    showNoData();                    
                }
            }

            @Override
            public void onFailure(Throwable throwable)
            {
                // A network failure only shows a toast, so the panels keep whatever the previous
                // search left.
                ToastManager.getInstance(getBaseContext()).show(
                        getResources().getString(R.string.feedback_failed));
                LogUtils.d(throwable.getLocalizedMessage());
            }
        });
    }    
    
    /**
     * The server fetch blocks, so it runs on a new thread. Every view change is posted back with
     * runOnUiThread because Android views may only be touched on the main thread. Only
     * EaseMobException is caught here.
     */
    private void getGroupContent(){
        new Thread(new Runnable() {
            public void run() {
                try {
                    searchedGroup = EMGroupManager.getInstance().getGroupFromServer(groupid);
                    
                    // 更新界面
                    runOnUiThread(new Runnable() {
                        public void run() {
                            containerLayout.setVisibility(View.VISIBLE);
                            nameText.setText(searchedGroup.getGroupName());
                        }
                    });
                    
                } catch (final EaseMobException e) {
                    e.printStackTrace();
                    // On failure the group is cleared and the row is hidden before the toast, so a
                    // stale name from an earlier lookup is never left visible.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            searchedGroup = null;
                            containerLayout.setVisibility(View.GONE);
                            // -1017: the group does not exist
                            if(e.getErrorCode() == -1017){
                                ToastManager.getInstance(getBaseContext()).show(getResources().getString(R.string.group_not_existed));
                            }else{
                                ToastManager.getInstance(getBaseContext()).show(getResources().getString(R.string.group_search_failed) + " : " + getString(R.string.connect_failuer_toast));
                            }
                        }
                    });
                }
            }
        }).start();
        
    }
    
    /**
     * Starts the detail screen with no extras, unlike a list-row click, which passes the group id
     * and name.
     */
    public void enterToDetails(View view){
        startActivity(new Intent(this, GroupSimpleDetailActivity.class));
    }

	/**
	 * A standard view-holder adapter. holder and info are fields that each getView call
	 * overwrites, so they only hold the row currently being bound.
	 */
	class UserListAdapter extends BaseAdapter { 

    	private LayoutInflater inflater;
    	private List<SearchGroupResp> infos;
    	private SearchGroupResp info;
    	private ViewHolder holder;
    	
    	
    	public UserListAdapter(Context context, List<SearchGroupResp> infos) {
    		inflater = LayoutInflater.from(context);
    		this.infos = infos;
    	}
    	@Override
    	public int getCount() {
    		return infos.size();
    	}
    	@Override
    	public Object getItem(int position) {
    		return infos.get(position);
    	}
    	@Override
    	public long getItemId(int position) {
    		return position;
    	}
    	
    	@Override
    	public View getView(final int position, View convertView, 
    			ViewGroup parent) { 
    		// A recycled row already carries its holder in the tag. Only a fresh inflation pays
    		// for the findViewById lookups.
    		if(convertView == null) {
    			holder = new ViewHolder();
    			convertView = inflater.inflate(R.layout.em_activity_add_item, null);
    			holder.layout = (LinearLayout)convertView.findViewById(R.id.ll_user);
    			holder.civ_user = (CircleImageView)convertView.findViewById(R.id.avatar);
    			holder.tv_searchName = (TextView)convertView.findViewById(R.id.tv_searchName);
    			holder.tv_imId = (TextView)convertView.findViewById(R.id.tv_imId);
    			holder.btn_indicator = (Button)convertView.findViewById(R.id.btn_indicator);
    			convertView.setTag(holder);
    		} else {
    			holder = (ViewHolder) convertView.getTag();
    		}
    		
    		info = infos.get(position);
    		
    		holder.tv_searchName.setText(info.getGroupName());
    		holder.tv_imId.setText(info.getGroupId());
    		// The indicator button is hidden on every row this adapter binds.
    		holder.btn_indicator.setVisibility(View.GONE);
    		
    		// The listener is rebuilt on every bind and captures the final position. Because of
    		// this, a recycled view opens the group now shown in it. For example, clicking row 2
    		// sends infos.get(2)'s id and name.
    		holder.layout.setOnClickListener(new View.OnClickListener() 
            {
    			@Override
    			public void onClick(View v)
    			{
    			    Intent intent = new Intent();
    			    intent.setClass(PublicGroupsSeachActivity.this, GroupSimpleDetailActivity.class);
    			    intent.putExtra("groupid",infos.get(position).getGroupId());
    			    intent.putExtra("groupname",infos.get(position).getGroupName());
    			    startActivity(intent);
    			}
    		});
    		return convertView;
    	}
    	private class ViewHolder {
    		LinearLayout layout;
    		CircleImageView civ_user;
    		TextView tv_searchName;
    		TextView tv_imId;
    		Button btn_indicator;
    	}
    }
	
	/**
	 * Wraps the keyword so RESTUtil's executor can run the search. run only enqueues the Retrofit
	 * call, so the executor thread is freed at once.
	 */
	private class SearchRunnable implements Runnable
    {
        private String keyword;

        private SearchRunnable(String keyword, int schoolId)
        {
            this.keyword = keyword;
        }

        @Override
        public void run()
        {
           reqSearchList(keyword);
        }
    }	
}
