/*
 * Shows a paged list of items returned by the zone "about me" request, built on the hooks that
 * BaseXListViewActivity overrides expose. initParams caches the login response and the clipboard
 * service, and records an analytics event chosen by client type. loadDataAsync either ends paging,
 * using the total remembered from the last response, or queues a NewsRunnable whose run calls
 * reqNewsList. The Retrofit callback in reqNewsList updates mTotal, marks the last page and adds
 * rows or shows the empty view. Tapping a row opens one of two selectClick popups, chosen by item
 * type, that offer copying the comment and opening the post detail.
 */
package com.velvatra.commonlib.applib.imageselector.zone.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.velvatra.common.base.BaseXListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ZoneAboutMe;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneShowPopupWindow;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 说说与我相关activity
 */
public class ZoneAboutActivity extends
		BaseXListViewActivity<com.velvatra.common.http.zone.ZoneAboutMe> {

	/**
	 * Read once in initParams. reqNewsList returns early while it is null, and the avatar click
	 * handler compares its account id with the item's user id.
	 */
	private LoginResp mLoginResp;
	/**
	 * Total count from the latest successful page response, starting at 0. loadDataAsync compares
	 * it with the rows already requested to decide whether another page exists.
	 */
	private int mTotal;
	String noDataStr = "还没有与我相关的内容";
	/**
	 * Set in initParams and used only by the copy option of the two-option popup.
	 */
	private ClipboardManager myClipboard; // 剪切板

	/**
	 * Ignores emptyMsg and always shows noDataStr; teacher clients get one image and every other
	 * client type gets the other.
	 */
	@Override
	protected void showNoData(String emptyMsg) {
		if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
			showCustomNoData(noDataStr, 2, R.drawable.zone_about_me);
		} else {
			showCustomNoData(noDataStr, 2, R.drawable.zone_about_me1);
		}

	}

	@Override
	public void initParams() {
		super.initParams();
		mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
		myClipboard = (ClipboardManager) getContext().getSystemService(
				Context.CLIPBOARD_SERVICE);
		// Student clients log the student-specific event and all other client types log the
		// general one.
		if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
			EventUtil.setMobclickAgentEvent(getContext(),
					UMengDataDistribution.ES_STU_SDAY_ABOUTME.name(),
					UMengDataDistribution.ES_STU_SDAY_ABOUTME.value());
		} else {
			EventUtil.setMobclickAgentEvent(getContext(),
					UMengDataDistribution.ES_SDAY_ABOUTME.name(),
					UMengDataDistribution.ES_SDAY_ABOUTME.value());
		}
	}

	@Override
	public int adapterLayoutId() {
		return R.layout.item_zone_about_me;
	}

	@Override
	public void loadDataAsync(int nextPage, int pageSize) {
		// Page 1 always requests. For a later page, if the total already fits in the earlier
		// pages, the list is marked complete and null is added to end the load. Example: nextPage
		// 3, pageSize 10, mTotal 20 gives 20 <= 20, so no request is made.
		if (1 != nextPage && mTotal <= (nextPage - 1) * pageSize) {
			setLoadAllData(true);
			addDataToAdapter(null);
		} else {
			RESTUtil.getRest().executeTask(new NewsRunnable(nextPage, pageSize));
		}
	}

	@Override
	public void fillAdapterData(ViewHolder mHolder, final ZoneAboutMe item,
			boolean isScrolling) {
		String avatar = item.getAvatar();
		if (TextUtils.isEmpty(avatar)) {
			mHolder.setImageResource(R.id.post_info_head,
					R.drawable.info_moren);
		} else {
			mHolder.setImageIconUrl(R.id.post_info_head, avatar, 42);
		}
		// A sex value of 1 gets the male icon; any other value gets the other icon.
		if (item.getSex() == 1) {
			mHolder.setImageResource(R.id.post_user_sex,
					R.drawable.ease_sex_male);
		} else {
			mHolder.setImageResource(R.id.post_user_sex,
					R.drawable.ease_sex_formale);
		}
		final String image = item.getImage();

		// Content type 1 shows the post text; any other type hides the text and loads the post
		// image instead.
		if (item.getContentType() == 1) {
			// 文字
			mHolder.setVisible(R.id.zone_about_tv, true);
			mHolder.setVisible(R.id.zone_about_iv, false);
		}else {
			mHolder.setVisible(R.id.zone_about_tv, false);
			mHolder.setVisible(R.id.zone_about_iv, true);
			mHolder.setImageIconUrl(R.id.zone_about_iv, image);
		}
		// Type 1 items show zone_about_zan_tv and type 2 items show the comment text, so any other
		// type shows neither. The username colour follows the client type.
		mHolder.setText(R.id.post_info_username, item.getNickname())
		.setText(R.id.post_addtime, item.getTime())
		.setText(R.id.tv_zone_item_class, item.getComeFrom())
		.setCharSequenceText(R.id.zone_about_content_tv, item.getComment())
		.setCharSequenceText(R.id.zone_about_tv, item.getContent())
		.setVisible(R.id.zone_about_zan_tv, item.getType() == 1)
		.setVisible(R.id.zone_about_content_tv, item.getType() == 2)
		.setTextColor(
				R.id.post_info_username,
				AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? getResources()
						.getColor(R.color.student_style_green) : getResources()
						.getColor(R.color.text_color_01));
		// Minimal post reference handed to ZoneDetailActivity under key "zoneAll". The content is
		// copied so that the deleted-post check can run before navigating.
		final ZoneSchoolList mInfo = new ZoneSchoolList();
		mInfo.setTimelineId(item.getTimelineId());
		mInfo.setContent(item.getContent());
		mHolder.setOnClickListener(R.id.post_info_head,
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The user's own items open their own list with a fixed title; anyone
						// else's open that user's page titled with their nickname.
						if (mLoginResp.getAccountId().equals(item.getUserId())) {
							skipToActivity(ZoneUserListActivity.class,
									new String[] { "KEY_TITLE", "KEY_ID" },
									new String[] { " 我的动态",
											mLoginResp.getAccountId() });
						} else {
							skipToActivity(ZoneUserListActivity.class,
									new String[] { "KEY_TITLE", "KEY_ID" },
									new String[] { item.getNickname() + "的主页",
											item.getUserId() });
						}

					}
				});
		mHolder.setOnClickListener(R.id.zone_about_iv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Content equal to the deleted-post marker text shows a toast instead of opening
				// the detail.
				if (!item.getContent().equals("该动态已被删除")) {
					skipToActivity(ZoneDetailActivity.class, "zoneAll", mInfo);
				} else {
					ToastManager.getInstance(getContext()).show(
							"该动态已被删除，去看看其他的吧");
				}
			}
		});
		mHolder.setOnClickListener(R.id.zone_about_tv, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!item.getContent().equals("该动态已被删除")) {
					skipToActivity(ZoneDetailActivity.class, "zoneAll", mInfo);
				} else {
					ToastManager.getInstance(getContext()).show(
							"该动态已被删除，去看看其他的吧");
				}
			}
		});

	}

	/**
	 * Two-option popup: option one copies the given text to the clipboard, option two opens the
	 * post detail unless its content is the deleted marker.
	 */
	private void selectClick(final String content, final ZoneSchoolList info) {
		ZoneShowPopupWindow mZoneShowPopupWindow = new ZoneShowPopupWindow(
				getContext()) {
			@Override
			public void chooseOne() {
				super.chooseOne();
				ClipData myClip = ClipData.newPlainText("text", content);
				myClipboard.setPrimaryClip(myClip);
				ToastManager.getInstance(getContext()).show("已复制到剪贴板");
			}

			@Override
			public void chooseTwo() {
				super.chooseTwo();
				if (!info.getContent().equals("该动态已被删除")) {
					skipToActivity(ZoneDetailActivity.class, "zoneAll", info);
				} else {
					ToastManager.getInstance(getContext()).show(
							"该动态已被删除，去看看其他的吧");
				}
			}
		};
		mZoneShowPopupWindow.setOneShow("复制内容");
		mZoneShowPopupWindow.setTwoShow("查看动态");
		// find the root view
		View v = ((Activity) getContext()).getWindow().getDecorView();
		mZoneShowPopupWindow.show(v);

	}

	/**
	 * One-option variant that offers only opening the post, with the same deleted-post check.
	 */
	private void selectClick(final ZoneSchoolList info) {
		ZoneShowPopupWindow show = new ZoneShowPopupWindow(getContext()) {
			@Override
			public void chooseTwo() {
				super.chooseTwo();
				if (!info.getContent().equals("该动态已被删除")) {
					skipToActivity(ZoneDetailActivity.class, "zoneAll", info);
				} else {
					ToastManager.getInstance(getContext()).show(
							"该动态已被删除，去看看其他的吧");
				}
			}
		};

		show.setOnly(false);
		show.setTwoShow("查看动态");
		show.show(((Activity) getContext()).getWindow().getDecorView());
	}

	@Override
	public void onItemClick(com.velvatra.common.http.zone.ZoneAboutMe item) {

		final ZoneSchoolList mInfo = new ZoneSchoolList();
		mInfo.setTimelineId(item.getTimelineId());
		mInfo.setContent(item.getContent());
		// Type 1 items get the view-only popup; all others get the copy popup carrying
		// item.getComment() as the text to copy.
		if (item.getType() == 1) {
			selectClick(mInfo);
		} else {
			selectClick(item.getComment(), mInfo);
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
	 * Without a cached login it returns before any request, so no list callback runs for this
	 * page.
	 */
	private void reqNewsList(final int nextPage, int pageSize) {
		if (mLoginResp == null) {
			return;
		}
		final RESTService mRestService = RESTUtil.getRest().getZoneService(
				"sday");
		Call<ListResp<com.velvatra.common.http.zone.ZoneAboutMe>> mCall = mRestService
				.getZoneAboutMe(nextPage, pageSize,
						mLoginResp.getAccessToken());
		mCall.enqueue(new retrofit.Callback<ListResp<com.velvatra.common.http.zone.ZoneAboutMe>>() {
			@Override
			public void onResponse(
					Response<ListResp<com.velvatra.common.http.zone.ZoneAboutMe>> response,
					Retrofit retrofit) {
				if (response.isSuccess()) {
					ListResp<com.velvatra.common.http.zone.ZoneAboutMe> mListResp = response
							.body();
					if (mListResp != null) {
						mTotal = mListResp.getTotal();
						// Uses getPageSize() rather than the pageSize argument. Example: total 25,
						// page 3, page size 10 gives 25 < 30, so this is the last page.
						if (mTotal < nextPage * getPageSize()) {
							setLoadAllData(true);
						}
						List<com.velvatra.common.http.zone.ZoneAboutMe> mNewsInfos = mListResp
								.getRows();
						// An empty rows list shows the empty view, on later pages as well as the
						// first.
						if (!mNewsInfos.isEmpty()) {
							addDataToAdapter(mNewsInfos);
						} else {
							showNoData("");
						}
					} else {
						showNoData("");
					}
				} else {
					// Shows the parsed server error message, then the empty view.
					ErrorParseHelper.parseErrorMsg(getContext(),
							response.errorBody());
					showNoData("");
				}
				hideWaiting();
			}

			@Override
			public void onFailure(Throwable t) {
				// A network failure adds null, then shows the empty view.
				addDataToAdapter(null);
				showNoData("");
			}
		});
	}

	/**
	 * Carries the page arguments to reqNewsList when the REST helper runs the task; the call
	 * inside is still enqueued asynchronously.
	 */
	private class NewsRunnable implements Runnable {

		private int nextPage;

		private int pageSize;

		private NewsRunnable(int nextPage, int pageSize) {
			this.nextPage = nextPage;
			this.pageSize = pageSize;
		}

		@Override
		public void run() {
			reqNewsList(nextPage, pageSize);
		}
	}

}
