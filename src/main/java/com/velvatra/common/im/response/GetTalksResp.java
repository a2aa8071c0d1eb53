/*
 * One page of chat records: the top level carries page counters and a list of ObjectsOfPage, each
 * nesting a Body (text plus an optional Drawing) and a From describing the sender. Every nested
 * class is a non-static inner class, so each instance keeps a reference to an instance of its
 * enclosing class and can only be created through one. Fields are private and exposed through
 * getters, with From.setImId as the only setter.
 */
package com.velvatra.common.im.response;

import java.util.List;

/**
 * 获取和某人的聊天记录
 * PageOfTalks
 */
public class GetTalksResp {

    /**
     * Stays null if never populated, so callers should check it before iterating.
     */
    private List<ObjectsOfPage> objectsOfPage;
    private int numOfPage;
    private int page;
    /**
     * Total and numOfPage are stored as given; nothing here derives either from the list size or
     * from page.
     */
    private int total;

    public int getTotal() {
        return total;
    }

    public int getPage() {
        return page;
    }

    public int getNumOfPage() {
        return numOfPage;
    }

    public List<ObjectsOfPage> getObjectsOfPage() {
        return objectsOfPage;
    }

    /**
     * 每页对象
     */
    public class ObjectsOfPage {

        /**
         * Typed as Object, so callers must cast or check its runtime class before use.
         */
        private Object extra;
        private String signature;               //凭证
        private Body body;                      //信件包 : Body
        private long stime;
        private From from;                      //发信人信息 : From

        public long getStime() {
            return stime;
        }

        public From getFrom() {
            return from;
        }

        public Body getBody() {
            return body;
        }

        public String getSignature() {
            return signature;
        }

        public Object getExtra() {
            return extra;
        }

        /**
         * 信件包
         */
        public class Body {
            private String text;
            private Drawing drawing;

            public String getText() {
                return text;
            }

            public Drawing getDrawing() {
                return drawing;
            }

            /**
             * 信件实体
             */
            public class Drawing {

                private String name;

                public String getName() {
                    return name;
                }
            }
        }

        /**
         * 发信人信息
         */
        public class From {
            private String imId;
            private boolean avatar;
            private String accountId;
            private String followable;
            private String name;

            public String getName() {
                return name;
            }

            public boolean isAvatar() {
                return avatar;
            }

            public String getFollowable() {
                return followable;
            }

            public String getAccountId() {
                return accountId;
            }

            public String getImId() {
                return imId;
            }

            /**
             * Lets a caller replace the sender's imId after the record has been built.
             */
            public void setImId(String imId) {
                this.imId = imId;
            }
        }
    }
}
