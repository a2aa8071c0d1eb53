package com.velvatra.common.bean;

/**
 * A headline the user liked or commented on (leadnews/v0.1/myLikeScLeadNews, myComments): the
 * like/comment id, the user's name, photo and class, the comment text, its time, and the news'
 * abbreviated image and content.
 */
public class LikeAndCommentsHLEntity {

    private String id;
    private String userName;
    private String photo;
    private String groupClasName;
    private String content;
    private String createtime;
    private String newsContent;
    private String abbrevImg;

    public String getId() {
        return id;
    }

    public String getUserName() {
        return userName;
    }

    public String getPhoto() {
        return photo;
    }

    public String getGroupClasName() {
        return groupClasName;
    }

    public String getContent() {
        return content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getNewsContent() {
        return newsContent;
    }

    public String getAbbrevImg() {
        return abbrevImg;
    }
}
