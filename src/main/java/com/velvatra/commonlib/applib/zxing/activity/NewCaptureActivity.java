package com.velvatra.commonlib.applib.zxing.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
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
 * There is no camera preview here: the frames come from a picture, either one named by the
 * extra "SCAN_IMAGE" (a file path or a content/file uri) or one picked from the gallery.
 */
public class NewCaptureActivity extends FragmentActivity {

    public static final String EXTRA_SCAN_IMAGE = "SCAN_IMAGE";
    private static final int REQUEST_PICK_IMAGE = 2001;
    /** Pictures are decoded at most this many pixels on their longer side. */
    private static final int MAX_DECODE_SIDE = 1280;

    private String mFlag;
    private TextView mStatusView;
    private boolean mDecoding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zxing_activity_capture);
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
        String image = getIntent().getStringExtra(EXTRA_SCAN_IMAGE);
        if (!TextUtils.isEmpty(image) && savedInstanceState == null) {
            decodeInBackground(image.startsWith("/") ? Uri.fromFile(new java.io.File(image)) : Uri.parse(image));
        }
    }

    private void pickImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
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
        if (requestCode == REQUEST_PICK_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null) {
            decodeInBackground(data.getData());
        }
    }

    private void decodeInBackground(final Uri uri) {
        if (mDecoding) {
            return;
        }
        mDecoding = true;
        mStatusView.setText("正在识别二维码...");
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = loadBitmap(uri);
                final String text = bitmap == null ? null : decode(bitmap);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mDecoding = false;
                        if (isFinishing()) {
                            return;
                        }
                        if (text == null) {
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
            while (Math.max(options.outWidth, options.outHeight) / sample > MAX_DECODE_SIDE) {
                sample *= 2;
            }
            options = new BitmapFactory.Options();
            options.inSampleSize = sample;
            in = getContentResolver().openInputStream(uri);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException e) {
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
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        RGBLuminanceSource source = new RGBLuminanceSource(width, height, pixels);

        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        List<BarcodeFormat> formats = new ArrayList<BarcodeFormat>();
        formats.add(BarcodeFormat.QR_CODE);
        formats.add(BarcodeFormat.DATA_MATRIX);
        formats.add(BarcodeFormat.CODE_128);
        formats.add(BarcodeFormat.EAN_13);
        hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);

        MultiFormatReader reader = new MultiFormatReader();
        reader.setHints(hints);
        try {
            Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (ReaderException e) {
            reader.reset();
        }
        try {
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
