/*
 * Binds a list of timeline posts into rows that show the author, the text, the counts and a photo
 * grid, and sends like, unlike, delete and count-refresh requests for those rows. The constructor
 * sets up the image loaders and registers the adapter as the scroll listener of its own list.
 * Scroll state then decides how images load, and the list is fully rebound when scrolling stops.
 * getView builds each row with a fresh GridAdapter for its pictures and wires different click
 * handlers for published posts and posts still being published. The counters count, num and noNum
 * are updated while rows bind and are read by GridAdapter to choose which Picasso instance loads
 * each picture; setCountZero resets them.
 */
package com.velvatra.commonlib.applib.imageselector.zone.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.zone.ZoneDataCount;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.http.zone.ZoneZanResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseSmileUtils;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ImagesShowDetailActivity;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ZoneUserListActivity;
import com.velvatra.commonlib.applib.imageselector.zone.refresh.RefreshListView;
import com.velvatra.commonlib.applib.imageselector.zone.service.AddZoneService;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.velvatra.commonlib.applib.imageselector.zone.utils.NoScrollGridView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.Utils;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneShowPopupWindow;
import com.zenvotra.veducloud.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class LikeZoneListAdapter extends BaseListAdapter<ZoneSchoolList> implements AbsListView.OnScrollListener  {

    private Context context;
    private List<ZoneSchoolList> listInfo;

    private ZoneShowPopupWindow popupWindow;
    private ImageFetcher imageFetcher;
    /**
     * True while the list is being dragged or flung. It is passed to PicassoUtil for grid loads
     * and prefetches, and requerImgs skips all work while it is set.
     */
    private boolean isScrolling;
    /**
     * Resolved once here and handed to Utils.addLinks for every row, so links in post text share
     * one colour.
     */
    private int linkColor;
    /**
     * The list this adapter feeds. updateViewItem also uses it to map a data position to the row
     * currently on screen.
     */
    public RefreshListView mListView;

    OkHttpDownloader ZoneDownLoader;
    Picasso picasso;
    Picasso picassoZone;
    private ImageFetcher mImageFetcher;
    private ImageFetcher mImagePic;
    /**
     * Static, so every adapter instance reuses the same two Picasso instances and their disk
     * caches instead of building new ones.
     */
    private static Picasso sPicasso;
    private static Picasso sPicassoZone;


    /**
     * mListView must not be null, because the constructor registers the scroll listener on it. The
     * popup path also casts mContext to Activity, so the context passed in needs to be an
     * Activity.
     */
    public LikeZoneListAdapter(Context context, List<ZoneSchoolList> listInfo, ImageFetcher imageFetcher, RefreshListView mListView) {
        super(context);
        mContext = context;
        mListInfo = listInfo;
        mImageFetcher = imageFetcher;
        mImagePic = new ImageFetcher(context, 400);
        mImagePic.setLoadingImage(R.drawable.pic_moren);
        linkColor = mContext.getResources().getColor(R.color.zone_color_textcolor);

        this.mListView = mListView;

        // Universal Image Loader is used for local files of posts still being published. LIFO
        // order serves the newest request first, and the disk cache is capped at 100 MB. Only the
        // first init in the process takes effect; the library ignores later configs, with a
        // warning, when another adapter is created.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)

                .threadPriority(Thread.NORM_PRIORITY - 2)

                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)


                .diskCacheFileCount(500) // 500个文件

                .tasksProcessingOrder(QueueProcessingType.LIFO)


                .build();
        ImageLoader.getInstance().init(config);

        try {
            File cacheDir;
            // The cache root is the app's external Pictures directory when storage is mounted or
            // not removable, and the internal files directory otherwise.
            if ("mounted".equals(Environment.getExternalStorageState()) ||
                    !Utils.isExternalStorageRemovable()) {
                cacheDir = mContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
            } else {
                cacheDir = mContext.getFilesDir();
            }
            // If getExternalFilesDir returns null, getPath throws here and the catch below falls
            // back to the default Picasso.
            String filePath = cacheDir.getPath();

            File pictureDir = new File(filePath + File.separator + "pictrue3");
            File ZoneDir = new File(filePath + File.separator + "Zonepictrue");

            if (!pictureDir.exists()) {
                pictureDir.mkdirs();
            }
            if (!ZoneDir.exists()) {
                ZoneDir.mkdirs();
            }

            // Uses the same Zonepictrue directory as sPicassoZone's downloader, but with its own
            // 50 MB size limit.
            ZoneDownLoader = new OkHttpDownloader(ZoneDir, 50 * 1024 * 1024);

            // Two Picasso instances with separate disk caches: 10 MB under pictrue3 for picasso
            // and 20 MB under Zonepictrue for picassoZone.
            // They are built once and shared by every adapter.
            if (sPicasso == null || sPicassoZone == null) {
                // The application context is used so the static instances do not hold on to the
                // Activity that created the first adapter.
                sPicasso = new Picasso.Builder(mContext.getApplicationContext()).downloader(new OkHttpDownloader(pictureDir, 10 * 1024 * 1024)).build();
                sPicassoZone = new Picasso.Builder(mContext.getApplicationContext()).downloader(new OkHttpDownloader(ZoneDir, 20 * 1024 * 1024)).build();
            }
            picasso = sPicasso;
            picassoZone = sPicassoZone;
        } catch (Exception e) {
            // On any failure, both fields point at the same default Picasso.with instance, so both
            // image paths then share one cache.
            picasso = Picasso.with(mContext);
            picassoZone = Picasso.with(mContext);
        }

        // Replaces any scroll listener that was set on the list before.
        mListView.setOnScrollListener(this);

    }

    @Override
    public void onScrollStateChanged(final AbsListView view, final int scrollState) {
        // Going idle rebinds all visible rows with isScrolling false, so grid loads are restarted
        // with the not-scrolling flag. Every other state marks the list as scrolling.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {

            isScrolling = false;
            notifyDataSetChanged();
        } else {
            isScrolling = true;
        }
    }

    /**
     * Only changes of scroll state matter, so per-frame scroll events are ignored.
     */
    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {

    }

    /**
     * count holds the position of the last bound row that had images. num counts forward steps and
     * stops growing once it passes 20. noNum is position minus num at the last forward step.
     * Example: binding rows 0, 1, 2 … in order gives num equal to position and noNum 0, until num
     * reaches 21; after that only count keeps moving.
     */
    int count = 0;
    int num = 0;
    int noNum = 0;

    /**
     * Should be called when the list restarts from the top, so the thresholds GridAdapter reads
     * from these counters start over.
     */
    public void setCountZero() {
        num = 0;
        count = 0;
        noNum = 0;
    }

    /**
     * Appends without notifying; the caller must call notifyDataSetChanged for the new rows to
     * appear.
     */
    public void addItemLast(List<ZoneSchoolList> datas) {
        mListInfo.addAll(datas);
    }

    /**
     * Lets requerImgs run later for one position through a Handler or executor.
     */
    private class requerImgRunnable implements Runnable {
        int position;

        private requerImgRunnable(int position) {
            this.position = position;
        }

        @Override
        public void run() {
            requerImgs(position);
        }
    }

    int prePosition;
    int nextPosition;

    /**
     * Prefetches images of neighbouring rows once the list is idle, but only past row 20. Example:
     * position 30 in a list of 100 warms rows 27 to 32, skipping 30 itself.
     */
    public void requerImgs(int position) {

        if (!isScrolling) {
            if (position > 20) {
                prePosition = position - 3;
                // The upper bound is clamped near the end. Example: position 98 with size 100
                // gives 100 − 98 = 2 < 3, so nextPosition is 100 and rows 95 to 99 are visited.
                nextPosition = mListInfo.size() - position < 3 ? mListInfo.size() : position + 3;
                for (int i = prePosition; i < nextPosition; i++) {
                    if (mListInfo.get(i).getImages() != null) {
                        if (i != position) {
                            for (int j = 0; j < mListInfo.get(i).getImages().size(); j++) {
                                // The URL choice matches GridAdapter: a single image uses the base
                                // URL and several images use thumbnails. The prefetched entries
                                // are then the ones the grid asks for later.
                                if (mListInfo.get(i).getImages().size() == 1) {
                                    Log.e("测试: ", "2");
                                    PicassoUtil.getPicasso(mContext.getApplicationContext()).loadIconUrlCatech(mListInfo.get(i).getImages().get(j).getBaseUrl(), isScrolling, picassoZone);

                                } else {
                                    Log.e("测试: ", "1");
                                    PicassoUtil.getPicasso(mContext.getApplicationContext()).loadIconUrlCatech(mListInfo.get(i).getImages().get(j).getThumbnailUrl(), isScrolling, picassoZone);

                                }
                            }

                        }
                    }
                }
            }

        }
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        // Reuses a recycled row view when one is given. Everything the row shows and every
        // listener is set again on each call, so nothing from a previous post stays behind.
        final ZoneSchoolList info = mListInfo.get(position);

        final ViewHolder holder;
        // The holder is stored under the R.id.tag_1 key, not the plain tag, and updateViewItem
        // reads it back with the same key. The student hot-badge background is applied only once,
        // when the view is inflated.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_new_lick_topic, null);
            holder = new ViewHolder();
            holder.mIvHead = (CircleImageView) view.findViewById(R.id.item_userpic);
            holder.mTvName = (TextView) view.findViewById(R.id.tv_zone_item_username);
            holder.mIvSex = (ImageView) view.findViewById(R.id.iv_zone_item_sex);
            holder.mAddIn = (TextView) view.findViewById(R.id.tv_add_zone_in);
            holder.mAddFail = (TextView) view.findViewById(R.id.tv_add_zone_fail);
            holder.mTvTime = (TextView) view.findViewById(R.id.tv_zone_item_time);
            holder.mTvTop = (TextView) view.findViewById(R.id.tv_zone_item_top);
            holder.mTvHot = (TextView) view.findViewById(R.id.tv_zone_item_hot);
            if (AppUtil.getClientType(mContext).equals(ClientType.STUDENT)) {
                holder.mTvHot.setBackgroundResource(R.drawable.no1_bg_stu);
            }
            holder.mTvClass = (TextView) view.findViewById(R.id.tv_zone_item_class);

            holder.mTvContent = (TextView) view.findViewById(R.id.tv_zone_item_content);//item_content
            holder.mEdit = (ImageView) view.findViewById(R.id.iv_zone_edit);
            holder.mLevelIv = (ImageView) view.findViewById(R.id.iv_zone_level);
            holder.mPhotoGv = (NoScrollGridView) view.findViewById(R.id.gridview_detial);

            holder.mTvCollectionNum = (TextView) view.findViewById(R.id.tv_zone_item_collection);
            holder.mTvLikeNum = (TextView) view.findViewById(R.id.tv_zone_item_like);
            holder.mTvCommentNum = (TextView) view.findViewById(R.id.tv_zone_item_comment);

            holder.mLayoutCollect = (LinearLayout) view.findViewById(R.id.layout_zone_item_collection);
            holder.mCollectTag = (ImageView) view.findViewById(R.id.iv_zone_item_collection);
            holder.mLikeTag = (ImageView) view.findViewById(R.id.iv_zone_item_like);

            holder.mLayoutLike = (LinearLayout) view.findViewById(R.id.layout_zone_item_like);
            holder.mLayoutComment = (LinearLayout) view.findViewById(R.id.layout_zone_item_comment);

            holder.mEditLayout = (RelativeLayout) view.findViewById(R.id.rl_zone_edit);

            view.setTag(R.id.tag_1, holder);
        } else {
            holder = (ViewHolder) view.getTag(R.id.tag_1);
        }


        // Each bind creates a new GridAdapter, so image state from the post that used this
        // recycled view before is dropped.
        final GridAdapter mGridAdapter = new GridAdapter();
        holder.mPhotoGv.setAdapter(mGridAdapter);

        holder.mTvTop.setVisibility(info.getTop() == 1 ? TextView.VISIBLE : TextView.INVISIBLE);
        holder.mIvSex.setImageResource(info.getSex() == 1 ? R.drawable.ease_sex_male : R.drawable.ease_sex_formale);

        // The rank label shows only for hot posts in the first ten rows. Example: position 4 shows
        // "NO 5" with no medal, and positions 0 to 2 also get the no1 to no3 images.
        if (info.getHot() == 1 && position < 10) {

            holder.mTvHot.setText("NO " + (position + 1));
            holder.mLevelIv.setVisibility(ImageView.VISIBLE);
            holder.mTvHot.setVisibility(TextView.VISIBLE);
            if (position == 0) {
                holder.mLevelIv.setImageResource(R.drawable.no1);
            } else if (position == 1) {
                holder.mLevelIv.setImageResource(R.drawable.no2);
            } else if (position == 2) {
                holder.mLevelIv.setImageResource(R.drawable.no3);
            } else {
                holder.mLevelIv.setVisibility(ImageView.GONE);
            }
        } else {
            holder.mLevelIv.setVisibility(ImageView.GONE);
            holder.mTvHot.setVisibility(TextView.GONE);
        }

        EaseUserUtils.setUserWebAvatar(mContext, info.getAvatar(), holder.mIvHead);
        holder.mTvName.setText(info.getNickname());
        holder.mTvClass.setText(info.getComeFrom());


        holder.mTvTime.setText(info.getPostTime());
        holder.mIvSex.setVisibility(info.isAnonymous() ? ImageView.GONE : ImageView.VISIBLE);

        // Pinned posts get leading spaces in exactly the case where the top label is made visible.
        if (info.getTop() == 1) {
            holder.mTvContent.setText(EaseSmileUtils.getSmiledText(mContext, "         " + info.getContent(), 18));
        } else {
            holder.mTvContent.setText(EaseSmileUtils.getSmiledText(mContext, info.getContent(), 18));
        }

        // The text is set first either way; an empty body only hides the view.
        if (TextUtils.isEmpty(info.getContent())) {
            holder.mTvContent.setVisibility(View.GONE);
        } else {
            holder.mTvContent.setVisibility(View.VISIBLE);
        }


        holder.mCollectTag.setBackgroundResource(info.isTouchZan() ? R.drawable.collection_press : R.drawable.collection_icon);

        // Runs after the smiley text is set, so link colouring applies to the final text.
        Utils.addLinks(linkColor, "", holder.mTvContent);


        // Counter update. Example: with num 5 and count 5, binding row 6 gives num 6, count 6 and
        // noNum 0. Jumping from row 5 to row 50 gives num 6 and noNum 44, which raises
        // GridAdapter's threshold to 64.
        if (info.getImages() != null) {
        if (num <= 20) {
            if (position > count) {
                num++;
                count = position;
                noNum = position - num;
            }
        }
        // Reset to the current position even when scrolling backward, so count can go down.
        count = position;

            holder.mPhotoGv.setVisibility(View.VISIBLE);
            // A single image uses two columns and, through contentType in setImageList, the larger
            // cell layout. Any other count uses three columns.
            if (info.getImages().size() != 1)
                holder.mPhotoGv.setNumColumns(3);
            else holder.mPhotoGv.setNumColumns(2);
            // clearList must come first because setImageList appends to the existing list instead
            // of replacing it.
            mGridAdapter.clearList();
            mGridAdapter.setImageList(info.getImages());
            mGridAdapter.showDownBg(info.isNewZone());
            mGridAdapter.notifyDataSetChanged();

        } else holder.mPhotoGv.setVisibility(View.GONE);

        holder.mTvCollectionNum.setText(info.getZanNum());
        holder.mTvLikeNum.setText(info.getViewNum());
        holder.mTvCommentNum.setText(info.getCommentNum());

        holder.isZan = info.isTouchZan();

        // Published posts get like, profile and popup actions. Posts still being published only
        // show their progress or failure state.
        if (!info.isNewZone()) {
            holder.mAddFail.setVisibility(View.GONE);
            holder.mAddIn.setVisibility(View.GONE);

            holder.mLayoutCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!info.isCanZan()) {
                        ToastManager.getInstance(mContext).show(mContext.getString(R.string.cannotzan));
                        return;
                    }
                    // Disables the like button for 2 seconds so repeated taps do not send several
                    // requests at once.
                    holder.mLayoutCollect.setEnabled(false);

                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            holder.mLayoutCollect.setEnabled(true);
                        }
                    }, 2000);

                    // The request body uses type 1 and sets both the resource id and the timeline
                    // id to this post's timeline id.
                    ZoneZanResp resp = new ZoneZanResp();
                    resp.setResId(info.getTimelineId());
                    resp.setTimelineId(info.getTimelineId());
                    resp.setType(1);

                    // holder.isZan decides between liking and unliking. The request is sent first
                    // and the UI changes at once, without waiting for the reply.
                    if (!holder.isZan) {
                        Zan(info.getTimelineId(), resp);
                        // A plain number is bumped from the text on screen, for example "12"
                        // becomes "13", so the text must parse as an integer. A count containing
                        // "+", such as a capped value, is shown unchanged.
                        if (info.getZanNum().indexOf("+") == -1) {
                            holder.mTvCollectionNum.setText(String.valueOf(Integer.parseInt(holder.mTvCollectionNum.getText().toString()) + 1));
                        } else {
                            holder.mTvCollectionNum.setText(info.getZanNum());
                        }
                        holder.mCollectTag.setBackgroundResource(R.drawable.collection_press);
                        holder.isZan = true;
                        info.setTouchZan(true);
                        // The model is updated too, so the next bind of this row shows the same
                        // state and number.
                        info.setZanNum(holder.mTvCollectionNum.getText().toString());
                    } else {
                        DeleteZan(info.getTimelineId());
                        if (info.getZanNum().indexOf("+") == -1) {
                            holder.mTvCollectionNum.setText(String.valueOf(Integer.parseInt(holder.mTvCollectionNum.getText().toString()) - 1));
                        } else {
                            holder.mTvCollectionNum.setText(info.getZanNum());
                        }
                        holder.mCollectTag.setBackgroundResource(R.drawable.collection_icon);
                        holder.isZan = false;
                        info.setTouchZan(false);
                        info.setZanNum(holder.mTvCollectionNum.getText().toString());
                    }
                }
            });
            // The login is read once per bind and captured by the head and edit listeners. A null
            // login means every post is treated as someone else's.
            final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
            holder.mIvHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Posts with no user id or marked anonymous cannot open a profile.
                    if (TextUtils.isEmpty(info.getUserId()) || info.isAnonymous()) {
                        ToastManager.getInstance(mContext).show("无法查看匿名用户动态！");
                        return;
                    }
                    // Both branches open the same screen with the post's user id. Only the title
                    // differs: the user's own posts get the "my zone" string, and others get the
                    // nickname.
                    if (mLoginResp == null || !mLoginResp.getAccountId().equals(info.getUserId())) {
                        Intent mIntent = new Intent(mContext, ZoneUserListActivity.class);
                        mIntent.putExtra("KEY_TITLE", info.getNickname() + "的主页");
                        mIntent.putExtra("KEY_ID", info.getUserId());
                        mContext.startActivity(mIntent);
                    } else {
                        Intent mIntent = new Intent(mContext, ZoneUserListActivity.class);
                        mIntent.putExtra("KEY_TITLE", mContext.getString(R.string.myzone));
                        mIntent.putExtra("KEY_ID", info.getUserId());
                        mContext.startActivity(mIntent);
                    }
                }
            });
            holder.mPhotoGv.setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {

                @Override
                public boolean onTouchInvalidPosition(final int i) {
                    return false;
                }

            });

            // The owner gets the three-argument popup below, with copy, delete and chooseDt. Other
            // users go through the two-argument overload.
            holder.mEditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (mLoginResp != null && mLoginResp.getAccountId().equals(info.getUserId())) {
                        selectClick(info.getTimelineId(), info.getContent(), info);
                    } else {
                        selectClick(info.getContent(), info);
                    }
                }
            });
        } else {
            // A pending post shows either the failed label or the in-progress label, never both.
            if (info.isAddFail()) {
                holder.mAddFail.setVisibility(View.VISIBLE);
                holder.mAddIn.setVisibility(View.GONE);
            } else {
                holder.mAddFail.setVisibility(View.GONE);
                holder.mAddIn.setVisibility(View.VISIBLE);
            }

            // Clears the head listener so a recycled view from a published post does not keep
            // opening a profile.
            holder.mIvHead.setOnClickListener(null);
            holder.mAddFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    if (!isNetworkConnected(mContext)) {
                        ToastManager.getInstance(mContext).show("当前无网络");
                        return;
                    }
                    // The service is found by its class name string, which must match
                    // AddZoneService's real name. It is started only when not already running, and
                    // the row then switches to in progress locally.
                    if (!isServiceWork(mContext, "com.velvatra.commonlib.applib.imageselector.zone.service.AddZoneService")) {
                        Intent intent = new Intent(mContext, AddZoneService.class);
                        mContext.startService(intent);
                    }

                    info.setAddFail(false);
                    holder.mAddFail.setVisibility(View.GONE);
                    holder.mAddIn.setVisibility(View.VISIBLE);

                }
            });

            holder.mEditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Pending posts open the popup through the position-based overload.
                    selectClick(position, info.getContent(), info);
                }
            });
            // For a pending post, tapping like only shows a message and sends no request.
            holder.mLayoutCollect.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    if (!isNetworkConnected(mContext)) {
                        ToastManager.getInstance(mContext).show("当前无网络");
                        return;
                    }
                    ToastManager.getInstance(mContext).show("动态发布中，请稍后！");
                }
            });
        }
        return view;
    }


    /**
     * Builds a popup for the owner's own post. Option one copies the text, option two deletes the
     * post on the server, and chooseDt passes the post to pingbiZone.
     */
    private void selectClick(final String id, final String content, final ZoneSchoolList info) {

        popupWindow = new ZoneShowPopupWindow(mContext) {
            @Override
            public void chooseOne() {
                super.chooseOne();

                android.content.ClipData myClip;
                // Copies the post content to the clipboard as plain text with the label "text".
                myClip = android.content.ClipData.newPlainText("text", content);
                myClipboard.setPrimaryClip(myClip);
                ToastManager.getInstance(mContext).show(mContext.getString(R.string.copytoboard));
            }

            @Override
            public void chooseTwo() {
                super.chooseTwo();
                // Passes info along so that a successful delete can remove this exact entry from
                // the list.
                DeleteZone(id, info);
            }

            @Override
            public void chooseDt() {
                super.chooseDt();
                pingbiZone(info);
            }
        };
        popupWindow.setOneShow(mContext.getString(R.string.copyzone));
        popupWindow.setTwoShow(mContext.getString(R.string.delzone));
        // Anchored at the window's decor view. The cast throws ClassCastException if the adapter
        // was built with a context that is not an Activity.
        popupWindow.show(((Activity) mContext).getWindow().getDecorView());

    }


    /**
     * Shows the pictures of one post. A new instance is made on every row bind and filled through
     * clearList, setImageList and showDownBg before notifyDataSetChanged.
     */
    class GridAdapter extends BaseAdapter {
        private List<ZoneSchoolList.zoneImages> imageList;
        public LayoutInflater layoutInflater = LayoutInflater.from(mContext);
        private boolean isNewZone;

        public List<ZoneSchoolList.zoneImages> getImageList() {
            return imageList;
        }

        /**
         * Appends to any existing list. The layout type is chosen from the size of the argument,
         * not the combined list, so one image selects the larger cell.
         */
        public void setImageList(final List<ZoneSchoolList.zoneImages> imageList) {
            if (this.imageList == null) {
                this.imageList = new ArrayList();
                this.imageList.addAll(imageList);
            } else {
                this.imageList.addAll(imageList);
            }
            // 只有一张图片时使用大图布局
            if (imageList.size() == 1) {
                contentType = ITEM1_TYPE;
            } else {
                contentType = ITEM2_TYPE;
            }

        }

        public void clearList() {
            if (imageList != null)
                imageList.clear();
        }

        /**
         * 是否显示下载遮罩
         *
         * @param isNewZone 如果是自己发布动态未发送中
         */
        public void showDownBg(boolean isNewZone) {
            this.isNewZone = isNewZone;
        }

        @Override
        public int getCount() {
            return imageList == null ? 1 : imageList.size();
        }

        @Override
        public Object getItem(final int position) {
            return position;
        }

        @Override
        public long getItemId(final int position) {
            return position;
        }

        /**
         * Type 1 selects the larger single-image layout and type 2 the normal grid cell. The
         * starting value 0 also falls through to the normal cell.
         */
        final int ITEM1_TYPE = 1;
        final int ITEM2_TYPE = 2;
        int contentType = 0;

        @Override
        public View getView(final int position, final View convertView,
                            final ViewGroup parent) {
            // Inflates a new cell on every call instead of reusing convertView, so each cell gets
            // its own holder and listeners.
            ViewHolder2 holder = new ViewHolder2();

            View viewItem;
            if (contentType == ITEM1_TYPE) {
                viewItem = layoutInflater.inflate(R.layout.item_childgrid_bigger, null);
            } else {
                viewItem = layoutInflater.inflate(R.layout.item_childgrid_new, null);
            }

            holder.image = (ImageView) viewItem.findViewById(R.id.child_iv);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.downBg = viewItem.findViewById(R.id.download_view);
            viewItem.setTag(holder);
            // The overlay is only considered for pending posts; published posts always hide it.
            if (isNewZone) {
                holder.downBg.setVisibility(imageList.get(position).isDownLoad() ? View.GONE : View.VISIBLE);
            } else {
                holder.downBg.setVisibility(View.GONE);
            }
            if (imageList.get(position).getThumbnailUrl().startsWith("http")) {
                holder.image.setBackgroundResource(R.drawable.zone_img_default);
                if (imageList.size() == 1) {
                    // Rows near the start of a session load through picasso and its pictrue3
                    // cache; later rows go through PicassoUtil with picassoZone. Example: with
                    // noNum 0, count 12 gives 12 < 20 and uses picasso, while count 25 uses
                    // picassoZone.
                    if (count < noNum + 20) {
                        picasso.load(imageList.get(position).getBaseUrl()).
                                placeholder(R.drawable.zone_img_default).into(holder.image);
                    } else {
                        PicassoUtil.getPicasso(mContext.getApplicationContext()).loadIconUrl(
                                imageList.get(position).getBaseUrl(), holder.image, false, isScrolling, picassoZone);
                    }

                } else {
                    if (count < noNum + 20) {
                        picasso.load(imageList.get(position).getThumbnailUrl()).
                                placeholder(R.drawable.zone_img_default).into(holder.image);
                    } else {
                        PicassoUtil.getPicasso(mContext.getApplicationContext()).loadIconUrl(
                                imageList.get(position).getThumbnailUrl(), holder.image, false, isScrolling, picassoZone);
                    }
                }

                // The default background is removed once the load has started; the Picasso paths
                // show their own placeholder while loading.
                holder.image.setBackgroundResource(0);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (!isNetworkConnected(mContext)) {
                            ToastManager.getInstance(mContext).show("当前无网络");
                            return;
                        }
                        Intent intent = new Intent(mContext, ImagesShowDetailActivity.class);
                        // Sends the whole image list and the tapped index. The cast works because
                        // setImageList always builds an ArrayList.
                        intent.putExtra("KEY_IMG_URL", (Serializable) imageList);
                        intent.putExtra("KEY_ID", position);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // Tapping a local picture of a pending post only shows a message and does not open
                // the viewer.
                ImageLoader.getInstance().displayImage("file://" + imageList.get(position).getThumbnailUrl(), holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (!isNetworkConnected(mContext)) {
                            ToastManager.getInstance(mContext).show("当前无网络");
                            return;
                        }
                        ToastManager.getInstance(mContext).show("动态发布中，请稍后！");
                    }
                });

            }


            return viewItem;
        }
    }


    /**
     * Caches one row's views. isZan carries the row's like state between taps, so the like handler
     * and updateViewItem can flip it.
     */
    public class ViewHolder {

        public TextView mTvName;
        private TextView mTvTop;
        private TextView mTvHot;
        private TextView mTvContent;
        private TextView mTvTime;
        private TextView mTvLikeNum;
        private TextView mTvCollectionNum;
        private TextView mTvCommentNum;
        public CircleImageView mIvHead;
        public ImageView mIvSex;
        public ImageView mEdit;
        public ImageView mLevelIv;
        private NoScrollGridView mPhotoGv;

        private TextView mAddIn, mAddFail;
        public ImageView mCollectTag, mLikeTag;
        private LinearLayout mLayoutCollect, mLayoutLike, mLayoutComment;
        private boolean isZan;
        private TextView mTvClass;
        private RelativeLayout mEditLayout;
    }

    /**
     * Refreshes one row's counts from the server. Example: first visible position 5 with one
     * header gives index 4, so data position 7 maps to child 3. Rows above the screen (negative
     * offset) and rows below it (null child) are skipped.
     */
    public void updateViewItem(final int position, final int mHeadCount) {
        if (mListInfo == null) return;
        int index = mListView.getFirstVisiblePosition() - mHeadCount;
        int offset = position - index;

        if (offset < 0) return;
        View view = mListView.getChildAt(offset);
        if (view == null) return;
        final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_1);

        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        // Nothing is requested when no login is cached.
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<List<ZoneDataCount>> mCall = mRestService.getZoneItemDetail(mListInfo.get(position).getTimelineId(), mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<ZoneDataCount>>() {
            @Override
            public void onResponse(final Response<List<ZoneDataCount>> response, final Retrofit retrofit) {
                if (response.isSuccess()) {
                    final List<ZoneDataCount> mListResp = response.body();
                    if (mListResp != null) {
                        // An empty response list makes get(0) throw, and that exception and any
                        // other are caught and ignored.
                        try {
                            holder.mCollectTag.setBackgroundResource(mListResp.get(0).isTouchZan() ?
                                    R.drawable.collection_press : R.drawable.collection_icon);
                            holder.mTvCollectionNum.setText(mListResp.get(0).getZanNum());
                            holder.mTvLikeNum.setText(mListResp.get(0).getViewNum());
                            holder.mTvCommentNum.setText(mListResp.get(0).getCommentNum());
                            holder.isZan = mListResp.get(0).isTouchZan();

                            // The model is updated as well as the holder, so the
                            // notifyDataSetChanged rebind shows the same numbers.
                            ZoneSchoolList info = mListInfo.get(position);
                            info.setZanNum(mListResp.get(0).getZanNum());
                            info.setViewNum(mListResp.get(0).getViewNum());
                            info.setCommentNum(mListResp.get(0).getCommentNum());
                            info.setTouchZan(mListResp.get(0).isTouchZan());
                            mListInfo.set(position, info);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                        }
                    }
                } else {
                    // Non-success responses are passed to ErrorParseHelper with their error body.
                    ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                }
            }

            @Override
            public void onFailure(final Throwable throwable) {
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends the like request built by the click handler. Only a network failure shows the
     * like-failed toast; a null body is passed to ErrorParseHelper.
     */
    private void Zan(String id, final ZoneZanResp resp) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ResultResp> mCall = mRestService.Zan(id, resp, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(final Response<ResultResp> response, final Retrofit retrofit) {
                final ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    mResultResp.isResult();

                } else {
                    ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                }
            }

            @Override
            public void onFailure(final Throwable throwable) {
                ToastManager.getInstance(mContext).show(mContext.getString(R.string.zanfailed));
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());

            }
        });
    }


    /**
     * Sends the unlike request, passing the timeline id for both id parameters. Like Zan, it does
     * nothing when no login is cached.
     */
    public void DeleteZan(String id) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ResultResp> mCall = mRestService.DeleteZan(id, id, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(final Response<ResultResp> response, final Retrofit retrofit) {
                final ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    mResultResp.isResult();
                } else {
                    ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                }
            }

            @Override
            public void onFailure(final Throwable throwable) {
                ToastManager.getInstance(mContext).show(mContext.getString(R.string.delzanfailed));
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * A null post shows the delete-failed toast without sending anything.
     */
    public void DeleteZone(ZoneSchoolList info) {
        if (info != null) {
            DeleteZone(info.getTimelineId(), info);
        } else
            ToastManager.getInstance(mContext).show(mContext.getString(R.string.zonedelfailed));
    }

    /**
     * Deletes a post on the server. Only a true result removes info from the list, calls the
     * listener and shows the success toast. A false result does nothing.
     */
    public void DeleteZone(String id, final ZoneSchoolList info) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ResultResp> mCall = mRestService.DeleteZone(id, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(final Response<ResultResp> response, final Retrofit retrofit) {
                final ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    if (mResultResp.isResult()) {
                        // contains and remove compare with equals. If the entry is already gone,
                        // the listener and toast still run.
                        if (mListInfo.contains(info)) {
                            mListInfo.remove(info);
                            notifyDataSetChanged();
                        }
                        // The listener is optional and is only called after a confirmed delete.
                        if (listener != null)
                            listener.deleteSeccess();
                        ToastManager.getInstance(mContext).show(mContext.getString(R.string.delsuccess));
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                }
            }

            @Override
            public void onFailure(final Throwable throwable) {
                ToastManager.getInstance(mContext).show(mContext.getString(R.string.zonedelfailed));
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Notified after a confirmed delete, for example so the owning screen can update; set through
     * setOnDelleteListener.
     */
    public DeleteZonelistener listener;

    public void setOnDelleteListener(DeleteZonelistener listener) {
        this.listener = listener;
    }

    public interface DeleteZonelistener {
        void deleteSeccess();
    }


    /**
     * Holds one grid cell's views. A new one is tagged onto every cell that GridAdapter inflates.
     */
    public class ViewHolder2 {
        public ImageView image;

        public View downBg;//设置动态图片需要下载时的样式。当遮罩显示时，表示图片需要下载
    }


}
