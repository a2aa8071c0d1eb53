/*
 * Mutable holder for a score given to a material: the material id, the score as text, free
 * comments and a list of comment ids, each with its own setter and getter.
 */
package com.velvatra.common.http.askfor;

import java.io.Serializable;
import java.util.List;

public class  TecherPriseResp implements Serializable{

    private String materialId;

    /**
     * Kept as a String, so any numeric check or parsing is left to the code that sets or reads it.
     */
    private String score;

    private String comments;

    /**
     * Stored by reference as passed; it stays null until setCommentIds is called.
     */
    private List<String> commentIds;

    public void setScore(String score) {
        this.score = score;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public void setCommentIds(List<String> commentIds) {
        this.commentIds = commentIds;
    }

    public void setMaterialId(String materialId) {
        this.materialId = materialId;
    }

    public String getMaterialId() {
        return materialId;
    }

    public String getScore() {
        return score;
    }

    public String getComments() {
        return comments;
    }

    public List<String> getCommentIds() {
        return commentIds;
    }
}
