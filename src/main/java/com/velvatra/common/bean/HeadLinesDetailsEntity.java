package com.velvatra.common.bean;

import java.util.List;

/**
 * A headline's detail (leadnews/v0.1/{id}/readScLeadNewsDetail): the news itself and its comments.
 */
public class HeadLinesDetailsEntity {

    private LeadnewsEntity leadnews;
    private List<CommentsEntity> comments;

    public LeadnewsEntity getLeadnews() {
        return leadnews;
    }

    public List<CommentsEntity> getComments() {
        return comments;
    }

    /**
     * The news: title, author, creation time text, read count, HTML content, and whether the
     * current user has liked it.
     */
    public static class LeadnewsEntity {

        private String title;
        private String author;
        private String createtime;
        private String readCount;
        private String content;
        private boolean userLike;

        public String getTitle() {
            return title;
        }

        public String getAuthor() {
            return author;
        }

        public String getCreatetime() {
            return createtime;
        }

        public String getReadCount() {
            return readCount;
        }

        public String getContent() {
            return content;
        }

        public boolean isUserLike() {
            return userLike;
        }
    }

    /**
     * A comment: its id (for deletion), the author (userId, userName, photo, class/department
     * groupClasName), the text and its creation time.
     */
    public static class CommentsEntity {

        private String id;
        private String userId;
        private String userName;
        private String photo;
        private String groupClasName;
        private String content;
        private String createtime;

        public String getId() {
            return id;
        }

        public String getUserId() {
            return userId;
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
    }
}
