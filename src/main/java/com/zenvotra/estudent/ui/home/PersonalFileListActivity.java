/*
 * Lists the folders and files of one folder in the user's private space (PRIVATE, fetched by
 * folder id) or another account's shared files (PUBLIC, fetched by KEY_ID). initParams must read
 * the folder and type extras before any loading, because both loads and the title depend on them.
 * Each row uses one of two layouts, chosen by item type 2 (file) versus anything else (folder).
 * Tapping a folder opens another instance of this screen, while tapping a file either previews a
 * copy already in the received-files directory or starts OpenFileService to fetch it. Swipe-delete
 * and share go through FileManager listener fields, which update the adapter, post a DataChanged
 * event on EventBus and close the waiting indicator.
 */
package com.zenvotra.estudent.ui.home;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;

import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.app.activity.LocalFileShowActivity;
import com.velvatra.common.base.BaseSwipeListViewActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.enums.FileType;
import com.velvatra.common.http.model.FoldersResp;
import com.velvatra.common.utils.DialogUtil;
import com.velvatra.common.utils.FileUtil;
import com.velvatra.common.utils.IntentHelper;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenu;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenuCreator;
import com.velvatra.commonlib.applib.refreshxlistview.swipemenu.SwipeMenuItem;
import com.velvatra.commonlib.applib.xutils.http.HttpException;
import com.velvatra.commonlib.applib.xutils.http.http.ResponseInfo;
import com.velvatra.commonlib.applib.xutils.http.http.callback.RequestCallBack;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.OpenFileService;
import com.zenvotra.estudent.ui.bussiness.FileManager;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 我的空间-文件 或 文件夹列表
 */
public class PersonalFileListActivity extends BaseSwipeListViewActivity<FoldersResp> {
    /**
     * The folder whose contents are shown. It comes from the KEY_SPACE_FOLDER extra and also
     * supplies the title and the id for PRIVATE loads.
     */
    private FoldersResp mFoldersResp;
    private FileType mFileType;
    private int REQUEST_PERMISSION_CODE = 100;    //权限
    /**
     * Starts true and is set again by every permission result for REQUEST_PERMISSION_CODE. It
     * becomes false when any requested permission is denied.
     */
    private boolean grantResult = true;
    /**
     * Account whose shared files are listed in PUBLIC mode, read from the KEY_ID extra.
     */
    private String accountId;



    @Override
    public int adapterLayoutId() {
        return 0;
    }

    @Override
    public int[] adapterLayoutIds() {
        // The array index equals the view type from adapterItemViewType: 0 uses the folder layout
        // and 1 uses the file layout.
        return new int[]{R.layout.layout_personal_space_item, R.layout.layout_personal_fileslist_item};
    }

    @Override
    public int adapterItemViewType(int position) {
        FoldersResp item = getAdapter().getItem(position);
        // Type 2 marks a file, and any other value is treated as a folder.
        if (item.getType() == 2) {
            return 1;
        }
        return 0;
    }

    @Override
    public void fillAdapterData(ViewHolder mHolder, FoldersResp item, boolean isScrolling) {
        // The type is computed again from the holder's position, so the filled views match the
        // layout chosen for that row.
        int type = adapterItemViewType(mHolder.getPosition());
        if (type == 0) {
            // 文件夹
            refreshDir(mHolder, item);
        } else {
            // 文件
            refreshFile(mHolder, item);
        }
    }

    @Override
    public void onItemClick(FoldersResp item) {
        if (item.getType() == 2) {
            // 查看文件
            newDownloadFile(item, mFileType);
        } else {
            // 查看文件夹
            Bundle extras = new Bundle();
            // The child screen gets the tapped folder and the same file type but no KEY_ID, so its
            // accountId is null.
            extras.putSerializable("KEY_SPACE_FOLDER", item);
            extras.putInt("KEY_FILE_TYPE", mFileType.value());
            Intent intent = new Intent(this, PersonalFileListActivity.class);
            intent.putExtras(extras);
            startActivity(intent);
        }
    }

    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Neither branch uses nextPage or pageSize, and pull-to-load is off, so each refresh
        // reloads the whole folder. A file type other than PRIVATE or PUBLIC loads nothing.
        if (mFileType == FileType.PRIVATE) {
            //自己空间    根据文件夹id 获取数据
            FileManager.getManager(getContext()).findMy(mFoldersResp.getObjectId(), mFindMyListener);
        } else if (mFileType == FileType.PUBLIC) {
            //查询学生发布的共享文件
            FileManager.getManager(getContext()).findShare(mFindShareListener, accountId);
        }
    }

    @Override
    public boolean enablePullRefresh() {
        return true;
    }

    @Override
    public boolean enablePullLoad() {
        return false;
    }


    @Override
    public void initParams() {
        super.initParams();
        Intent intent = getIntent();
        Bundle mBundle = intent.getExtras();
        // Requires the intent extras and a non-null KEY_SPACE_FOLDER, because its name is read two
        // lines below.
        mFoldersResp = (FoldersResp) mBundle.getSerializable("KEY_SPACE_FOLDER");
        // When the extra is absent, the type defaults to PRIVATE.
        mFileType = FileType.valueOf(mBundle.getInt("KEY_FILE_TYPE", FileType.PRIVATE.value()));
        accountId = mBundle.getString("KEY_ID");
        setMiddleTxt(mFoldersResp.getName());
        initPermission();
    }

    private void refreshDir(ViewHolder mHolder, FoldersResp item) {
        mHolder.setText(R.id.files_dir_name, item.getName());
    }

    private void refreshFile(ViewHolder mHolder, FoldersResp item) {
        // Loads the thumbnail URL and falls back to the extension-based icon from getFileIcon.
        PicassoUtil.getPicasso(getApplicationContext()).loadUrl(item.getThumbnail(), getFileIcon(item.getName()), 96, (ImageView) mHolder.findViewById(R.id.file_icon));
        // A file that is already shared shows the pressed icon and has no click listener, so the
        // share dialog is only offered for unshared files.
        mHolder.setText(R.id.file_name, item.getName())
                .setText(R.id.file_size, FileUtil.formatFileSize(item.getSize()))
                .setText(R.id.file_date, item.getCreateDate())
                .setImageResource(R.id.file_share, item.isShared() ? R.drawable.share_file_pressed : R.drawable.share_file_default)
                .setOnClickListener(R.id.file_share, item.isShared() ? null : new ShareBtnClick(mHolder, item));
    }

    /**
     * The checks run in order and the first match wins. A name that matches none of them gets the
     * unknown icon.
     */
    private int getFileIcon(String fileName) {
        if (FileUtil.isPdfFile(fileName)) {
            return R.drawable.pdf;
        } else if (FileUtil.isPptFile(fileName)) {
            return R.drawable.ppt;
        } else if (FileUtil.isWordFile(fileName)) {
            return R.drawable.word;
        } else if (FileUtil.isVideoFile(fileName)) {
            return R.drawable.video;
        } else if (FileUtil.isImgFile(fileName)) {
            return R.drawable.pic;
        } else {
            return R.drawable.unknown;
        }
    }

    /**
     * 共享按钮点击
     */
    private class ShareBtnClick implements View.OnClickListener {
        /**
         * The row holder is kept so that the share result can change that row's icon without
         * reloading the list.
         */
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

    private void showShareDialog(ViewHolder mHolder, FoldersResp mResp) {
        View view = View.inflate(getContext(), R.layout.layout_personal_space_share_file_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(this);
        // Joins the directory and name with "/" and strips the extension for display. For example,
        // dir "docs" and name "a.pdf" would show as "a" if the helper removes only the extension.
        String fileName = FileUtil.getFileNameNoFormat(String.format("%s/%s", mResp.getDir(), mResp.getName()));
        mDialogUtil.showDialog(view)
                .setText(R.id.dialog_share_file_name, fileName)
                .setOnClickListener(R.id.dialog_share_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 确认文件共享
                        showWaiting("正在共享...", true);
                        // The dialog closes right after the request starts. The waiting indicator
                        // stays until mCreateShareListener runs.
                        FileManager.getManager(getContext()).createShare(mResp.getObjectId(), mHolder, mCreateShareListener);
                        mDialogUtil.dismissDialog();
                    }
                }).setOnClickListener(R.id.dialog_share_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 放弃文件共享
                mDialogUtil.dismissDialog();
            }
        });
    }

    /**
     * Confirming shows a waiting indicator and calls downloadFile, whose success and failure
     * callbacks both hide it.
     */
    private void showDownloadDialog(final FoldersResp item) {
        View view = View.inflate(getContext(), R.layout.layout_download_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(this);
        mDialogUtil.showDialog(view)
                .setOnClickListener(R.id.dialog_download_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 确认文件下载
                        showWaiting("正在打开文件...", true);
                        downloadFile(item);
                        mDialogUtil.dismissDialog();
                    }
                }).setOnClickListener(R.id.dialog_download_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 放弃文件下载
                mDialogUtil.dismissDialog();
            }
        });
    }


    /**
     * List results from FileManager are passed straight to the adapter, null included.
     */
    FileManager.FindMyListener mFindMyListener = new FileManager.FindMyListener() {

        @Override
        public void findMy(List<FoldersResp> mFoldersResps) {
            addDataToAdapter(mFoldersResps);
        }
    };

    FileManager.FindShareListener mFindShareListener = new FileManager.FindShareListener() {

        @Override
        public void findShare(List<FoldersResp> mFoldersResps) {
            addDataToAdapter(mFoldersResps);
        }
    };

    FileManager.DeleteMyListener mDeleteMyListener = new FileManager.DeleteMyListener() {

        @Override
        public void deleteMy(boolean deleted, int position) {
            if (deleted) {
                // 删除文件成功
                getAdapter().getAllData().remove(position);
                getAdapter().notifyDataSetChanged();
                // A PUBLIC refresh event is posted even after a private delete, so the shared-file
                // lists listening on EventBus reload.
                EventBus.getDefault().post(initEventData(FileType.PUBLIC, true));
            }
            // Runs whether or not the delete succeeded, closing the indicator shown in
            // onMenuItemClick.
            hideWaiting();
        }
    };

    FileManager.DeleteShareListener mDeleteShareListener = new FileManager.DeleteShareListener() {

        @Override
        public void deleteShare(boolean deleted, int position) {
            if (deleted) {
                // 删除文件成功
                getAdapter().getAllData().remove(position);
                getAdapter().notifyDataSetChanged();
                EventBus.getDefault().post(initEventData(FileType.PUBLIC, true));
            }
            hideWaiting();
        }
    };

    FileManager.CreateShareListener mCreateShareListener = new FileManager.CreateShareListener() {

        @Override
        public void createShare(ViewHolder mHolder) {
            // A null holder skips the row update and the event, but the waiting indicator is still
            // hidden.
            if (mHolder != null) {
                mHolder.setImageResource(R.id.file_share, R.drawable.share_file_pressed)
                        .setOnClickListener(R.id.file_share, null);
                //更新他人文件列表
                EventBus.getDefault().post(initEventData(FileType.PUBLIC, true));
            }
            hideWaiting();
        }
    };

    private void downloadFile(FoldersResp item) {
        FileManager.getManager(getContext()).downloadFile(item, mFileType, new RequestCallBack<File>() {

            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // If FileManager reports that the file cannot be opened, only the indicator is
                // closed. If opening is attempted but fails, the user is offered the app-install
                // dialog.
                if (FileManager.getManager(getContext()).canOpenFile(responseInfo.result)) {
                    if (!FileManager.getManager(getContext()).openFile(responseInfo.result)) {
                        // 没有能打开该文件的应用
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


    public void newDownloadFile(final FoldersResp item,FileType type) {
        // Looks for a previously received copy named exactly like the item in the received-files
        // directory.
        File file = new File(FileUtil.getReceivedFileDir(getContext()), item.getName());
        if (file.exists() && file.getName().equals(item.getName())) {
            final String fileName = item.getName();
            //判断是否是图片格式
            if (fileName.endsWith(".jpg") || fileName.endsWith(".JPG") || fileName.endsWith(".png") || fileName.endsWith(".PNG")) {
                Intent intent = new Intent(this, ImageDetailActivity.class);
                intent.putExtra("KEY_IMG_URL", "file:///" + FileUtil.getReceivedFileDir(getContext()) + item.getName());
                intent.putExtra("SHOW_TITLE", "不显示");
                startActivity(intent);
            }
            if (fileName.endsWith(".doc") || fileName.endsWith(".xls") || fileName.endsWith(".xlsx") || fileName.endsWith(".XLS") || fileName.endsWith(".DOC") || fileName.endsWith(".docx") || fileName.endsWith(".DOCX") || fileName.endsWith(".PDF") || fileName.endsWith(".pdf") || fileName.endsWith(".PPTX") || fileName.endsWith(".pptx") || fileName.endsWith(".PPT") || fileName.endsWith(".ppt") || fileName.endsWith(".TXT") || fileName.endsWith(".txt")) {
                Bundle bundleData = new Bundle();
                bundleData.putString("file", FileUtil.getReceivedFileDir(getContext()) + item.getName());
                bundleData.putString("name", item.getName());
                Intent intent = new Intent(this, LocalFileShowActivity.class);
                intent.putExtras(bundleData);
                startActivity(intent);
            } else if (!fileName.endsWith(".jpg") && !fileName.endsWith(".JPG") && !fileName.endsWith(".png") && !fileName.endsWith(".PNG")) {
                ToastManager.getInstance(this).show("抱歉不支持该格式预览");
            }
            // A local copy never triggers a new download.
            return;
        }
        // Without permission, the request is made again and no download starts, so the user must
        // tap again after granting it.
        if (grantResult) {
            //下载文件
            Intent intent = new Intent(getContext(), OpenFileService.class);
            // The item is cast to Serializable for the extra, so FoldersResp must be serializable
            // or this call will throw.
            intent.putExtra("KEY_RESULT", (Serializable) item);
            intent.putExtra("KEY_FILE_TYPE", type);
            getContext().startService(intent);
        } else {
            initPermission();
        }
    }

    private void initPermission() {
        // Runtime checks apply only from API 23. On older versions, storage permissions are
        // granted at install. A request is made when either read or write access is missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int hasWiteStoragePemisson = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int hasReadStoragePemisson = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
            if (hasWiteStoragePemisson != PackageManager.PERMISSION_GRANTED || hasReadStoragePemisson != PackageManager.PERMISSION_GRANTED) {
                requestMyPermission();
            }
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    private void requestMyPermission() {
        String[] permissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(permissions, REQUEST_PERMISSION_CODE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_PERMISSION_CODE) {
            // Reset before checking so that a later full grant clears an earlier denial. A toast
            // appears once for each denied permission.
            grantResult = true;
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    grantResult = false;
                    ToastManager.getInstance(PersonalFileListActivity.this).show("您没有授权，不能进行相应的下载操作，您需要进行授权，才能下载文件");
                }
            }
        }
    }

    private void showThirdPartAppDialog() {
        View view = View.inflate(getContext(), R.layout.layout_download_dialog, null);
        final DialogUtil mDialogUtil = DialogUtil.getInstance(this);
        mDialogUtil.showDialog(view)
                .setText(R.id.dialog_download_desc, "系统检测到你的手机中没有安装打开该文件的应用，是否立即安装？建议在WIFI环境下进行！")
                .setOnClickListener(R.id.dialog_download_ensure, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 确认下载应用
                        showWaiting("正在下载应用...", true);
                        downloadThirdApp();
                        mDialogUtil.dismissDialog();
                    }
                }).setOnClickListener(R.id.dialog_download_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 放弃安装
                mDialogUtil.dismissDialog();
            }
        });
    }

    private void downloadThirdApp() {
        // 下载apk文件
        final String url = "http://kad.www.wps.cn/wps/download/android/kingsoftoffice_2052/moffice_2052_wpscn.apk";
        // Fetches an installer APK from a fixed URL and hands it to the system installer intent.
        FileManager.getManager(getContext()).downloadFile(url, new RequestCallBack<File>() {
            @Override
            public void onSuccess(ResponseInfo<File> responseInfo) {
                // 安装apk文件
                try {
                    // Any exception from launching the install intent is ignored, and the
                    // indicator is hidden either way.
                    startActivity(IntentHelper.getApkFileIntent(responseInfo.result.getAbsolutePath()));
                } catch (Exception ex) {
                }
                hideWaiting();
            }

            @Override
            public void onFileExists(String filepath) {
                // An APK already downloaded is installed from its existing path without fetching
                // it again.
                super.onFileExists(filepath);
                try {
                    startActivity(IntentHelper.getApkFileIntent(filepath));
                } catch (Exception ex) {
                }
                hideWaiting();
            }

            @Override
            public void onFailure(HttpException error, String msg) {
                hideWaiting();
            }
        });
    }

    @Override
    public SwipeMenuCreator createSwipeMenu() {
        // Each row gets a single red "删除" item.
        return new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                // set item background    设置adapetre item 菜单 背景颜色
                deleteItem.setBackground(new ColorDrawable(Color.parseColor("#fc7a62")));
                // set item width         设置宽度
                deleteItem.setWidth((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 72, getActivity().getResources()
                        .getDisplayMetrics()));
                deleteItem.setTitle("删除");
                // set item title fontsize     设置菜单 字体大小
                deleteItem.setTitleSize(18);
                // set item title font color   设置菜单item 字体颜色
                deleteItem.setTitleColor(Color.WHITE);
                // add to menu
                menu.addMenuItem(deleteItem);
            }
        };
    }

    @Override
    public void onMenuItemClick(int position, SwipeMenu menu, int index) {
        System.out.println("2 onMenuItemClick : " + position + " " + menu.getMenuItem(index).getTitle());
        showWaiting("正在删除...", true);
        // The id is read from the adapter before the asynchronous delete. The position is passed
        // along so the listener removes the same index.
        String objectId = getAdapter().getItem(position).getObjectId();
        if (mFileType == FileType.PRIVATE) {
            // The PRIVATE and PUBLIC modes use different delete calls and listeners. Any other
            // type starts no delete, which leaves the waiting indicator showing.
            FileManager.getManager(getContext()).deleteMy(objectId, position, mDeleteMyListener);
        } else if (mFileType == FileType.PUBLIC) {
            FileManager.getManager(getContext()).deleteShare(objectId, position, mDeleteShareListener);
        }
    }

    /**
     * Wraps the type as its int value with a result flag for EventBus subscribers. Every call in
     * this class passes PUBLIC and true.
     */
    private DataChanged<Bundle> initEventData(FileType fileType, boolean result) {
        Bundle mBundle = new Bundle();
        mBundle.putInt("KEY_FILE_TYPE", fileType.value());
        mBundle.putBoolean("KEY_TASK_RESULT", result);
        return new DataChanged<Bundle>(mBundle);
    }
}
