/*
 * Lets the user pick files from external storage and hands them back as parcelable path wrappers.
 * onCreate reads the mode, count and extension extras, wires the list, back and confirm views,
 * then asks for read permission. load runs once access exists and fills mFiles in one of two ways:
 * from one folder through showDirectory, or from a background recursive scan through scanByType
 * and collect. Both ways filter with matchesType and end in showFiles, which the adapter renders.
 * Taps on folders navigate, and taps on files go through toggle, which enforces the count and size
 * limits on mSelected.
 */
package com.velvatra.commonlib.applib.filepicker;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.text.format.DateFormat;
import android.text.format.Formatter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.velvatra.common.base.BaseApplication;
import com.velvatra.commonlib.applib.filepicker.model.EssFile;
import com.zenvotra.veducloud.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * The file picker screen that FilePicker starts. Browser mode walks the folders of the storage
 * (folders first, by name; back goes up a folder); type mode lists every file of the chosen types
 * found on the storage, newest first. Files are ticked up to the maximum count; files bigger
 * than the app's size limit (BaseApplication.getFileChooseSize, in MB, 0 = none) are refused.
 * "确定" returns the ticked files as ArrayList&lt;EssFile&gt; "extra_result_selection".
 */
public class FileSelectActivity extends FragmentActivity {

    /**
     * Intent extra keys and mode values; the package-private ones can only be set from this
     * package, while EXTRA_RESULT_SELECTION is read by whoever receives the result.
     */
    static final String EXTRA_MODE = "extra_mode";
    static final String EXTRA_MAX_COUNT = "extra_max_count";
    static final String EXTRA_FILE_TYPES = "extra_file_types";
    static final String MODE_BROWSER = "browser";
    static final String MODE_TYPE = "type";
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";

    /**
     * Matched in onRequestPermissionsResult to recognise the answer to this screen's storage
     * request.
     */
    private static final int REQUEST_STORAGE = 3001;
    /** How deep type mode looks into the folders. */
    private static final int MAX_SCAN_DEPTH = 8;

    private String mMode;
    /**
     * At least 1 after onCreate; caps the size of mSelected.
     */
    private int mMaxCount;
    /**
     * Compared against the lower-cased text after a file name's last dot; an empty list lets every
     * file through.
     */
    private List<String> mFileTypes;
    /**
     * Starting folder of the folder walk and the type scan; back navigation stops here.
     */
    private File mRoot;
    /**
     * Folder listed in browser mode; null until the first showDirectory call.
     */
    private File mCurrentDir;

    /**
     * Rows the adapter shows, replaced as a whole by showFiles; the click listener indexes it by
     * list position.
     */
    private final List<File> mFiles = new ArrayList<File>();
    /**
     * Ticked files, kept across folder changes; EssFile compares by path, so contains and remove
     * find an entry built from a fresh File.
     */
    private final ArrayList<EssFile> mSelected = new ArrayList<EssFile>();

    private TextView mPathView;
    private TextView mConfirmView;
    private TextView mEmptyView;
    private FileAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.filepicker_activity_select);
        mMode = getIntent().getStringExtra(EXTRA_MODE);
        if (mMode == null) {
            mMode = MODE_BROWSER;
        }
        // A missing or non-positive extra becomes 1, e.g. 0 or -3 both give a single-file picker.
        mMaxCount = Math.max(1, getIntent().getIntExtra(EXTRA_MAX_COUNT, 1));
        String[] types = getIntent().getStringArrayExtra(EXTRA_FILE_TYPES);
        mFileTypes = new ArrayList<String>();
        if (types != null) {
            for (String type : types) {
                mFileTypes.add(type.toLowerCase(Locale.US));
            }
        }
        mRoot = Environment.getExternalStorageDirectory();

        ((TextView) findViewById(R.id.file_select_title)).setText(
                MODE_TYPE.equals(mMode) ? "按类型选择文件" : "选择文件");
        mPathView = (TextView) findViewById(R.id.file_select_path);
        mConfirmView = (TextView) findViewById(R.id.file_select_confirm);
        mEmptyView = (TextView) findViewById(R.id.file_select_empty);
        ListView listView = (ListView) findViewById(R.id.file_select_list);
        mAdapter = new FileAdapter();
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                File file = mFiles.get(position);
                // collect never adds folders, so this branch only happens in browser mode.
                if (file.isDirectory()) {
                    showDirectory(file);
                } else {
                    toggle(file);
                }
            }
        });
        findViewById(R.id.file_select_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty pick is refused with a toast instead of returning an empty list.
                if (mSelected.isEmpty()) {
                    Toast.makeText(FileSelectActivity.this, "请选择文件", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent data = new Intent();
                // Copies the selection so the returned list is separate from mSelected.
                data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, new ArrayList<EssFile>(mSelected));
                setResult(RESULT_OK, data);
                finish();
            }
        });
        // Shows the 0/max label before anything has loaded.
        updateConfirm();

        // Loading needs read access; without it, the load waits for onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // An empty grantResults, as when the request is interrupted, counts as a refusal; the
            // screen then closes without setting a result, so the caller gets the default
            // cancelled result.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                load();
            } else {
                Toast.makeText(this, "没有读取文件的权限", Toast.LENGTH_SHORT).show();
                finish();
            }
        }
    }

    private void load() {
        // Only MODE_TYPE selects the full scan; anything else lists the root folder.
        if (MODE_TYPE.equals(mMode)) {
            scanByType();
        } else {
            showDirectory(mRoot);
        }
    }

    private void showDirectory(File dir) {
        // Recorded first so onBackPressed knows which folder to climb out of.
        mCurrentDir = dir;
        mPathView.setText(dir.getAbsolutePath());
        // listFiles gives null when the folder can't be listed, which leaves an empty list and
        // shows the empty view.
        File[] children = dir.listFiles();
        List<File> files = new ArrayList<File>();
        if (children != null) {
            for (File child : children) {
                if (child.isHidden()) {
                    continue;
                }
                // Folders are kept even if they hold no matching files, so the user can still open
                // them; files must pass the extension filter.
                if (child.isDirectory() || matchesType(child)) {
                    files.add(child);
                }
            }
        }
        // Folders before files, then names case-insensitively, e.g. [b.txt, Docs, a.pdf] becomes
        // [Docs, a.pdf, b.txt].
        Collections.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                if (a.isDirectory() != b.isDirectory()) {
                    return a.isDirectory() ? -1 : 1;
                }
                return a.getName().compareToIgnoreCase(b.getName());
            }
        });
        showFiles(files);
    }

    private void scanByType() {
        // The path line shows the wanted types instead of a path, e.g. [pdf, doc].
        mPathView.setText(mFileTypes.isEmpty() ? "全部文件" : "类型：" + Arrays.toString(mFileTypes.toArray()));
        // The empty view serves as a progress label until showFiles resets its text.
        mEmptyView.setText("正在查找文件...");
        mEmptyView.setVisibility(View.VISIBLE);
        // The recursive scan and the sort run off the UI thread; only showFiles is posted back.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<File> found = new ArrayList<File>();
                collect(mRoot, 0, found);
                Collections.sort(found, new Comparator<File>() {
                    @Override
                    public int compare(File a, File b) {
                        // b compared before a gives newest first.
                        return Long.compare(b.lastModified(), a.lastModified());
                    }
                });
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Drops the result if the screen is closing by the time the scan ends.
                        if (!isFinishing()) {
                            showFiles(found);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Depth-first walk that appends matching files to out. depth counts folder levels below mRoot,
     * so folders at depths 0 to MAX_SCAN_DEPTH (8) are read and deeper ones are ignored.
     */
    private void collect(File dir, int depth, List<File> out) {
        // A null folder, or one whose listFiles gives null, ends this branch.
        File[] children = dir == null ? null : dir.listFiles();
        if (children == null || depth > MAX_SCAN_DEPTH) {
            return;
        }
        for (File child : children) {
            // Hidden entries are skipped, and so is everything under a hidden folder.
            if (child.isHidden()) {
                continue;
            }
            if (child.isDirectory()) {
                collect(child, depth + 1, out);
            } else if (matchesType(child)) {
                out.add(child);
            }
        }
    }

    /**
     * Takes the text after the last dot and lower-cases it. For Report.PDF with types [pdf], the
     * suffix PDF becomes pdf and matches. A name with no dot never matches a non-empty filter.
     */
    private boolean matchesType(File file) {
        if (mFileTypes.isEmpty()) {
            return true;
        }
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        return dot >= 0 && mFileTypes.contains(name.substring(dot + 1).toLowerCase(Locale.US));
    }

    /**
     * Resets the empty label from the scan's progress text and shows it only when there are no
     * rows.
     */
    private void showFiles(List<File> files) {
        mFiles.clear();
        mFiles.addAll(files);
        mEmptyView.setText("没有文件");
        mEmptyView.setVisibility(files.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void toggle(File file) {
        // A path wrapper, so the lookup matches an earlier pick of the same file.
        EssFile essFile = new EssFile(file);
        // Unticking is never blocked; the limits apply only when adding.
        if (mSelected.contains(essFile)) {
            mSelected.remove(essFile);
        } else {
            // The count check runs before the size check, so a full selection reports the count
            // even for an oversize file.
            if (mSelected.size() >= mMaxCount) {
                Toast.makeText(this, "最多只能选择" + mMaxCount + "个文件", Toast.LENGTH_SHORT).show();
                return;
            }
            // The limit is in MB, and no application instance or a value of 0 or less means no
            // limit. With 2 MB the cap is 2 × 1024 × 1024 = 2097152 bytes, so a 3000000-byte file
            // is refused.
            double maxMb = BaseApplication.getsInstance() == null ? 0 : BaseApplication.getsInstance().getFileChooseSize();
            if (maxMb > 0 && file.length() > maxMb * 1024 * 1024) {
                Toast.makeText(this, "文件大小不能超过" + maxMb + "M", Toast.LENGTH_SHORT).show();
                return;
            }
            mSelected.add(essFile);
        }
        // Refreshes both the counter and the checkboxes after a change.
        updateConfirm();
        mAdapter.notifyDataSetChanged();
    }

    private void updateConfirm() {
        mConfirmView.setText("确定(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    @Override
    public void onBackPressed() {
        // In browser mode, back climbs one folder until mRoot or a folder with no parent is
        // reached. In any other mode, or at the top, it cancels and closes.
        if (MODE_BROWSER.equals(mMode) && mCurrentDir != null && !mCurrentDir.equals(mRoot)
                && mCurrentDir.getParentFile() != null) {
            showDirectory(mCurrentDir.getParentFile());
            return;
        }
        setResult(RESULT_CANCELED);
        finish();
    }

    /**
     * Renders mFiles. Rows are recycled through convertView, so every field, including checkbox
     * visibility, is set again on each bind.
     */
    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return mFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return mFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since rows have no stable key.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.filepicker_item_file, parent, false);
            }
            File file = mFiles.get(position);
            ImageView icon = (ImageView) convertView.findViewById(R.id.file_item_icon);
            TextView name = (TextView) convertView.findViewById(R.id.file_item_name);
            TextView info = (TextView) convertView.findViewById(R.id.file_item_info);
            CheckBox check = (CheckBox) convertView.findViewById(R.id.file_item_check);
            name.setText(file.getName());
            if (file.isDirectory()) {
                icon.setImageResource(R.drawable.filepicker_folder);
                // Counts every entry, hidden ones included, unlike the listing itself; a folder
                // that can't be listed shows 0.
                String[] list = file.list();
                info.setText((list == null ? 0 : list.length) + "项");
                check.setVisibility(View.GONE);
            } else {
                icon.setImageResource(R.drawable.filepicker_file);
                info.setText(Formatter.formatFileSize(FileSelectActivity.this, file.length()) + "  "
                        + DateFormat.format("yyyy-MM-dd HH:mm", file.lastModified()));
                check.setVisibility(View.VISIBLE);
                // The tick comes from mSelected on each bind, so a recycled row never carries over
                // a tick from another file.
                check.setChecked(mSelected.contains(new EssFile(file)));
            }
            return convertView;
        }
    }
}
