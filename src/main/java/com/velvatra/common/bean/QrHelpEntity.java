package com.velvatra.common.bean;

import com.google.gson.Gson;

/**
 * What the app's own QR codes carry: a type and its data (an IM id for ADD_FRIEND, the scan
 * payload for ATTENDANCE and ADMISSIONS). toString gives the JSON the code is drawn from, and
 * scanners read it back with JsonUtil.jsonToBean, e.g. {"type":"ADD_FRIEND","data":"im10001"}.
 */
public class QrHelpEntity {

    public enum QrType {
        ADD_FRIEND, ATTENDANCE, ADMISSIONS
    }

    private QrType type;
    private Object data;

    public QrHelpEntity(QrType type, Object data) {
        this.type = type;
        this.data = data;
    }

    public QrType getType() {
        return type;
    }

    public Object getData() {
        return data;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
