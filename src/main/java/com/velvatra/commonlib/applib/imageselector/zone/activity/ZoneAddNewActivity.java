/*
 * Screen for composing a short post of text (up to 140 characters), up to nine pictures, an
 * anonymous flag and like/comment switches, with a layout chosen by client type. Picture paths
 * arrive as EventBus lists and fill allSelectedPicture, which the grid adapter and the
 * submit-enable logic read. Submitting validates the input, stores a ZonePublish record in the
 * local database and closes the screen. A separate chain, started by maddNewZoneRunnable, requests
 * an upload token and uploads each picture in its own AsyncTask. It writes each result into
 * pathList at the picture's index, then sends the post through REST once the upload count reaches
 * the picture count. mIsSendingZone, mImageUploadedCount and pathList are the state that chain
 * shares across its asynchronous callbacks.
 */
package com.velvatra.commonlib.applib.imageselector.zone.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.db.DBManager;
import com.velvatra.common.db.bean.ZonePublish;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.IdResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.AddZone;
import com.velvatra.common.http.zone.ImageUploadToken;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.FunctionShowPopupWindow;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.imageselector.zone.emotion.EmotionMainFragment;
import com.velvatra.commonlib.applib.imageselector.zone.utils.NoScrollGridView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSwitchButton;
import com.zenvotra.veducloud.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Screen controller; the base class drives the lifecycle hooks centerLayoutId,
 * onCenterViewCreated, setListener, initParams and setData, and routes the title-bar buttons to
 * leftClick and rightClick.
 */
public class ZoneAddNewActivity extends BaseTitleActivity {
    private NoScrollGridView gridview;
    private GridAdapter gridAdapter;
    /**
     * Local file paths of the chosen pictures, in grid order; an empty list means a text-only
     * post, and the grid always shows one cell more than this list holds.
     */
    private List<String> allSelectedPicture = new ArrayList<>();
    private List<File> imgFile;
    private CheckBox cbox;
    /**
     * canSet gates rightClick: teachers start with it true, and students get it only through
     * setRightButtonEnable(true).
     */
    private boolean canSet = false, isTeacher = false;
    private EditText edContent;
    private ZoneSwitchButton zsbZan, zsbComment;
    private TextView tvNum;
    private ImageView zoneIv;
    private EmotionMainFragment emotionMainFragment;
    private UploadManager uploadManager;
    /**
     * Filled with the local paths first, then each slot is overwritten by its upload result at the
     * same index, so the order matches allSelectedPicture.
     */
    private List<Object> pathList;
    /**
     * Number of finished picture uploads; reaching allSelectedPicture.size() triggers sendZone.
     */
    private int mImageUploadedCount;
    /**
     * Set when an incoming path ends in ".webp" and cleared when a later non-webp path is added.
     */
    private boolean isPicsCantionWebp = false;
    private LinearLayout mInputLayout;
    /**
     * True while a publish is in flight; rightClick refuses to submit while it is set, and the
     * REST callbacks clear it.
     */
    private boolean mIsSendingZone;
    private boolean isStudentType;

    /**
     * Starts a fresh publish; the counter is reset so completions left from an earlier attempt
     * cannot reach the send threshold early.
     */
    Runnable maddNewZoneRunnable = new Runnable() {
        @Override
        public void run() {
            mIsSendingZone = true;
            mImageUploadedCount = 0;
            publishNewZone();
        }
    };

    @Override
    public void onOtherClick(View v) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Configures the shared ImageLoader that the grid uses for thumbnails, with a disk cache
        // capped at 100 MB and 300 files, and newest requests processed first (LIFO).
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .diskCacheSize(100 * 1024 * 1024)  //这里以100M为参考
                .diskCacheFileCount(300)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void leftClick(View v) {
        // With no text and no pictures, the screen closes at once; otherwise a confirmation popup
        // is shown first.
        if (edContent.getText().length() == 0 && allSelectedPicture.size() == 0) {
            finish();
            return;
        }
        showRevokePopup();
    }

    @Override
    public void rightClick(View v) {
        // Rapid double taps are dropped, and so are taps while canSet is false.
        if (BtnClickUtils.isFastDoubleClick()) return;
        if (!canSet) return;
        if (mIsSendingZone) {
            ToastManager.getInstance(getContext()).show(getString(R.string.zonecmmitting));
            return;
        }
        String content = edContent.getText().toString().trim();
        // A post needs at least one picture or some non-blank text; because the text is trimmed,
        // whitespace alone with no pictures is rejected.
        if (allSelectedPicture.isEmpty() && TextUtils.isEmpty(content)) {
            ToastManager.getInstance(getContext()).show(getString(R.string.valuenotnull));
            mIsSendingZone = false;
            hideWaiting();
            return;
        }

        // Enforces the 140-character limit on the trimmed text at submit time, in addition to the
        // live trimming in the text watcher.
        if (!TextUtils.isEmpty(content) && content.length() > 140) {
            ToastManager.getInstance(getContext()).show(getString(R.string.lengthmax));
            mIsSendingZone = false;
            hideWaiting();
            return;
        }

        if (cbox.isChecked()) {
            EventUtil.setMobclickAgentEvent(getBaseContext(),
                    UMengDataDistribution.ES_STU_SDAY_ANONYMOUS.name(),
                    UMengDataDistribution.ES_STU_SDAY_ANONYMOUS.value());
        }

        // The waiting dialog cannot be dismissed by an outside touch; saveSQLite hides it before
        // finishing.
        showWaiting(getString(R.string.zonecmmitting));
        setCanceledOnTouchOutside(false);
        // Submitting only writes the local record and closes the screen; it does not start the
        // upload chain itself.
        saveSQLite();
    }

    @Override
    public int centerLayoutId() {
        // Students get their own layout; both layouts must provide every view id that
        // onCenterViewCreated looks up.
        return AppUtil.getClientType(getContext()).equals(ClientType.STUDENT) ? R.layout.activity_zone_add_new_student_layout : R.layout.activity_zone_add_new_layout;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // Swaps the default title icons for text buttons labelled cancel and commit.
        hideLeft();
        hideRight();
        showLeftBtn();
        showRightBtn();
        setLeftBtnTxt(getString(R.string.zonecancel));
        setRightBtnTxt(getString(R.string.zonecommit));

        gridview = (NoScrollGridView) findViewById(R.id.gridview_add);
        edContent = (EditText) findViewById(R.id.et_add_new_zone);
        cbox = (CheckBox) findViewById(R.id.cb_add_new);
        zsbZan = (ZoneSwitchButton) findViewById(R.id.switch_btn_zan);
        zsbComment = (ZoneSwitchButton) findViewById(R.id.switch_btn_pinglun);
        tvNum = (TextView) findViewById(R.id.tv_add_new_txtnum);
        zoneIv = (ImageView) findViewById(R.id.iv_add_new_biaoqing);
        gridAdapter = new GridAdapter();
        gridview.setAdapter(gridAdapter);
        imgFile = new ArrayList<>();
        pathList = new ArrayList<>();
        mInputLayout = (LinearLayout) findViewById(R.id.input_content_ly);
        // Teachers get no anonymous option; INVISIBLE keeps the box's space in the layout. They
        // may submit from the start.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            cbox.setVisibility(View.INVISIBLE);
            isTeacher = true;
            canSet = true;
        }
        // Must run after edContent and zoneIv are assigned, because the fragment is bound to both.
        initEmotionMainFragment();
    }

    @Override
    public void setListener() {
        edContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the characters left: for example, 135 typed shows "5字". At 141
                // it turns red and deleteExtra trims the text.
                if (s.length() > 0) {
                    tvNum.setText(140 - s.length() + "字");
                    if (s.length() > 140) {
                        tvNum.setTextColor(Color.RED);
                        deleteExtra();
                    } else {
                        tvNum.setTextColor(getResources().getColor(R.color.login_hint_gray));
                    }
                    setRightButtonEnable(true);
                } else {
                    tvNum.setText("140字");
                    setRightButtonEnable(false);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }

            // Removes only the last character, but setText fires this watcher again. A paste
            // reaching 150 characters is therefore cut one character per pass, 150→149→…→140,
            // where the counter turns gray and shows 0.
            private void deleteExtra() {
                String str = edContent.getText().toString();
                str = str.substring(0, str.length() - 1);
                edContent.setText(str);
                // setText moves the cursor to the start, so it is put back at the end.
                edContent.setSelection(edContent.getText().length());
            }
        });
        // Each tap flips the switch; sendZone and saveSQLite read its state when a post is built.
        zsbZan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (zsbZan.isSwitchOpen()) {
                    zsbZan.closeSwitch();
                } else {
                    zsbZan.openSwitch();
                }
            }
        });
        zsbComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (zsbComment.isSwitchOpen()) {
                    zsbComment.closeSwitch();
                } else {
                    zsbComment.openSwitch();
                }
            }
        });
    }

    @Override
    public void initParams() {
        EventBus.getDefault().register(this);
        if (!isTeacher) {
            setRightBtnTxtColor(getResources().getColor(R.color.login_hint_gray));
        } else {
            setRightBtnTxtColor(getResources().getColor(R.color.login_hint_gray));
        }
        // Chooses which family of analytics events setUMengDataDistribution reports; tab 0 records
        // that the compose screen was opened.
        isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
        setUMengDataDistribution(0);
        setMiddleTxt("");
    }

    @Override
    public void setData() {
    }

    /**
     * Maps a tab code to an analytics event: 0 opened, 1 cancelled, 2 published, 3 likes off, 4
     * comments off, and any other value (5 is used) images. Non-student clients get the plain
     * events and students get the STU variants.
     */
    private void setUMengDataDistribution(int tab) {
        if (!isStudentType) {//老师
            if (tab == 0) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_NEWPUB.name(),
                        UMengDataDistribution.ES_SDAY_NEWPUB.value());
            } else if (tab == 1) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_CANCELPUB.name(),
                        UMengDataDistribution.ES_SDAY_CANCELPUB.value());
            } else if (tab == 2) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_PUBLISH.name(),
                        UMengDataDistribution.ES_SDAY_PUBLISH.value());
            } else if (tab == 3) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_NOPRIASE.name(),
                        UMengDataDistribution.ES_SDAY_NOPRIASE.value());
            } else if (tab == 4) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_NOCOMMENT.name(),
                        UMengDataDistribution.ES_SDAY_NOCOMMENT.value());
            } else {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_SDAY_IMAGES.name(),
                        UMengDataDistribution.ES_SDAY_IMAGES.value());
            }
        } else {
            if (tab == 0) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_NEWPUB.name(),
                        UMengDataDistribution.ES_STU_SDAY_NEWPUB.value());
            } else if (tab == 1) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_CANCELPUB.name(),
                        UMengDataDistribution.ES_STU_SDAY_CANCELPUB.value());
            } else if (tab == 2) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_PUBLISH.name(),
                        UMengDataDistribution.ES_STU_SDAY_PUBLISH.value());
            } else if (tab == 3) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_NOPRIASE.name(),
                        UMengDataDistribution.ES_STU_SDAY_NOPRIASE.value());
            } else if (tab == 4) {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_NOCOMMENT.name(),
                        UMengDataDistribution.ES_STU_SDAY_NOCOMMENT.value());
            } else {
                EventUtil.setMobclickAgentEvent(getContext(),
                        UMengDataDistribution.ES_STU_SDAY_IMAGES.name(),
                        UMengDataDistribution.ES_STU_SDAY_IMAGES.value());
            }
        }
    }

    /**
     * The fragment is told not to use its own edit box and to hide its bar; it is bound to
     * edContent as the text target and to zoneIv as its show view.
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
        emotionMainFragment.bindToContentView(edContent);
        emotionMainFragment.bindShowView(zoneIv);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        //替换fragment
        transaction.replace(R.id.fl_emotionview_main, emotionMainFragment);
        //提交修改
        transaction.commit();
    }


    /**
     * One cell per chosen picture plus a trailing "add photo" cell.
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater;

        public GridAdapter() {
            layoutInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // The extra cell is the add tile; with nine pictures the count is 10 and that tile is
            // hidden.
            return allSelectedPicture.size() + 1;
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
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(R.layout.item_childgrid_layout, null);
                holder.image = (ImageView) convertView.findViewById(R.id.child_iv);
                holder.btn = (Button) convertView.findViewById(R.id.child_delete);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // The last position is always the add tile; its bitmap is decoded from resources on
            // each bind.
            if (position == allSelectedPicture.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getContext().getResources(), R.drawable.zone_add_new_photo));
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.gc();
                        selectClick();
                    }
                });
                // Hiding the tile at position 9 caps the selection at nine pictures.
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                ImageLoader.getInstance().displayImage("file://" + allSelectedPicture.get(position), holder.image);
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Deletes the picture at the position this listener captured. Resetting
                        // the adapter rebuilds every cell, so the later listeners get the new
                        // positions.
                        imgFile.remove(allSelectedPicture.get(position));
                        allSelectedPicture.remove(position);
                        if (allSelectedPicture == null || allSelectedPicture.size() == 0) {
                            // Only takes effect when the text is empty too; setRightButtonEnable
                            // ignores a disable request while text remains.
                            setRightButtonEnable(false);
                        }
                        gridview.setAdapter(gridAdapter);
                    }
                });
            }
            return convertView;
        }

    }

    public class ViewHolder {
        public Button btn;
        public ImageView image;
    }

    /**
     * 选择按钮点击事件
     */
    private void selectClick() {
        // Closes the keyboard before the popup, and passes it the current count so it knows how
        // many pictures are already chosen.
        closeBoard(getContext());
        final ZoneSelectPicturePopupWindow selectPicturePopupWindow = new ZoneSelectPicturePopupWindow(getContext());
        selectPicturePopupWindow.show(getWindow().getDecorView());
        selectPicturePopupWindow.setNum(allSelectedPicture.size());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in initParams.
        EventBus.getDefault().unregister(this);
        closeBoard(getContext());
    }

    /***
     * 关闭软键盘
     *
     * @param mcontext
     */
    public void closeBoard(Context mcontext) {
        // Uses edContent's window token, so edContent must already be set when this runs.
        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            imm.hideSoftInputFromWindow(edContent.getWindowToken(), 0);
        }
    }

    /**
     * Appends each non-webp path and drops .webp ones. For example, [a.jpg, b.webp] adds only
     * a.jpg; containsAll is then false and the toast shows. Paths received again are appended
     * again.
     */
    @Subscribe
    public <T> void onEventMainThread(List<String> pictureList) {
        if (pictureList != null && !pictureList.isEmpty()) {
            for (int i = 0; i < pictureList.size(); i++) {
                if (pictureList.get(i) != null && pictureList.get(i).endsWith(".webp")) {
                    isPicsCantionWebp = true;
                } else {
                    allSelectedPicture.add(pictureList.get(i));
                    if (isPicsCantionWebp) {
                        isPicsCantionWebp = false;
                    }
                }
            }
            // The toast depends on this containment check, not on the webp flag, which a later
            // non-webp path in the same list may already have cleared.
            if (!allSelectedPicture.containsAll(pictureList)) {
                showToast("所选图片包含“.webp”格式，暂不支持，已经清除！");
                isPicsCantionWebp = false;
            }
            // Teachers get the text color set here; students get theirs through
            // setRightButtonEnable below.
            if (allSelectedPicture != null && !allSelectedPicture.isEmpty()) {
                if (isTeacher) {
                    setRightBtnTxtColor(getResources().getColor(R.color.main_color));
                }
            } else {
                if (isTeacher) {
                    setRightBtnTxtColor(getResources().getColor(R.color.login_hint_gray));
                }
            }
            gridview.setAdapter(gridAdapter);
            // Any non-empty event enables submitting, even one in which every path was dropped as
            // .webp.
            setRightButtonEnable(true);
        } else {
            setRightButtonEnable(false);
        }
    }

    // 动态决定右边标题是否可点击
    private void setRightButtonEnable(boolean isEnable) {
        if (!isTeacher) {
            if (isEnable) {
                setRightBtnTxtColor(getResources().getColor(R.color.student_style_green));
                canSet = true;
            } else {
                if ((allSelectedPicture == null || allSelectedPicture.size() == 0) && TextUtils.isEmpty(edContent.getText().toString())) {
                    setRightBtnTxtColor(getResources().getColor(R.color.login_hint_gray));
                    canSet = false;
                }
            }
        } else {
            if (isEnable) {
                setRightBtnTxtColor(getResources().getColor(R.color.main_color));
                canSet = true;
            } else {
                if ((allSelectedPicture == null || allSelectedPicture.size() == 0) && TextUtils.isEmpty(edContent.getText().toString())) {
                    setRightBtnTxtColor(getResources().getColor(R.color.login_hint_gray));
                    canSet = false;
                }
            }
        }
    }

    // 发布说说逻辑开始
    private void publishNewZone() {
        // Stops quietly when no cached login exists or when showNetError() returns true.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        if (showNetError()) {
            return;
        }
        // A text-only post skips the upload step and sends right away with pathList.
        if (allSelectedPicture.isEmpty()) {//如果没有添加图片
            sendZone(pathList);
            return;
        }
        // Code 5 records the images event.
        setUMengDataDistribution(5);
        // Asks the "sday" service for an upload token using the cached access token; an empty
        // token ends the attempt with an error toast.
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ImageUploadToken> call = mRestService.getZoneImageUploadPermission(mLoginResp.getAccessToken());
        call.enqueue(new Callback<ImageUploadToken>() {
            @Override
            public void onResponse(Response<ImageUploadToken> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ImageUploadToken imageUploadToken = response.body();
                    if (TextUtils.isEmpty(imageUploadToken.getToken())) {
                        ToastManager.getInstance(getContext()).show(getString(R.string.imageuploaderror));
                        mIsSendingZone = false;
                    } else {
                        uploadSelectedImageList(imageUploadToken.getToken());
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    mIsSendingZone = false;
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                mIsSendingZone = false;
            }
        });
    }

    /**
     * Creates the shared uploadManager on first use. The returned list is new and empty; the
     * upload results arrive through pathList instead.
     */
    private List<Object> uploadSelectedImageList(String uploadToken) {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        List<Object> imageInfoList = new ArrayList<>(allSelectedPicture.size());
        asyncUploadAllImages(uploadToken);
        return imageInfoList;
    }

    /**
     * Builds the request from the current form: trimmed text, 1/0 flags for anonymous, likes and
     * comments, and type 1 when the list is null, else 2. Analytics events are logged for each
     * switch that is off.
     */
    private void sendZone(List<Object> infoList) {
        AddZone req = new AddZone();
        req.setContent(edContent.getText().toString().trim());
        req.setAnonymous(cbox.isChecked() ? 1 : 0);
        req.setZan(zsbZan.isSwitchOpen() ? 1 : 0);
        req.setComment(zsbComment.isSwitchOpen() ? 1 : 0);
        req.setImages(infoList);
        req.setType(infoList == null ? 1 : 2);
        if (!zsbZan.isSwitchOpen()) {
            setUMengDataDistribution(3);
        }
        if (!zsbComment.isSwitchOpen()) {
            setUMengDataDistribution(4);
        }
        if (cbox.isChecked()) {
            EventUtil.setMobclickAgentEvent(getContext(),
                    UMengDataDistribution.ES_STU_SDAY_ANONYMOUS.name(),
                    UMengDataDistribution.ES_STU_SDAY_ANONYMOUS.value());
        }
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<IdResp> mCall = mRestService.addNewZone(req, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<IdResp>() {
            @Override
            public void onResponse(Response<IdResp> response, Retrofit retrofit) {
                // On a rejected post, pathList and the counter are cleared so a retry starts from
                // empty slots.
                if (!response.isSuccess()) {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    pathList.clear();
                    mImageUploadedCount = 0;
                }
                hideWaiting();
                mIsSendingZone = false;
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
                mIsSendingZone = false;
            }
        });
    }

    /**
     * Bean for the JSON that JsonUtil.objectToJson makes from an upload response; its
     * nameValuePairs value is what replaces a local path in pathList.
     */
    class ResponseObject {
        Object nameValuePairs;

        public Object getNameValuePairs() {
            return nameValuePairs;
        }

        public void setNameValuePairs(Object nameValuePairs) {
            this.nameValuePairs = nameValuePairs;
        }
    }

    /**
     * Copies the local paths into pathList first so that each set(index) has a slot, then starts
     * one task per non-empty path. For example, three paths get indices 0, 1 and 2; an empty path
     * is skipped without using up an index.
     */
    private boolean asyncUploadAllImages(String uploadToken) {
        if (!allSelectedPicture.isEmpty()) {
            pathList.addAll(allSelectedPicture);
        }
        int index = 0;
        Iterator<String> iter = allSelectedPicture.iterator();
        while (iter.hasNext()) {
            String imagePath = iter.next();
            if (TextUtils.isEmpty(imagePath)) {
                continue;
            }
            UploadAsyncTask uploadTask = new UploadAsyncTask();
            uploadTask.execute(imagePath, uploadToken, index++);
        }
        return true;
    }

    /**
     * Called from each successful upload. For example, with three pictures the third call replaces
     * the last path and sends the post. A failed upload never reaches this method, so in that case
     * the count never reaches the send threshold.
     */
    public void addUploadedImageToArrayList(int index, Object imageUrl) {
        if (pathList != null) {
            pathList.set(index, imageUrl);
            mImageUploadedCount++;
            if (mImageUploadedCount >= allSelectedPicture.size()) {
                sendZone(pathList);
            }
        }
    }

    /**
     * Parameters: [0] the local file path, [1] the upload token, and [2] the Integer slot index
     * passed back to addUploadedImageToArrayList.
     */
    private class UploadAsyncTask extends AsyncTask<Object, Void, JSONObject> {
        private JSONObject mResponseObject;

        @Override
        protected JSONObject doInBackground(final Object... params) {
            File imageFile = new File(params[0].toString());
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            String date = formatter.format(new Date());
            // The key joins the formatted time, the epoch milliseconds and the image index with "_",
            // so two uploads in the same millisecond still get different keys.
            String key = date + "_" + Calendar.getInstance().getTimeInMillis() + "_" + params[2];
            // Each task uses its own UploadManager rather than the activity's field.
            UploadManager uploadManager = new UploadManager();
            uploadManager.put(imageFile, key, params[1].toString(), new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, JSONObject response) {
                    // Only a successful upload turns its response into a ResponseObject and fills
                    // the picture's slot.
                    if (info.isOK()) {
                        String imageStr = JsonUtil.objectToJson(response);
                        ResponseObject imageObj = JsonUtil.jsonToBean(imageStr, ResponseObject.class);
                        addUploadedImageToArrayList((Integer)params[2], imageObj.getNameValuePairs());
                    } else {
                        mResponseObject = null;
                    }
                }

            }, null);

            return mResponseObject;
        }

    }

    /**
     * Wraps a Bundle whose ZONE_MSG key is set to "ZONE_ADD" in a DataChanged event.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putString("ZONE_MSG", "ZONE_ADD");
        return new DataChanged<>(mBundle);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // On each touch-down, the keyboard is hidden when the touch lands outside the focused
        // EditText; the event is still dispatched normally.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isShouldHideInput(v, ev)) {
                hideSoftInput(v.getWindowToken());
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 判断焦点所是否是editText
     *
     * @param v
     * @param event
     * @return
     */
    private boolean isShouldHideInput(View v, MotionEvent event) {
        // Only an EditText can cause hiding. Its bounds come from its position in the window, and
        // the comparisons are strict, so a touch exactly on an edge counts as outside: with left 0
        // and width 100, x = 100 is outside.
        if (v != null && (v instanceof EditText)) {
            int[] l = {0, 0};
            v.getLocationInWindow(l);
            int left = l[0],
                    top = l[1],
                    bottom = top + v.getHeight(),
                    right = left + v.getWidth();
            return !(event.getX() > left) || !(event.getX() < right)
                    || !(event.getY() > top) || !(event.getY() < bottom);
        }
        return false;
    }

    /**
     * 隐藏软键盘
     *
     * @param token
     */
    private void hideSoftInput(IBinder token) {
        // A null token means there is no window to hide the keyboard from.
        if (token != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            im.hideSoftInputFromWindow(token, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Confirmation before discarding a draft; the second button closes the screen and records the
     * cancel event (code 1).
     */
    private void showRevokePopup() {
        FunctionShowPopupWindow popupWindow = new FunctionShowPopupWindow(getContext()) {
            @Override
            public void chooseTwo() {
                super.chooseTwo();
                finish();
                setUMengDataDistribution(1);
            }
        };
        popupWindow.setTitle("提示");
        popupWindow.setContent(getString(R.string.zonecancelpub));
        popupWindow.setBtn1(getString(R.string.zonecontineedit));
        popupWindow.setBtn2(getString(R.string.zonebutcancel));
        popupWindow.show(((Activity) getContext()).getWindow().getDecorView());
    }

    /**
     * 保存数据到数据库
     */
    private void saveSQLite() {
        String imgKeys = "";
        String locations = "";
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
        String date = formatter.format(new Date());
        // Formatted time plus epoch milliseconds; it is also the prefix of each image key,
        // followed by that image's index.
        String time = date + "_" + Calendar.getInstance().getTimeInMillis();
        ZonePublish zonePublish = new ZonePublish();
        zonePublish.setName(SharedUtil.getString(getContext(), "zoneName", ""));
        zonePublish.setAnonymous(cbox.isChecked() ? 1 : 0);
        zonePublish.setComeFrom(SharedUtil.getString(getContext(), "zoneComeFrom", ""));
        zonePublish.setPhoto(SharedUtil.getString(getContext(), "zonePhoto", ""));
        zonePublish.setSex(SharedUtil.getInt(getContext(), "zoneSex", 1));
        zonePublish.setComment(zsbComment.isSwitchOpen() ? 1 : 0);
        for (int i = 0; i < allSelectedPicture.size(); i++) {
            if (i == 0) {
                imgKeys = time + i;
                locations = allSelectedPicture.get(i);
            } else {
                imgKeys += "," + time + i;
                locations += "," + allSelectedPicture.get(i);
            }
        }
        zonePublish.setImgKeys(imgKeys);
        zonePublish.setImgLoadNum(1);
        zonePublish.setImgLocations(locations);
        zonePublish.setTime(time);
        zonePublish.setPostStatus(1);
        zonePublish.setZan(zsbZan.isSwitchOpen() ? 1 : 0);
        zonePublish.setType((allSelectedPicture != null && !allSelectedPicture.isEmpty()) ? 2 : 1);
        zonePublish.setZoneContent(edContent.getText().toString().trim());
        setUMengDataDistribution(2);
        // Saves through the application context, since this activity finishes right after.
        DBManager.initialized(getContext().getApplicationContext()).save(zonePublish);
        hideWaiting();
        finish();
    }
}
