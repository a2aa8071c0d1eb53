/*
 * Search screen for choosing one teacher contact to add to a member selection. Pressing the
 * keyboard search action wraps the keyword in an InfoRunnable and submits it through RESTUtil.
 * That request calls searchTeacher and either fills SearchAdapter or shows the empty layout. infos
 * holds the already-selected members passed in under KEY_DATE, and the adapter marks matches as
 * checked and disabled. Tapping a row or its checkbox appends that user to infos, posts a
 * DataChanged bundle with the list on EventBus, and closes the screen. EventBus registration
 * happens in setData and is undone in onDestroy.
 */
package com.velvatra.common.ease.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.ease.db.LinkManData;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.GroupSimpleInfo;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class AddSeacheContactAcitvity extends BaseTitleActivity 
{
	private EditText search_editview;
	private TextView tv_search_close;
	private String type;
	private ListView lv_search;
	private String search;
	private List<LinkManData> data;
	private LinearLayout linearLayout;
	/**
	 * Members already selected; the adapter reads it to mark rows, and initEventData appends to
	 * it.
	 */
	private List<GroupSimpleInfo.GroupUserInfo> infos;
	private SearchAdapter mSearchAdapter;

	@Override
	public void leftClick(View v) {
		
	}

	@Override
	public void rightClick(View v) {
		
	}

	@Override
	public int centerLayoutId() {
		return R.layout.activity_contact_search_layout;
	}

	@Override
	public void onOtherClick(View v) {
		
	}

	@Override
	public void onCenterViewCreated(View rootView) {
		showTopView(false);
		search_editview = (EditText) findViewById(R.id.contact_search_editview);
		tv_search_close = (TextView) findViewById(R.id.contact_search_close);
		lv_search = (ListView) findViewById(R.id.lv_contact_search);
		linearLayout = (LinearLayout) findViewById(R.id.layout_nopeople);
		// A local list, not the field, so the adapter starts empty until a search returns rows.
		List<LinkManData> data  = new ArrayList<>();
		mSearchAdapter = new SearchAdapter(lv_search, R.layout.layout_linkman_item,data);
		lv_search.setAdapter(mSearchAdapter);
		
		
		tv_search_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		search_editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
				// Only the search action is consumed; returning false leaves other editor actions
				// to their default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {

					AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());

					search = search_editview.getText().toString().trim();
					//查询网络上的数据
					if (!TextUtils.isEmpty(search)) {
						// Page 1 with size 1000 asks for every match in one page; there is no
						// paging beyond this.
						RESTUtil.getRest().executeTask(new InfoRunnable(search, 1, 1000));
					} else {
						ToastManager.getInstance(getActivity()).show("请输入搜索关键字");
					}
					return true;
				}
				return false;
			}
		});
		// Starts as an empty list here; initParams assigns the list passed under KEY_DATE.
		infos = new ArrayList<>();
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void initParams() {
		type = getIntent().getStringExtra("KEY_QUERY_TYPE");
		// Unchecked cast; the caller is expected to pass a serializable list of GroupUserInfo.
		infos = (List<GroupSimpleInfo.GroupUserInfo>) getIntent().getSerializableExtra("KEY_DATE");
	}

	@Override
	public void setData() {
		// Needed for the @Subscribe method, and paired with the unregister in onDestroy.
		EventBus.getDefault().register(this);

	}
	
	private void reqInfoList(final String kw, int nextPage, int pageSize) {

		// Without a cached login there is no access token, so no request is made.
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		if (mLoginResp == null) {
			return;
		}

		RESTService mRestService = RESTUtil.getRest().getService("uc");
		// Argument order is token, keyword, "L", page size, page number, the reverse of
		// InfoRunnable's (page, size).
		Call<ListResp<LinkManData>> mCall = mRestService.searchTeacher(mLoginResp.getAccessToken(), kw, "L", pageSize, nextPage);
		mCall.enqueue(new retrofit.Callback<ListResp<LinkManData>>() {

			@Override
			public void onResponse(Response<ListResp<LinkManData>> response, Retrofit retrofit) {
				if (response.isSuccess()) {
					ListResp<LinkManData> mListResp = response.body();
					if (mListResp != null) {
						List<LinkManData> data = mListResp.getRows();
						// Non-empty rows replace the adapter data and hide the empty view; empty
						// rows or a null body fall to showNoPeople.
						if (!data.isEmpty()) {
							mSearchAdapter.setData(data);
							mSearchAdapter.notifyDataSetChanged();
							linearLayout.setVisibility(View.GONE);
						} else {
							showNoPeople();
						}
					} else {
						showNoPeople();
					}
				} else {
					showNoPeople();
					hideWaiting();
					ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
				}
				hideWaiting();

			}

			@Override
			public void onFailure(Throwable throwable) {
				hideWaiting();
				showNoPeople();
			}
		});
	}


	/**
	 * Clears the adapter's backing list in place before refreshing, so stale results disappear
	 * behind the empty view.
	 */
	private void showNoPeople() {
		linearLayout.setVisibility(View.VISIBLE);
		mSearchAdapter.getAllData().clear();
		mSearchAdapter.notifyDataSetChanged();
	}

	/**
	 * Carries the search arguments so the request can be handed to the RESTUtil executor as a
	 * Runnable.
	 */
	private class InfoRunnable implements Runnable {

		private String kw;
		private int nextPage;
		private int pageSize;

		private InfoRunnable(String kw, int nextPage, int pageSize) {
			this.kw = kw;
			this.nextPage = nextPage;
			this.pageSize = pageSize;
		}

		@Override
		public void run() {
			reqInfoList(kw, nextPage, pageSize);
		}
	}
	private class SearchAdapter extends CommonAdapter<LinkManData> {

		public SearchAdapter(AbsListView view, int itemLayoutResId, List<LinkManData> manData) {
			super(view, itemLayoutResId, manData);
		}

		@Override
		public void convert(ViewHolder mHolder, final LinkManData item, boolean isScrolling) {
			mHolder.setText(R.id.user_desc,item.getHeaderString());
			ImageView imageView = (ImageView) mHolder.findViewById(R.id.user_icon);
			CheckBox checkBox= (CheckBox) mHolder.findViewById(R.id.cbox_add_pepple);
			// Compares the row's accountId with each selected member. For example, with infos [A,
			// B] and row B, index 0 resets the box to unchecked and enabled, then index 1 matches,
			// sets it checked and disabled, and the loop stops.
			for (int i = 0; i < infos.size(); i++) {
				if (item.getAccountId().equals(infos.get(i).getAccountId())) {
					checkBox.setChecked(true);
					checkBox.setEnabled(false);
					break;
				} else {
					checkBox.setChecked(false);
					checkBox.setEnabled(true);

				}
			}
			EaseUserUtils.setUserWebAvatar(getContext(),item.getPhoto(),imageView);
			// "男" gets the male icon, any other non-empty value gets the female icon, and an empty
			// value falls back to male.
			if (!TextUtils.isEmpty(item.getSex())) {
				if (item.getSex().equals("男")) {
					mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_male);
				}else {
					mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_formale);
				}
			} else {
				mHolder.setImageResource(R.id.user_sex, R.drawable.ease_sex_male);
			}
			// Group name is preferred; class name is shown when it is null.
			if (item.getGroupName() != null) {
				mHolder.setText(R.id.user_headteacher, item.getGroupName());
			} else {
				mHolder.setText(R.id.user_headteacher, item.getClassName());
			}

			mHolder.setVisible(R.id.iv_msg, false).setVisible(R.id.iv_phone, false);

			// Tapping the row and tapping the checkbox below do the same thing: select this user
			// and close the screen.
			mHolder.setOnClickListener(R.id.rl_UserInfo, new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GroupSimpleInfo.GroupUserInfo info=new GroupSimpleInfo.GroupUserInfo();
					info.setName(item.getName());
					info.setPhoto(item.getPhoto());
					info.setAccountId(item.getAccountId());
					EventBus.getDefault().post(initEventData(info));
					finish();
				}
			});
			mHolder.setOnClickListener(R.id.cbox_add_pepple, new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					GroupSimpleInfo.GroupUserInfo info=new GroupSimpleInfo.GroupUserInfo();
					info.setName(item.getName());
					info.setPhoto(item.getPhoto());
					info.setAccountId(item.getAccountId());
					EventBus.getDefault().post(initEventData(info));
					finish();
				}
			});
		}
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	@Subscribe
	public void onEventMainThread(DataChanged<Bundle> event) {
		Bundle msg = event.getMsg();


	}
	/**
	 * The cast keeps the same list object, so the new user is appended to infos itself. The bundle
	 * reuses the KEY_DATE key under which the list arrived.
	 */
	private DataChanged<Bundle> initEventData( GroupSimpleInfo.GroupUserInfo info) {

		ArrayList<GroupSimpleInfo.GroupUserInfo>selected = (ArrayList<GroupSimpleInfo.GroupUserInfo>)infos;
		selected.add(info);

		Bundle mBundle = new Bundle();
		mBundle.putSerializable("KEY_DATE", selected);
		return new DataChanged<Bundle>(mBundle);
	}


}
