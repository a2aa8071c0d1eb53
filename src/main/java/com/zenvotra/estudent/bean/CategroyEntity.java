package com.zenvotra.estudent.bean;

/**
 * One interest type of the admission test: its letter (R, I, A, S, E or C), its description and
 * how many answers scored for it.
 */
public class CategroyEntity {

    private String type;
    private String typeDetail;
    private int num;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypeDetail() {
        return typeDetail;
    }

    public void setTypeDetail(String typeDetail) {
        this.typeDetail = typeDetail;
    }

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }
}
