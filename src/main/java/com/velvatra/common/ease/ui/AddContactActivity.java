/*
 * Screen for finding people and starting a contact request. Opened with a non-empty "msg" extra,
 * it looks that IM id up on the "uc" service and fills a single-user card. Otherwise each edit of
 * the search box queues a list search whose rows can each send a follow request. addContact
 * rejects the user's own id and existing contacts before handing toAddUsername to
 * AddReasonActivity. Each list row also fetches the contact list to label its button.
 */
package com.velvatra.common.ease.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMContactManager;
import com.velvatra.common.ease.DemoHelper;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.SearchPersonResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.im.response.FollowContactResp;
import com.velvatra.common.im.response.GetContactsResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.common.widget.ClearEditText;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.applib.easelib.easeui.widget.EaseAlertDialog;
import com.zenvotra.veducloud.R;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddContactActivity extends EMBaseActivity {
	private ClearEditText editText;
	private LinearLayout searchedUserLayout;
	private TextView nameText;
	private LinearLayout noContactTv;
	private LinearLayout cintent_view;
	private Button indicatorBtn;
	private ImageView seximg;
	private ImageView avatar;
	private ImageView left_image;
	/**
	 * After the lookup writes the display name into the box, this still holds the IM id, because
	 * the guarded listener skips searchContact.
	 */
	private String toAddUsername;
	private InputMethodManager inputMethodManager;
	/**
	 * Last non-empty lookup result; only element 0 is shown.
	 */
	private List<UserInfo> userInfo;
	private List<SearchPersonResp> listSearch;
	private LinearLayout back_go;
	private ListView listView;
	private int countNews;
	private String msg;
	/**
	 * onTextChanged runs synchronously inside setText, so the listener sees this flag as true
	 * while the lookup callback fills the box.
	 */
	private boolean fillingFromLookup;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_activity_add_contact);
		editText = (ClearEditText) findViewById(R.id.edit_note);
		searchedUserLayout = (LinearLayout) findViewById(R.id.ll_user);
		nameText = (TextView) findViewById(R.id.name);
		noContactTv = (LinearLayout) findViewById(R.id.tv_no_contact);
		cintent_view = (LinearLayout) findViewById(R.id.cintent_view);
		indicatorBtn = (Button) findViewById(R.id.indicator);
		seximg = (ImageView) findViewById(R.id.user_sex);
		avatar = (ImageView) findViewById(R.id.avatar);
		back_go = (LinearLayout) findViewById(R.id.back_go);
		left_image = (ImageView) findViewById(R.id.left_image);

		// Teacher clients get the default back arrow; every other client type gets the green one.
		if (AppUtil.getClientType(getBaseContext()).equals(ClientType.TEACHER)) {
			left_image.setImageResource(R.drawable.ease_arrows_left_default);
		} else {
			left_image.setImageResource(R.drawable.arrow_left_green);
		}

		back_go.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		((TextView) findViewById(R.id.tv_search_close)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This also fires on setText calls from code, but the name filled in by searchUser
				// does not start a list search.
				if (!fillingFromLookup) {
					searchContact();
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});


		inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		listView = (ListView) findViewById(R.id.xlv_search);
		listView.setDivider(new ColorDrawable(Color.TRANSPARENT));

		AppUtil.getClientType(getBaseContext()).equals(ClientType.STUDENT);
		msg = getIntent().getStringExtra("msg");
		if (msg != null && !TextUtils.isEmpty(msg)) {
			toAddUsername = msg;

			// The lookup is asynchronous, so the contact check below runs on the cached contact
			// list at once, before any reply.
			searchUser(toAddUsername);

			// 如果已经添加为好友，更新按钮内容
			if (DemoHelper.getInstance().getContactList().containsKey(toAddUsername)) {
				indicatorBtn.setText("已添加");
				indicatorBtn.setEnabled(false);
			}
			// The card is shown immediately and is filled in only if the lookup later returns a
			// non-empty list.
			searchedUserLayout.setVisibility(View.VISIBLE);
		}
	}

	private void searchUser(String imId) {
		// Without a cached login there is no access token, so the lookup silently does nothing.
		LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
		if (mLoginResp == null)
			return;
		RESTService mRestService = RESTUtil.getRest().getService("uc");
		Call<List<UserInfo>> mCall = mRestService.getUserContent(mLoginResp.getAccessToken(), imId);
		mCall.enqueue(new Callback<List<UserInfo>>() {
			@Override
			public void onResponse(Response<List<UserInfo>> response, Retrofit retrofitClient) {
				if (response.isSuccess()) {
					List<UserInfo> mBaseResp = response.body();

					// A null or empty body leaves the card as it was.
					if (mBaseResp != null && !mBaseResp.isEmpty()) {
						userInfo = mBaseResp;
						nameText.setText(userInfo.get(0).getUserInfo().getName());
						fillingFromLookup = true;
						editText.setText(userInfo.get(0).getUserInfo().getName());
						fillingFromLookup = false;
						// Any sex value other than exactly "男", null included, shows the female
						// icon.
						if ("男".equals(userInfo.get(0).getUserInfo().getSex())) {
							seximg.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_male));
						} else {
							seximg.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_formale));
						}

						EaseUserUtils.setUserWebAvatar(getBaseContext(), userInfo.get(0).getUserInfo().getPhoto(), avatar);
					}
				} else {
					ErrorParseHelper.parseErrorMsg(getBaseContext(), response.errorBody());
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				// Network failures are only logged; the card stays unfilled.
				LogUtils.e(throwable.getLocalizedMessage());
			}
		});
	}

	/**
	 * 搜索contact
	 *
	 */
	public void searchContact() {
		// Clearing the box sets toAddUsername to "" and sends no request, so the previous results
		// stay on screen.
		final String name = editText.getText().toString();
		toAddUsername = name;
		if (TextUtils.isEmpty(name)) {
			return;
		}
		// Typing hides the single-user card opened from the "msg" extra.
		searchedUserLayout.setVisibility(View.GONE);

		// One task per keystroke. Responses may arrive out of order; one whose query no longer
		// matches the box is ignored.
		RESTUtil.getRest().executeTask(new SearchRunnable(name));
	}

	/**
	 * Holds the text as it was when queued, so later edits do not change this query.
	 */
	private class SearchRunnable implements java.lang.Runnable {
		/**
		 * Fixed when the task is built, so a later keystroke queues its own task instead.
		 */
		private String query;

		private SearchRunnable(String query) {
			this.query = query;
		}

		@Override
		public void run() {
			reqSearchList(query);
		}
	}

	/**
	 * 添加contact
	 *
	 *
	 */
	public void addContact(View view) {
		// A null current user becomes "", so the equals call cannot throw.
		String imId = EMChatManager.getInstance().getCurrentUser();
		String imIds = DataConvertUtils.StringIsNullConvert(imId, "");
		if (imIds.equals(toAddUsername)) {
			new EaseAlertDialog(this, R.string.not_add_myself).show();
			return;
		}

		// These checks and the value passed on all use toAddUsername.
		if (DemoHelper.getInstance().getContactList().containsKey(toAddUsername)) {
			// 提示已在好友列表中(在黑名单列表里)，不可以再添加
			if (EMContactManager.getInstance().getBlackListUsernames().contains(toAddUsername)) {
				// A blacklisted contact gets its own message; either way the method returns
				// without opening AddReasonActivity.
				new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
				return;
			}
			new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
			return;
		}

		// Reached only when the target is neither the user nor a key in the contact map.
		Intent intent = new Intent();
		intent.setClass(this, AddReasonActivity.class);
		intent.putExtra("toAddUsername", toAddUsername);
		startActivity(intent);
	}

	/**
	 * Same checks as addContact on the given id. Any exception, for example from the chat SDK,
	 * ends in a toast instead of a crash.
	 */
	private void Addperson(String msg) {
		try {
			String imId = EMChatManager.getInstance().getCurrentUser();
			String imIds = DataConvertUtils.StringIsNullConvert(imId, "");
			if (imIds.equals(msg)) {
				new EaseAlertDialog(this, R.string.not_add_myself).show();
				return;
			}

			if (DemoHelper.getInstance().getContactList().containsKey(msg)) {
				// 提示已在好友列表中(在黑名单列表里)，不可以再添加
				if (EMContactManager.getInstance().getBlackListUsernames().contains(msg)) {
					new EaseAlertDialog(this, R.string.user_already_in_contactlist).show();
					return;
				}
				new EaseAlertDialog(this, R.string.This_user_is_already_your_friend).show();
				return;
			}

			Intent intent = new Intent();
			intent.setClass(this, AddReasonActivity.class);
			intent.putExtra("toAddUsername", msg);
			startActivity(intent);
		} catch (Exception e) {
			ToastManager.getInstance(getBaseContext()).show("未能连接服务器,无法添加");
		}
	}

	/**
	 * 返回
	 *
	 * @param view
	 */
	@Override
	public void back(View view) {
		// The keyboard is hidden first, while the focused view still has a window token.
		hideSoftKeyboard();
		finish();
	}

	protected void hideSoftKeyboard() {
		// Skipped when the window's soft input mode is already STATE_HIDDEN. A null focus leaves
		// no token to hide against.
		if (getWindow().getAttributes().softInputMode != WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
			if (getCurrentFocus() != null)
				inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void reqSearchList(final String msg) {

		// No cached login means no request and no change to the list.
		LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
		if (mLoginResp == null)
			return;
		RESTService mRestService = RESTUtil.getRest().getService("uc");

		Call<ListResp<SearchPersonResp>> mCall = mRestService.getSearchPerson(mLoginResp.getAccessToken(), msg, 100,
				1);

		mCall.enqueue(new Callback<ListResp<SearchPersonResp>>() {
			@Override
			public void onResponse(Response<ListResp<SearchPersonResp>> response, Retrofit retrofitClient) {
				// The staleness check comes before the success check, so error replies for old
				// text raise no message either.
				if (!msg.equals(editText.getText().toString())) {
					return;
				}
				if (response.isSuccess()) {
					ListResp<SearchPersonResp> mBaseResp = response.body();
					if (mBaseResp != null) {
						LogUtils.e(mBaseResp.toString());
						if (mBaseResp != null) {
							listSearch = mBaseResp.getRows();

							// Non-empty rows get a new adapter and the list; null or empty rows
							// show the no-result panel and hide the list container.
							if (listSearch != null && !listSearch.isEmpty()) {
								countNews = listSearch.size();
								listView.setAdapter(new UserListAdapter(AddContactActivity.this, listSearch));
								noContactTv.setVisibility(View.GONE);
								cintent_view.setVisibility(View.VISIBLE);
							} else {
								noContactTv.setVisibility(View.VISIBLE);
								cintent_view.setVisibility(View.GONE);
							}

						}
					}
				} else {
					ErrorParseHelper.parseErrorMsg(getBaseContext(), response.errorBody());
				}
			}

			@Override
			public void onFailure(Throwable throwable) {
				LogUtils.d(throwable.getLocalizedMessage());

			}
		});
	}

	/**
	 * Binds SearchPersonResp rows. Every getView call also issues a contacts request to set that
	 * row's button label.
	 */
	class UserListAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private SearchPersonResp info;
		private List<SearchPersonResp> infos;
		private ViewHolder holder;
		/**
		 * One value shared by all rows; each bind and each contacts reply writes it just before
		 * copying it to a button.
		 */
		private String isFriend;

		public UserListAdapter(Context context, List<SearchPersonResp> infos) {
			inflater = LayoutInflater.from(context);
			this.infos = infos;
		}

		@Override
		public int getCount() {
			// The activity only builds this adapter with a non-empty list.
			return infos.size();
		}

		@Override
		public Object getItem(int i) {
			return infos.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public View getView(final int position, View convertView, final ViewGroup parent) {
			String name;

			// Fresh views inflate and cache their child views in a ViewHolder; recycled views
			// reuse the cached one.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.em_activity_add_item, null);
				holder.civ_user = (CircleImageView) convertView.findViewById(R.id.avatar);
				holder.tv_searchName = (TextView) convertView.findViewById(R.id.tv_searchName);
				holder.user_sex = (ImageView) convertView.findViewById(R.id.user_sex);
				holder.tv_imId = (TextView) convertView.findViewById(R.id.tv_imId);
				holder.btn_indicator = (Button) convertView.findViewById(R.id.btn_indicator);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			info = infos.get(position);

			// Type "1" gives the student suffix, "2" the teacher suffix, and anything else the
			// parent suffix. For example, name "Chen", class "3A" and type "2" give "Chen(3A老师)".
			if (info.getType().equals("1")) {
				name = info.getName() + "(" + info.getClassName() + "学生)";
			} else if (info.getType().equals("2")) {
				name = info.getName() + "(" + info.getClassName() + "老师)";
			} else {
				name = info.getName() + "(" + info.getClassName() + "家长)";
			}

			holder.tv_searchName.setText(name);
			holder.tv_imId.setText(info.getImId());

			// getSex() is dereferenced directly; "男" shows the male icon and any other value the
			// female one.
			if (info.getSex().equals("男")) {
				holder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_male));
			} else {
				holder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_formale));
			}
			EaseUserUtils.setUserWebAvatar(getBaseContext(), info.getPhoto(), holder.civ_user);

			// Copied into finals so the reply below can tell whether this recycled row still shows
			// the same IM id.
			final ViewHolder rowHolder = holder;
			final String rowImId = info.getImId();
			// 获取本人信息
			final boolean isSelf = AppUtil.getCacheResp(AddContactActivity.this, LoginResp.class).getImId().equals(rowImId);
			if (isSelf) {
				isFriend = "本人";
			}
			// 获取联系人
			Controller.getInstance().getContacts(new Callback<List<GetContactsResp>>() {
				@Override
				public void onResponse(Response<List<GetContactsResp>> response, Retrofit retrofitClient) {
					if (response.isSuccess()) {
						List<GetContactsResp> body = response.body();
						if (body != null) {
							// Starts at "添加", then scans every entry whose set is "contacts" for a
							// CollectionBean id equal to the row's IM id.
							isFriend = "添加";
							// 判断是否是联系人
							for (GetContactsResp contactsResp : body) {
								String key = contactsResp.getSet();
								if (key != null && key.equals("contacts")) {
									List<GetContactsResp.CollectionBean> collection = contactsResp.getCollection();
									if (collection != null) {
										if (collection.isEmpty()) {
											isFriend = "添加";
										} else {
											for (GetContactsResp.CollectionBean colls : collection) {
												if (colls != null) {
													if (colls.getId().equals(rowImId)) {
														isFriend = "已添加";
														// break ends only the inner loop; the outer loop
														// still scans any later entries.
														break;
													} else {
														isFriend = "添加";
													}
												}
											}
										}
									} else {
										isFriend = "添加";
									}
								}
							}
							// The user's own row is always labelled "本人", whatever the scan found.
							if (isSelf) {
								isFriend = "本人";
							}
							// Only a row still showing this result takes the status.
							if (TextUtils.equals(rowImId, rowHolder.tv_imId.getText())) {
								rowHolder.btn_indicator.setText(isFriend);
							}
						}
					}
				}

				@Override
				public void onFailure(Throwable throwable) {

				}
			});
			holder.btn_indicator.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Reads the id from infos at click time using the bound position rather than
					// from rowImId.
					Controller.getInstance().followContact(infos.get(position).getImId(), new Callback<FollowContactResp>() {
						@Override
						public void onResponse(Response<FollowContactResp> response, Retrofit retrofitClient) {
							if (response.isSuccess()) {
								ToastManager.getInstance(AddContactActivity.this)
										.show("已提交好友申请");
								// Rebinding every visible row sends a fresh contacts request for
								// each one, so a newly added row can update its label.
								notifyDataSetChanged(); //刷新一下
							} else {
								try {
									String s = response.errorBody().string();
									// Only 403 replies are parsed: a "details" of "Already
									// followed" shows the duplicate message, and any other details
									// text is shown as is. Other error codes show nothing.
									if (response.raw().code() == HttpURLConnection.HTTP_FORBIDDEN ) {
										JSONObject jsonObject = new JSONObject(s);
										String details = jsonObject.getString("details");
										if (details.equals("Already followed")) {
											ToastManager.getInstance(AddContactActivity.this)
													.show("请勿重复添加好友");
										} else {
											ToastManager.getInstance(AddContactActivity.this)
													.show(details);
										}
									}
								} catch (IOException e) {
									// A failure to read the error body is only printed.
									e.printStackTrace();
								} catch (JSONException e) {
									// A body that is not JSON or has no "details" is only printed.
									e.printStackTrace();
								}

							}
						}

						@Override
						public void onFailure(Throwable throwable) {
							// Raised on transport failure, not on an HTTP error status.
							ToastManager.getInstance(AddContactActivity.this).show("申请添加好友失败");
						}
					});
				}
			});
			return convertView;
		}

		private class ViewHolder {
			Button btn_indicator;
			CircleImageView civ_user;
			TextView tv_searchName;
			TextView tv_imId;
			ImageView user_sex;
		}
	}

}
