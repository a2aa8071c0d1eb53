/*
 * Shows one class-assessment category for a class and lets the user pick one assessment item, add
 * a remark and attach photos, then posts the result. At startup the category and class come from
 * the launching intent, and a stored permission switch is checked. A server permission check then
 * runs, and only a successful reply loads the item list; otherwise the screen closes. Picking an
 * item fills the score label, and photos arrive as path lists over EventBus into a grid whose last
 * cell adds more. Submitting uploads any photos first, then builds the submit entity from the
 * selected item, remark, score and uploaded URLs.
 */
package com.velvatra.common.nativepage.classkaohe;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.bean.KaoHeDetailsSubmitEntity;
import com.velvatra.common.bean.KaoHeTypeListEntity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.UploadImagesUtil;
import com.velvatra.common.utils.rv.RvHelper;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ImagesStringsDetailActivity;
import com.velvatra.commonlib.applib.imageselector.zone.utils.NoScrollGridView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow;
import com.zenvotra.veducloud.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.zhy.adapter.recyclerview.CommonAdapter;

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
 * 班级考核详情
 */

public class KaoHeDetailsActivity extends BaseTitleActivity {
    @Override
    public void leftClick(View v) {
        finish();
    }

    /**
     * Submission needs a selected item because submit() reads the first entry of selectRadioData.
     * With nothing picked, only a toast appears.
     */
    @Override
    public void rightClick(View v) {

        if (selectRadioData.size() > 0)
            submitKaoHeInfo();
        else
            ToastManager.getInstance(KaoHeDetailsActivity.this).show("请选择考核项!");
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_kaohedetails_layout;
    }

    private TextView liveClasname;
    private RecyclerView radio_rv;
    /**
     * Adapter bound to radioData. Each selection rewrites its backing list from radioDataBf and
     * calls notifyDataSetChanged.
     */
    private CommonAdapter radioAapter;
    /**
     * List the adapter displays. It is filled once, from the item-list response.
     */
    private List<KaoHeTypeListEntity> radioData;
    /**
     * Second list holding the same item entities, in the same order, as radioData. It is the
     * source when the adapter's list is rebuilt after a selection.
     */
    private List<KaoHeTypeListEntity> radioDataBf;
    private TextView scoe_title;
    private EditText mark;
    private TextView scoe;
    private NoScrollGridView gridview;
    private GridAdapter gridAdapter;
    /**
     * Items chosen in the list, rebuilt on every selection.
     */
    private List<KaoHeTypeListEntity> selectRadioData;
    /**
     * 所有选择的图片
     */
    private List<String> allSelectedPicture = new ArrayList<>();
    /**
     * URLs returned by the image upload. setPicPictrues joins them into the submit entity's
     * picture field.
     */
    private List<String> prePicture = new ArrayList<>();
    /**
     * Set while scanning incoming paths when a .webp path is seen, and reset once the warning
     * toast has been shown.
     */
    private boolean isPicsCantionWebp = false;
    /**
     * Comma-separated picture URLs, rebuilt from empty on every submit.
     */
    private String urls = "";

    @Override
    public void onOtherClick(View v) {
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // Registration lets onEventMainThread receive picture path lists posted on the bus.
        // onDestroy removes it again.
        EventBus.getDefault().register(this);
        liveClasname = rootView.findViewById(R.id.live_record_clasname);
        radio_rv = rootView.findViewById(R.id.radio_rv);
        radioData = new ArrayList<>();
        radioDataBf = new ArrayList<>();
        selectRadioData = new ArrayList<>();
        // Each row shows an item name and a checkbox whose state is read from the entity, so the
        // checked state shown always follows setChecked on the entities.
        radioAapter = new CommonAdapter<KaoHeTypeListEntity>(getActivity(), R.layout.item_studentnew_radio_layout, radioData) {
            @Override
            protected void convert(final com.zhy.adapter.recyclerview.base.ViewHolder viewHolder, final KaoHeTypeListEntity item, final int position) {
                viewHolder.setText(R.id.item_radio_rv_title, DataConvertUtils.StringIsNullConvert(item.getName(), ""));
                CheckBox boxItem = viewHolder.getView(R.id.item_radio_rv_box);
                boxItem.setChecked((item.isChecked()));

                // The checkbox and the whole row both route to the same single-selection handler,
                // passing the bound position and entity.
                boxItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disposeRVSingleSelection(position, item);
                    }
                });
                viewHolder.getView(R.id.item_radio_rv_itemLayout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disposeRVSingleSelection(position, item);
                    }
                });

            }
        };
        radio_rv.setAdapter(radioAapter);
        RvHelper.initRecyclerViewV(getActivity(), radio_rv, radioAapter);
        scoe_title = rootView.findViewById(R.id.live_record_scoe_title);
        scoe = rootView.findViewById(R.id.live_record_scoe);
        // Score shows 0 until an item is chosen.
        scoe.setText("0");
        mark = rootView.findViewById(R.id.live_record_mark);
        gridview = (NoScrollGridView) findViewById(R.id.gridview_add);
        gridAdapter = new GridAdapter();
        gridview.setAdapter(gridAdapter);
        // Configures the shared ImageLoader singleton, which the grid uses for local files. The
        // newest requests load first (LIFO), and disk cache file names are MD5 hashes.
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

    /**
     * Category passed in the intent. Its name titles the screen, and its id is used both to fetch
     * the items and as the parent id on submit.
     */
    private KaoHeTypeListEntity typeItemEntity;
    /**
     * Class passed in the intent. It supplies the class name label and the class id sent on
     * submit.
     */
    private AllClassResp classItem;
    /**
     * Built fresh in submit() each time. setPicPictrues writes into it, so that call must come
     * after it is created.
     */
    private KaoHeDetailsSubmitEntity info;
    private List<FunctionResourcesEntity> functionResources;

    /**
     * 界面加载接口
     */
    @Override
    public void initParams() {
        // Both extras are dereferenced right away, so the launcher must supply them.
        typeItemEntity = (KaoHeTypeListEntity) getIntent().getSerializableExtra("KEY_KAOHETYPE_ITEM");
        classItem = (AllClassResp) getIntent().getSerializableExtra("KEY_CLASS_ITEM");

        showRightBtn();
        setRightBtnTxt("提交");
        setMiddleTxt(typeItemEntity.getName());
        liveClasname.setText(classItem.getClassName());

        // When the permission switch for this module is on, the stored function list decides
        // whether the submit button stays active.
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(KaoHeDetailsActivity.this, "班级考核60");
        if (permissionsFlag) {
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(KaoHeDetailsActivity.this, "班级考核60");
            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());
                // 将权限名称与功能标识存入 itemMap
                for (int i = 0; i < functionResources.size(); i++) {
                    // Keys are function names and values are function marks. A duplicate name
                    // keeps the last mark, and only the values are checked below.
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }
                if (itemMap.containsValue("bjkh_audit_record_add")) {
                    showRightBtn();
                } else {
                    // Without the add-record mark, the button is greyed and its click listener is
                    // replaced. rightClick is then not reached, and a no-permission toast shows
                    // instead.
                    setRightBtnTxtColor(getResources().getColor(R.color.school_button_text_disable));
                    getRightBtnTextView().setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastManager.getInstance(getContext()).show(getString(R.string.no_permissions));
                        }
                    });
                }
            }
        }
        // Runs whatever the local permission result is. The server check then decides whether the
        // item list loads.
        reqUserPermission();
    }

    @Override
    public void setData() {
    }

    /**
     * Dialog confirm path, which calls submitKaoHeInfo directly.
     */
    @Override
    public void positiveClick() {
        super.positiveClick();
        submitKaoHeInfo();
    }

    /**
     * 功能描述：跳转弹出选择选择本地相册窗口<br>
     * <p>
     */
    private void selectClick() {
        // The popup also receives the number of pictures already chosen, through setNum.
        ZoneSelectPicturePopupWindow popupWindow = new ZoneSelectPicturePopupWindow(getContext());
        popupWindow.show(getWindow().getDecorView());
        popupWindow.setNum(allSelectedPicture.size());
    }

    /**
     * Function name to function mark, filled in initParams.
     */
    private Map<String, String> itemMap = new HashMap<>();
    private boolean permissionsFlag;



    /**
     * gridview 更新
     *
     * @param picturePaths picturePaths
     */
    @Subscribe
    public <T> void onEventMainThread(List<String> picturePaths) {
        // Paths ending in .webp are dropped. Every other entry, including a null one, is appended
        // to allSelectedPicture.
        if (picturePaths != null && !picturePaths.isEmpty()) {
            for (int i = 0; i < picturePaths.size(); i++) {
                if (picturePaths.get(i) != null && picturePaths.get(i).endsWith(".webp")) {
                    isPicsCantionWebp = true;
                } else {
                    allSelectedPicture.add(picturePaths.get(i));
                }
            }
            // containsAll fails only if some incoming path was not appended, which here means a
            // .webp path. For example, incoming [a.jpg, b.webp] adds a.jpg, containsAll is false,
            // and the warning shows.
            if (!allSelectedPicture.containsAll(picturePaths)) {
                showToast("所选图片包含“.webp”格式，暂不支持，已经清除！");
                isPicsCantionWebp = false;
            }
            // Setting the adapter again rebuilds the grid, so the new count (pictures plus the add
            // cell) is used.
            gridview.setAdapter(gridAdapter);
        }
    }

    // 选择事件处理
    private void disposeRVSingleSelection(int selectedPosition, KaoHeTypeListEntity itemEntity) {
        // Single selection: only selectedPosition is marked true. selectRadioData is cleared first,
        // so it holds at most one entry, which submit() reads as item 0.
        boolean[] checkedStates = new boolean[radioAapter.getItemCount()];
        selectRadioData.clear();
        // Builds the checked flags by adapter index. For example, 4 items with position 2 tapped
        // give [false, false, true, false].
        for (int n = 0; n < radioAapter.getItemCount(); n++) {
            if (selectedPosition == n) {
                checkedStates[n] = true;
                selectRadioData.add(itemEntity);
            } else {
                checkedStates[n] = false;
            }

        }
        // Flags are copied onto radioDataBf by index. This lines up with the adapter rows because
        // both lists hold the same items in the same order.
        if (radioAapter.getDatas().size() > 0) {
            for (int m = 0; m < radioDataBf.size(); m++) {
                radioDataBf.get(m).setChecked(checkedStates[m]);
            }
        }
        // The adapter list is emptied and refilled from radioDataBf, so every row rebinds from the
        // updated entities.
        radioAapter.getDatas().removeAll(radioAapter.getDatas());
        radioAapter.getDatas().addAll(radioDataBf);
        radioAapter.notifyDataSetChanged();
        // 取分数
        String scoeStr = DataConvertUtils.StringIsNullConvert(itemEntity.getScore(), "");
        // Any minus sign in the score switches the label to deduction. For example, "-2" shows the
        // deduct label with -2, and "3" shows the add label with 3. The text put in scoe here is
        // what submit() sends.
        scoe_title.setText("加分");
        if (scoeStr.indexOf("-") != -1)
            scoe_title.setText("扣分");
        scoe.setText(scoeStr);
    }


    /**
     * 校验用户权限
     */
    private void reqUserPermission() {
        // The waiting dialog is hidden on each exit path: missing login cache, no network, and
        // both callbacks.
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }

        if (showNetError()) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest()
                .getAskForService();

        // The first school in the cached login is used; the item-list request does the same.
        Call<HttpResultBase<String>> mCall = mRestService.getUserPermission(
                mLoginResp.getAccessToken(),mLoginResp.getSchoolInfo().get(0).getSchoolId()+"");
        mCall.enqueue(new Callback<HttpResultBase<String>>() {
            @Override
            public void onResponse(Response<HttpResultBase<String>> response, Retrofit retrofit) {
                hideWaiting();
                // Both HTTP success and a successful body are required. Anything else records an
                // analytics event, shows a no-permission toast and closes the screen. A network
                // failure only logs, leaving the screen open with no items.
                if (response.isSuccess() && response.body().isSuccess()) {
                    reqListData();
                } else {
                    EventUtil.setMobclickAgentEvent(getContext(),
                            UMengDataDistribution.ES_MAIN_BJKH_KH_NO_QX.name(),
                            UMengDataDistribution.ES_MAIN_BJKH_KH_NO_QX.value());
                    ToastManager.getInstance(KaoHeDetailsActivity.this).show("未拥有考核权限");
                    finish();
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
     * 请求考核项列表
     */
    private void reqListData() {

        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }

        if (showNetError()) {
            hideWaiting();
            return;
        }
        RESTService mRestService = RESTUtil.getRest()
                .getAskForService();

        Call<List<KaoHeTypeListEntity>> mCall = mRestService.getKaoHeTypeList(
                mLoginResp.getAccessToken(),mLoginResp.getSchoolInfo().get(0).getSchoolId()+"", typeItemEntity.getId());
        mCall.enqueue(new Callback<List<KaoHeTypeListEntity>>() {
            @Override
            public void onResponse(Response<List<KaoHeTypeListEntity>> result, Retrofit retrofit) {

                hideWaiting();
                if (result.isSuccess()) {
                    if (result.body() != null && result.body().size() > 0) {
                        // Items are appended to both lists only when the body is non-empty. An
                        // empty successful response leaves the list blank without the no-data
                        // view.
                        radioData.addAll(result.body());
                        radioDataBf.addAll(radioData);
                        radioAapter.notifyDataSetChanged();
                    }
                } else {
                    // HTTP errors show the no-data view and parse the error body for a message.
                    showNoData("");
                    ErrorParseHelper.parseErrorMsg(getContext(), result.errorBody());
                }

            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                LogUtils.e("onFailure " + t.getLocalizedMessage());
                showNoData("");
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register in onCenterViewCreated.
        EventBus.getDefault().unregister(this);
    }

    //--------------------------------选完图片完毕后提交考核结果----------------------------

    /**
     * submit  kaoHe Info
     */
    private void submitKaoHeInfo() {
        // The waiting dialog opened here is closed by submit() or by the upload failure callback.
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(this.getBaseContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        // Without photos, the entity is sent straight away. Otherwise the upload runs first, and
        // submit is called from its success callback.
        if (allSelectedPicture.isEmpty()) {
            submit();
        } else {
            // Cleared so that URLs from an earlier attempt are not sent again. The upload callback
            // then replaces the list with the returned one.
            prePicture.clear();
            UploadImagesUtil.getInstance().upLoadImages(getContext(),
                    allSelectedPicture, prePicture, new UploadImagesUtil.UploadListener() {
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

    /**
     * 实际提交事件
     */
    private void submit() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }

        if (showNetError()) {
            hideWaiting();
            return;
        }

        // Fields come from the intent's class, the selected item, the cached login, the category,
        // the remark box and the score label.
        info = new KaoHeDetailsSubmitEntity();
        info.setClassId(classItem.getClassId());
        info.setItemId(selectRadioData.get(0).getId());
        info.setOperatorId(mLoginResp.getAccountId());
        info.setParentId(typeItemEntity.getId());
        info.setRecordMark(mark.getText().toString());
        info.setScore(scoe.getText().toString());

        // Teacher clients send teacherAudit "true" and student clients send "false". Other client
        // types leave the field unset.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            info.setTeacherAudit("true");
        } else if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            info.setTeacherAudit("false");
        }

        RESTService mRestService = RESTUtil.getRest()
                .getAskForService();
        // Must run after info is created, because it writes the joined URLs into it.
        setPicPictrues();
        Call<ResultResp> mCall = mRestService.submitKaoHe(mLoginResp.getAccessToken(), info);

        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                hideWaiting();
                if (response.isSuccess()) {
                    ResultResp result = response.body();
                    // A successful HTTP response with a false result shows a failure toast and
                    // keeps the screen open for another try.
                    if (result.isResult()) {
                        EventUtil.setMobclickAgentEvent(getContext(),
                                UMengDataDistribution.ES_MAIN_BJKH_KH_SUBMIT.name(),
                                UMengDataDistribution.ES_MAIN_BJKH_KH_SUBMIT.value());
                        ToastManager.getInstance(getContext()).show("提交成功");
                        finish();
                    } else {
                        ToastManager.getInstance(getContext()).show("提交失败");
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


    //配置课堂考核照片
    private void setPicPictrues() {
        // Joins prePicture with commas and no trailing separator. For example, [u1, u2, u3] gives
        // "u1,u2,u3", and an empty list gives an empty string.
        urls = "";
        for (String s : prePicture) {
            if ("".equals(urls)) {
                urls += s;
            } else {
                urls += "," + s;
            }
        }
        info.setPicUrls(urls);
    }

    //配置图片Adapter
    class GridAdapter extends BaseAdapter {
        /**
         * Grid of chosen pictures, with one extra trailing cell for adding more.
         */
        public LayoutInflater layoutInflater;

        public GridAdapter() {
            layoutInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // One cell per picture plus the add cell. For example, 3 pictures give 4 cells, and
            // position 3 is the add cell.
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
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.item_childgrid_layout, null);
                holder.image = convertView.findViewById(R.id.child_iv);
                holder.btn = convertView.findViewById(R.id.child_delete);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The last position is the add cell: it shows the add icon, hides the delete button
            // and opens the picture popup.
            if (position == allSelectedPicture.size()) { // 添加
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
                // At nine pictures the add cell is hidden, so no more can be added from the grid.
                if (position == 9) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                // 查看大图
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Preview needs a network connection; with none, a toast shows and nothing
                        // opens.
                        if (!isNetworkConnected(getContext())) {
                            ToastManager.getInstance(getContext()).show("当前无网络");
                            return;
                        }
                        Intent intent = new Intent(getContext(), ImagesStringsDetailActivity.class);

                        // The preview receives the whole path list and the tapped index.
                        intent.putExtra("KEY_IMG_URL", (Serializable) allSelectedPicture);
                        intent.putExtra("KEY_ID", position);
                        getContext().startActivity(intent);
                    }
                });
                if (allSelectedPicture.get(position).startsWith("http")){
                    PicassoUtil.getPicasso(getContext())
                            .loadIconUrl(allSelectedPicture.get(position),holder.image);
                }else {
                    ImageLoader.getInstance().displayImage("file://" + allSelectedPicture.get(position), holder.image);
                }

                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (allSelectedPicture.get(position).startsWith("http")) {
                            prePicture.remove(position);
                        }
                        // Removing by position and setting the adapter again redraws the grid with
                        // the remaining pictures and the add cell.
                        allSelectedPicture.remove(position);
                        gridview.setAdapter(gridAdapter);
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public Button btn;
        }
    }

}
