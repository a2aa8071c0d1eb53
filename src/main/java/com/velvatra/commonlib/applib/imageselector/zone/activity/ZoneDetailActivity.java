/*
 * Shows one timeline post with its images, likers and paged comments, and lets the user like or
 * unlike it, comment, copy text, and delete the post or a comment. The post arrives as the
 * "zoneAll" intent extra. setData runs reqDetail on the RESTUtil executor, and its callback
 * replaces mInfo with the server copy, redraws the header and, only when the counts are not "0",
 * starts the liker and comment requests. mInfo, page and view are shared by every callback.
 * Comment-count updates all go through updateCommentView. The broadcast receiver and EventBus are
 * registered during setup and unregistered in onDestroy.
 */
package com.velvatra.commonlib.applib.imageselector.zone.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.IdResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.zone.AddComment;
import com.velvatra.common.http.zone.ZoneComments;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.http.zone.ZoneZanList;
import com.velvatra.common.http.zone.ZoneZanResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseSmileUtils;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.applib.imageselector.zone.adapter.PostAdapter;
import com.velvatra.commonlib.applib.imageselector.zone.adapter.ZansAvaterGalleryAdapter;
import com.velvatra.commonlib.applib.imageselector.zone.emotion.EmotionMainFragment;
import com.velvatra.commonlib.applib.imageselector.zone.refresh.RefreshListView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.velvatra.commonlib.applib.imageselector.zone.utils.NoScrollGridView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneShowPopupWindow;
import com.zenvotra.veducloud.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Implementing the RefreshListView listener lets the list's pull-down and pull-up gestures call
 * onRefresh and onLoadMore here.
 */
public class ZoneDetailActivity extends BaseTitleActivity implements RefreshListView.IHListViewListener {
    /**
     * Action of the broadcast that ActionClickReceiver handles; on receipt the input field gets
     * focus and a reply hint naming the sender.
     */
    public static final String POST_RECEIVED_ACTION = "post_comment_action";
    private EditText mEditInput;
    private View headView;
    private PostAdapter mCommentListAdapter;
    private ClipboardManager myClipboard;
    private InputMethodManager mInputManager;
    private RefreshListView mListView;
    private ImageView emojiconIv;

    private LoginResp mLoginResp;
    private EmotionMainFragment emotionMainFragment;

    /**
     * Images of the post backing GridAdapter; updateHeadView replaces both this list and the
     * adapter each time it runs.
     */
    private List<ZoneSchoolList.zoneImages> ImagesData;
    private GridAdapter gridAdapter;
    private ImageFetcher mImageFetcher;
    private ZansAvaterGalleryAdapter galleryAdapterAt;
    /**
     * Set once in onCenterViewCreated; it picks the title icon, the send-button colour and which
     * analytics event name is sent.
     */
    private boolean isStudentType;

    /**
     * Carries page arguments to reqCommentList so the request can be handed to the RESTUtil
     * executor; the Retrofit call inside is itself enqueued asynchronously.
     */
    private class CommentsRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private CommentsRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqCommentList(nextPage, pageSize);
        }
    }

    /**
     * Same as CommentsRunnable but for reqZanList; every caller asks for page 1 with size 5.
     */
    private class ZanRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private ZanRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqZanList(nextPage, pageSize);
        }
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        selectClick();
    }

    /**
     * The menu depends on ownership: when the logged-in account id equals the post's user id, the
     * menu offers copy and delete; otherwise it offers copy only.
     */
    private void selectClick() {
        if (mLoginResp.getAccountId().equals(mInfo.getUserId())) {
            selectClick(mInfo.getTimelineId(), mInfo.getContent(), mInfo);
        } else {
            selectClick(mInfo.getContent());
        }
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_post_info_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    /**
     * Binds the views that setListener and init rely on, so init must run at the end, after every
     * findViewById.
     */
    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        showRightImg();
        // The client-type comparison decides between the student and default icon, colour and
        // analytics names used throughout the screen.
        isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
        setRightImgResource(isStudentType ? R.drawable.zone_data_more_student : R.drawable.zone_data_more);
        mEditInput = (EditText) findViewById(R.id.post_comment_input);
        mSendTv = (TextView) findViewById(R.id.post_input_send);
        mListView = (RefreshListView) findViewById(R.id.centerlist);
        emojiconIv = (ImageView) findViewById(R.id.emojicon_iv);
        noCommentlayout = (RelativeLayout) findViewById(R.id.rllyt_no_comments);

        // The send label starts grey; the TextWatcher in setListener recolours it whenever the
        // input becomes non-empty or empty.
        mSendTv.setTextColor(getResources().getColor(R.color.text_color_03));
        emojiconIv.setImageResource(R.drawable.zone_biaoqing);

        init();
    }

    @Override
    public void setListener() {
        // Send handler: the comment goes to the server and the list reloads from page 1 on
        // success.
        mSendTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A fast second tap is dropped, so one press cannot post the same comment twice.
                if (BtnClickUtils.isFastDoubleClick()) {
                    return;
                }
                String content = mEditInput.getText().toString().trim();
                // Input is trimmed first, so "   " counts as empty, shows a toast and sends
                // nothing.
                if (TextUtils.isEmpty(content)) {
                    ToastManager.getInstance(getContext()).show(getString(R.string.commentnotempty));
                    return;
                }
                addNewZone(content);
                // The emotion panel is hidden right after the request is enqueued, before its
                // result is known.
                emotionMainFragment.hideEmotionLayout();
            }
        });
        // Tapping the input restores the default emoji icon on emojiconIv.
        mEditInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                emojiconIv.setImageResource(R.drawable.zone_biaoqing);
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                List<ZoneComments> commentList = mCommentListAdapter.getmListComment();
                // header rows come before the comments
                if (position - 2 < 0 || position - 2 >= commentList.size()) {
                    return;
                }
                // Only the post's author or the comment's author gets the delete menu. For
                // example, list position 4 maps to comment index 2, which is also the index later
                // removed from the adapter list.
                if (mInfo.getUserId().equals(mLoginResp.getAccountId()) || commentList.get(position - 2).getUserId().equals(mLoginResp.getAccountId())) {
                    selectClick(mInfo.getTimelineId(), commentList.get(position - 2).getCommentId(), position - 2);
                }
            }
        });
        mEditInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Raw length is checked here, so whitespace alone colours the button even though
                // the send handler will reject it.
                if (s.length() > 0) {
                    mSendTv.setTextColor(isStudentType ? getResources().getColor(R.color.student_style_green) : getResources().getColor(R.color.main_color));
                } else {
                    mSendTv.setTextColor(getResources().getColor(R.color.text_color_03));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }


    /**
     * Starts as the intent copy and is replaced by the server copy in reqDetail. Zan, comment and
     * view counts and the touchZan flag are then changed locally after later requests.
     */
    private ZoneSchoolList mInfo;

    @Override
    public void initParams() {
        // Unregistered in onDestroy. EventBus rejects register on a class with no @Subscribe
        // method; the empty OnEventMainThread subscriber in this class meets that requirement.
        EventBus.getDefault().register(this);
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        mInfo = (ZoneSchoolList) getIntent().getSerializableExtra("zoneAll");
    }

    /**
     * Wraps reqDetail so setData can hand it to the RESTUtil executor.
     */
    Runnable mreqDetailRunnable = new Runnable() {
        @Override
        public void run() {
            reqDetail();
        }
    };
    private TextView mSendTv;
    private RelativeLayout noCommentlayout;

    @Override
    public void setData() {
        // Clears any draft on every load, including pull-to-refresh, which calls setData.
        mEditInput.setText("");
        showWaiting(getString(R.string.loading));
        // The waiting indicator shown just above is hidden in reqDetail's callbacks.
        RESTUtil.getRest().executeTask(mreqDetailRunnable);
        //统计
        if (isStudentType) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_VIEWDETAIL.name(), UMengDataDistribution.ES_STU_SDAY_VIEWDETAIL.value());
        } else {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_VIEWDETAIL.name(), UMengDataDistribution.ES_SDAY_VIEWDETAIL.value());
        }
    }

    /**
     * Order matters: initHeadView fills mHolder, which initZanUserAvatarView reads for its
     * RecyclerView, and initCommentView adds headView to the list. Running either one before
     * initHeadView would hit a null holder or header.
     */
    private void init() {
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(true);
        mListView.setHListViewListener(this);
        mImageFetcher = new ImageFetcher(this, 800);
        mImageFetcher.setLoadingImage(R.drawable.pic_moren);
        mInputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        myClipboard = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
        // Focus is requested and the soft keyboard shown so the user can type a comment as soon as
        // the screen opens.
        mEditInput.setFocusable(true);
        mEditInput.setFocusableInTouchMode(true);
        mEditInput.requestFocus();
        mInputManager.showSoftInput(mEditInput, 0);
        registerMessageReceiver();
        initEmotionMainFragment();
        initHeadView();
        initZanUserAvatarView();
        initCommentView();
    }

    /**
     * The bundle flags tell EmotionMainFragment not to bind its own edit text and to hide its
     * bar's input and button. Emoji input is then routed to mEditInput, and emojiconIv is passed
     * as the view it binds to.
     */
    public void initEmotionMainFragment() {
        //构建传递参数
        Bundle bundle = new Bundle();
        //绑定主内容编辑框
        bundle.putBoolean("bind_to_edittext", false);
        //隐藏控件
        bundle.putBoolean("hide bar's editText and btn", true);
        //创建修改实例
        emotionMainFragment = (EmotionMainFragment) EmotionMainFragment.newInstance(EmotionMainFragment.class, bundle);
        emotionMainFragment.bindToContentView(mEditInput);
        emotionMainFragment.bindShowView(emojiconIv);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // replace, not add, so a repeated call swaps the fragment in the container instead of
        // stacking a second one.
        transaction.replace(R.id.fl_emotionview_main, emotionMainFragment);
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // When the fragment intercepts back, for example to close its panel, the activity stays
        // open; otherwise normal back handling runs.
        if (!emotionMainFragment.isInterceptBackPress()) {
            super.onBackPressed();
        }
    }

    private void initHeadView() {
        // Inflated with a null parent; the list supplies layout params when initCommentView adds
        // this view as a header.
        headView = getLayoutInflater().inflate(R.layout.layout_post_info_layout, null);
        mHolder = new ViewHeadHolder();
        mHolder.mPostHeadIv = (CircleImageView) headView.findViewById(R.id.post_info_head);
        mHolder.mPostNameTv = (TextView) headView.findViewById(R.id.post_info_username);
        mHolder.mUserSexIv = (ImageView) headView.findViewById(R.id.post_user_sex);

        mHolder.mPostTimeTv = (TextView) headView.findViewById(R.id.post_addtime);
        mHolder.mPostClassTv = (TextView) headView.findViewById(R.id.tv_zone_item_class);
        mHolder.mPostHotTv = (TextView) headView.findViewById(R.id.tv_zone_item_hot);
        mHolder.mPostTop = (TextView) headView.findViewById(R.id.tv_zone_item_top);
        mHolder.mPostContent = (TextView) headView.findViewById(R.id.post_info_item_content);
        mHolder.mPostList = (NoScrollGridView) headView.findViewById(R.id.gridview_detial);

        mHolder.mLayoutCollect = (TextView) headView.findViewById(R.id.tv_zone_item_collection);
        mHolder.mCollectTag = (ImageView) headView.findViewById(R.id.iv_zone_item_collection);
        mHolder.mLikeTag = (ImageView) headView.findViewById(R.id.iv_zone_item_like);
        mHolder.mLayoutLike = (TextView) headView.findViewById(R.id.tv_zone_item_like);
        mHolder.mLayoutComment = (TextView) headView.findViewById(R.id.tv_zone_item_comment);
        mHolder.mPostNum = (TextView) headView.findViewById(R.id.post_info_item_num);
        mHolder.mPostBottomLayout = (LinearLayout) headView.findViewById(R.id.post_info_share_layout);

        // at users
        mHolder.mRvAt = (RecyclerView) headView.findViewById(R.id.rv_horizontal_zans);

        mHolder.mPostHeadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Anonymous posts show a toast and open no profile.
                if (mInfo.isAnonymous()) {
                    ToastManager.getInstance(getContext()).show("无法查看匿名用户动态！");
                    return;
                }
                // Both branches open ZoneUserListActivity with the same KEY_ID; only the title
                // differs. The user's own post gets the myzone string, and anyone else's gets
                // "<nickname>的主页".
                if (!mLoginResp.getAccountId().equals(mInfo.getUserId())) {
                    Intent intent = new Intent(getContext(), ZoneUserListActivity.class);
                    intent.putExtra("KEY_TITLE", mInfo.getNickname() + "的主页");
                    intent.putExtra("KEY_ID", mInfo.getUserId());
                    getContext().startActivity(intent);
                } else {
                    Intent intent = new Intent(getContext(), ZoneUserListActivity.class);
                    intent.putExtra("KEY_TITLE", getString(R.string.myzone));
                    intent.putExtra("KEY_ID", mInfo.getUserId());
                    getContext().startActivity(intent);
                }
            }
        });

        //点赞
        mHolder.mCollectTag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When liking is not allowed, only a toast is shown and no request is sent.
                if (!mInfo.isCanZan()) {
                    ToastManager.getInstance(getContext()).show(getString(R.string.cannotzan));
                } else {
                    // The button is disabled for 2000 ms, so rapid taps cannot fire overlapping
                    // like and unlike requests.
                    mHolder.mCollectTag.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            mHolder.mCollectTag.setEnabled(true);
                        }
                    }, 2000);
                    // Request body: both resId and timelineId carry the post's timeline id, and
                    // the type is 1.
                    ZoneZanResp resp = new ZoneZanResp();
                    resp.setResId(mInfo.getTimelineId());
                    resp.setTimelineId(mInfo.getTimelineId());
                    resp.setType(1);
                    // The like-or-unlike choice reads isTouchZan, which changes only in the
                    // request callbacks. The icon, however, switches at once, before the server
                    // answers.
                    if (!mInfo.isTouchZan()) {
                        Zan(mInfo.getTimelineId(), resp);
                        mHolder.mCollectTag.setBackgroundResource(R.drawable.collection_press);
                    } else {
                        DeleteZan(mInfo.getTimelineId());
                        mHolder.mCollectTag.setBackgroundResource(R.drawable.collection_icon);
                    }
                    if (isStudentType) {
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_PRAISE.name(), UMengDataDistribution.ES_STU_SDAY_PRAISE.value());
                    } else {
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_PRAISE.name(), UMengDataDistribution.ES_SDAY_PRAISE.value());
                    }
                }
            }
        });
        // Top and hot labels start hidden; updateHeadView shows them from the flags in the loaded
        // data.
        mHolder.mPostTop.setVisibility(View.GONE);
        mHolder.mPostHotTv.setVisibility(View.GONE);
    }

    private void initCommentView() {
        // The header is added before setAdapter; ListView on older Android versions rejects
        // addHeaderView after an adapter is set.
        mListView.addHeaderView(headView);
        mCommentListAdapter = new PostAdapter(getContext(), new LinkedList<ZoneComments>());
        mListView.setAdapter(mCommentListAdapter);
    }

    /**
     * Redraws only the three count labels. It is called after counts change locally, without a
     * full header render.
     */
    private void updateZanCommentViewedView() {
        //显示数量，可无视值异常
        mHolder.mLayoutCollect.setText(mInfo.getZanNum());
        mHolder.mLayoutComment.setText(mInfo.getCommentNum());
        mHolder.mLayoutLike.setText(mInfo.getViewNum());
    }

    /**
     * Full header render from mInfo; with a null mInfo it returns without touching any view.
     */
    private void updateHeadView() {
        if (mInfo == null) {
            return;
        }
        EaseUserUtils.setUserWebAvatar(getContext(), mInfo.getAvatar(), mHolder.mPostHeadIv);
        // The empty-state layout shows only when the count string is exactly "0"; "999+" or any
        // other value hides it.
        noCommentlayout.setVisibility(mInfo.getCommentNum().equals("0") ? View.VISIBLE : View.GONE);
        mHolder.mPostNameTv.setText(mInfo.getNickname());
        mHolder.mUserSexIv.setVisibility(mInfo.isAnonymous() ? View.GONE : View.VISIBLE);
        // Sex value 1 picks the male icon, and any other value picks the other icon. The icon is
        // hidden entirely for anonymous posts.
        mHolder.mUserSexIv.setImageResource(mInfo.getSex() == 1 ? R.drawable.ease_sex_male : R.drawable.ease_sex_formale);
        mHolder.mPostTop.setVisibility(mInfo.getTop() == 1 ? View.VISIBLE : View.GONE);
        mHolder.mPostHotTv.setVisibility(mInfo.getHot() == 1 ? View.VISIBLE : View.GONE);
        mHolder.mPostContent.setVisibility(!TextUtils.isEmpty(mInfo.getContent()) ? View.VISIBLE : View.GONE);
        mHolder.mPostNum.setVisibility(!mInfo.getCommentNum().equals("0") ? View.VISIBLE : View.GONE);
        // A fresh list and adapter are created on each render, so the grid never keeps images from
        // an earlier load.
        ImagesData = new ArrayList<ZoneSchoolList.zoneImages>();
        gridAdapter = new GridAdapter();
        mHolder.mPostList.setAdapter(gridAdapter);
        mHolder.mCollectTag.setBackgroundResource(mInfo.isTouchZan() ? R.drawable.collection_press : R.drawable.collection_icon);
        mHolder.mPostClassTv.setText(mInfo.getComeFrom());
        mHolder.mPostTimeTv.setText(mInfo.getPostTime());
        // Top posts get eight leading spaces before the text, and the label mPostTop is visible
        // for them. Emoji codes in the text are turned into images at size 18 either way.
        if (mInfo.getTop() == 1) {
            mHolder.mPostContent.setText(EaseSmileUtils.getSmiledText(getContext(), "        " + mInfo.getContent(), 18));
        } else {
            mHolder.mPostContent.setText(EaseSmileUtils.getSmiledText(getContext(), mInfo.getContent(), 18));
        }

        //显示数量
        mHolder.mLayoutCollect.setText(mInfo.getZanNum());
        mHolder.mLayoutComment.setText(mInfo.getCommentNum());
        mHolder.mLayoutLike.setText(mInfo.getViewNum());

        //评论数目
        mHolder.mPostNum.setText("全部评论 (" + mInfo.getCommentNum() + ")");
        mHolder.mPostNameTv.setTextColor(getResources().getColor(R.color.text_color_01));
        mHolder.mPostNum.setTextColor(getResources().getColor(R.color.text_front_gray));
        //图片
        if (mInfo.getImages().size() > 0) {
            mHolder.mPostList.setVisibility(View.VISIBLE);
            if (mInfo.getImages().size() == 1) {
                mHolder.mPostList.setNumColumns(2);
            } else {
                mHolder.mPostList.setNumColumns(3);
            }
            // ImagesData now points to the server list, and notifyDataSetChanged makes the adapter
            // read it; with no images the grid is simply hidden.
            ImagesData = mInfo.getImages();
            gridAdapter.notifyDataSetChanged();
        } else {
            mHolder.mPostList.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the activity's ImagesData directly, so the item count always follows whichever list
     * updateHeadView assigned last.
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        @Override
        public int getCount() {
            return ImagesData.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            ViewHolder2 holder;
            if (convertView == null) {
                holder = new ViewHolder2();

                // With a single image, the larger cell layout and the base URL are used; with
                // several images, the standard cell and the thumbnail URL are used. The layout is
                // chosen only when a view is first inflated.
                if (ImagesData.size() == 1) {
                    convertView = layoutInflater.inflate(R.layout.item_childgrid_bigger, null);
                } else {
                    convertView = layoutInflater.inflate(R.layout.item_childgrid_new, null);
                }

                holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder2) convertView.getTag();
            }
            if (ImagesData.size() == 1) {
                mImageFetcher.loadImage((ImagesData.get(position)).getBaseUrl(), holder.image);
            } else {
                mImageFetcher.loadImage((ImagesData.get(position)).getThumbnailUrl(), holder.image);
            }
            // The click listener is rebound on every getView, so a recycled view always opens the
            // position it currently shows.
            holder.image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ImagesShowDetailActivity.class);
                    // The whole image list goes along as a Serializable extra with the tapped
                    // index, so the viewer can start at that image.
                    intent.putExtra("KEY_IMG_URL", (Serializable) ImagesData);
                    intent.putExtra("KEY_ID", position);
                    startActivity(intent);
                }
            });
            return convertView;
        }

    }

    public class ViewHolder2 {
        public ImageView image;
    }

    /**
     * Caches the header's child views from initHeadView so the render methods skip repeated
     * lookups.
     */
    class ViewHeadHolder {
        CircleImageView mPostHeadIv;
        ImageView mUserSexIv;
        TextView mPostNameTv;
        TextView mPostTimeTv;
        TextView mPostClassTv;
        TextView mPostContent;
        TextView mPostHotTv;
        TextView mPostTop;
        NoScrollGridView mPostList;
        LinearLayout mPostBottomLayout;
        TextView mLayoutCollect;
        TextView mLayoutLike;
        TextView mLayoutComment;
        TextView mPostNum;

        RecyclerView mRvAt;
        ImageView mCollectTag;
        ImageView mLikeTag;
    }

    /**
     * Horizontal row of liker avatars. It starts empty, and updateZanUserAvatarView fills it after
     * each liker request.
     */
    public void initZanUserAvatarView() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mHolder.mRvAt.setLayoutManager(linearLayoutManager);
        galleryAdapterAt = new ZansAvaterGalleryAdapter(this, new LinkedList<ZoneZanList>());
        mHolder.mRvAt.setAdapter(galleryAdapterAt);
        galleryAdapterAt.setOnItemClickLitener(new ZansAvaterGalleryAdapter.OnItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {
                // Index 5 is the placeholder that addMoreUserInfo appends after five likers, and
                // it opens the full liker list for this post. Lower indexes open that liker's
                // profile page.
                if (position == 5) {
                    skipToActivity(ZoneZansActivity.class, "KEY_ID", mInfo.getTimelineId());
                } else {
                    List<ZoneZanList> zanUserList = galleryAdapterAt.getmDatas();
                    Intent intent = new Intent(getContext(), ZoneUserListActivity.class);
                    intent.putExtra("KEY_TITLE", zanUserList.get(position).getNickname() + "的主页");
                    intent.putExtra("KEY_ID", zanUserList.get(position).getUserId());
                    getContext().startActivity(intent);
                }
            }
        });
    }

    private ActionClickReceiver mActionClickReceiver;

    /**
     * Registered from init and unregistered in onDestroy. The high priority affects only the order
     * among receivers of ordered broadcasts.
     */
    public void registerMessageReceiver() {
        mActionClickReceiver = new ActionClickReceiver();
        IntentFilter filter = new IntentFilter();
        filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
        filter.addAction(POST_RECEIVED_ACTION);
        registerReceiver(mActionClickReceiver, filter);
    }

    public class ActionClickReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (POST_RECEIVED_ACTION.equals(intent.getAction())) {
                int uid = intent.getIntExtra("uid", 0);
                String name = intent.getStringExtra("name");
                // toggleSoftInput flips the keyboard's current state rather than forcing it open.
                mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                mEditInput.requestFocus();
                // With no "name" extra the hint reads "回复 null".
                mEditInput.setHint("回复 " + name);
            }
        }
    }

    /**
     * The spinner stops at once, then page resets to 1 and setData reloads the post, likers and
     * comments from the start.
     */
    @Override
    public void onRefresh() {
        mListView.stopRefresh();
        page = 1;
        setData();
    }

    @Override
    public void onLoadMore() {
        // The page is incremented before the request. For example, page 1 becomes 2, and
        // CommentsRunnable asks for page 2 with 10 rows.
        mListView.stopLoadMore();
        page += 1;
        RESTUtil.getRest().executeTask(new CommentsRunnable(page, 10));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mActionClickReceiver);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Returns silently without a cached login. The view field goes with the request; it is 1 on
     * the first call and 0 after the first successful response.
     */
    private void reqDetail() {
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ZoneSchoolList> mCall = mRestService.getZoneDetail(mInfo.getTimelineId(), 1, view, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ZoneSchoolList>() {
            @Override
            public void onResponse(Response<ZoneSchoolList> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ZoneSchoolList mListResp = response.body();
                    if (mListResp != null) {
                        // Replaces the intent copy, so every later request and render uses the
                        // server's current counts and flags.
                        mInfo = mListResp;
                        view = 0;
                        updateHeadView();
                        //loadData
                        if (!mInfo.getZanNum().equals("0")) {
                            RESTUtil.getRest().executeTask(new ZanRunnable(1, 5));
                        }
                        if (!mInfo.getCommentNum().equals("0")) {
                            RESTUtil.getRest().executeTask(new CommentsRunnable(1, 10));
                        }
                        hideWaiting();
                    }
                } else {
                    // An HTTP error shows the parsed message and closes the screen; a network
                    // failure below shows a toast and keeps it open.
                    hideWaiting();
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                ToastManager.getInstance(getContext()).show(getString(R.string.zonereqfailed));
            }
        });
    }

    /**
     * Mutates the passed list. When it holds 5 or more likers, a placeholder whose avatar is
     * "more" is appended, so with exactly 5 rows it lands at index 5, the index the row's click
     * handler treats as "show all".
     */
    private void addMoreUserInfo(List<ZoneZanList> zanList) {
        if (zanList.size() >= 5) {
            ZoneZanList more = new ZoneZanList();
            more.setAvatar("more");
            zanList.add(more);
        }
    }

    private void updateZanUserAvatarView(List<ZoneZanList> zanList) {
        addMoreUserInfo(zanList);
        galleryAdapterAt.setmDatas(zanList);
        galleryAdapterAt.notifyDataSetChanged();
    }

    /**
     * The like count comes from the response total, not from the number of rows. The rows feed
     * only the avatar row.
     */
    private void reqZanList(int nextPage, int pageSize) {
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ListResp<ZoneZanList>> mCall = mRestService.getZoneZanList(mInfo.getTimelineId(), nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<ZoneZanList>>() {
            @Override
            public void onResponse(Response<ListResp<ZoneZanList>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<ZoneZanList> mListResp = response.body();
                    if (mListResp != null) {
                        // Totals of 1000 or more display as "999+". For example, 1500 becomes
                        // "999+" and 42 becomes "42".
                        if (mListResp.getTotal() >= 1000) {
                            mInfo.setZanNum("999+");
                        } else {
                            mInfo.setZanNum(String.valueOf(mListResp.getTotal()));
                        }
                        updateZanCommentViewedView();//更新点、评、浏览数
                        updateZanUserAvatarView(mListResp.getRows());//已点赞的前5个
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(getContext()).show(getString(R.string.zanlistreqfailed));
            }
        });
    }

    /**
     * Sets the comment count with the same "999+" cap and redraws the counts. dropOldData true
     * replaces the adapter list, and false appends to it. The heading and empty layout then follow
     * the numeric total rather than the stored string.
     */
    private void updateCommentView(List<ZoneComments> commentList, int total, Boolean dropOldData) {
        if (total >= 1000) {
            mInfo.setCommentNum("999+");//本地修改
        } else {
            mInfo.setCommentNum(String.valueOf(total));
        }
        updateZanCommentViewedView();
        if (dropOldData) {
            mCommentListAdapter.setmListComment(commentList);
        } else {
            mCommentListAdapter.getmListComment().addAll(commentList);
        }
        mHolder.mPostNum.setText("全部评论 (" + mInfo.getCommentNum() + ")");
        mHolder.mPostNum.setVisibility(total > 0 ? View.VISIBLE : View.GONE);
        noCommentlayout.setVisibility(total > 0 ? View.GONE : View.VISIBLE);
        mCommentListAdapter.notifyDataSetChanged();
    }

    /**
     * The load-more check and the replace-or-append choice read the shared page field, not
     * nextPage. For example, total 25, page 2, size 10 gives 25 > 20, so load-more stays on. At
     * page 3, 25 > 30 fails and it turns off.
     */
    private void reqCommentList(final int nextPage, final int pageSize) {
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ListResp<ZoneComments>> mCall = mRestService.getCommentsList(mInfo.getTimelineId(), nextPage, pageSize, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ListResp<ZoneComments>>() {
            @Override
            public void onResponse(Response<ListResp<ZoneComments>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<ZoneComments> mListResp = response.body();
                    if (mListResp != null) {
                        int total = mListResp.getTotal();
                        if (total > page * pageSize) {
                            mListView.setPullLoadEnable(true);
                        } else {
                            mListView.setPullLoadEnable(false);
                        }
                        updateCommentView(mListResp.getRows(), total, page == 1);
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(getContext()).show(getString(R.string.commentlistreqfailed));
            }
        });
    }

    /**
     * Success is judged by a non-null body. touchZan is then set and the first five likers are
     * fetched again, which also refreshes the like count.
     */
    private void Zan(final String id, ZoneZanResp resp) {
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ResultResp> mCall = mRestService.Zan(id, resp, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    mInfo.setTouchZan(true);//本地修改
                    RESTUtil.getRest().executeTask(new ZanRunnable(1, 5));
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(getContext()).show(getString(R.string.zanfailed));
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * The post id is passed as both path arguments. On a non-null body touchZan clears and the
     * liker row reloads.
     */
    private void DeleteZan(String id) {
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ResultResp> mCall = mRestService.DeleteZan(id, id, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    mInfo.setTouchZan(false);
                    RESTUtil.getRest().executeTask(new ZanRunnable(1, 5));
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(getContext()).show(getString(R.string.delzanfailed));
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Posts a comment on the current post. It returns silently without a cached login, so no
     * request is made.
     */
    private void addNewZone(final String content) {
        if (mLoginResp == null) {
            return;
        }
        AddComment comment = new AddComment();
        comment.setTimelineId(mInfo.getTimelineId());
        comment.setContent(content);
        comment.setUserId(mLoginResp.getAccountId());
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<IdResp> call = mRestService.addComments(mInfo.getTimelineId(), comment, mLoginResp.getAccessToken());
        call.enqueue(new Callback<IdResp>() {
            @Override
            public void onResponse(Response<IdResp> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    if (response.isSuccess()) {
                        // On success the draft is cleared, page resets to 1, and page 1 is fetched
                        // again. reqCommentList then replaces the list, so the new comment appears
                        // from the server's data.
                        mEditInput.setText("");
                        page = 1;
                        RESTUtil.getRest().executeTask(new CommentsRunnable(1, 10));
                        if (isStudentType) {
                            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_COMMENT.name(), UMengDataDistribution.ES_STU_SDAY_COMMENT.value());
                        } else {
                            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_COMMENT.name(), UMengDataDistribution.ES_SDAY_COMMENT.value());
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                ToastManager.getInstance(getContext()).show(getString(R.string.commentfailed));
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Posts a DataChanged event with ZONE_DELETE and the post object, then closes this screen; the
     * request here is only that EventBus post.
     */
    private void DeleteZone(String id, ZoneSchoolList info) {
        EventBus.getDefault().post(initEventData(info));
        finish();
    }

    /**
     * Reads the cached login again instead of using the field, and returns silently when it is
     * absent.
     */
    private void DeleteZoneComment(final String timelineId, final String commentId, final int position) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ResultResp> mCall = mRestService.DeleteZoneComment(timelineId, commentId, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    if (mResultResp.isResult()) {
                        ToastManager.getInstance(getContext()).show(getString(R.string.delsuccess));
                        // When the stored count is "999+", 2000 keeps updateCommentView showing
                        // "999+". Otherwise the string is parsed and reduced by one, so "12"
                        // becomes 11.
                        int totalCommentNum = 2000;
                        if (!mInfo.getCommentNum().contains("+")) {
                            totalCommentNum = Integer.valueOf(mInfo.getCommentNum()) - 1;
                        }
                        List<ZoneComments> commentList = mCommentListAdapter.getmListComment();
                        // Removes by the index captured when the menu opened, then hands the same
                        // list back with dropOldData true.
                        commentList.remove(position);
                        updateCommentView(commentList, totalCommentNum, true);
                        if (isStudentType) {
                            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_DELETECOMMENT.name(), UMengDataDistribution.ES_STU_SDAY_DELETECOMMENT.value());
                        } else {
                            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_DELETECOMMENT.name(), UMengDataDistribution.ES_SDAY_DELETECOMMENT.value());
                        }
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(getContext()).show(getString(R.string.zonedelfailed));
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Owner's post menu: option one copies the post text to the clipboard, and option two posts
     * the delete event and closes.
     */
    private void selectClick(final String id, final String content, final ZoneSchoolList info) {
        ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(getContext()) {

            @Override
            public void chooseOne() {
                super.chooseOne();
                ClipData myClip = ClipData.newPlainText("text", content);
                myClipboard.setPrimaryClip(myClip);
                ToastManager.getInstance(getContext()).show(getString(R.string.copytoboard));
            }

            @Override
            public void chooseTwo() {
                super.chooseTwo();
                DeleteZone(id, info);
            }
        };
        popupWindow.setOneShow(getString(R.string.copyzone));
        popupWindow.setTwoShow(getString(R.string.delzone));
        popupWindow.show(getWindow().getDecorView());
    }

    /**
     * Comment menu with setOnly(false) and only option two set, which deletes the comment at the
     * given adapter index.
     */
    private void selectClick(final String timelineId, final String commentId, final int position) {
        ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(getContext()) {

            @Override
            public void chooseTwo() {
                super.chooseTwo();
                DeleteZoneComment(timelineId, commentId, position);
            }
        };
        popupWindow.setOnly(false);
        popupWindow.setTwoShow(getString(R.string.delcomment));
        popupWindow.show(getWindow().getDecorView());
    }

    /**
     * Non-owner menu with a single option that copies the post text.
     */
    private void selectClick(final String content) {
        ZoneShowPopupWindow popupWindow = new ZoneShowPopupWindow(getContext()) {

            @Override
            public void chooseTwo() {
                super.chooseTwo();
                ClipData myClip = ClipData.newPlainText("text", content);
                myClipboard.setPrimaryClip(myClip);
                ToastManager.getInstance(getContext()).show(getString(R.string.copy));
            }
        };
        popupWindow.setOnly(false);
        popupWindow.setTwoShow(getString(R.string.copyzone));
        popupWindow.show(getWindow().getDecorView());
    }

    /**
     * Filled by initHeadView; every render and click handler after init reads it.
     */
    private ViewHeadHolder mHolder;
    /**
     * Sent with the detail request; reqDetail sets it to 0 after the first successful response.
     */
    private int view = 1;
    /**
     * Current comment page, shared by onRefresh, onLoadMore, reqCommentList and addNewZone.
     */
    private int page = 1;

    //event bus
    @Subscribe
    public void OnEventMainThread(DataChanged<Bundle> event) {

    }

    /**
     * Bundle keys: "ZONE_MSG" carries "ZONE_DELETE" and "ZONE_OBJECT" carries the serialized post.
     */
    private DataChanged<Bundle> initEventData(ZoneSchoolList infos) {
        Bundle mBundle = new Bundle();
        mBundle.putString("ZONE_MSG", "ZONE_DELETE");
        mBundle.putSerializable("ZONE_OBJECT", infos);
        return new DataChanged<Bundle>(mBundle);
    }

    /**
     * On each ACTION_DOWN the keyboard is hidden when the focused view is an EditText and the
     * touch falls outside it. The event is always passed on to super either way.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            //获得当前得到焦点的View，一般情况下就是EditText（特殊情况就是轨迹求或者实体案件会移动焦点）
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 根据View(EditText)和手指的坐标来判断是否需要隐藏键盘，因为当用户点击EditText时没必要
     * 隐藏
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // A non-EditText or null focus returns false. Bounds are compared strictly, so for a field
        // at left 0 with width 300, x = 300 counts as outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            if (event.getX() > left && event.getX() < right
                    && event.getY() > top && event.getY() < bottom) {
                // 点击EditText的事件，忽略它。
                return false;
            } else {
                return true;
            }
        }
        // 如果焦点不是EditText则忽略，这个发生在视图刚绘制完，第一个焦点不在EditView上，和用户用轨迹球选择其他的焦点
        return false;
    }

    /**
     * A null token skips hiding.
     */
    private void hideSoftInput(IBinder token) {
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
