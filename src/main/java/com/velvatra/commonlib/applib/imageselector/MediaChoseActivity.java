/*
 * Runs a picture picker over a grid. The first cell launches the camera, and the other cells show
 * gallery files loaded on a worker thread. In single mode a tap goes to pickOne, which may crop
 * the picture and then returns at once. In multi mode a tap toggles the picture in mSelected, and
 * the commit button returns that list. A camera shot comes back through onActivityResult from the
 * file held in mCameraFile and joins the same single or multi path. mSelected and mCameraFile
 * survive recreation through the saved state.
 */
package com.velvatra.commonlib.applib.imageselector;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.squareup.picasso.Picasso;
import com.velvatra.commonlib.applib.imageselector.base.BaseActivity;
import com.zenvotra.veducloud.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Picks pictures from the phone's gallery, or takes one with the camera (the first cell, or at
 * once with the "SINGLE_CAMERA" extra). Extras, as MediaChooseMode sets them: "chose_mode" 0 one
 * picture / 1 several, "max_chose_count" (default 6), "crop" with "crop_image_w" and
 * "crop_image_h" for a picture cut from the middle to that size. The result is RESULT_OK with
 * the file paths as ArrayList&lt;String&gt; "data".
 */
public class MediaChoseActivity extends BaseActivity {

    /**
     * These request codes tell the camera result and the storage-permission answer apart from any
     * other request this screen receives.
     */
    private static final int REQUEST_CAMERA = 1001;
    private static final int REQUEST_STORAGE = 1002;
    private static final int MODE_SINGLE = 0;
    private static final int MODE_MULTI = 1;

    /**
     * Any value other than MODE_MULTI behaves as single mode, because every check in the class
     * tests only for MODE_MULTI.
     */
    private int mChoseMode;
    /**
     * Always at least 1, because onCreate clamps it; an extra of 0 or -3 still allows one picture.
     */
    private int mMaxCount;
    private boolean mCrop;
    /**
     * Target size of a crop in pixels, 400 by 400 unless the extras say otherwise. cropImage
     * divides by both values.
     */
    private int mCropW;
    private int mCropH;
    private boolean mSingleCamera;

    /**
     * Holds gallery paths only. Grid position p shows mImages[p - 1], because position 0 is the
     * camera cell.
     */
    private final List<String> mImages = new ArrayList<String>();
    /**
     * Selected paths in tap order. This list is saved across recreation and returned in this
     * order.
     */
    private final ArrayList<String> mSelected = new ArrayList<String>();
    /**
     * The file the camera is told to write to. It is saved with the instance state because Android
     * may recreate this activity while the camera app is in front.
     */
    private File mCameraFile;

    private GridView mGridView;
    private TextView mCommitView;
    private TextView mEmptyView;
    private MediaAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mChoseMode = intent.getIntExtra("chose_mode", MODE_SINGLE);
        mMaxCount = Math.max(1, intent.getIntExtra("max_chose_count", 6));
        mCrop = intent.getBooleanExtra("crop", false);
        mCropW = intent.getIntExtra("crop_image_w", 400);
        mCropH = intent.getIntExtra("crop_image_h", 400);
        mSingleCamera = intent.getBooleanExtra("SINGLE_CAMERA", false);
        // Restoring the target file lets onActivityResult still find the photo after a recreation
        // during capture.
        if (savedInstanceState != null && savedInstanceState.getString("camera_file") != null) {
            mCameraFile = new File(savedInstanceState.getString("camera_file"));
        }
        if (savedInstanceState != null && savedInstanceState.getStringArrayList("selected") != null) {
            mSelected.addAll(savedInstanceState.getStringArrayList("selected"));
        }

        setContentView(R.layout.imageselector_activity_media_chose);
        mGridView = (GridView) findViewById(R.id.media_chose_grid);
        mCommitView = (TextView) findViewById(R.id.media_chose_commit);
        mEmptyView = (TextView) findViewById(R.id.media_chose_empty);
        findViewById(R.id.media_chose_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popFragment();
            }
        });
        mCommitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mSelected.isEmpty()) {
                    toast("请选择图片");
                    return;
                }
                // A copy is returned, so the result list is separate from mSelected.
                returnPictures(new ArrayList<String>(mSelected));
            }
        });
        // The commit button appears only in multi mode, because single mode returns on the first
        // pick.
        mCommitView.setVisibility(mChoseMode == MODE_MULTI ? View.VISIBLE : View.GONE);
        // Shows the count before any tap; with the default limit this reads 完成(0/6).
        updateCommit();
        mAdapter = new MediaAdapter();
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    openCamera();
                } else {
                    // Positions after 0 are shifted down by one to index mImages.
                    onImageClicked(mImages.get(position - 1));
                }
            }
        });

        // Camera-only mode never loads the gallery. A restored activity does not open the camera
        // again, so it waits for the earlier capture's result instead of starting a second one.
        if (mSingleCamera) {
            if (savedInstanceState == null) {
                openCamera();
            }
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                == PackageManager.PERMISSION_GRANTED) {
            loadImages();
        } else {
            // Until the answer arrives, mImages is empty, so the grid shows only the camera cell.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("selected", mSelected);
        if (mCameraFile != null) {
            outState.putString("camera_file", mCameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE) {
            // An empty result array, as for an interrupted request, counts as a refusal.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                loadImages();
            } else {
                toast("没有读取相册的权限，只能拍照");
                // Shows the empty notice and leaves the camera cell as the only choice.
                showImages(new ArrayList<String>());
            }
        }
    }

    /**
     * Gallery pictures, newest first, read off the main thread.
     */
    private void loadImages() {
        // The MediaStore query and the file checks run on a plain thread. The result goes back
        // through runOnUiThread because mImages and the adapter are touched only on the UI thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> paths = new ArrayList<String>();
                Cursor cursor = null;
                try {
                    // Rows with size 0 are filtered out in the query, and DATE_ADDED DESC puts the
                    // newest pictures first.
                    cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE},
                            MediaStore.Images.Media.SIZE + ">0", null,
                            MediaStore.Images.Media.DATE_ADDED + " DESC");
                    while (cursor != null && cursor.moveToNext()) {
                        String path = cursor.getString(0);
                        // Skips rows whose file no longer exists and paths ending in .gif in any
                        // letter case. Locale.US keeps the lower-casing independent of the device
                        // language.
                        if (path != null && new File(path).exists() && !path.toLowerCase(Locale.US).endsWith(".gif")) {
                            paths.add(path);
                        }
                    }
                } catch (Exception e) {
                    // no gallery to read: only the camera cell is offered
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // Reached even after an exception, so whatever was collected before it is still
                // shown.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        showImages(paths);
                    }
                });
            }
        }).start();
    }

    private void showImages(List<String> paths) {
        // The contents are replaced in place, so the adapter keeps reading the same list object.
        mImages.clear();
        mImages.addAll(paths);
        // An empty list shows the empty notice above the lone camera cell.
        mEmptyView.setVisibility(paths.isEmpty() ? View.VISIBLE : View.GONE);
        mAdapter.notifyDataSetChanged();
    }

    private void onImageClicked(String path) {
        if (mChoseMode != MODE_MULTI) {
            pickOne(path);
            return;
        }
        // A selected picture can always be unselected, even at the limit, but a new one beyond
        // mMaxCount is refused. Example: with a limit of 6 and six chosen, a seventh tap shows the
        // limit toast and changes nothing.
        if (mSelected.contains(path)) {
            mSelected.remove(path);
        } else if (mSelected.size() >= mMaxCount) {
            toast("最多只能选择" + mMaxCount + "张图片");
            return;
        } else {
            mSelected.add(path);
        }
        updateCommit();
        // Redraws the grid so the tick icons match mSelected.
        mAdapter.notifyDataSetChanged();
    }

    private void updateCommit() {
        mCommitView.setText("完成(" + mSelected.size() + "/" + mMaxCount + ")");
    }

    private void openCamera() {
        // In multi mode a new photo joins the selection, so the camera is refused once the limit
        // is reached.
        if (mChoseMode == MODE_MULTI && mSelected.size() >= mMaxCount) {
            toast("最多只能选择" + mMaxCount + "张图片");
            return;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // No installed app handles the capture intent. In camera-only mode the screen then has
        // nothing else to offer, so it closes.
        if (intent.resolveActivity(getPackageManager()) == null) {
            toast("没有可用的相机");
            if (mSingleCamera) {
                finish();
            }
            return;
        }
        // Uses the app's own external pictures folder, or an internal Pictures folder when
        // getExternalFilesDir returns null because external storage is unavailable.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), "Pictures");
        }
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name comes from the current time, to the second, in a fixed US-locale pattern.
        mCameraFile = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date()) + ".jpg");
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mCameraFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(mCameraFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        // The camera writes the full picture into mCameraFile, and onActivityResult reads it from
        // there, not from the returned intent.
        startActivityForResult(intent, REQUEST_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CAMERA) {
            return;
        }
        // A shot counts only when the camera reported OK and the file holds at least one byte.
        if (resultCode == RESULT_OK && mCameraFile != null && mCameraFile.exists() && mCameraFile.length() > 0) {
            String path = mCameraFile.getAbsolutePath();
            // Asks the media scanner to index the new file, so it appears in the device gallery.
            sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(mCameraFile)));
            // In multi mode the photo joins the selection and the whole selection returns at once,
            // without cropping.
            if (mChoseMode == MODE_MULTI) {
                mSelected.add(path);
                returnPictures(new ArrayList<String>(mSelected));
            } else {
                pickOne(path);
            }
        } else {
            // An empty file left by a cancelled shot is deleted. In camera-only mode a cancel
            // closes the screen; otherwise the grid stays open.
            if (mCameraFile != null && mCameraFile.exists() && mCameraFile.length() == 0) {
                mCameraFile.delete();
            }
            if (mSingleCamera) {
                finish();
            }
        }
    }

    private void pickOne(String path) {
        // If cropping fails, the screen stays open and nothing is returned, so the user can pick
        // again.
        if (mCrop) {
            String cropped = cropImage(path);
            if (cropped == null) {
                toast("图片裁剪失败");
                return;
            }
            path = cropped;
        }
        ArrayList<String> result = new ArrayList<String>();
        result.add(path);
        returnPictures(result);
    }

    /**
     * Cuts the middle of the picture to the aspect of the crop size, scales it to that size and
     * saves it as a JPEG in the cache folder. Returns the new file's path, or null.
     */
    private String cropImage(String path) {
        // This first pass decodes only the dimensions, not the pixels.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // Doubles the sample size while the halved image still covers the crop size on both sides.
        // Example: a 4000×3000 picture with a 400×400 crop reaches sample 4 (1000×750). Sample 8
        // would give 375 rows, fewer than 400, so the loop stops.
        int sample = 1;
        while (options.outWidth / (sample * 2) >= mCropW && options.outHeight / (sample * 2) >= mCropH) {
            sample *= 2;
        }
        // New options, so inJustDecodeBounds is off for the real decode.
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        Bitmap source = BitmapFactory.decodeFile(path, options);
        if (source == null) {
            return null;
        }
        // Rotated before measuring, so w and h are the upright dimensions.
        source = rotateByExif(path, source);
        int w = source.getWidth();
        int h = source.getHeight();
        // Finds the largest centred region with the crop's aspect ratio. It starts from the full
        // width, and if the matching height exceeds the image it uses the full height instead.
        // Example: 1000×750 with a 400×400 crop gives cutH 1000 > 750, so the cut is 750×750 at x
        // 125, y 0. The long casts keep the products from overflowing int.
        int cutW = w;
        int cutH = (int) ((long) w * mCropH / mCropW);
        if (cutH > h) {
            cutH = h;
            cutW = (int) ((long) h * mCropW / mCropH);
        }
        Matrix matrix = new Matrix();
        // Scales the cut region to exactly mCropW×mCropH; in the example above, 750 becomes 400, a
        // factor of about 0.533.
        matrix.postScale(mCropW / (float) cutW, mCropH / (float) cutH);
        Bitmap cropped = Bitmap.createBitmap(source, (w - cutW) / 2, (h - cutH) / 2, cutW, cutH, matrix, true);
        // Uses the external cache when there is one, otherwise the internal cache. The name uses
        // the current millisecond.
        File dir = getExternalCacheDir() != null ? getExternalCacheDir() : getCacheDir();
        File out = new File(dir, "crop_" + System.currentTimeMillis() + ".jpg");
        OutputStream os = null;
        try {
            os = new FileOutputStream(out);
            // Writes a JPEG at quality 90. The finally block closes the stream whether the write
            // succeeded or threw.
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, os);
            return out.getAbsolutePath();
        } catch (IOException e) {
            return null;
        } finally {
            if (os != null) {
                try {
                    os.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    /**
     * Turns the bitmap upright from its EXIF orientation tag. Only the three plain rotations are
     * applied, and any other tag value leaves the bitmap unchanged. An unreadable file also
     * returns the bitmap as it is.
     */
    private Bitmap rotateByExif(String path, Bitmap bitmap) {
        int degrees = 0;
        try {
            int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException e) {
            return bitmap;
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps the width and height.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Every successful exit passes through here, putting the paths under "data" with RESULT_OK and
     * closing the screen.
     */
    private void returnPictures(ArrayList<String> paths) {
        Intent data = new Intent();
        data.putStringArrayListExtra("data", paths);
        setResult(RESULT_OK, data);
        finish();
    }

    private void toast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        // The back key goes through the same path as the back button in the layout.
        popFragment();
    }

    @Override
    public void popFragment() {
        // When no fragment step is on the back stack, the screen closes with RESULT_CANCELED.
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            getSupportFragmentManager().popBackStack();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    /**
     * The camera cell, then the gallery pictures; a picked picture shows a tick.
     */
    private class MediaAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // Adds one item for the camera cell in front of the gallery pictures.
            return mImages.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            // The camera cell has no path, so it maps to null.
            return position == 0 ? null : mImages.get(position - 1);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.imageselector_item_media, parent, false);
            }
            // Sets each cell's height to the column width so the cells are square. This is skipped
            // until the grid has measured a width.
            int size = mGridView.getColumnWidth();
            if (size > 0 && convertView.getLayoutParams() != null && convertView.getLayoutParams().height != size) {
                convertView.getLayoutParams().height = size;
            }
            ImageView image = (ImageView) convertView.findViewById(R.id.media_item_image);
            ImageView check = (ImageView) convertView.findViewById(R.id.media_item_check);
            TextView camera = (TextView) convertView.findViewById(R.id.media_item_camera);
            if (position == 0) {
                // A recycled view may still have a thumbnail loading into it. Cancelling that load
                // stops it from landing on the camera cell.
                Picasso.with(MediaChoseActivity.this).cancelRequest(image);
                image.setImageDrawable(null);
                camera.setVisibility(View.VISIBLE);
                check.setVisibility(View.GONE);
            } else {
                String path = mImages.get(position - 1);
                camera.setVisibility(View.GONE);
                // Thumbnails are decoded at 200×200 and centre-cropped, not loaded at full size.
                Picasso.with(MediaChoseActivity.this).load(new File(path))
                        .placeholder(R.drawable.imageselector_placeholder)
                        .resize(200, 200).centerCrop().into(image);
                if (mChoseMode == MODE_MULTI) {
                    check.setVisibility(View.VISIBLE);
                    // The tick shows whether this path is in mSelected, and it is redrawn after
                    // each toggle.
                    check.setImageResource(mSelected.contains(path)
                            ? R.drawable.imageselector_checked : R.drawable.imageselector_unchecked);
                } else {
                    check.setVisibility(View.GONE);
                }
            }
            return convertView;
        }
    }
}
