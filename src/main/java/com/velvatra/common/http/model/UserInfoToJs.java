/*
 * Public-field holder of user display data and an access token; appType starts empty, the other
 * fields start null or 0.
 */
package com.velvatra.common.http.model;

import java.io.Serializable;

public class UserInfoToJs implements Serializable {
        public String majorName;
        public String appType = "";
        public String name;
        public String photo;
        public String accessToken;
        public String accountId;
        public int schoolId;

}
