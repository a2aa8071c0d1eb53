/*
 * Shows a grid of pinned functions above a sectioned list of all functions, lets the user switch
 * an edit mode to pin or unpin entries, and otherwise launches the tapped function. At startup
 * initParams reads the local version and update URL. setData then loads the per-account HomeCache
 * on a background AsyncTask and fills both adapters on the main thread. Pinning is kept in each
 * function's hasTop flag, and the same objects are added to and removed from the top list, so both
 * adapters read one flag. Finishing edit mode saves the top list to the cache file and then posts
 * the pinned ids to the server. Subclasses decide what native and shop functions do.
 */
package com.zenvotra.estudent.ui.set;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.velvatra.common.app.activity.MyBaseWebViewActivity;
import com.velvatra.common.app.activity.MyWarrantyWebViewActivity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.HomeCache;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.HomeFunctions;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.PropertiesUtils;
import com.velvatra.common.utils.SharedUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.rv.RvHelper;
import com.velvatra.common.utils.update.UpdateVersionUtil;
import com.velvatra.common.utils.update.VersionInfo;
import com.velvatra.common.widget.InnerLineGridView;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloAction;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloInfo;
import com.velvatra.commonlib.applib.hintdialog.LemonHelloView;
import com.velvatra.commonlib.applib.hintdialog.interfaces.LemonHelloActionDelegate;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.velvatra.veducloud.main.bean.MyBaseSectionData;
import com.zenvotra.estudent.EStudentApplication;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 简介:新版功能设置
 * 主要功能：新版功能设置
 */
public abstract class NewESStudentFunctionManagerActivity extends BaseTitleActivity {

    /**
     * Sectioned list of all functions, bound to allAdapter in onCenterViewCreated.
     */
    private RecyclerView allRv;
    private LinearLayout mTopFuncParent;
    private InnerLineGridView mTopFuncGridView;
    /**
     * Adapter for the pinned grid. Its getAllData list is edited in place when pinning, when
     * unpinning, and when saving.
     */
    private TopGridAdapter mTopGridAdapter;
    private LinearLayout mAllFuncParent;
    private ImageFetcher mImageFetcher;
    /**
     * Cache loaded by CacheAsyncTask.onPostExecute. rightClick writes the edited top list back
     * into it, so it must be set before edit mode is finished.
     */
    private HomeCache mHomeCache;
    /**
     * Filled in initParams and compared with each function's required version in compareVersion.
     */
    private String version;//本地版本号
    /**
     * Update download URL read from shared preferences. When it is empty, updataApp shows nothing.
     */
    private String url;//下载路径
    /**
     * Set in updataApp for teacher or student clients only. For any other client type it keeps its
     * previous value, which is null at first.
     */
    private String apkName;//apk全名
    private BaseSectionQuickAdapter allAdapter;
    /**
     * Backing list handed to allAdapter. refreshAllFuncs appends headers and items to the
     * adapter's data.
     */
    private List<MyBaseSectionData> allRvData = new ArrayList<>();

    @Override
    public int centerLayoutId() {
        return R.layout.activity_newes_functions_mgr_layout;
    }

    /**
     * Title-bar back button. It follows the same rules as the hardware back key in onKeyDown.
     */
    @Override
    public void leftClick(View v) {
        // In edit mode, unsaved edits must be confirmed before leaving. Otherwise the screen
        // exits, first notifying listeners if the pinned set changed.
        if(mEditMode){
            showIgnoreEditDialog();
        }else{
            if (mDataChanged) {
                EventBus.getDefault().post(initEventData());
            }
            finish();
        }
    }

    /**
     * Toggles edit mode. When called while editing, it saves before switching back to view mode.
     */
    @Override
    public void rightClick(View v) {
        if (mEditMode) {
            // Builds the same per-account file name that getHomeCache reads, for example the
            // HomeCache class name plus "_2" when the account type value is 2. Reads and writes
            // therefore hit one file for each account type.
            String cacheFileName = String.format("%s_%d",
                    HomeCache.class.getName(),
                    AppUtil.getAccountType(getContext()).value());
            // The adapter's current list is stored before saving, so the cache file holds the new
            // order and membership.
            mHomeCache.setTopHomeFunctions(mTopGridAdapter.getAllData());
            AppUtil.saveObject(getContext(), mHomeCache, cacheFileName);
            // The local save happens first and the server save runs on the REST executor
            // afterwards. A failed server call leaves the local cache already updated.
            RESTUtil.getRest().executeTask(mHomeFunctionsRunnable);
        }
        mEditMode = !mEditMode;
        setRightBtnTxt(mEditMode ? "完成" : "编辑");
        setMiddleTxt(mEditMode ? "编辑功能" : "全部功能");
        // Both adapters are redrawn because their bindings read mEditMode for backgrounds, markers
        // and click behaviour.
        allAdapter.notifyDataSetChanged();
        mTopGridAdapter.notifyDataSetChanged();

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        setRightBtnTxt("编辑");
        showRightBtn();

        // Image loader sized to the 32dp dimension, with a default placeholder while images load.
        mImageFetcher = new ImageFetcher(getActivity(),
                (int) (getResources().getDimension(R.dimen.dp32)));
        mImageFetcher.setLoadingImage(R.drawable.zone_img_default);
        mTopFuncParent = (LinearLayout) findViewById(R.id.top_parent);
        mTopFuncGridView = (InnerLineGridView) findViewById(R.id.top_func_gridview);
        mTopFuncGridView.setFocusable(false);
        mTopFuncGridView.setDrawLine(true);
        mTopGridAdapter = new TopGridAdapter(mTopFuncGridView, R.layout.layout_newes_functions_item);
        mTopFuncGridView.setAdapter(mTopGridAdapter);
        mAllFuncParent = (LinearLayout) findViewById(R.id.all_parent);
        allRv = (RecyclerView) findViewById(R.id.all_rv);
        // Turning off nested scrolling lets the list move with its enclosing scroll container
        // instead of scrolling on its own.
        allRv.setNestedScrollingEnabled(false);
        // Two-layout section adapter: item rows use the function item layout, and header rows use
        // the second layout with item_head_text.
        allAdapter = new BaseSectionQuickAdapter<MyBaseSectionData,
                BaseViewHolder>(R.layout.layout_newes_functions_item, R.layout
                .layout_newes_functions_f_item, allRvData) {

            @Override
            protected void convert(BaseViewHolder mHolder, final MyBaseSectionData
                    itemData) {
                // Item rows carry a HomeFunction as their payload. Header rows go through
                // convertHead instead.
                final HomeFunctions.HomeFunction item = (HomeFunctions.HomeFunction) itemData.getT();

                final ImageView imageView = (ImageView) mHolder.getView(R.id.func_icon);
                PicassoUtil.getPicasso(getContext()).loadPicUrl(item.getIcon(), imageView);
                // An entry is shown unless its code is "0". In edit mode, func_has_top marks
                // pinned entries and func_hint marks entries that can still be pinned.
                mHolder.setVisible(R.id.func_parent, !"0".equalsIgnoreCase(item.getCode()))
                        .setText(R.id.func_name, item.getName())
                        .setVisible(R.id.func_has_top, mEditMode && item.isHasTop());
                mHolder.setVisible(R.id.func_hint, mEditMode && !item.isHasTop());

                // The listener is set on every bind, so a recycled row always acts on the item it
                // currently shows.
                mHolder.getView(R.id.func_parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disposeAllAdapterClickOp(item);
                    }
                });
                // Both branches set the background because rows are recycled. Leaving one out
                // would carry the edit style over into view mode, or the reverse.
                if (mEditMode) {
                    mHolder.getView(R.id.func_parent).setBackground(ContextCompat.getDrawable
                            (getContext(), R.drawable.banner_shape));
                } else {
                    mHolder.getView(R.id.func_parent).setBackgroundColor(ContextCompat.getColor
                            (getContext(), R.color.white));
                }
            }

            @Override
            protected void convertHead(BaseViewHolder mHolder, MyBaseSectionData itemData) {
                // A null header is shown as "--".
                mHolder.setText(R.id.item_head_text, DataConvertUtils.StringIsNullConvert(itemData
                        .getHeader(), "--"));
            }

        };

        // Attaches allAdapter to allRv through the shared helper, passing 4 as its last argument.
        RvHelper.initRecyclerViewG(this, allRv, allAdapter, 4);
    }

    @Override
    public void setListener() {
        // In edit mode, tapping a pinned grid cell unpins it. Outside edit mode this listener does
        // nothing.
        mTopFuncGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (mEditMode) { // 点击删除
                    HomeFunctions.HomeFunction homeFunction = (HomeFunctions.HomeFunction)
                            parent.getItemAtPosition(position);
                    topClickOp(homeFunction);
                }
            }
        });
        allAdapter.setOnItemChildClickListener(new BaseQuickAdapter.OnItemChildClickListener() {
            @Override
            public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            }
        });
    }

    /**
     * 全部功能区的点击事件操作
     *
     * @param homeFunction
     */
    public void disposeAllAdapterClickOp(HomeFunctions.HomeFunction homeFunction) {
        // Fast repeat taps are dropped, so one tap cannot pin twice or open two screens.
        if (NoDoubleClickUtils.isDoubleClick()) {
            return;
        }
        // In edit mode, tapping an unpinned function pins it. Tapping one that is already pinned
        // does nothing.
        if (mEditMode) {// 点击添加
            if (!homeFunction.isHasTop()) {
                // getCount() < 7 caps the pinned grid at seven. With six pinned, a tap makes
                // seven; with seven pinned, the next tap only shows the toast.
                if (mTopGridAdapter.getCount() < 7) {
                    // The flag is set on the same object that is added to the top list, so
                    // unpinning later through topClickOp clears this same flag.
                    homeFunction.setHasTop(true);
                    allAdapter.notifyDataSetChanged();
                    mTopGridAdapter.getAllData().add(homeFunction);
                    mTopGridAdapter.notifyDataSetChanged();
                    mDataChanged = true;
                } else {
                    ToastManager.getInstance(getContext()).show("置顶区已经达到最大条目");
                }
            }

        } else {
            // Records an analytics event named from the module enum plus "_" and the function
            // code.
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution
                            .ES_MAIN_MODULE.name() + "_" + homeFunction.getCode()
                    , UMengDataDistribution.ES_MAIN_MODULE.value() + "_" + homeFunction.getName());
            // A required version newer than the local one means the function cannot run yet, so an
            // update prompt is shown instead. Link type "1" goes to the subclass, "2" opens a web
            // page, and any other link type does nothing.
            if (compareVersion(homeFunction.getVersion(), version) == 1) {//弹框,更新
                updataApp(homeFunction);
            } else if ("1".equalsIgnoreCase(homeFunction.getLinkType())) {
                if (!"0".equalsIgnoreCase(homeFunction.getCode())) {
                    onHomeFunctionClicked(homeFunction.getName(), homeFunction.getCode());
                }
            } else if ("2".equalsIgnoreCase(homeFunction.getLinkType())) { // H5
                disposeH5ClickOp(homeFunction);
            }
        }
    }

    /**
     * 分类H5链接操作
     *
     * @param homeFunction
     */
    private void disposeH5ClickOp(HomeFunctions.HomeFunction homeFunction) {
        // Codes 29, 30 and 32 go to the subclass's shop handler. Every other code opens a web view
        // whose URL gets query parameters taken from the cached login.
        if ("29".equals(homeFunction.getCode()) ||
                "30".equals(homeFunction.getCode()) ||
                "32".equals(homeFunction.getCode())) {
            // When reached from disposeAllAdapterClickOp, both conditions already hold: the "0"
            // code cannot get here, and the version check there returned early.
            if (!"0".equalsIgnoreCase(homeFunction.getCode())
                    && compareVersion(homeFunction.getVersion(), version) != 1) {
                onHomeFunctionShopClicked(homeFunction.getName(), homeFunction.getCode(),
                        homeFunction.getLinkTarget());
            }
        } else if ("44".equals(homeFunction.getCode())) {
            // Each branch below reads the cached login first and opens nothing if none is cached,
            // including the branches that never use it.
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            // Adds accessToken and schoolId, the school id taken from the first entry of the
            // login's school list.
            i.putExtra("KEY_URL", homeFunction.getLinkTarget() +
                    "?accessToken=" + loginResp.getAccessToken() + "&schoolId=" + loginResp
                    .getSchoolInfo().get(0).getSchoolId());
            startActivity(i);
        } else if ("46".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            // skipToActivity passes only title and URL here, so unlike most other branches no
            // SHOW_TITLE extra is sent.
            skipToActivity(MyBaseWebViewActivity.class,
                    new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{
                            homeFunction.getName(),
                            homeFunction.getLinkTarget() + "?schoolId=" + loginResp
                                    .getSchoolInfo().get(0).getSchoolId() + "&uid=" +
                                    loginResp.getAccountId()
                    }
            );
        } else if ("47".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            // The parameters start with "&", so this link target must already carry a query
            // string.
            skipToActivity(MyWarrantyWebViewActivity.class,
                    new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{
                            homeFunction.getName(),
                            homeFunction.getLinkTarget() + "&accessToken=" + loginResp
                                    .getAccessToken() + "&schoolId=" + loginResp.getSchoolInfo()
                                    .get(0).getSchoolId() + "&accountId=" + loginResp.getAccountId()
                    }
            );
        } else if ("48".equals(homeFunction.getCode()) ||
                "49".equals(homeFunction.getCode()) ||
                "50".equals(homeFunction.getCode()) ||
                "55".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            String UrlHz;
            // Code 48 opens its link target unchanged. Codes 49, 50 and 55 get account_id,
            // accessToken and schoolId added.
            if ("48".equals(homeFunction.getCode())) {
                i.putExtra("KEY_URL", homeFunction.getLinkTarget());
            } else {
                UrlHz = "?account_id=" + loginResp.getAccountId() +
                        "&accessToken=" + loginResp.getAccessToken() + "&schoolId=" + loginResp
                        .getSchoolInfo().get(0).getSchoolId();
                i.putExtra("KEY_URL", homeFunction.getLinkTarget() + UrlHz);
            }
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);
        } else if ("53".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            // Code 53 sends the login's account id under the studentId name.
            String UrlHz = "?accessToken=" + loginResp.getAccessToken() +
                    "&studentId=" + loginResp.getAccountId();
            i.putExtra("KEY_URL", homeFunction.getLinkTarget() + UrlHz);
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);
        } else if ("54".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            String UrlHz = "?accessToken=" + loginResp.getAccessToken() +
                    "&schoolId=" + loginResp.getSchoolInfo().get(0).getSchoolId();
            i.putExtra("KEY_URL", homeFunction.getLinkTarget() + UrlHz);
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);
        } else if ("56".equals(homeFunction.getCode())) {
            // Codes 56, 57 and 69–71 open their link target unchanged; 57 opens it in the warranty
            // web view.
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            i.putExtra("SHOW_TITLE", "不显示");
            i.putExtra("KEY_URL", homeFunction.getLinkTarget());
            startActivity(i);
        } else if ("57".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            Intent i = new Intent(getContext(), MyWarrantyWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            i.putExtra("KEY_URL", homeFunction.getLinkTarget());
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);
        } else if ("58".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            // Same "&"-prefixed query as code 47, so the link target must already contain "?".
            skipToActivity(MyWarrantyWebViewActivity.class,
                    new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{
                            homeFunction.getName(),
                            homeFunction.getLinkTarget() + "&accessToken=" + loginResp
                                    .getAccessToken() + "&schoolId=" + loginResp.getSchoolInfo()
                                    .get(0).getSchoolId() + "&accountId=" + loginResp.getAccountId()
                    }
            );
        } else if ("69".equals(homeFunction.getCode())
                || "70".equals(homeFunction.getCode())
                || "71".equals(homeFunction.getCode())) {
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            i.putExtra("KEY_URL", homeFunction.getLinkTarget());
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);
        } else {
            // Default web branch: accessToken and schoolId are added with "?", in the same form as
            // code 54.
            LoginResp loginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (loginResp == null) {
                return;
            }
            Intent i = new Intent(getContext(), MyBaseWebViewActivity.class);
            i.putExtra("KEY_TITLE", homeFunction.getName());
            String UrlHz = "?accessToken=" + loginResp.getAccessToken() + "&schoolId=" +
                    loginResp.getSchoolInfo().get(0).getSchoolId();
            i.putExtra("KEY_URL", homeFunction.getLinkTarget() + UrlHz);
            i.putExtra("SHOW_TITLE", "不显示");
            startActivity(i);
        }
    }

    @Override
    public void initParams() {
        // Joins the app's current version with the "version" property, with no separator, into the
        // string that compareVersion later splits on dots.
        version = String.format("%s%s", AppUtil.getCurrentVersion(getContext()),
                PropertiesUtils.findPropertiesByKey(getContext(), "version"));// 查询本地版本号，拼接成三位版本号
        url = SharedUtil.getString(getContext(), "updateUrl", "");
    }

    @Override
    public void setData() {
        // Loads the cache off the main thread. CacheAsyncTask then fills the adapters and sets
        // mHomeCache.
        AppUtil.executeTask(new CacheAsyncTask());
    }

    /**
     * 更新对话框
     *
     * @param homeFunction
     */
    private void updataApp(HomeFunctions.HomeFunction homeFunction) {
        // Builds the APK file name from the client type and the function's required version.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            apkName = "Eschool_Teacher_V" + homeFunction.getVersion() + ".apk";
        } else if (AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)) {
            apkName = "Eschool_Student_V" + homeFunction.getVersion() + ".apk";
        }
        // No prompt is shown when no update URL was stored.
        if (!TextUtils.isEmpty(url)) {
            VersionInfo mVersionInfo = new VersionInfo();
            mVersionInfo.setDownloadUrl(url);
            mVersionInfo.setVersionDesc("该模块需更新到最新模块后方能使用");
            mVersionInfo.setVersionName(apkName);
            // Passes false and the application's id to the shared update popup, with the version
            // info built above.
            UpdateVersionUtil.showPopupWindows
                    (getContext(), mVersionInfo, false, EStudentApplication.getsInstance()
                            .getAppId());
        }
    }

    /**
     * 获得数据,该方法只能在子线程中调用
     *
     * @return
     */
    private HomeCache getHomeCache() {
        // Must match the file name used in rightClick, or saved pins would not be read back.
        String cacheFileName = String.format("%s_%d",
                HomeCache.class.getName(),
                AppUtil.getAccountType(getContext()).value());
        HomeCache mHomeCache = (HomeCache) AppUtil.getCacheResp(getContext(), cacheFileName);
        // A missing or unreadable cache gives an empty HomeCache, so this never returns null.
        if (mHomeCache == null) {
            mHomeCache = new HomeCache();
        }
        return mHomeCache;
    }

    /**
     * 更新UI,该方法只能在主线程调用
     */
    private void refreshUI(HomeCache mHomeCache) {
        // Fills the top grid first, then the sectioned list.
        if (mHomeCache != null) {
            refreshTopFuncs(mHomeCache.getTopHomeFunctions());
            refreshAllFuncs(mHomeCache.getModulesYSData());
        }
    }

    /**
     * 更新顶部功能区
     *
     * @param mTopFuncs
     */
    private void refreshTopFuncs(List<HomeFunctions.HomeFunction> mTopFuncs) {
        // A null or empty list leaves the grid's current data as it is.
        if (mTopFuncs != null && !mTopFuncs.isEmpty()) {
            mTopGridAdapter.setData(mTopFuncs);
        }
    }

    /**
     * 刷新所有功能区
     *
     * @param mAllFuncs
     */
    private void refreshAllFuncs(List<HomeFunctions.HomeFunction> mAllFuncs) {
        // Nothing is appended or redrawn when there are no modules.
        if (mAllFuncs == null || mAllFuncs.isEmpty()) {
            return;
        }

        for (int i = 0; i < mAllFuncs.size(); i++) {
            // A section header is added only for a module that has functions, so no header appears
            // without items under it. A null classify name becomes an empty header.
            if (mAllFuncs.get(i).getAppModuleSimpleNews() != null
                    && mAllFuncs.get(i).getAppModuleSimpleNews().size() > 0) {
                allAdapter.getData().add(new MyBaseSectionData(true,
                        DataConvertUtils.StringIsNullConvert(mAllFuncs.get(i)
                                .getClassifyName(), ""), false));
            }
            List<HomeFunctions.HomeFunction> itemFData = mAllFuncs.get(i)
                    .getAppModuleSimpleNews();
            if (itemFData != null && itemFData.size() > 0) {
                for (int j = 0; j < itemFData
                        .size(); j++) {
                    // Functions named "更多" are left out of the list. This call needs a non-null
                    // name.
                    if (!itemFData.get(j).getName().equals("更多")) {
                        allAdapter.getData().add(new MyBaseSectionData(itemFData.get(j)));
                    }
                }
            }
        }
        allAdapter.notifyDataSetChanged();
    }

    /**
     * Called for link type "1" functions whose code is not "0".
     */
    protected abstract void onHomeFunctionClicked(String name, String code);

    /**
     * Called for web functions with codes 29, 30 or 32, passing the link target.
     */
    protected abstract void onHomeFunctionShopClicked(String name, String code, String linkTarget);


    /**
     * Read by both adapters while binding, so every toggle is followed by notifyDataSetChanged on
     * each.
     */
    private boolean mEditMode = false;
    /**
     * Set to true whenever a function is pinned or unpinned. It decides whether leaving the screen
     * posts a DataChanged event.
     */
    private boolean mDataChanged = false;

    /**
     * Shows the waiting indicator, reads the cache in the background, then on the main thread
     * stores it and fills the UI before hiding the indicator.
     */
    private class CacheAsyncTask extends AsyncTask<Object, Void, HomeCache> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showWaiting(null);
        }

        @Override
        protected HomeCache doInBackground(Object... params) {
            return getHomeCache();
        }

        @Override
        protected void onPostExecute(HomeCache result) {
            super.onPostExecute(result);
            // Stored before refreshUI, so rightClick can write the edited top list back into this
            // object.
            mHomeCache = result;
            refreshUI(result);
            hideWaiting();
        }
    }

    /**
     * 显示是否退出的对话框
     */
    private void showIgnoreEditDialog() {
        // Confirmation shown when leaving edit mode by back: cancel keeps editing, and confirm
        // leaves without saving.
        LemonHelloInfo info = new LemonHelloInfo()
                .setTitle("温馨提示:")
                .setContent(Html.fromHtml("您当前处于&nbsp;&nbsp;" +
                        "<font color=\"red\" >" + "编辑模式" + "</font>&nbsp;&nbsp;确定不保存就退出吗？"))
                .addAction(new LemonHelloAction("取消", new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo,
                                        LemonHelloAction helloAction) {
                        helloView.hide();
                    }
                }))
                .addAction(new LemonHelloAction("确定", new LemonHelloActionDelegate() {
                    @Override
                    public void onClick(LemonHelloView helloView, LemonHelloInfo helloInfo,
                                        LemonHelloAction helloAction) {
                        helloView.hide();
                        // Confirm turns edit mode off and redraws, then finishes. Nothing is
                        // written to the cache file or server, and no DataChanged event is posted.
                        mEditMode = !mEditMode;
                        setRightBtnTxt(mEditMode ? "完成" : "编辑");
                        setMiddleTxt(mEditMode ? "编辑功能" : "全部功能");
                        allAdapter.notifyDataSetChanged();
                        mTopGridAdapter.notifyDataSetChanged();
                        finish();
                    }
                }));
        info.show(this);
    }


    @Override
    public void positiveClick() {
        // Closes the screen after the base class handles the positive action.
        super.positiveClick();
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Same rules as leftClick. Returning true consumes the back key, so the base class
                // never finishes the activity on its own.
                if (mEditMode) {
                    showIgnoreEditDialog();
                } else {
                    if (mDataChanged) {
                        EventBus.getDefault().post(initEventData());
                    }
                    finish();
                }
                return true;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Wraps reqHomeFunctions so rightClick can hand it to the REST executor.
     */
    private Runnable mHomeFunctionsRunnable = new Runnable() {
        @Override
        public void run() {
            reqHomeFunctions();
        }
    };

    /**
     * Wraps mDataChanged in a Bundle under KEY_MAIN_FUNC_MGR. It is posted only when that flag is
     * true.
     */
    private DataChanged<Bundle> initEventData() {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_MAIN_FUNC_MGR", mDataChanged);
        return new DataChanged<>(mBundle);
    }

    private void topClickOp(HomeFunctions.HomeFunction homeFunction) {
        // Removes the first equal entry from the top list and clears its flag so the full list
        // shows it as unpinned again.
        mTopGridAdapter.getAllData().remove(homeFunction);
        mTopGridAdapter.notifyDataSetChanged();
        homeFunction.setHasTop(false);
        allAdapter.notifyDataSetChanged();
        mDataChanged = true;
    }

    /**
     * 格式化分割版本号
     *
     * @param version
     * @return
     */
    private List<Integer> splitVersion(String version) {
        // The input must have at least three dot-separated integer parts, or parsing and indexing
        // throw. A fourth part is kept, a missing one becomes 0, and anything past four is
        // ignored. For example "1.2.3" gives [1, 2, 3, 0].
        String[] ver = version.split("[.]");
        int length = ver.length;
        List<Integer> verList = new ArrayList<>(4);
        verList.add(0, Integer.parseInt(ver[0]));
        verList.add(1, Integer.parseInt(ver[1]));
        verList.add(2, Integer.parseInt(ver[2]));
        if (ver.length == 4) {
            verList.add(3, Integer.parseInt(ver[3]));
        } else {
            verList.add(3, 0);
        }

        return verList;
    }

    /**
     * 比较版本号 v1>v2:return 1 v1=v2:return 0 v1<v2:return -1
     *
     * @param v1 第一个版本号
     * @param v2 第二个版本号
     * @return
     */
    private int compareVersion(String v1, String v2) {
        // An empty version on either side counts as equal, so a function without a version never
        // triggers the update prompt.
        if (TextUtils.isEmpty(v1) || TextUtils.isEmpty(v2)) {
            return 0;
        }
        List<Integer> v1List = splitVersion(v1);
        List<Integer> v2List = splitVersion(v2);
        // Compares part by part as numbers. For "1.2.3" against "1.2.10", index 2 gives 3 < 10, so
        // the result is -1; a string comparison would have ranked "3" higher.
        for (int i = 0; i < v1List.size(); i++) {
            if (v1List.get(i) > v2List.get(i)) {
                return 1;
            } else if (v1List.get(i) < v2List.get(i)) {
                return -1;
            }
        }

        return 0;
    }

    private void reqHomeFunctions() {
        // Leaves early when showNetErrorToast reports true or when no login is cached, hiding the
        // waiting indicator in both cases.
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetErrorToast()) {
            hideWaiting();
            return;
        }
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }
        List<String> postArry = new ArrayList<>();
        // Sends the pinned ids in grid order, with a null id sent as an empty string.
        for (int i = 0; i < mTopGridAdapter.getAllData().size(); i++) {
            postArry.add(DataConvertUtils.StringIsNullConvert(mTopGridAdapter.getAllData().get(i)
                    .getId(), ""));
        }

        LogUtils.i("传递的postArry数据：" + postArry.toString());
        // Posts the id list with the access token to saveHomeFunctions. The call is queued, and
        // the answer arrives in the callback.
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("app", "v0.3");
        Call<HomeFunctions> mCall = mRestService.saveHomeFunctions(postArry,
                mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<HomeFunctions>() {
            @Override
            public void onResponse(Response<HomeFunctions> response, Retrofit retrofit) {
                hideWaiting();
                // Only an unsuccessful response shows a message. A successful save is silent.
                if (!response.isSuccess()) {
                    ToastManager.getInstance(getContext()).show("保存失败");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
                hideWaiting();
                ToastManager.getInstance(getContext()).show("保存失败");
            }
        });
    }

    /**
     * 顶部
     */
    private class TopGridAdapter extends CommonAdapter<HomeFunctions.HomeFunction> {


        public TopGridAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, final HomeFunctions.HomeFunction item,
                            boolean isScrolling) {
            // Both branches set the background because grid cells are reused across edit-mode
            // toggles.
            if (mEditMode) {
                mHolder.getView(R.id.func_parent).setBackground(ContextCompat.getDrawable
                        (getContext(), R.drawable.banner_shape));
            } else {
                mHolder.getView(R.id.func_parent).setBackgroundColor(ContextCompat.getColor
                        (getContext(), R.color.white));
            }

            // The cell's click listener follows the mode: in edit mode a tap unpins, otherwise it
            // goes through the same launch path as the full list.
            if (mEditMode) {
                mHolder.getView(R.id.func_parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        topClickOp(item);
                    }
                });
            } else {
                mHolder.getView(R.id.func_parent).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        disposeAllAdapterClickOp(item);
                    }
                });
            }

            // The cell is made invisible unless its code is "0", with the icon loaded at the 32dp
            // size. func_hint shows the delete icon.
            mHolder.setInvisible(R.id.func_parent, !"0".equalsIgnoreCase(item.getCode()))
                    .setImageIconUrl(R.id.func_icon, item.getIcon(),
                            (int) (getResources().getDimension(R.dimen.dp32)))
                    .setText(R.id.func_name, item.getName())
                    .setImageResource(R.id.func_hint, R.drawable.function_del);

        }
    }

    /**
     * 全部
     */
    private class AllGridAdapter extends CommonAdapter<HomeFunctions.HomeFunction> {


        public AllGridAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(final ViewHolder mHolder, final HomeFunctions.HomeFunction item,
                            boolean isScrolling) {

            ImageView view = (ImageView) mHolder.getView(R.id.func_icon);
            mHolder.setInvisible(R.id.func_parent, !"0".equalsIgnoreCase(item.getCode()))
                    .setImageIconUrl(R.id.func_icon, item.getIcon(),
                            (int) (getResources().getDimension(R.dimen.dp32)))
                    .setText(R.id.func_name, item.getName())
                    .setVisible(R.id.func_hint, false)
                    .setImageResource(R.id.func_hint, R.drawable.function_add)
                    .setVisible(R.id.func_has_top, mEditMode && item.isHasTop());

        }
    }

}
