package com.zenvotra.estudent.bean;

/**
 * An entry of assets/result.json: a three-letter result code (e.g. "RIA") and the ids it
 * recommends.
 */
public class ResultEntity {

    private String type;
    private int[] ids;

    public String getType() {
        return type;
    }

    public int[] getIds() {
        return ids;
    }
}
