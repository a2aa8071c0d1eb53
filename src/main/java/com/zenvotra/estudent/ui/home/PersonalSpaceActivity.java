/*
 * Shows a personal space screen with two lists of folder and file entries: a private "my files"
 * list and a shared list. Both lists are loaded through FileManager, whose listener callbacks fill
 * the adapters. The shared list loads once the adapters exist and reloads whenever a DataChanged
 * event reports a successful PUBLIC task. Tapping a file opens a local copy or starts
 * OpenFileService to fetch it, and tapping a folder opens PersonalFileListActivity. Swipe-delete,
 * share and new-folder actions call FileManager, and their callbacks update the adapters and the
 * two copies of the shared data used by the name filter.
 */
package com.zenvotra.estudent.ui.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.app.activity.LocalFileShowActivity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.enums.FileType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.model.FoldersResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.DialogUtil;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.IntentHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.OpenFileUtil;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.SkipActivity;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CommonMenuItem;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenu;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenuCreator;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenuItem;
import com.velvatra.commonlib.applib.refreshxlistview.xlistview.SwipeMenuXListView;
import com.velvatra.commonlib.applib.xutils.http.HttpException;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseInfo;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.OpenFileService;
import com.zenvotra.estudent.ui.bussiness.FileManager;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Description :个人空间
 */

public class PersonalSpaceActivity extends BaseTitleActivity {
    /**
     * Header row for the private list; clicking it toggles mMyFilesView and fetches the private
     * entries each time the list is expanded.
     */
    private CommonMenuItem mMyFilesContainer;
    private SwipeMenuXListView mMyFilesView;

    /**
     * Set by the search box's afterTextChanged to the latest text.
     */
    private Editable EditTextstr;

    private ScrollView mScrollView;
    private CommonMenuItem mSharedFilesContainer;
    private SwipeMenuXListView mSharedFilesView;
    /**
     * These flags drive each list's visibility and the header arrow icon; refreshUI can also force
     * the private flag to true after a folder is created.
     */
    private boolean isMyFilesExpand = false;
    private boolean isSharedFilesExpand = false;

    private FilesDirAdapter mMyFilesAdapter;
    private FilesDirAdapter mSharedFilesAdapter;

    /**
     * Index order matters: FilesDirAdapter.getItemViewType returns 0 for folders and 1 for files,
     * and these values select the layout at that index.
     */
    private final int[] layoutIds = {
            R.layout.layout_personal_space_item,//文件夹item
            R.layout.layout_personal_fileslist_item//文件列表item
    };
    private String accountId;
    private String search;
    private EditText search_editview;
    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult so other permission
     * results are ignored.
     */
    private int REQUEST_PERMISSION_CODE = 100;
    /**
     * Starts true, so before any permission result arrives newDownloadFile assumes storage access
     * and starts the download service.
     */
    private boolean GrantResult=true;

    /**
     * listData holds the full shared list restored when the search box is cleared, listDataBf is
     * the source the filter scans, and searchResultData is a reused buffer for matches; findShare
     * fills the first two and deleteShare removes from both.
     */
    private List<FoldersResp> listDataBf = new ArrayList<>(), listData = new ArrayList<>(), searchResultData = new ArrayList<>();

    @Override
    public int centerLayoutId() {
        return R.layout.activity_personal_space_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        showNewFolderDialog();
    }

    /**
     * Clicks on the two header rows arrive here. The toggle always happens, but a fast double
     * click skips the fetch, so the list shows its previous contents.
     */
    @Override
    public void onOtherClick(View v) {
        if (v.getId() == mMyFilesContainer.getId()) {
            isMyFilesExpand = !isMyFilesExpand;
            mMyFilesView.setVisibility(isMyFilesExpand ? View.VISIBLE : View.GONE);
            mMyFilesContainer.setMenuRightResource(isMyFilesExpand ? R.drawable.arrows_top : R.drawable.arrows_bottom);
            if (isMyFilesExpand) {
                if (!BtnClickUtils.isFastDoubleClick()) {
                    // The private list is fetched only on expand, so it stays empty until the
                    // header is first opened.
                    FileManager.getManager(getContext()).findMy("", mFindMyListener);
                }
            }

        } else if (v.getId() == mSharedFilesContainer.getId()) {
            isSharedFilesExpand = !isSharedFilesExpand;
            mSharedFilesView.setVisibility(isSharedFilesExpand ? View.VISIBLE : View.GONE);
            mSharedFilesContainer.setMenuRightResource(isSharedFilesExpand ? R.drawable.arrows_top : R.drawable.arrows_bottom);
            if (isSharedFilesExpand) {
                if (!BtnClickUtils.isFastDoubleClick()) {
                    FileManager.getManager(getContext()).findShare(mFindShareListener, accountId);
                }
            }
        }
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        // The center layout's root must be a ScrollView, or this cast throws.
        mScrollView = (ScrollView) rootView;
        mScrollView.smoothScrollTo(0, 0);
        mMyFilesContainer = (CommonMenuItem) findViewById(R.id.my_files_container);
        mMyFilesView = (SwipeMenuXListView) findViewById(R.id.my_files);
        // Both lists sit inside the scroll view, so each is told so, and pull refresh and
        // load-more are turned off for both.
        mMyFilesView.setInScrollView(true);
        mSharedFilesContainer = (CommonMenuItem) findViewById(R.id.shared_files_container);
        mSharedFilesView = (SwipeMenuXListView) findViewById(R.id.shared_files);
        mSharedFilesView.setInScrollView(true);
        mMyFilesView.setPullRefreshEnable(false);
        mMyFilesView.setPullLoadEnable(false);
        mSharedFilesView.setPullRefreshEnable(false);
        mSharedFilesView.setPullLoadEnable(false);
        mMyFilesView.setMenuCreator(createSwipeMenu());
        mSharedFilesView.setMenuCreator(createSwipeMenu());
        // The shared header is hidden while its list stays visible, so the shared list is always
        // shown; isSharedFilesExpand is never toggled by a user click.
        mSharedFilesContainer.setVisibility(View.GONE);
        mSharedFilesView.setVisibility(View.VISIBLE);
        initPermission();
        initSearchViews(rootView);
    }


    /**
     * 申请运行时权限
     */
    private void initPermission() {
        // Runtime permission checks apply only from API 23; on older versions storage access is
        // granted at install time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWiteStoragePemisson = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadStoragePemisson = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            // A request is made if either the write or the read permission is missing.
            if ((hasWiteStoragePemisson != PackageManager.PERMISSION_GRANTED) || (hasReadStoragePemisson != PackageManager.PERMISSION_GRANTED)) {
                //运行时权限的申请
                requestMyPermission();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestMyPermission() {
        String[] permissionList = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The extra version check keeps the call guarded even though the method is annotated
            // for API 23.
            this.requestPermissions(permissionList, this.REQUEST_PERMISSION_CODE);
        }
    }

    /**
     * 处理权限申请的回调
     *
     * @param requestCode  申请码
     * @param permissions  所有的权限
     * @param grantResults 接受申请结果
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // GrantResult is reset to true on each result and set to false if any entry was denied,
        // showing one toast per denied permission. An empty result array, as when the request is
        // interrupted, leaves it true.
        if (requestCode == REQUEST_PERMISSION_CODE) {
            this.GrantResult=true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    //拒绝授权的操作
                    this.GrantResult=false;
                    ToastManager.getInstance(this).show("您没有授权，不能进行相应的下载操作，您需要进行授权，才能下载文件");
                }
            }
        }
    }

    /**
     * Filtering has two triggers: the keyboard search action and every text change. Both route
     * through onSerach over the shared list.
     */
    private void initSearchViews(View mView) {
        search_editview = (EditText) mView.findViewById(R.id.search_editview);
        search_editview.setHint("输入文件名进行筛选");
        search_editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; returning false for other actions lets the
                // default handling run.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
                    search = search_editview.getText().toString();
                    // An empty query here shows a toast, while clearing the text through the
                    // watcher restores the full list instead.
                    if (!TextUtils.isEmpty(search)) {
                        onSerach(search);
                    } else {
                        ToastManager.getInstance(getActivity()).show("请输入搜索关键字");
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
        search_editview.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                EditTextstr = s;
                // Relies on mSharedFilesAdapter having been created in setData. Empty text puts
                // back the full listData; otherwise the text is filtered.
                if (s.toString().equals("")) {
                    mSharedFilesAdapter.getAllData().clear();
                    mSharedFilesAdapter.addData(listData);
                } else {
                    onSerach(s.toString());
                }
            }

        });
    }

    /**
     * Rebuilds the shared adapter from listDataBf using case-sensitive String.contains. For
     * example, "Re" matches "Report.pdf" but not "report.pdf", and an empty string matches every
     * entry.
     */
    private void onSerach(String s) {
        mSharedFilesAdapter.getAllData().clear();
        searchResultData.clear();
        for (int i = 0; i < listDataBf.size(); i++) {
            if (listDataBf.get(i).getName().contains(s)) {
                searchResultData.add(listDataBf.get(i));
            }
        }
        // With no match the adapter has already been cleared, so notifying it shows an empty list.
        if (searchResultData.size() == 0) {
            LogUtils.i("没有匹配的结果");
            mSharedFilesAdapter.notifyDataSetChanged();
        } else {
            mSharedFilesAdapter.addData(searchResultData);
        }
    }

    @Override
    public void setListener() {
        mMyFilesContainer.setOnClickListener(this);
        mSharedFilesContainer.setOnClickListener(this);
        mMyFilesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A null item or a fast double click ends the handler before anything is opened or
                // logged.
                FoldersResp item = (FoldersResp) parent.getItemAtPosition(position);
                if (item == null || BtnClickUtils.isFastDoubleClick()) {
                    return;
                }
                // Type 2 marks a file, which is opened or downloaded; any other type is treated as
                // a folder and opened in PersonalFileListActivity.
                if (item.getType() == 2) {
                    newDownloadFile(item, FileType.PRIVATE);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_SPACE_FOLDER", item);
                    bundle.putInt("KEY_FILE_TYPE", FileType.PRIVATE.value());
                    // Only private folders pass the account id on; the shared branch below sends
                    // the folder and file type only.
                    bundle.putString("KEY_ID", accountId);
                    SkipActivity.get(getContext()).skipToActivity(PersonalFileListActivity.class, bundle);
                }
                // The analytics event is sent after either branch, so every non-ignored tap is
                // counted.
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_FILES.name(),UMengDataDistribution.ES_MAIN_FILES.value());
            }
        });
        mSharedFilesView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                FoldersResp item = (FoldersResp) parent.getItemAtPosition(position);
                if (item == null || BtnClickUtils.isFastDoubleClick()) {
                    return;
                }
                if (item.getType() == 2) {
                    newDownloadFile(item, FileType.PUBLIC);
                } else {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_SPACE_FOLDER", item);
                    bundle.putInt("KEY_FILE_TYPE", FileType.PUBLIC.value());
                    SkipActivity.get(getContext()).skipToActivity(PersonalFileListActivity.class, bundle);
                }
                EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_SHARE.name(),UMengDataDistribution.ES_MAIN_SHARE.value());
            }
        });
        mMyFilesView.setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The row position goes to FileManager and comes back in the delete callback,
                // which then removes the item at that same index from the adapter.
                showWaiting("正在删除...", true);
                FileManager.getManager(getContext()).deleteMy(mMyFilesAdapter.getItem(position).getObjectId(), position, mDeleteMyListener);
            }
        });
        mSharedFilesView.setOnMenuItemClickListener(new SwipeMenuXListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                showWaiting("正在删除...", true);
                FileManager.getManager(getContext()).deleteShare(mSharedFilesAdapter.getItem(position).getObjectId(), position, mDeleteShareListener);
            }
        });

    }

    /**
     * A null or empty result leaves the current private entries in place; the waiting indicator is
     * hidden in every case.
     */
    FileManager.FindMyListener mFindMyListener = new FileManager.FindMyListener() {
        @Override
        public void findMy(List<FoldersResp> mFoldersResps) {
            if (mFoldersResps != null && !mFoldersResps.isEmpty()) {
                mMyFilesAdapter.getAllData().clear();
                mMyFilesAdapter.addData(mFoldersResps);
            }
            hideWaiting();
        }
    };
    FileManager.FindShareListener mFindShareListener = new FileManager.FindShareListener() {
        @Override
        public void findShare(List<FoldersResp> mFoldersResps) {
            // On a non-empty result the adapter, listData and listDataBf are all replaced with the
            // same entries, keeping the filter source in step with what is shown.
            if (mFoldersResps != null && !mFoldersResps.isEmpty()) {
                mSharedFilesAdapter.getAllData().clear();
                mSharedFilesAdapter.addData(mFoldersResps);
                listData.clear();
                listData.addAll(mFoldersResps);
                listDataBf.clear();
                listDataBf.addAll(mFoldersResps);
            }
            hideWaiting();
        }
    };

    /**
     * Only the first returned entry is used; refreshUI puts it at the top of the private list.
     */
    FileManager.CreateMyListener mCreateMyListener = new FileManager.CreateMyListener() {
        @Override
        public void createMy(List<FoldersResp> mFoldersResps) {
            if (mFoldersResps != null && !mFoldersResps.isEmpty()) {
                refreshUI(mFoldersResps.get(0));
            }
            hideWaiting();
        }
    };

    FileManager.CreateShareListener mCreateShareListener = new FileManager.CreateShareListener() {
        @Override
        public void createShare(ViewHolder mHolder) {
            if (mHolder != null) {
                // The row's share icon is switched to the pressed image and its click listener
                // cleared, so the same file cannot be shared twice from this row.
                mHolder.setImageResource(R.id.file_share, R.drawable.share_file_pressed).setOnClickListener(R.id.file_share, null);
                // The PUBLIC success event is also received by onEventMainThread here, which
                // reloads the shared list so the newly shared file appears.
                EventBus.getDefault().post(initEventData(FileType.PUBLIC, true));
            }
            hideWaiting();
        }
    };

    FileManager.DeleteMyListener mDeleteMyListener = new FileManager.DeleteMyListener() {
        @Override
        public void deleteMy(boolean isSuccess, int position) {
            if (isSuccess) {
                if (mMyFilesAdapter != null) {
                    mMyFilesAdapter.getAllData().remove(position);
                    mMyFilesAdapter.notifyDataSetChanged();
                    // This posts a PUBLIC success event, which makes onEventMainThread reload the
                    // shared list.
                    EventBus.getDefault().post(initEventData(FileType.PUBLIC, true));
                }
            }
            hideWaiting();
        }
    };

    FileManager.DeleteShareListener mDeleteShareListener = new FileManager.DeleteShareListener() {
        @Override
        public void deleteShare(boolean isSuccess, int position) {
            if (isSuccess) {
                if (mSharedFilesAdapter != null) {
                    // The item is read before removal so the same object can also be removed from
                    // listData and listDataBf, which keeps later filtering and clearing from
                    // bringing it back.
                    FoldersResp removed = mSharedFilesAdapter.getItem(position);
                    mSharedFilesAdapter.getAllData().remove(position);
                    listData.remove(removed);
                    listDataBf.remove(removed);
                    mSharedFilesAdapter.notifyDataSetChanged();
                    // A PRIVATE event does not match the PUBLIC check in onEventMainThread, so
                    // this activity does not reload on it.
                    EventBus.getDefault().post(initEventData(FileType.PRIVATE, true));
                }
            }
            hideWaiting();
        }
    };

    @Override
    public void initParams() {
        // The account id from the launching intent is used for shared-list queries and passed to
        // private folder screens.
        accountId = getIntent().getStringExtra("KEY_ID");
        // Registration here is paired with unregister in onDestroy so events stop after the
        // activity is destroyed.
        EventBus.getDefault().register(this);
        setMiddleTxt(getIntent().getStringExtra("KEY_TITLE"));
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_CS.name(),UMengDataDistribution.ES_MAIN_CS.value());
    }

    @Override
    public void setData() {
        // Both adapters start with null data and share the same two layouts; the file type decides
        // how share buttons behave.
        mMyFilesAdapter = new FilesDirAdapter(mMyFilesView, layoutIds, null, FileType.PRIVATE);
        mMyFilesView.setAdapter(mMyFilesAdapter);

        mSharedFilesAdapter = new FilesDirAdapter(mSharedFilesView, layoutIds, null, FileType.PUBLIC);
        mSharedFilesView.setAdapter(mSharedFilesAdapter);

        // Only the shared list is requested up front; its listener hides this waiting indicator.
        showWaiting(null);
        FileManager.getManager(getContext()).findShare(mFindShareListener, accountId);
    }

    private SwipeMenuCreator createSwipeMenu() {
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Each row gets one delete item, so the menu index passed to onMenuItemClick is
                // always 0.
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#fc7a62")));
                // Converts 72dp to pixels for the current screen density.
                deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72f, getActivity().getResources().getDisplayMetrics()));
                deleteItem.setTitle("删除");
                deleteItem.setTitleSize(18);
                deleteItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(deleteItem);
            }
        };
    }

    /**
     * 下载文件
     *
     * @param item
     */
    public void downloadFiles(FoldersResp item, FileType mFileType) {

        // The local copy is expected in the received-files directory under the entry's name. If it
        // exists and can be opened, FileManager opens it, with OpenFileUtil used when that returns
        // false; otherwise OpenFileService is started with the entry and file type.
        File mFile = new File(FileUtil.getReceivedFileDir(getContext()), item.getName());
        if (mFile.exists() && mFile.getName().equals(item.getName())) {
            if (FileManager.getManager(getContext()).canOpenFile(mFile)) {
                if (!FileManager.getManager(getContext()).openFile(mFile)) {
                    OpenFileUtil.openFile(getContext(), mFile);
                }
            }
        } else {
            Intent mIntent = new Intent(getContext(), OpenFileService.class);
            mIntent.putExtra("KEY_RESULT", (Serializable) item);
            mIntent.putExtra("KEY_FILE_TYPE", mFileType);
            getContext().startService(mIntent);
        }
    }


    public void newDownloadFile(FoldersResp item, FileType mFileType) {
        // When the file already exists locally it is previewed based on its extension. Only exact
        // lower-case or upper-case suffixes match, so "notes.TXT" opens in LocalFileShowActivity
        // while "photo.jpeg" or "a.Pdf" reach the unsupported-format toast.
        File mFile = new File(FileUtil.getReceivedFileDir(getContext()), item.getName());
        if (mFile.exists() && mFile.getName().equals(item.getName())) {
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_JSFX_FILE.name(),UMengDataDistribution.ES_MODULE_JSFX_FILE.value());
            String fileName = item.getName();
            if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".png") || fileName.endsWith(".PNG")) {
                Intent intent1 = new Intent(PersonalSpaceActivity.this, ImageDetailActivity.class);
                // The path is built by direct concatenation, so it points at mFile only when the
                // directory string ends with a separator; the same holds for the document path
                // below.
                intent1.putExtra("KEY_IMG_URL", "file:///" + FileUtil.getReceivedFileDir(getContext())+ item.getName());
                intent1.putExtra("SHOW_TITLE", "不显示");
                startActivity(intent1);
            }
            if (fileName.endsWith(".doc") || fileName.endsWith(".xls") || fileName.endsWith(".xlsx") || fileName.endsWith(".XLS") || fileName.endsWith(".DOC") ||
                    fileName.endsWith(".docx") || fileName.endsWith(".DOCX") || fileName.endsWith(".PDF") || fileName.endsWith(".pdf") || fileName.endsWith(".PPTX") || fileName.endsWith(".pptx")
                    || fileName.endsWith(".PPT") || fileName.endsWith(".ppt") || fileName.endsWith(".TXT") || fileName.endsWith(".txt")) {
                Bundle bundleData = new Bundle();
                bundleData.putString("file", FileUtil.getReceivedFileDir(getContext()) + item.getName());
                bundleData.putString("name", item.getName());
                Intent intent1 = new Intent(this, LocalFileShowActivity.class);
                intent1.putExtras(bundleData);
                startActivity(intent1);
            }
            // This condition negates every suffix tested above, so the toast appears only when
            // neither preview branch ran.
            if (!fileName.endsWith(".doc") && !fileName.endsWith(".xls") && !fileName.endsWith(".xlsx") && !fileName.endsWith(".XLS") && !fileName.endsWith(".DOC") &&
                    !fileName.endsWith(".docx") && !fileName.endsWith(".DOCX") && !fileName.endsWith(".PDF") && !fileName.endsWith(".pdf") && !fileName.endsWith(".PPTX") && !fileName.endsWith(".pptx")
                    && !fileName.endsWith(".PPT") && !fileName.endsWith(".ppt") && !fileName.endsWith(".TXT") && !fileName.endsWith(".txt") && !fileName.endsWith(".jpg") && !fileName.endsWith(".JPG") && !fileName.endsWith(".png") && !fileName.endsWith(".PNG")) {
                ToastManager.getInstance(this).show("抱歉不支持该格式预览");
            }
        } else {
            // With no local copy, the download starts only if permissions were granted. Otherwise
            // permission is requested again, and the user must tap the entry again after granting
            // it.
            if (GrantResult){
                Intent mIntent = new Intent(getContext(), OpenFileService.class);
                mIntent.putExtra("KEY_RESULT", (Serializable) item);
                mIntent.putExtra("KEY_FILE_TYPE", mFileType);
                getContext().startService(mIntent);
            }else {
                initPermission();
            }

        }
    }

    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> mDataChanged) {
        Bundle mBundle = mDataChanged.getMsg();
        // The file type is read as an int and defaults to 0 when missing; the task result defaults
        // to false.
        FileType mFileType = FileType.valueOf(mBundle.getInt("KEY_FILE_TYPE", 0));
        boolean isTaskSuccess = mBundle.getBoolean("KEY_TASK_RESULT", false);
        // Only a successful PUBLIC task reloads the shared list; other events are ignored here.
        if (isTaskSuccess && mFileType == FileType.PUBLIC) {
            FileManager.getManager(getContext()).findShare(mFindShareListener, accountId);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Adapter used by both lists; mFileType decides whether rows offer the share button.
     */
    private class FilesDirAdapter extends CommonAdapter<FoldersResp> {
        private FileType mFileType;

        private FilesDirAdapter(AbsListView abs, int[] layoutId, List<FoldersResp> data, FileType mFileType) {
            super(abs, layoutId, data);
            this.mFileType = mFileType;
        }

        @Override
        public int getItemViewType(int position) {
            FoldersResp item = getItem(position);
            // Entries of type 2 are files and use layout index 1; all others are folders and use
            // index 0.
            if (item.getType() == 2) {
                return 1;
            }
            return 0;
        }

        @Override
        public void convert(ViewHolder mHolder, FoldersResp item, boolean isScrolling) {
            // The view type is recomputed from the holder's position to choose between the folder
            // and file row setup.
            int type = getItemViewType(mHolder.getPosition());
            if (type == 0) {
                refreshDir(mHolder, item);
            } else {
                refreshFile(mHolder, item);
            }
        }

        private void refreshDir(ViewHolder mHolder, FoldersResp item) {
            mHolder.setText(R.id.files_dir_name, item.getName());
        }

        private void refreshFile(ViewHolder mHolder, FoldersResp item) {
            // Loads the thumbnail at size 96 and uses the icon chosen from the file name as the
            // fallback image.
            PicassoUtil.getPicasso(getApplicationContext()).loadUrl(item.getThumbnail(), getFileIcon(item.getName()), 96, (ImageView) mHolder.findViewById(R.id.file_icon));
            mHolder.setText(R.id.file_name, item.getName())
                    .setText(R.id.file_size, FileUtil.formatFileSize(item.getSize()))
                    .setText(R.id.file_date, item.getCreateDate())
                    .setImageResource(R.id.file_share, mFileType == FileType.PUBLIC ? -999 : (item.isShared() ? R.drawable.share_file_pressed : R.drawable.share_file_default))
                    .setOnClickListener(R.id.file_share, mFileType == FileType.PUBLIC ? null : new ShareBtnClick(mHolder, item));
        }

        private int getFileIcon(String mFileName) {

            // The checks run in order and the first match wins; a name matching none of them gets
            // the unknown icon.
            if (FileUtil.isPdfFile(mFileName)) {
                return R.drawable.pdf;
            } else if (FileUtil.isPptFile(mFileName)) {
                return R.drawable.ppt;
            } else if (FileUtil.isWordFile(mFileName)) {
                return R.drawable.word;
            } else if (FileUtil.isVideoFile(mFileName)) {
                return R.drawable.video;
            } else if (FileUtil.isImgFile(mFileName)) {
                return R.drawable.pic;
            } else if (FileUtil.isXlsFile(mFileName)) {
                return R.drawable.xlsx;
            } else if (FileUtil.isZipFile(mFileName)) {
                return R.drawable.zip;
            }
            return R.drawable.unknown;
        }
    }

    /**
     * Keeps the row holder together with its entry so a successful share can update that exact
     * row's icon.
     */
    private class ShareBtnClick implements View.OnClickListener {
        private ViewHolder mHolder;
        private FoldersResp mResp;

        private ShareBtnClick(ViewHolder mHolder, FoldersResp mResp) {
            this.mHolder = mHolder;
            this.mResp = mResp;
        }

        @Override
        public void onClick(View v) {
            showShareDialog(mHolder, mResp);
        }
    }

    private void showShareDialog(final ViewHolder mHolder, final FoldersResp mResp) {
        View mView = View.inflate(getContext(), R.layout.layout_personal_space_share_file_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(this);
        // The dialog shows the name built from dir and name with its extension removed by
        // FileUtil.
        String fileName = FileUtil.getFileNameNoFormat(String.format("%s/%s", mResp.getDir(), mResp.getName()));
        mDialogUtil.showDialog(mView).setText(R.id.dialog_share_file_name, fileName).setOnClickListener(R.id.dialog_share_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The holder travels with the request so mCreateShareListener can change that
                // row's icon; the dialog closes right after the request is sent.
                showWaiting("正在共享...", true);
                FileManager.getManager(getContext()).createShare(mResp.getObjectId(), mHolder, mCreateShareListener);
                mDialogUtil.dismissDialog();
            }
        }).setOnClickListener(R.id.dialog_share_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });

    }

    private void showDownloadDialog(final FoldersResp item, final FileType mFileType) {
        View mView = View.inflate(getContext(), R.layout.layout_download_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(this);
        // Confirming shows a waiting indicator and hands the entry to downloadFile; cancelling
        // only closes the dialog.
        mDialogUtil.showDialog(mView).setOnClickListener(R.id.dialog_download_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showWaiting("正在打开文件...", true);
                downloadFile(item, mFileType);
                mDialogUtil.dismissDialog();
            }
        }).setOnClickListener(R.id.dialog_download_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    private void downloadFile(FoldersResp item, FileType mFileType) {
        // On success, a file FileManager reports as openable is opened, and if opening fails the
        // user is offered an app install. The waiting indicator is hidden on both success and
        // failure.
        FileManager.getManager(getContext()).downloadFile(item, mFileType, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                if (FileManager.getManager(getContext()).canOpenFile(responseInfo.result)) {
                    boolean isSuccess = FileManager.getManager(getContext()).openFile(responseInfo.result);
                    if (!isSuccess) {
                        showThirdPartAppDialog();
                    }
                }
                hideWaiting();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideWaiting();
            }
        });
    }

    private void showThirdPartAppDialog() {
        View mView = View.inflate(getContext(), R.layout.layout_download_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(this);
        // Reuses the download dialog layout with its description replaced by an install prompt.
        mDialogUtil.showDialog(mView).setText(R.id.dialog_download_desc, "系统检测到你的手机中没有安装打开该文件的应用，是否立即安装？建议在WIFI环境下进行！")
                .setOnClickListener(R.id.dialog_download_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showWaiting("正在下载应用...", true);
                        downloadThirdApp();
                        mDialogUtil.dismissDialog();
                    }
                }).setOnClickListener(R.id.dialog_download_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }

    private void downloadThirdApp() {
        // Downloads an installer package from a fixed address. Install intents are launched both
        // for a fresh download and for an existing file, and any exception from startActivity is
        // swallowed so hideWaiting still runs.
        FileManager.getManager(getContext()).downloadFile("http://kad.www.wps.cn/wps/download/android/kingsoftoffice_2052/moffice_2052_wpscn.apk", new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                try {
                    startActivity(IntentHelper.getApkFileIntent(responseInfo.result.getAbsolutePath()));
                } catch (Exception e) {
                }
                hideWaiting();
            }

            @Override
            public void onFileExists(String existsFilePath) {
                super.onFileExists(existsFilePath);
                try {
                    startActivity(IntentHelper.getApkFileIntent(existsFilePath));
                } catch (Exception e) {
                }
                hideWaiting();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideWaiting();
            }
        });
    }

    private void showNewFolderDialog() {
        View mView = View.inflate(getContext(), R.layout.layout_personal_space_new_folder_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(this);
        mDialogUtil.showDialog(mView);
        final EditText mEditText = (EditText) mDialogUtil.findViewById(R.id.dialog_new_folder_name);
        Spinner mSpinner = (Spinner) mDialogUtil.findViewById(R.id.dialog_new_folder_choose);
        // The spinner is filled from the folders string array with the first option selected.
        mSpinner.setAdapter(new ArrayAdapter<String>(getContext(), R.layout.layout_spinner_item, R.id.spinner_item, getResources().getStringArray(R.array.folders)));
        mSpinner.setSelection(0);

        mDialogUtil.setOnClickListener(R.id.dialog_new_folder_ensure, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed; an empty name shows a toast and returns without closing the
                // dialog, so the user can correct it.
                String folderName = mEditText.getText().toString().trim();
                if (TextUtils.isEmpty(folderName)) {
                    ToastManager.getInstance(getContext()).show("输入文件夹名称");
                    return;
                }
                showWaiting("正在创建...");
                // The dialog is dismissed right after the request is sent; mCreateMyListener adds
                // the new folder when the server answers.
                FileManager.getManager(getContext()).createMy(folderName, mCreateMyListener);
                mDialogUtil.dismissDialog();
            }
        }).setOnClickListener(R.id.dialog_new_folder_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialogUtil.dismissDialog();
            }
        });
    }


    /**
     * Puts the new folder at the top of the private list and expands that list if it is collapsed,
     * without triggering a new fetch.
     */
    private void refreshUI(FoldersResp mFoldersResp) {
        mMyFilesAdapter.addDataToFirst(mFoldersResp);
        mMyFilesAdapter.notifyDataSetChanged();
        if (!isMyFilesExpand) {
            isMyFilesExpand = !isMyFilesExpand;
            mMyFilesView.setVisibility(isMyFilesExpand ? View.VISIBLE : View.GONE);
            mMyFilesContainer.setMenuRightResource(isMyFilesExpand ? R.drawable.arrows_top : R.drawable.arrows_bottom);
        }
    }

    /**
     * Builds the event bundle with the same keys and file-type int value that onEventMainThread
     * reads back.
     */
    private DataChanged<Bundle> initEventData(FileType fileType, boolean isTaskSuccess) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("KEY_FILE_TYPE", fileType.value());
        mBundle.putBoolean("KEY_TASK_RESULT", isTaskSuccess);
        return new DataChanged<Bundle>(mBundle);
    }
}
