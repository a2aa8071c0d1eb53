package com.velvatra.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class ImgUitl {

    private ImgUitl() {
    }

    /**
     * A Base64 image (optionally a "data:image/...;base64," URL, as icons come from the server)
     * to a Bitmap; null when the text is empty or not an image.
     */
    public static Bitmap stringToBitmap(String string) {
        if (string == null || string.length() == 0) {
            return null;
        }
        String data = string;
        int comma = data.indexOf("base64,");
        if (comma != -1) {
            data = data.substring(comma + "base64,".length());
        }
        try {
            byte[] bytes = Base64.decode(data, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
        } catch (IllegalArgumentException e) {
            LogUtils.e("ImgUitl", "图片数据无法解析");
            return null;
        }
    }
}
