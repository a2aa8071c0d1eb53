package com.velvatra.commonlib.applib.filepicker;

import android.app.Activity;
import android.content.Intent;

import java.lang.ref.WeakReference;

/**
 * Starts the file picker for a result:
 * FilePicker.from(activity).chooseForBrowser() (walk the folders) or .chooseForMimeType() (all
 * files of some types), then .setMaxCount(n), .setFileTypes("pdf", ...), .requestCode(code),
 * .start(). The activity's onActivityResult gets the chosen files as
 * ArrayList&lt;EssFile&gt; "extra_result_selection".
 */
public final class FilePicker {

    private final WeakReference<Activity> mActivity;

    private FilePicker(Activity activity) {
        mActivity = new WeakReference<Activity>(activity);
    }

    public static FilePicker from(Activity activity) {
        return new FilePicker(activity);
    }

    /** Browse the storage folders. */
    public SelectCreator chooseForBrowser() {
        return new SelectCreator(this, FileSelectActivity.MODE_BROWSER);
    }

    /** All files of the chosen types, found anywhere on the storage. */
    public SelectCreator chooseForMimeType() {
        return new SelectCreator(this, FileSelectActivity.MODE_TYPE);
    }

    Activity getActivity() {
        return mActivity.get();
    }

    /**
     * Options of one file selection.
     */
    public static final class SelectCreator {
        private final FilePicker mPicker;
        private final String mMode;
        private int mMaxCount = 1;
        private String[] mFileTypes = new String[0];
        private int mRequestCode;

        SelectCreator(FilePicker picker, String mode) {
            mPicker = picker;
            mMode = mode;
        }

        public SelectCreator setMaxCount(int maxCount) {
            mMaxCount = Math.max(1, maxCount);
            return this;
        }

        /** File name extensions without the dot, e.g. "pdf"; none means every file. */
        public SelectCreator setFileTypes(String... fileTypes) {
            mFileTypes = fileTypes == null ? new String[0] : fileTypes;
            return this;
        }

        public SelectCreator requestCode(int requestCode) {
            mRequestCode = requestCode;
            return this;
        }

        public void start() {
            Activity activity = mPicker.getActivity();
            if (activity == null) {
                return;
            }
            Intent intent = new Intent(activity, FileSelectActivity.class);
            intent.putExtra(FileSelectActivity.EXTRA_MODE, mMode);
            intent.putExtra(FileSelectActivity.EXTRA_MAX_COUNT, mMaxCount);
            intent.putExtra(FileSelectActivity.EXTRA_FILE_TYPES, mFileTypes);
            activity.startActivityForResult(intent, mRequestCode);
        }
    }
}
