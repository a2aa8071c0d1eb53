/*
 * Ties the camera's lifetime to onResume and onPause and to the preview surface's callbacks. The
 * camera opens on resume, the preview starts once both camera and surface exist, and the camera is
 * released on pause. Preview frames and gallery pictures share one background decode at a time,
 * gated by a flag. The first text found is posted and the activity finishes.
 */
package com.velvatra.commonlib.applib.zxing.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.LuminanceSource;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.common.HybridBinarizer;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.WebDataChanged;
import com.zenvotra.veducloud.R;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a QR code and hands its text to the screen that opened it, on the default EventBus:
 * as DataChanged&lt;String&gt;, or, when started with the extra "ZXING_FLAG", as
 * WebDataChanged&lt;String&gt; carrying that flag. The activity result is RESULT_OK with the text
 * as "result" too.
 * The back camera previews while the screen is shown and each preview frame is decoded until one
 * holds a code; 相册 decodes a picture picked from the gallery, also when there is no camera.
 */
public class NewCaptureActivity extends FragmentActivity {

    /**
     * This request code is matched in onActivityResult to recognise the gallery pick.
     */
    private static final int REQUEST_PICK_IMAGE = 2001;
    /** Pictures are decoded at most this many pixels on their longer side. */
    private static final int MAX_DECODE_SIDE = 1280;

    private String mFlag;
    private TextView mStatusView;
    /**
     * True while a decode thread runs, and cleared on the UI thread once it reports. While it is
     * true, every other decode request, frame or picture, returns at once.
     */
    private boolean mDecoding;
    private SurfaceHolder mSurfaceHolder;
    /**
     * Tracks the surface's lifetime, since the preview can start only on a live surface.
     */
    private boolean mHasSurface;
    private Camera mCamera;
    /**
     * Holds the size of the preview frames, needed to wrap their raw bytes for decoding.
     */
    private int mPreviewWidth;
    private int mPreviewHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_activity_capture);
        // A missing or empty flag selects the plain DataChanged event in handleResult.
        mFlag = getIntent().getStringExtra("ZXING_FLAG");
        mStatusView = (TextView) findViewById(R.id.capture_status);
        findViewById(R.id.capture_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.capture_album).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pickImage();
            }
        });
        mSurfaceHolder = ((SurfaceView) findViewById(R.id.capture_preview)).getHolder();
        mSurfaceHolder.addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                // The surface may arrive after onResume has opened the camera, so the preview is
                // started from here as well as from openCamera.
                mHasSurface = true;
                startPreview();
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                mHasSurface = false;
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera is opened on each resume and released in onPause, so it is not held while the
        // screen is hidden.
        openCamera();
    }

    @Override
    protected void onPause() {
        closeCamera();
        super.onPause();
    }

    /**
     * Opens the back camera and has each preview frame decoded; without it, says so (相册 still works).
     */
    @SuppressWarnings("deprecation")
    private void openCamera() {
        // Without the permission only the gallery path is offered; the permission is not requested
        // here.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            cameraUnavailable("没有相机权限，可从相册选择二维码图片");
            return;
        }
        Camera.CameraInfo info = new Camera.CameraInfo();
        int id = -1;
        // Stops at the first back-facing camera, because the id < 0 test ends the loop once one is
        // found.
        for (int i = 0; i < Camera.getNumberOfCameras() && id < 0; i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                id = i;
            }
        }
        if (id < 0) {
            cameraUnavailable("未找到后置摄像头，可从相册选择二维码图片");
            return;
        }
        try {
            mCamera = Camera.open(id);
            Camera.Parameters parameters = mCamera.getParameters();
            List<String> focusModes = parameters.getSupportedFocusModes();
            // Continuous focus is set only if the device supports it; otherwise the parameters are
            // left unchanged.
            if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                mCamera.setParameters(parameters);
            }
            // Rotates the preview to match the screen, where getRotation gives 0 to 3 quarter
            // turns. A sensor at 90 degrees gives 90 on a display in its natural orientation, and
            // (90 - 90 + 360) % 360 = 0 on a display turned one quarter; adding 360 keeps the
            // result non-negative.
            mCamera.setDisplayOrientation((info.orientation - getWindowManager().getDefaultDisplay().getRotation() * 90 + 360) % 360);
            Camera.Size size = mCamera.getParameters().getPreviewSize();
            mPreviewWidth = size.width;
            mPreviewHeight = size.height;
            // Every frame is handed over, and decodeInBackground drops it while an earlier one is
            // still being decoded.
            mCamera.setPreviewCallback(new Camera.PreviewCallback() {
                @Override
                public void onPreviewFrame(byte[] data, Camera camera) {
                    decodeInBackground(null, data);
                }
            });
        } catch (RuntimeException e) {
            // Camera.open and the parameter calls throw a RuntimeException when the camera cannot
            // be used. Whatever was opened is released before the message is shown.
            closeCamera();
            cameraUnavailable("相机打开失败，可从相册选择二维码图片");
            return;
        }
        startPreview();
    }

    /** Shows the preview in the layout's surface once both the camera and the surface are there. */
    @SuppressWarnings("deprecation")
    private void startPreview() {
        // Called from both openCamera and surfaceCreated; whichever comes second actually starts
        // the preview.
        if (mCamera == null || !mHasSurface) {
            return;
        }
        try {
            mCamera.setPreviewDisplay(mSurfaceHolder);
            mCamera.startPreview();
        } catch (IOException e) {
            closeCamera();
            cameraUnavailable("相机打开失败，可从相册选择二维码图片");
        }
    }

    @SuppressWarnings("deprecation")
    private void closeCamera() {
        if (mCamera != null) {
            // The callback is cleared before stopping, so no further frames reach
            // decodeInBackground from a released camera.
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void cameraUnavailable(String message) {
        mStatusView.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        // If nothing handles GET_CONTENT for images, falls back to the media store's PICK intent.
        if (intent.resolveActivity(getPackageManager()) == null) {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        try {
            startActivityForResult(intent, REQUEST_PICK_IMAGE);
        } catch (android.content.ActivityNotFoundException e) {
            Toast.makeText(this, "没有可用的相册", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or one without a uri, is ignored.
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decodeInBackground(data.getData(), null);
        }
    }

    /**
     * Decodes the picture at the uri, or a camera preview frame (NV21, of the preview size): a frame
     * without a code is passed over in silence, the next one is tried.
     */
    private void decodeInBackground(final Uri uri, final byte[] frame) {
        if (mDecoding) {
            return;
        }
        mDecoding = true;
        if (frame == null) {
            // Shows a status message only for pictures; frames are decoded silently, one after
            // another.
            mStatusView.setText("正在识别二维码...");
        }
        // The preview size is copied before the thread starts, so the worker uses the values that
        // describe this frame.
        final int width = mPreviewWidth;
        final int height = mPreviewHeight;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String text;
                if (frame != null) {
                    // The luminance source covers the whole frame, with no crop and no mirroring.
                    text = decode(new PlanarYUVLuminanceSource(frame, width, height, 0, 0, width, height, false));
                } else {
                    Bitmap bitmap = loadBitmap(uri);
                    text = bitmap == null ? null : decode(bitmap);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Cleared first, so the next frame can be decoded even when this result is
                        // dropped.
                        mDecoding = false;
                        // A result that arrives after the activity has begun finishing is dropped.
                        if (isFinishing()) {
                            return;
                        }
                        if (text == null) {
                            // A frame without a code is passed over silently; only a picture
                            // without one resets the status text and shows a toast.
                            if (frame != null) {
                                return;
                            }
                            mStatusView.setText("将二维码放入框内，即可自动扫描");
                            Toast.makeText(NewCaptureActivity.this, "未识别到二维码", Toast.LENGTH_SHORT).show();
                        } else {
                            handleResult(text);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * Sends the text to the screen that asked, and closes.
     */
    private void handleResult(String text) {
        if (TextUtils.isEmpty(mFlag)) {
            // The event is posted before setResult and finish, so listeners receive it as well as
            // the activity result.
            EventBus.getDefault().post(new DataChanged<String>(text));
        } else {
            EventBus.getDefault().post(new WebDataChanged<String>(text, mFlag));
        }
        Intent data = new Intent();
        data.putExtra("result", text);
        setResult(RESULT_OK, data);
        finish();
    }

    private Bitmap loadBitmap(Uri uri) {
        InputStream in = null;
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, options);
            closeQuietly(in);
            int sample = 1;
            // Halves the picture until its longer side fits. A 4000x3000 picture checks 4000, then
            // 2000, then 1000 and settles on sample 4. If the bounds could not be read, the sizes
            // are -1 and sample stays 1.
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            // Uses fresh options so the bounds-only flag is off for the real decode. A new stream
            // is opened for this decode because the first one has been used up.
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
            // An unreadable or forbidden uri gives null, which shows up as no code found.
            return null;
        } catch (SecurityException e) {
            return null;
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * The text of the QR code (or other barcode) in the picture, or null when none is found.
     */
    static String decode(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // Collects ARGB pixels row by row, the layout RGBLuminanceSource takes.
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        return decode(new RGBLuminanceSource(width, height, pixels));
    }

    /**
     * The text of the code in the luminance source (a picture or a preview frame), or null.
     */
    static String decode(LuminanceSource source) {
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.EAN_13);
        // Limits decoding to QR, Data Matrix, Code 128 and EAN-13. TRY_HARDER spends more time on
        // each image.
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            // Tries HybridBinarizer first; a ReaderException falls through to a second attempt.
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            // The reset clears the reader's state before the second attempt.
            reader.reset();
        }
        try {
            // GlobalHistogramBinarizer sets one threshold for the whole image and may find codes
            // the first attempt missed. Returns null if it also fails.
            Result result = reader.decodeWithState(new BinaryBitmap(new GlobalHistogramBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    private static void closeQuietly(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (IOException ignored) {
            }
        }
    }
}
