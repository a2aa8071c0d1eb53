/*
 * Binds a list of post records into rows of a pull-to-refresh list. Each row shows the author,
 * time, text with emoticons and links, pinned and ranking markers, a nested photo grid, and like,
 * view and comment counts. The adapter registers itself as the list's scroll listener. The
 * resulting isScrolling flag, together with the count, num and noNum counters that getView
 * updates, decides in the inner GridAdapter whether a photo loads directly through one Picasso
 * instance or through PicassoUtil with the other. Published posts send like, unlike and delete
 * requests through the REST zone service with the cached login token: likes change the row at
 * once, while a delete removes the record only after the server confirms it. Rows still being
 * posted instead show an in-progress or failed label and can restart the upload service.
 */
package com.velvatra.commonlib.applib.imageselector.zone.adapter;

import android.app.Activity;
import android.content.ClipData;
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

/**
 * Rows are bound from mListInfo, which the constructor points at the caller's list without copying
 * it, so addItemLast and deletions change that same list object.
 */
public class ZoneListAdapter extends BaseListAdapter<ZoneSchoolList> implements AbsListView.OnScrollListener {
    private Context context;
    private List<ZoneSchoolList> listInfo;
    private ImageFetcher imageFetcher;
    /**
     * True from the moment a scroll or fling starts until the list settles. It is passed to
     * PicassoUtil for rows past the direct-load threshold, and requerImgs prefetches nothing while
     * it is set.
     */
    private boolean isScrolling;
    /**
     * Bounds of the row window requerImgs prefetches: start inclusive, end exclusive.
     */
    int prePosition;
    int nextPosition;
    /**
     * Position of the most recently bound row that has images. GridAdapter compares it with 20 +
     * noNum when its cells are drawn.
     */
    int count = 0;
    /**
     * Counts how often a row with images advanced count to a new, larger position. It stops at 21
     * because the check only lets it grow while it is at most 20.
     */
    int num = 0;
    /**
     * Position minus num at the last advance. It shifts the direct-load threshold forward by the
     * rows passed over without advancing; e.g. advancing at position 3 on the second step gives
     * noNum 1 and a threshold of 21.
     */
    int noNum = 0;
    public RefreshListView mListView;
    private ImageFetcher mImageFetcher, mImagePic;
    private ZoneShowPopupWindow popupWindow;
    private int linkColor;
    OkHttpDownloader ZoneDownLoader;
    Picasso picasso, picassoZone;
    /**
     * Built on the first successful construction and then reused by every later adapter. picasso
     * caches in the pictrue3 folder and picassoZone in Zonepictrue.
     */
    private static Picasso sPicasso, sPicassoZone;

    /**
     * Sets up the image loaders before the list asks for rows, then registers for scroll
     * callbacks. The context must be an Activity because selectClick casts it to one to anchor its
     * popup.
     */
    public ZoneListAdapter(Context context, List<ZoneSchoolList> data, ImageFetcher imagefetcher,
                           RefreshListView mListView) {
        super(context);
        mContext = context;
        mListInfo = data;
        mImageFetcher = imagefetcher;
        // Separate fetcher created with a 400 size argument and a default placeholder drawable.
        mImagePic = new ImageFetcher(context, 400);
        mImagePic.setLoadingImage(R.drawable.pic_moren);
        // Colour that Utils.addLinks uses for links inside the post text.
        linkColor = mContext.getResources().getColor(R.color.zone_color_textcolor);
        this.mListView = mListView;
        // Universal Image Loader shows the local photos of posts still being posted. LIFO ordering
        // starts the most recently requested image first, and the disk cache is limited to 100 MB
        // and 500 files.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024) // 100 Mb
                .diskCacheFileCount(500)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        // ImageLoader is a singleton, so only the first init takes effect and later adapters keep
        // the existing configuration.
        ImageLoader.getInstance().init(config);
        try {
            String path;
            // Uses the app's internal files folder only when external storage is both unmounted
            // and removable; otherwise it uses the external pictures folder. If that call returns
            // null, the resulting exception lands in the catch below.
            if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) &&
                    Utils.isExternalStorageRemovable()) {
                path = mContext.getFilesDir().getPath();
            } else {
                path = mContext.getExternalFilesDir(
                        Environment.DIRECTORY_PICTURES).getPath();
            }
            // Two cache folders are kept apart so each Picasso instance below has its own disk
            // cache limit.
            File Sdir = new File(path + File.separator + "pictrue3");
            File SdirZone = new File(path + File.separator + "Zonepictrue");
            if (!Sdir.exists()) {
                Sdir.mkdirs();
            }
            if (!SdirZone.exists()) {
                SdirZone.mkdirs();
            }
            // create our own download, once, shared by every adapter
            if (sPicasso == null || sPicassoZone == null) {
                // 52428800 bytes is 50 MB for the Zonepictrue cache and 10485760 bytes is 10 MB
                // for pictrue3. The builders take the application context, so the shared instances
                // do not hold this Activity. ZoneDownLoader is only set on the adapter that builds
                // them.
                ZoneDownLoader = new OkHttpDownloader(SdirZone, 52428800L);
                sPicasso = new Picasso.Builder(mContext.getApplicationContext()).downloader(new OkHttpDownloader(Sdir, 10485760L)).build();
                // The Zonepictrue downloader above is used for later rows and for prefetching.
                sPicassoZone = new Picasso.Builder(mContext.getApplicationContext()).downloader(ZoneDownLoader).build();
            }
            // Each adapter copies the shared instances into its own fields, which GridAdapter and
            // requerImgs read.
            picasso = sPicasso;
            picassoZone = sPicassoZone;
        } catch (Exception e) {
            // On any failure above, both fields fall back to Picasso's default singleton. The two
            // separate caches are lost, but loading still works.
            picassoZone = picasso = Picasso.with(mContext);
        }
        // An AbsListView keeps a single scroll listener, so this replaces any listener already set
        // on the list.
        mListView.setOnScrollListener(this);
    }

    /* 用于优化滑动时性能 */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Going idle rebinds every visible row, so photos bound while isScrolling was true are
        // requested again with the flag cleared.
        if (scrollState == SCROLL_STATE_IDLE) {
            isScrolling = false;
            notifyDataSetChanged();
        } else {
            isScrolling = true;
        }
    }

    /**
     * Required by the interface; nothing is tracked per scroll step.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                         int totalItemCount) {
    }

    /**
     * Returns the three counters to their start values. The next rows with images are then counted
     * again from zero and load through picasso until the threshold is passed.
     */
    public void setCountZero() {
        num = 0;
        count = 0;
        noNum = 0;
    }

    /**
     * Holds one grid cell's photo and its overlay view. GridAdapter builds a new one for every
     * cell.
     */
    public class ViewHolder2 {
        public ImageView image;
        public View downBg;
    }

    /**
     * Appends to the shared list without notifying; the caller must call notifyDataSetChanged for
     * the new rows to appear.
     */
    public void addItemLast(List<ZoneSchoolList> datas) {
        mListInfo.addAll(datas);
    }

    /**
     * Photo grid for a single row. getView creates a fresh instance on each bind, so its state
     * lasts only as long as that binding.
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater;
        /**
         * ITEM1_TYPE when the post has exactly one image, which selects the larger cell layout and
         * the full image URL; ITEM2_TYPE otherwise.
         */
        int contentType = 0;
        private List<ZoneSchoolList.zoneImages> imageList;
        private boolean isNewZone;
        final int ITEM1_TYPE = 1;
        final int ITEM2_TYPE = 2;

        GridAdapter() {
            layoutInflater = LayoutInflater.from(mContext);
        }

        public List<ZoneSchoolList.zoneImages> getImageList() {
            return imageList;
        }

        /**
         * Appends to any existing list instead of replacing it, so callers clear first. The type
         * comes from the size of the argument, not of the merged list: one image added to a grid
         * already holding two still picks ITEM1_TYPE.
         */
        public void setImageList(List<ZoneSchoolList.zoneImages> imageList) {
            if (this.imageList == null) {
                this.imageList = new ArrayList<>();
                this.imageList.addAll(imageList);
            } else {
                this.imageList.addAll(imageList);
            }
            if (imageList.size() == 1) {
                contentType = ITEM1_TYPE;
            } else {
                contentType = ITEM2_TYPE;
            }
        }

        /**
         * Does nothing when no list has been set yet, which is the case for the fresh instance
         * created on each row bind.
         */
        public void clearList() {
            if (imageList == null) {
                return;
            }
            imageList.clear();
        }

        /**
         * Affects only cells drawn afterwards. When true, each cell shows the overlay until its
         * image reports as downloaded.
         */
        public void showDownBg(boolean isNewZone) {
            this.isNewZone = isNewZone;
        }

        @Override
        public int getCount() {
            // With no list set, the grid still reports one cell.
            if (imageList == null) {
                return 1;
            }
            return imageList.size();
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
            // Every call inflates a new cell without using convertView, choosing the layout from
            // contentType.
            ViewHolder2 holder = new ViewHolder2();
            View v = null;
            if (contentType == ITEM1_TYPE) {
                v = layoutInflater.inflate(R.layout.item_childgrid_bigger, null);
            } else {
                v = layoutInflater.inflate(R.layout.item_childgrid_new, null);
            }
            holder.image = (ImageView) v.findViewById(R.id.child_iv);
            holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.downBg = v.findViewById(R.id.download_view);
            v.setTag(holder);
            // The overlay appears only for posts still being posted whose image is not yet marked
            // downloaded; published posts never show it.
            if (isNewZone) {
                holder.downBg.setVisibility(imageList.get(position).isDownLoad() ? View.GONE : View.VISIBLE);
            } else {
                holder.downBg.setVisibility(View.GONE);
            }
            // An http prefix marks a remote image. Any other value is treated as a local file path
            // of a post that is still being posted.
            if (imageList.get(position).getThumbnailUrl().startsWith("http")) {
                holder.image.setBackgroundResource(R.drawable.zone_img_default);
                // Single-image posts load the full base URL into the larger cell, while
                // multi-image grids use thumbnails.
                if (imageList.size() == 1) {
                    // count and noNum are read when the cell is drawn, so the choice follows the
                    // last row with images bound so far. With count 15 and noNum 2, 15 < 22 gives
                    // a direct load through picasso into the pictrue3 cache. With count 30 and
                    // noNum 3, 30 >= 23 sends the load through PicassoUtil with picassoZone and
                    // the current isScrolling flag.
                    if (count < 20 + noNum) {
                        picasso.load(imageList.get(position).getBaseUrl())
                                .placeholder(R.drawable.zone_img_default)
                                .into(holder.image);
                    } else {
                        PicassoUtil.getPicasso(mContext.getApplicationContext()).loadIconUrl(imageList.get(position).getBaseUrl(), holder.image, false, isScrolling, picassoZone);
                    }
                } else {
                    if (count < 20 + noNum) {
                        picasso.load(imageList.get(position).getThumbnailUrl())
                                .placeholder(R.drawable.zone_img_default)
                                .into(holder.image);
                    } else {
                        PicassoUtil.getPicasso(mContext.getApplicationContext()).loadIconUrl(imageList.get(position).getThumbnailUrl(), holder.image, false, isScrolling, picassoZone);
                    }
                }
                // Clears the default background set above once the request is queued, leaving the
                // placeholder drawable in place.
                holder.image.setBackgroundResource(0);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With no connection, a no-network toast is shown and the viewer is not
                        // opened.
                        if (!isNetworkConnected(mContext)) {
                            ToastManager.getInstance(mContext).show("当前无网络");
                            return;
                        }
                        Intent intent = new Intent(mContext, ImagesShowDetailActivity.class);
                        // The whole image list goes to the viewer, with the tapped cell's index as
                        // the start position. The list passed is the ArrayList created in
                        // setImageList.
                        intent.putExtra("KEY_IMG_URL", (Serializable) imageList);
                        intent.putExtra("KEY_ID", position);
                        mContext.startActivity(intent);
                    }
                });
            } else {
                // Local paths are shown through Universal Image Loader with a file scheme prefix,
                // since the post has no remote URL yet.
                ImageLoader.getInstance().displayImage("file://" + imageList.get(position).getThumbnailUrl(), holder.image);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!isNetworkConnected(mContext)) {
                            ToastManager.getInstance(mContext).show("当前无网络");
                            return;
                        }
                        // Tapping a photo of a post still being posted only shows a please-wait
                        // toast.
                        ToastManager.getInstance(mContext).show("动态发布中，请稍后！");
                        return;
                    }
                });
            }
            return v;
        }
    }

    /**
     * Reuses the row view and its ViewHolder stored under R.id.tag_1. It then rebinds text,
     * markers, photos and listeners from the record at this position.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        final ZoneSchoolList info = mListInfo.get(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_new_topic, null);
            holder = new ViewHolder();
            holder.mIvHead = (CircleImageView) convertView.findViewById(R.id.item_userpic);
            holder.mTvName = (TextView) convertView.findViewById(R.id.tv_zone_item_username);
            holder.mIvSex = (ImageView) convertView.findViewById(R.id.iv_zone_item_sex);
            holder.mAddIn = (TextView) convertView.findViewById(R.id.tv_add_zone_in);
            holder.mAddFail = (TextView) convertView.findViewById(R.id.tv_add_zone_fail);
            holder.mTvTime = (TextView) convertView.findViewById(R.id.tv_zone_item_time);
            holder.mTvTop = (TextView) convertView.findViewById(R.id.tv_zone_item_top);
            holder.mTvHot = (TextView) convertView.findViewById(R.id.tv_zone_item_hot);
            // Student clients get a different ranking badge background, applied once when the row
            // view is inflated.
            if (AppUtil.getClientType(mContext).equals(ClientType.STUDENT)) {
                holder.mTvHot.setBackgroundResource(R.drawable.no1_bg_stu);
            }
            holder.mTvClass = (TextView) convertView.findViewById(R.id.tv_zone_item_class);
            holder.mTvContent = (TextView) convertView.findViewById(R.id.tv_zone_item_content);
            holder.mEdit = (ImageView) convertView.findViewById(R.id.iv_zone_edit);
            holder.mLevelIv = (ImageView) convertView.findViewById(R.id.iv_zone_level);
            holder.mPhotoGv = (NoScrollGridView) convertView.findViewById(R.id.gridview_detial);
            holder.mTvCollectionNum = (TextView) convertView.findViewById(R.id.tv_zone_item_collection);
            holder.mTvLikeNum = (TextView) convertView.findViewById(R.id.tv_zone_item_like);
            holder.mTvCommentNum = (TextView) convertView.findViewById(R.id.tv_zone_item_comment);
            holder.mLayoutCollect = (LinearLayout) convertView.findViewById(R.id.layout_zone_item_collection);
            holder.mCollectTag = (ImageView) convertView.findViewById(R.id.iv_zone_item_collection);
            holder.mLikeTag = (ImageView) convertView.findViewById(R.id.iv_zone_item_like);
            holder.mLayoutLike = (LinearLayout) convertView.findViewById(R.id.layout_zone_item_like);
            holder.mLayoutComment = (LinearLayout) convertView.findViewById(R.id.layout_zone_item_comment);
            holder.mEditLayout = (RelativeLayout) convertView.findViewById(R.id.rl_zone_edit);
            convertView.setTag(R.id.tag_1, holder);
        } else {
            holder = (ViewHolder) convertView.getTag(R.id.tag_1);
        }
        // A new grid adapter is attached on every bind, so a recycled row never shows the previous
        // record's photos.
        GridAdapter mGridAdapter = new GridAdapter();
        holder.mPhotoGv.setAdapter(mGridAdapter);
        holder.mTvTop.setVisibility(info.getTop() == 1 ? View.VISIBLE : View.INVISIBLE);
        holder.mIvSex.setImageResource(info.getSex() == 1 ? R.drawable.ease_sex_male : R.drawable.ease_sex_formale);
        // Only hot posts in the first ten positions get a rank label, numbered from 1, and
        // positions 0 to 2 also get a medal image. A hot post at position 4 shows "NO 5" without a
        // medal; one at position 12 shows nothing.
        if (info.getHot() == 1 && position < 10) {
            holder.mTvHot.setText("NO " + (position + 1));
            holder.mLevelIv.setVisibility(View.VISIBLE);
            holder.mTvHot.setVisibility(View.VISIBLE);
            if (position == 0) {
                holder.mLevelIv.setImageResource(R.drawable.no1);
            } else if (position == 1) {
                holder.mLevelIv.setImageResource(R.drawable.no2);
            } else if (position == 2) {
                holder.mLevelIv.setImageResource(R.drawable.no3);
            } else {
                holder.mLevelIv.setVisibility(View.GONE);
            }

        } else {
            holder.mLevelIv.setVisibility(View.GONE);
            holder.mTvHot.setVisibility(View.GONE);
        }
        EaseUserUtils.setUserWebAvatar(mContext, info.getAvatar(), holder.mIvHead);
        holder.mTvName.setText(info.getNickname());
        holder.mTvClass.setText(info.getComeFrom());
        holder.mTvTime.setText(info.getPostTime());
        holder.mIvSex.setVisibility(info.isAnonymous() ? View.GONE : View.VISIBLE);
        // Pinned posts get nine leading spaces before their text, and emoticons are rendered at
        // size 18. The visibility check below still tests the raw content, so a pinned post with
        // empty text stays hidden.
        if (info.getTop() == 1) {
            holder.mTvContent.setText(EaseSmileUtils.getSmiledText(mContext, "         " + info.getContent(), 18));
        } else {
            holder.mTvContent.setText(EaseSmileUtils.getSmiledText(mContext, info.getContent(), 18));
        }
        holder.mTvContent.setVisibility(TextUtils.isEmpty(info.getContent()) ? View.GONE : View.VISIBLE);
        holder.mCollectTag.setBackgroundResource(info.isTouchZan() ? R.drawable.collection_press : R.drawable.collection_icon);
        // Marks links in the text already set, using the colour read in the constructor.
        Utils.addLinks(linkColor, "", holder.mTvContent);
        if (info.getImages() != null) {
            // Advances the counters only while num is at most 20 and the position lies beyond the
            // last counted row, so scrolling back up never advances them. After a reset, images at
            // rows 0, 1 and 3 give: count 0 after row 0; num 1, count 1, noNum 0 at row 1; num 2,
            // count 3, noNum 1 at row 3.
            if (num <= 20 && position > count) {
                num++;
                count = position;
                noNum = position - num;
            }
            // count always follows the latest row with images, even when the counters did not
            // advance. Scrolling back to row 5 sets count to 5, so those cells load through
            // picasso again.
            count = position;
            holder.mPhotoGv.setVisibility(View.VISIBLE);
            // One image is laid out in two columns; more images use three.
            holder.mPhotoGv.setNumColumns(info.getImages().size() == 1 ? 2 : 3);
            mGridAdapter.clearList();
            mGridAdapter.setImageList(info.getImages());
            mGridAdapter.showDownBg(info.isNewZone());
            mGridAdapter.notifyDataSetChanged();
        } else {
            holder.mPhotoGv.setVisibility(View.GONE);
        }
        holder.mTvCollectionNum.setText(info.getZanNum());
        holder.mTvLikeNum.setText(info.getViewNum());
        holder.mTvCommentNum.setText(info.getCommentNum());
        holder.isZan = info.isTouchZan();
        // Published posts get working like, profile and menu actions; records still being posted
        // take the other branch.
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
                    // The button is disabled for 2000 ms so repeated taps cannot fire like and
                    // unlike requests in quick succession.
                    holder.mLayoutCollect.setEnabled(false);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            holder.mLayoutCollect.setEnabled(true);
                        }
                    }, 2000);
                    // The like body uses the timeline id for both its resource and timeline
                    // fields, with type 1.
                    ZoneZanResp resp = new ZoneZanResp();
                    resp.setResId(info.getTimelineId());
                    resp.setTimelineId(info.getTimelineId());
                    resp.setType(1);
                    int num;
                    // holder.isZan, not the record, decides the direction. Both are updated
                    // together right after the request is sent, without waiting for the server.
                    if (!holder.isZan) {
                        Zan(info.getTimelineId(), resp);
                        // A count without a plus sign is parsed from the displayed text and
                        // adjusted by one, so "7" becomes "8". A count containing "+" keeps the
                        // record's value. The local num hides the counter field, so the image
                        // counters are not touched.
                        if (info.getZanNum().indexOf("+") == -1) {
                            num = Integer.parseInt(holder.mTvCollectionNum.getText().toString()) + 1;
                            holder.mTvCollectionNum.setText(num + "");
                        } else {
                            holder.mTvCollectionNum.setText(info.getZanNum());
                        }
                        holder.mCollectTag.setBackgroundResource(R.drawable.collection_press);
                        holder.isZan = true;
                        // Writing the new state back into the record keeps it when the row is
                        // rebound or recycled.
                        info.setTouchZan(true);
                        info.setZanNum(holder.mTvCollectionNum.getText().toString());
                    } else {
                        // The unlike request carries only the timeline id. The display drops by
                        // one the same way the like branch raises it.
                        DeleteZan(info.getTimelineId());
                        if (info.getZanNum().indexOf("+") == -1) {
                            num = Integer.parseInt(holder.mTvCollectionNum.getText().toString()) - 1;
                            holder.mTvCollectionNum.setText(num + "");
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
            // Login state is read once per bind, and the listeners below use that snapshot.
            final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
            holder.mIvHead.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!TextUtils.isEmpty(info.getUserId()) && !info.isAnonymous()) {
                        // When nobody is logged in or the author is someone else, the profile
                        // screen is titled with the author's nickname plus a suffix. The
                        // own-profile title is used only when the ids match, and both paths pass
                        // the author id.
                        if (mLoginResp == null || !mLoginResp.getAccountId().equals(info.getUserId())) {
                            Intent intent = new Intent(mContext, ZoneUserListActivity.class);
                            intent.putExtra("KEY_TITLE", info.getNickname() + "的主页");
                            intent.putExtra("KEY_ID", info.getUserId());
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, ZoneUserListActivity.class);
                            intent.putExtra("KEY_TITLE", mContext.getString(R.string.myzone));
                            intent.putExtra("KEY_ID", info.getUserId());
                            mContext.startActivity(intent);
                        }
                    } else {
                        ToastManager.getInstance(mContext).show("无法查看匿名用户动态！");
                    }
                }
            });
            holder.mPhotoGv.setOnTouchInvalidPositionListener(new NoScrollGridView.OnTouchInvalidPositionListener() {
                @Override
                public boolean onTouchInvalidPosition(int motionEvent) {
                    return false;
                }
            });
            holder.mEditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Only the author gets the three-argument menu, whose second item deletes the
                    // post by its timeline id; other users go through the two-argument overload.
                    if (mLoginResp != null && mLoginResp.getAccountId().equals(info.getUserId())) {
                        selectClick(info.getTimelineId(), info.getContent(), info);
                    } else {
                        selectClick(info.getContent(), info);
                    }
                }
            });
        } else {
            // A record still being posted shows either the failed label or the in-progress label,
            // never both.
            if (info.isAddFail()) {
                holder.mAddFail.setVisibility(View.VISIBLE);
                holder.mAddIn.setVisibility(View.GONE);
            } else {
                holder.mAddFail.setVisibility(View.GONE);
                holder.mAddIn.setVisibility(View.VISIBLE);
            }
            // Clears the profile click left by a recycled published row, so tapping the avatar of
            // an unposted record does nothing.
            holder.mIvHead.setOnClickListener(null);
            holder.mAddFail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isNetworkConnected(mContext)) {
                        ToastManager.getInstance(mContext).show("当前无网络");
                        return;
                    }
                    // Before starting the upload service, checks by its fully qualified class name
                    // whether it is already running.
                    if (!isServiceWork(mContext, "com.velvatra.commonlib.applib.imageselector.zone.service.AddZoneService")) {
                        Intent intent = new Intent(mContext, AddZoneService.class);
                        mContext.startService(intent);
                    }
                    // The record and labels switch back to in-progress at once. The failed label
                    // returns only when the record's fail flag is set again.
                    info.setAddFail(false);
                    holder.mAddFail.setVisibility(View.GONE);
                    holder.mAddIn.setVisibility(View.VISIBLE);
                }
            });
            // Records still being posted pass the row position instead of an id to another
            // selectClick overload.
            holder.mEditLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectClick(position, info.getContent(), info);
                }
            });
            // Likes on a post still being posted are refused with a please-wait toast.
            holder.mLayoutCollect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isNetworkConnected(mContext)) {
                        ToastManager.getInstance(mContext).show("当前无网络");
                        return;
                    }
                    ToastManager.getInstance(mContext).show("动态发布中，请稍后！");
                    return;
                }
            });
        }
        return convertView;
    }

    /**
     * Menu for the author's own post: the first item copies the text, the second deletes by id,
     * and the chooseDt hook calls pingbiZone with the record.
     */
    private void selectClick(final String id, final String content, final ZoneSchoolList info) {
        // A new popup replaces the field on each call, so popupWindow holds only the last menu
        // shown.
        popupWindow = new ZoneShowPopupWindow(mContext) {
            @Override
            public void chooseOne() {
                super.chooseOne();
                // Puts the post text on the system clipboard as plain text labelled "text".
                ClipData myClip = ClipData.newPlainText("text", content);
                myClipboard.setPrimaryClip(myClip);
                ToastManager.getInstance(mContext).show(mContext.getString(R.string.copytoboard));
            }

            @Override
            public void chooseTwo() {
                super.chooseTwo();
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
        // Anchored on the Activity window's decor view, so mContext must be an Activity.
        popupWindow.show(((Activity) mContext).getWindow().getDecorView());
    }

    /**
     * Refreshes the counters of the row for data position index, where headNum is the number of
     * header rows before the data. It does nothing without data, without a login, or without a
     * visible row for that index.
     */
    public void updateViewItem(final int index, int headNum) {
        if (mListInfo == null) {
            return;
        }
        // Converts the index to a child offset. With first visible position 5 and one header,
        // visiblePos is 4, so index 6 maps to child 2 and index 3 gives -1 and returns.
        int visiblePos = mListView.getFirstVisiblePosition() - headNum;
        int offset = index - visiblePos;
        if (offset < 0) {
            return;
        }
        // A null child means the row is past the visible area, so there is nothing to update.
        View view = mListView.getChildAt(offset);
        if (view == null) {
            return;
        }
        final ViewHolder holder = (ViewHolder) view.getTag(R.id.tag_1);
        final LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        // Without a cached login, no request is made.
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<List<ZoneDataCount>> mCall = mRestService.getZoneItemDetail(mListInfo.get(index).getTimelineId(), mLoginResp
                .getAccessToken());
        mCall.enqueue(new Callback<List<ZoneDataCount>>() {

            @Override
            public void onResponse(Response<List<ZoneDataCount>> response, Retrofit retrofit) {
                // Only the first element of the returned list is used. It updates both the
                // on-screen holder and the record, and notifyDataSetChanged then rebinds from the
                // record.
                if (response.isSuccess()) {
                    List<ZoneDataCount> mListResp = response.body();
                    if (mListResp != null) {
                        // An empty response list or an index no longer in range throws here, and
                        // the update ends silently.
                        try {
                            holder.mCollectTag.setBackgroundResource(mListResp.get(0).isTouchZan() ? R.drawable.collection_press : R.drawable.collection_icon);
                            holder.mTvCollectionNum.setText(mListResp.get(0).getZanNum());
                            holder.mTvLikeNum.setText(mListResp.get(0).getViewNum());
                            holder.mTvCommentNum.setText(mListResp.get(0).getCommentNum());
                            holder.isZan = mListResp.get(0).isTouchZan();
                            ZoneSchoolList info = mListInfo.get(index);
                            info.setZanNum(mListResp.get(0).getZanNum());
                            info.setViewNum(mListResp.get(0).getViewNum());
                            info.setCommentNum(mListResp.get(0).getCommentNum());
                            info.setTouchZan(mListResp.get(0).isTouchZan());
                            mListInfo.set(index, info);
                            notifyDataSetChanged();
                        } catch (Exception e) {
                            return;
                        }
                    }
                } else {
                    // Non-success responses hand their error body to ErrorParseHelper.
                    ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                }
            }

            // Network failures are only logged.
            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }


    /**
     * Sends a like with the cached token and returns quietly when not logged in. The caller has
     * already changed the row; a failure only shows a toast and logs, and the row keeps its new
     * state.
     */
    private void Zan(String id, ZoneZanResp resp) {
        LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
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
                    mResultResp.isResult();
                } else {
                    ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(mContext).show(mContext.getString(R.string.zanfailed));
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Removes the current user's like; the timeline id fills both id arguments of the service
     * call.
     */
    public void DeleteZan(String id) {
        LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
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
                    mResultResp.isResult();
                } else {
                    ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(mContext).show(mContext.getString(R.string.delzanfailed));
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * 删除一条记录
     */
    public void DeleteZone(ZoneSchoolList info) {
        // A null record only produces the delete-failed toast.
        if (info != null) {
            DeleteZone(info.getTimelineId(), info);
        } else {
            ToastManager.getInstance(mContext).show(mContext.getString(R.string.zonedelfailed));
        }
    }

    /**
     * Deletes a post on the server. Only once the response reports success does it remove the
     * record if still listed, rebind, notify the listener and show a success toast; a false result
     * changes nothing visible.
     */
    public void DeleteZone(String id, final ZoneSchoolList info) {
        LoginResp mLoginResp = AppUtil.getCacheResp(mContext, LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ResultResp> mCall = mRestService.DeleteZone(id, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    if (mResultResp.isResult()) {
                        // The contains check skips the rebind when the record was already taken
                        // out of the list.
                        if (mListInfo.contains(info)) {
                            mListInfo.remove(info);
                            notifyDataSetChanged();
                        }
                        if (listener != null) {
                            listener.deleteSeccess();
                        }
                        ToastManager.getInstance(mContext).show(mContext.getString(R.string.delsuccess));
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(mContext, response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(mContext).show(mContext.getString(R.string.zonedelfailed));
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Per-row view cache stored as the R.id.tag_1 tag. isZan mirrors the like state the row shows
     * and is updated by clicks and by updateViewItem.
     */
    public class ViewHolder {
        public TextView mTvName;
        public ImageView mIvSex;
        private TextView mAddIn;
        private TextView mAddFail;
        private TextView mTvTime;
        private TextView mTvTop;
        private TextView mTvHot;
        private TextView mTvClass;
        private TextView mTvContent;
        private NoScrollGridView mPhotoGv;
        public ImageView mEdit;
        public ImageView mLevelIv;
        public CircleImageView mIvHead;
        private TextView mTvCollectionNum;
        private TextView mTvLikeNum;
        private TextView mTvCommentNum;
        private LinearLayout mLayoutCollect;
        private LinearLayout mLayoutLike;
        private LinearLayout mLayoutComment;
        public ImageView mCollectTag;
        public ImageView mLikeTag;
        private RelativeLayout mEditLayout;
        private boolean isZan;
    }

    /**
     * Wraps requerImgs for one row position as a Runnable.
     */
    private class requerImgRunnable implements Runnable {
        int position;

        private requerImgRunnable(int position) {
            this.position = position;
        }

        public void run() {
            requerImgs(position);
        }
    }

    /**
     * Prefetches images of rows near position into the picassoZone cache, only when the list is
     * not scrolling and the position is past 20.
     */
    public void requerImgs(int position) {
        if (!isScrolling) {
            if (position > 20) {
                // The window starts three rows back and runs three rows ahead, or to the end when
                // fewer than three rows remain; the row itself is skipped. Position 25 in 40 rows
                // covers rows 22 to 27; in 27 rows it covers rows 22 to 26.
                prePosition = position - 3;
                nextPosition = (mListInfo.size() - position) < 3 ? mListInfo.size() : position + 3;
                for (int i = prePosition; i < nextPosition; i++) {
                    if (mListInfo.get(i).getImages() != null && i != position) {
                        for (int j = 0; j < mListInfo.get(i).getImages().size(); j++) {
                            // Uses the same URL choice as GridAdapter, base URL for a single image
                            // and thumbnail otherwise, so prefetched entries match what the cells
                            // later request.
                            if (mListInfo.get(i).getImages().size() == 1) {
                            Log.e("测试: ","2");
                                PicassoUtil.getPicasso(mContext.getApplicationContext()).loadIconUrlCatech(mListInfo.get(i).getImages().get(j).getBaseUrl(), isScrolling, picassoZone);
                            } else {
                                Log.e("测试: ","1");

                                PicassoUtil.getPicasso(mContext.getApplicationContext()).loadIconUrlCatech(mListInfo.get(i).getImages().get(j).getThumbnailUrl(), isScrolling, picassoZone);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Callback fired after a server-confirmed delete.
     */
    public interface DeleteZonelistener {
        void deleteSeccess();
    }

    public DeleteZonelistener listener;

    /**
     * Only one listener is kept; setting a new one replaces the previous.
     */
    public void setOnDelleteListener(DeleteZonelistener listener) {
        this.listener = listener;
    }
}
