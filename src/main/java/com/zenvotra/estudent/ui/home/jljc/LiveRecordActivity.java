/*
 * Lets a user record one check item for one class: it loads any earlier record, then the item's
 * row list, lets the user tick rows, attach pictures and edit a score and remark, and submits or
 * updates the record. initParams reads the two intent extras and starts the chain reqRecordValue,
 * then reqLiveList, which merges previously saved ticks into the rows. rightClick builds a
 * JilvSubmitInfo and, if a record already exists, asks before overwriting. submitLiveInfo uploads
 * pictures first, then submit picks update or create. allSelectedPicture and prePicture are shared
 * by the grid adapter, the EventBus picture callback and the submission code.
 */
package com.zenvotra.estudent.ui.home.jljc;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.jilvmodel.JilvDetailInfo;
import com.velvatra.common.http.model.jilvmodel.JilvInfo;
import com.velvatra.common.http.model.jilvmodel.JilvSubmitInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.common.utils.ListForScrollview;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.UploadImagesUtil;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ImagesStringsDetailActivity;
import com.velvatra.commonlib.applib.imageselector.zone.utils.NoScrollGridView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow;
import com.zenvotra.estudent.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.qiniu.android.storage.UploadManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 生活检查
 */

public class LiveRecordActivity extends BaseTitleActivity {

    private TextView liveClasname;
    private ListForScrollview liveListView;
    private LiveViewAdapter adapter;
    private List<JilvInfo> jilvInfoList;
    private NoScrollGridView gridview;
    private GridAdapter gridAdapter;
    /**
     * Every picture shown in the grid, mixing remote URLs (starting with "http") and local file
     * paths; the grid always adds one extra "add" cell after them.
     */
    private List<String> allSelectedPicture = new ArrayList<>();
    /**
     * Remote picture URLs only. It starts with the saved record's URLs, is replaced by the upload
     * result list, and is joined into picUrls by setPicPictrues.
     */
    private List<String> prePicture = new ArrayList<>();
    /**
     * Their trimmed text becomes the submission's deScore and remark.
     */
    private EditText scoe,mark;

    private JilvInfo jilvInfo;
    private AllClassResp classItem;
    /**
     * Saved record for this class and item, set once reqRecordValue succeeds. A non-null value
     * means an earlier submission exists, which turns submit into an update and triggers the
     * overwrite prompt.
     */
    private JilvDetailInfo jilvDetail;
    /**
     * Built in rightClick and completed with picture URLs in submit, so it must exist before
     * submitLiveInfo runs.
     */
    private JilvSubmitInfo info;

    private UploadManager uploadManager;
    private boolean isPicsCantionWebp = false;
    /**
     * Comma-joined picture URLs, rebuilt from scratch on each setPicPictrues call.
     */
    private String urls = "";

    /**
     * Maps each permission resource name to its func mark; only the presence of the value
     * "live_check_add" is tested.
     */
    private Map<String,String> itemMap = new HashMap<>();
    private List<FunctionResourcesEntity> functionResources;
    private boolean permissionsFlag = false;//按钮是否显示标识

    @Override
    public void leftClick(View view) {
        finish();
    }

    @Override
    public void rightClick(View view) {
        //组装提交数据
        Map<String, String> map = new HashMap<>();
        if (jilvInfoList == null || jilvDetail == null) {
            return;
        }
        for (int i = 0; i < jilvInfoList.size(); i++) {
            // Each row's id maps to its checked flag ("1" or anything else), sent as one JSON
            // object. jilvInfoList is only set once reqLiveList has answered; until then the tap
            // does nothing.
            map.put(jilvInfoList.get(i).getId(), jilvInfoList.get(i).getChecked());
        }
        Gson gson = new Gson();
        String listJson = gson.toJson(map);

        // A fresh object each tap, so edits made between a cancelled prompt and a retry are picked
        // up. An emptied score field is sent as an empty string.
        info = new JilvSubmitInfo();
        info.setClassId(classItem.getClassId());
        info.setDicId(jilvInfo.getId());
        info.setValue(listJson);
        info.setDeScore(scoe.getText().toString().trim());
        info.setRemark(mark.getText().toString().trim());

        // This tests for null rather than emptiness, so a saved empty-string value still prompts.
        // Confirming goes through positiveClick to submitLiveInfo.
        if(jilvDetail.getValue()!=null){
            this.notifyDialog("提示","该班级已经提交过检查，是否覆盖之前的数据？", "取消", "确定");
        }else {
            submitLiveInfo();
        }
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_live_record_layout;
    }


    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // Registration lets the picture picker's result list reach onEventMainThread; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        liveListView = (ListForScrollview) rootView.findViewById(R.id.live_record_List);
        gridview = (NoScrollGridView) findViewById(R.id.gridview_add);
        liveClasname = (TextView) rootView.findViewById(R.id.live_record_clasname);
        scoe = (EditText) rootView.findViewById(R.id.live_record_scoe);
        // Default deduction shown until reqRecordValue fills in a saved one.
        scoe.setText("0");
        mark = (EditText) rootView.findViewById(R.id.live_record_mark);

        // The adapter starts with no data; reqLiveList hands it the rows later.
        adapter = new LiveViewAdapter(R.layout.item_live_record, null);
        liveListView.setAdapter(adapter);

        gridAdapter = new GridAdapter();
        gridview.setAdapter(gridAdapter);

        // Sets up the shared ImageLoader that the grid uses for local files, so it must run before
        // any local picture cell is drawn. LIFO means the most recently requested images load
        // first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {

        // Both extras must be present, because the lines below dereference them straight away.
        // liveClasname must already have been found in onCenterViewCreated.
        jilvInfo = (JilvInfo) getIntent().getSerializableExtra("KEY_JILV_ITEM");
        classItem = (AllClassResp) getIntent().getSerializableExtra("KEY_CLASS_ITEM");

        showRightBtn();
        setRightBtnTxt("提交");
        // The title is the item's value followed by "检查".
        setMiddleTxt(jilvInfo.getValue() + "检查");

        liveClasname.setText(classItem.getClassName());

        // Starts the request chain. The waiting indicator it shows is hidden only by an early
        // exit, a failure, or the reqLiveList response.
        reqRecordValue();

        /**
         * 按钮权限
         */
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(this,"生活检查34");
        // When the switch is off, the submit button keeps its normal behaviour. When resource data
        // exists but no func mark equals "live_check_add", the button text is greyed and a tap on
        // it shows a no-permission toast. If the data is null, nothing changes.
        if (permissionsFlag){
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(this,"生活检查34");
            if (functionResources !=null){
                LogUtils.i("权限数据："+ functionResources.toString());
                for (int i = 0; i < functionResources.size(); i++) {
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
                if (itemMap.containsValue("live_check_add")){
                    showRightBtn();
                }else {
                    setRightBtnTxtColor(getResources().getColor(R.color.student_button_text_disable));
                    getRightBtnTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions_commit_show));
                        }
                    });
                }
            }
        }
    }

    @Override
    public void setData() {

    }

    @Override
    public void positiveClick() {
        super.positiveClick();
        submitLiveInfo();
    }

    /***
     * 图片选择回调
     *
     * @param event
     */
    @Subscribe
    public <T> void onEventMainThread(List<String> event) {
        // Drops .webp entries. For example, [a.jpg, b.webp] adds only a.jpg; containsAll then
        // fails because b.webp is missing, so the toast appears.
        if (null != event && !event.isEmpty()) {
            for (int i = 0; i < event.size(); i++) {
                if(event.get(i) != null && event.get(i).endsWith(".webp")){
                    isPicsCantionWebp = true;
                }else{
                    allSelectedPicture.add(event.get(i));
                }
            }
            if(!allSelectedPicture.containsAll(event)){
                showToast("所选图片包含“.webp”格式，暂不支持，已经清除！");
                isPicsCantionWebp = false;
            }
            // Setting the adapter again makes the grid redraw with the new count.
            gridview.setAdapter(gridAdapter);
        }
    }

    private void selectClick(){
        ZoneSelectPicturePopupWindow zoneSelectPicturePopupWindow = new ZoneSelectPicturePopupWindow(getContext());
        zoneSelectPicturePopupWindow.show(getWindow().getDecorView());
        // Tells the popup how many pictures are already chosen.
        zoneSelectPicturePopupWindow.setNum(allSelectedPicture.size());
    }

    /**
     * 检查记录值
     */
    private void reqRecordValue() {
        // Every early return below hides the indicator again, because no callback will run.
        showWaiting("");
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null == mLoginResp) {
            hideWaiting();
            return;
        }
        if (showNetError()) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("daily");
        Call<JilvDetailInfo> mCall = mRestService.getRecordValue(mLoginResp.getAccessToken(), classItem.getClassId(), jilvInfo.getId(), null);
        mCall.enqueue(new Callback<JilvDetailInfo>() {
            @Override
            public void onResponse(Response<JilvDetailInfo> response, Retrofit retrofit) {
                // The body is used without a null check, so a successful response is expected to
                // carry a record.
                if (response.isSuccess()) {
                    jilvDetail = response.body();
                    //处理照片
                    if (!TextUtils.isEmpty(jilvDetail.getPicUrls())){
                        // Stored URLs are comma-separated and each one goes into both lists. For
                        // example, "u1,u2" gives [u1,u2] in each, so remote entries sit at the
                        // same indexes in both lists, ahead of any local picture added later.
                        String[] arr= jilvDetail.getPicUrls().split(",");
                        for (String s : arr) {
                            allSelectedPicture.add(s);
                            prePicture.add(s);
                        }
                        gridview.setAdapter(gridAdapter);
                    }
                    if (TextUtils.isEmpty(jilvDetail.getDeScore())){
                        scoe.setText("0");
                    }else {
                        scoe.setText(jilvDetail.getDeScore());
                    }
                    mark.setText(jilvDetail.getRemark());
                    // The rows are fetched only after the record arrives, because the merge reads
                    // jilvDetail. If this request fails, jilvInfoList stays null and the submit
                    // tap does nothing.
                    reqLiveList();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    hideWaiting();
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * 查询模版列表
     */
    private void reqLiveList() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null == mLoginResp) {
            hideWaiting();
            return;
        }
        if (showNetError()) {
            hideWaiting();
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("daily");
        Call<List<JilvInfo>> mCall = mRestService.getLiveList(mLoginResp.getAccessToken(), "1", jilvInfo.getId());
        mCall.enqueue(new Callback<List<JilvInfo>>() {
            @Override
            public void onResponse(Response<List<JilvInfo>> response, Retrofit retrofit) {
                // This callback ends the chain, so it hides the indicator in every outcome.
                hideWaiting();
                if (response.isSuccess()) {

                    jilvInfoList = response.body();
                    if (jilvInfoList != null) {
                        //和服务器之前的数据比较
                        if (!TextUtils.isEmpty(jilvDetail.getValue())) {
                            Map map = JsonUtil.jsonToMap(jilvDetail.getValue());

                            for (int i = 0; i < jilvInfoList.size(); i++) {
                                if (map.containsKey(jilvInfoList.get(i).getId())) {
                                    jilvInfoList.get(i).setChecked((String) map.get(jilvInfoList.get(i).getId()));
                                }
                            }
                        } else {
                            // With no saved record, every row starts unchecked.
                            for (int i = 0; i < jilvInfoList.size(); i++) {
                                jilvInfoList.get(i).setChecked("0");
                            }
                        }
                        // Redraws the list from the same objects that rightClick later reads, so
                        // ticks made in the list go straight into the submission.
                        adapter.setData(jilvInfoList);
                    }

                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }

            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    public class LiveViewAdapter extends CommonAdapter<JilvInfo> {


        public LiveViewAdapter(int itemLayoutResId, List<JilvInfo> mData) {
            super(liveListView, itemLayoutResId, mData);
        }

        @Override
        public void convert(com.velvatra.common.base.adapter.ViewHolder mHolder, final JilvInfo item, boolean isScrolling) {

            mHolder.setText(R.id.live_record_itemtext, item.getValue());
            // Only the exact string "1" counts as checked.
            mHolder.setImageResource(R.id.live_record_itemimg, item.getChecked().equals("1") ? R.drawable.checkbox_checked : R.drawable.checkbox_unchecked);

            mHolder.setOnClickListener(R.id.live_record_item, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Toggling changes the JilvInfo object itself; notifyDataSetChanged only
                    // redraws the rows.
                    if (item.getChecked().equals("1")) {
                        item.setChecked("0");
                    } else {
                        item.setChecked("1");
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * gridview 数据适配器
     *
     */
    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        @Override
        public int getCount() {
            // The last position is the "add picture" cell, so the count is one more than the
            // pictures. An empty list still shows the add cell.
            return allSelectedPicture.size() + 1;
        }

        @Override
        public Object getItem(int i) {
            return i;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(final int position, View view, final ViewGroup viewGroup) {
            final ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = layoutInflater.inflate(R.layout.item_childgrid_layout, null);
                holder.image = (ImageView) view.findViewById(R.id.child_iv);
                holder.btn = (Button) view.findViewById(R.id.child_delete);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Position equal to the picture count marks the add cell, which has no delete button
            // and opens the picker.
            if (position == allSelectedPicture.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(getContext().getResources(), R.drawable.zone_add_new_photo));
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        System.gc();
                        selectClick();
                    }
                });
                // With nine pictures already, the add cell sits at position 9 and is hidden, so
                // the grid offers no further additions.
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The detail viewer gets the whole list and the tapped index, and it is
                        // opened only while a network is connected.
                        if (!isNetworkConnected(getContext())) {
                            ToastManager.getInstance(getContext()).show("当前无网络");
                            return;
                        }
                        Intent intent = new Intent(getContext(), ImagesStringsDetailActivity.class);
                        intent.putExtra("KEY_IMG_URL", (Serializable) allSelectedPicture);
                        intent.putExtra("KEY_ID", position);
                        getContext().startActivity(intent);
                    }
                });
                if (allSelectedPicture.get(position).startsWith("http")) {
                    PicassoUtil.getPicasso(getContext()).loadIconUrl(allSelectedPicture.get(position), holder.image);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + allSelectedPicture.get(position), holder.image);
                }
                holder.btn.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // A remote entry is also removed from prePicture at the same index. This
                        // relies on remote URLs sitting first and in the same order in both lists.
                        if (allSelectedPicture.get(position).startsWith("http")) {
                            prePicture.remove(position);
                        }
                        allSelectedPicture.remove(position);
                        if (null != allSelectedPicture) {
                            int num = allSelectedPicture.size();
                        }
                        // Resetting the adapter rebuilds every cell, so the positions captured in
                        // the listeners match the shortened list.
                        gridview.setAdapter(gridAdapter);
                    }
                });
            }

            return view;
        }
        public class ViewHolder {
            public ImageView image;
            public Button btn;
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCenterViewCreated so events stop arriving after the
        // screen is gone.
        EventBus.getDefault().unregister(this);
    }

    /**
     * 提交检查
     */
    private void submitLiveInfo() {
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
        if (null == mLoginResp) {
            hideWaiting();
            return;
        }
        // With no pictures, the record is sent directly and picUrls becomes empty. Otherwise the
        // upload runs first and its returned list replaces prePicture before submit, so the joined
        // URLs reflect what was uploaded. On upload failure only the indicator is hidden and
        // nothing is sent.
        if(allSelectedPicture.isEmpty()){
            submit();
        }else{
            UploadImagesUtil.getInstance().upLoadImages(getContext(), allSelectedPicture, prePicture, new UploadImagesUtil.UploadListener() {
                @Override
                public void onFailure() {
                    hideWaiting();
                }

                @Override
                public void onResponse(List<String> mprePicture) {
                    prePicture = mprePicture;
                    submit();
                }
            });
        }
    }

    private void submit() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (null == mLoginResp) {
            hideWaiting();
            return;
        }
        if (showNetError()) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("daily");
        Call<ResultResp> mCall;
        // Fills info's picture URLs from prePicture before either call is built.
        setPicPictrues();

        // An existing record is updated using its id; otherwise a new record is created. The null
        // test matches the one in rightClick.
        if(jilvDetail.getValue() !=null){
            info.setId(jilvDetail.getId());
            mCall = mRestService.updateLiveRecord(mLoginResp.getAccessToken(), info);
        }else {
            mCall = mRestService.submitLiveRecord(mLoginResp.getAccessToken(), info);
        }
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()) {
                    ResultResp result = response.body();
                    // On success it logs an analytics event and closes the screen; a false result
                    // leaves the screen open so the user can retry.
                    if (result.isResult()) {
                        ToastManager.getInstance(getContext()).show("提交成功");
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_SHJC_COMMIT.name(), UMengDataDistribution.ES_MODULE_SHJC_COMMIT.value());
                        finish();
                    } else {
                        showToast("提交失败");
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    private void setPicPictrues() {
        urls = "";
        for (String s : prePicture) {
            // Joins with commas and no leading separator. For example, ["a","b"] gives "a,b"; an
            // empty list gives "".
            if("".equals(urls)){
                urls = urls+s;
            }else {
                urls = urls+","+s;
            }
        }
        info.setPicUrls(urls);
    }

}
