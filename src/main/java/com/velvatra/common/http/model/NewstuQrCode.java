package com.velvatra.common.http.model;

import android.graphics.Bitmap;

import java.io.Serializable;

public class NewstuQrCode  implements Serializable{
    private String url;//二维码url
    private String title;//二维码名称


    public void settBitmap(Bitmap tBitmap) {
        this.tBitmap = tBitmap;
    }

    public Bitmap gettBitmap() {
        return tBitmap;
    }

    /**
     * Package-private, so same-package code can set it without settBitmap. url and title have no
     * setters. Made on the device from url, never read from or written to JSON.
     */
    transient Bitmap tBitmap;

    public String getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }
}
