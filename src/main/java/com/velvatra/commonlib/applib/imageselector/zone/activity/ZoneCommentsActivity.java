/*
 * Shows a paged list of the logged-in user's comments, where every row pairs that user's own
 * profile with one comment's time, content and note. Two requests run independently.
 * mreqDetailRunnable calls reqDetail to fill mInfo with the user detail, and NewsRunnable calls
 * reqNewsList for one page. Rows reach the adapter only once both have answered, coordinated
 * through isDetailLoaded, isPageLoaded and mNewsInfos. initParams starts the detail request,
 * tryLoadDataAgin clears the flags and restarts it, and loadDataAsync pages using the total from
 * the last response.
 */
package com.velvatra.commonlib.applib.imageselector.zone.activity;

import android.text.TextUtils;
import android.view.View;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ZoneCommentList;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 我评论过的说说列表界面
 */
public class ZoneCommentsActivity extends
		BaseXListViewActivity<ZoneCommentList> {

	/**
	 * Read in initParams for the avatar click handler; reqNewsList and reqDetail each read their
	 * own fresh copy instead.
	 */
	private LoginResp mLoginResp;
	private int mTotal;
	/**
	 * User detail from reqDetail, supplying avatar, sex, nickname and origin for every row.
	 * fillAdapterData reads it without a null check, which is why rows are only added once it has
	 * arrived.
	 */
	private ZoneSchoolList mInfo;
	/**
	 * Rows of the latest page, held so that reqDetail can add them when the page answers first.
	 */
	private List<com.velvatra.common.http.zone.ZoneCommentList> mNewsInfos; // 列表

	/**
	 * Ignores emptyMsg; the image differs for teacher clients.
	 */
	@Override
	protected void showNoData(String emptyMsg) {
		if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
			showCustomNoData("我还没有评论哟~", 2, R.drawable.pinlun);
		} else {
			showCustomNoData("我还没有评论哟~", 2, R.drawable.pinluns);
		}
	}

	@Override
	public void initParams() {
		super.initParams();
		mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		// With no network, the title setup and the detail request are both skipped.
		if (showNetError()) {
			return;
		}
		// Teachers get a head title with an empty middle text; other clients get only a middle
		// text.
		if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
			setHeadTitle_Text("我的评论");
			setMiddleTxt("");
		} else {
			setMiddleTxt("我评论的");
		}
		// Starts only the detail fetch; pages are requested separately through loadDataAsync.
		RESTUtil.getRest().executeTask(mreqDetailRunnable);
	}

	@Override
	public int adapterLayoutId() {
		return R.layout.item_zone_my_comment;
	}

	@Override
	public void fillAdapterData(ViewHolder mHolder,
			final com.velvatra.common.http.zone.ZoneCommentList item,
			boolean isScrolling) {
		// Profile fields come from mInfo and are the same on every row; only time, content and
		// note come from the item.
		String avatar = mInfo.getAvatar();
		if (TextUtils.isEmpty(avatar)) {
			mHolder.setImageResource(R.id.post_info_head,
					R.drawable.info_moren);
		} else {
			mHolder.setImageIconUrl(R.id.post_info_head, avatar, 42);
		}
		if (mInfo.getSex() == 1) {
			mHolder.setImageResource(R.id.post_user_sex,
					R.drawable.ease_sex_male);
		} else {
			mHolder.setImageResource(R.id.post_user_sex,
					R.drawable.ease_sex_formale);
		}
		// The note view's background colour also depends on the client type, with teachers getting
		// their own colour.
		mHolder.setText(R.id.post_info_username, mInfo.getNickname())
				.setText(R.id.post_addtime, item.getTime())
				.setText(R.id.tv_zone_item_class, mInfo.getComeFrom())
				.setCharSequenceText(R.id.zone_comment_content_tv,
						item.getContent())
				.setCharSequenceText(R.id.zone_comment_commont_tv,
						item.getNote())
				.setTextColor(
						R.id.post_info_username,
						AppUtil.getClientType(getContext()).equals(
								ClientType.STUDENT) ? getResources().getColor(
								R.color.student_style_green) : getResources()
								.getColor(R.color.text_color_01))
				.setBackgroundColor(
						R.id.zone_comment_commont_tv,
						AppUtil.getClientType(getContext()).equals(
								ClientType.TEACHER) ? getResources().getColor(
								R.color.color_bg_zonemyt) : getResources()
								.getColor(R.color.color_bg_zonemy));

		mHolder.setOnClickListener(R.id.post_info_head,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Every avatar opens the current user's own post list, since each row
						// shows that user's profile.
						skipToActivity(ZoneUserListActivity.class,
								new String[] { "KEY_TITLE", "KEY_ID" },
								new String[] { " 我的动态",
										mLoginResp.getAccountId() });
					}
				});

	}

	@Override
	public void onItemClick(com.velvatra.common.http.zone.ZoneCommentList item) {

		final ZoneSchoolList mInfo = new ZoneSchoolList();
		mInfo.setTimelineId(item.getTimelineId());
		// Here the note, not the content, is compared with the deleted-post marker text.
		if (item.getNote().equals("该动态已被删除")) {
			ToastManager.getInstance(getContext()).show("该动态已被删除，请查看其他动态吧");
		} else {
			skipToActivity(ZoneDetailActivity.class, "zoneAll", mInfo);
		}
	}

	@Override
	public void loadDataAsync(int nextPage, int pageSize) {
		// Same paging rule as in the other list: nextPage 3, pageSize 10, mTotal 20 gives 20 <=
		// 20, so no request is made.
		if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
			setLoadAllData(true);
			addDataToAdapter(null);
		} else {
			RESTUtil.getRest().executeTask(new NewsRunnable(nextPage, pageSize));
		}
	}

	@Override
	public boolean enablePullRefresh() {
		return true;
	}

	@Override
	public boolean enablePullLoad() {
		return true;
	}

	/**
	 * Whichever of the user detail (mInfo) and a list page arrives second adds the rows, then both
	 * flags reset to false.
	 */
	private boolean isDetailLoaded = false;
	private boolean isPageLoaded = false;

	@Override
	public void tryLoadDataAgin() {
		// The flags are cleared before the base retry so that a half-finished earlier pair cannot
		// add rows, then the detail is fetched again.
		isDetailLoaded = false;
		isPageLoaded = false;
		super.tryLoadDataAgin();
		RESTUtil.getRest().executeTask(mreqDetailRunnable);
	}

	private void reqNewsList(final int nextPage, int pageSize) {
		// This fresh local copy shadows the field of the same name.
		LoginResp
				mLoginResp = AppUtil.getCacheResp(getContext(),
						LoginResp.class);

		if (showNetError()) {
			return;
		}
		if (mLoginResp == null) {
			return;
		}
		final RESTService mRestService = RESTUtil.getRest().getZoneService(
				"sday");
		Call<ListResp<com.velvatra.common.http.zone.ZoneCommentList>> mCall = mRestService
				.getZoneCommentsList(mLoginResp.getAccountId(), nextPage,
						pageSize, mLoginResp.getAccessToken());
		mCall.enqueue(new retrofit.Callback<ListResp<com.velvatra.common.http.zone.ZoneCommentList>>() {
			@Override
			public void onResponse(
					Response<ListResp<com.velvatra.common.http.zone.ZoneCommentList>> response,
					Retrofit retrofit) {
				// Cleared first so that a failed or empty response leaves no stale rows for
				// reqDetail to add.
				mNewsInfos = null;
				if (response.isSuccess()) {
					ListResp<com.velvatra.common.http.zone.ZoneCommentList> mListResp = response
							.body();
					if (mListResp != null) {
						// Set for any non-null body, even one whose rows turn out empty.
						isPageLoaded = true;
						mTotal = mListResp.getTotal();
						// Example: total 25, page 3, page size 10 gives 25 < 30, so this is the
						// last page.
						if (mTotal < nextPage * getPageSize()) {
							setLoadAllData(true);
						}
						mNewsInfos = mListResp.getRows();
						if (!mNewsInfos.isEmpty()) {
							// only show the list once the user detail has arrived too
							if (isDetailLoaded || mInfo != null) {
								addDataToAdapter(mNewsInfos);
								isPageLoaded = false;
								isDetailLoaded = false;
							}
						} else {
							showNoData("");
						}
					} else {
						showNoData("");
					}
				} else {
					showNoData("");
					ErrorParseHelper.parseErrorMsg(getContext(),
							response.errorBody());
				}
				hideWaiting();
			}

			@Override
			public void onFailure(Throwable t) {
				// A network failure adds null, shows the empty view and hides the waiting
				// indicator.
				addDataToAdapter(null);
				showNoData("");
				hideWaiting();
			}
		});
	}

	private class NewsRunnable implements Runnable {
		private int nextPage;

		private int pageSize;

		private NewsRunnable(int nextPage, int pageSize) {
			// Clearing the flag when the request is built stops a detail response from re-adding
			// an earlier page's rows.
			isPageLoaded = false;
			this.nextPage = nextPage;
			this.pageSize = pageSize;
		}

		@Override
		public void run() {
			reqNewsList(nextPage, pageSize);
		}
	}

	Runnable mreqDetailRunnable = new Runnable() {

		@Override
		public void run() {
			// Cleared before each fetch so that only this response can set it.
			isDetailLoaded = false;
			reqDetail();
		}
	};

	private void reqDetail() {
		LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		// Without a login, the waiting indicator is hidden and no request is sent.
		if (mLoginResp == null) {
			hideWaiting();
			return;
		}
		final RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ZoneSchoolList> mCall = mRestService.getMyDetail(mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<ZoneSchoolList>() {
            @Override
            public void onResponse(Response<ZoneSchoolList> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                	ZoneSchoolList mListResp = response.body();
                    if (mListResp != null) {
                    	// The detail is stored; if the page already answered, its waiting rows are
                    	// added and both flags reset.
                    	isDetailLoaded = true;
                    	mInfo = mListResp;
                    	if (isPageLoaded) {
                    		addDataToAdapter(mNewsInfos);
                    		isPageLoaded = false;
                    		isDetailLoaded = false;
						}
                    }
                } else {
                    // On an error, mInfo keeps its previous value, so a first page that is waiting
                    // stays unadded.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                    hideWaiting();
            }
        });
	}

}
