/*
 * Holds string constants used to build REST request URLs: a base template, per-environment service
 * host addresses, API version tags, and path segments for individual resources. Nothing here
 * computes anything. Callers combine the pieces, typically by formatting ROOT_URL with one of the
 * address constants and then appending version, module and resource segments. Because these are
 * interface fields, every value is implicitly public, static and final, so they are compile-time
 * constants shared by all users.
 */
package com.velvatra.common.http.api;

public interface RESTConfig {
    
    String ROOT_URL                  = "http://%s/api/";
    
    /**
     * Each environment group lists the same eight services under matching suffixes. Switching
     * environments means picking the constant with the same suffix from another group.
     */
    String DEV_UC_ADDR               = "192.168.1.100:9110";
    String DEV_TENTHOUSAND_ADDR      = "192.168.1.100:10000";
    String DEV_VEDU_ADDR             = "192.168.1.100:9099";
    String DEV_CS_ADDR               = "192.168.1.100:9113";
    String DEV_ZONE_ADDR             = "192.168.1.100:9131";
    String DEV_ASKFOR_ADDR           = "192.168.1.100:9133";
    String DEV_ESCHOOL_ADDR          = "192.168.1.100:9119";
    String DEV_KAOQING_ADDR          = "192.168.1.100:9128";

    String BETA_UC_ADDR              = "testuc.service.example";
    String BETA_TENTHOUSAND_ADDR     = "192.168.1.100:10000";
    String BETA_VEDU_ADDR            = "testelnapi.service.example";
    String BETA_CS_ADDR              = "testcs.service.example";
    String BETA_ZONE_ADDR            = "testsday.service.example";
    String BETA_ASKFOR_ADDR          = "testbpm.service.example";
    String BETA_ESCHOOL_ADDR         = "testeschool.service.example";
    String BETA_KAOQING_ADDR         = "";

    String ALPHA_UC_ADDR               = "203.0.113.10:21123";
    String ALPHA_TENTHOUSAND_ADDR      = "203.0.113.10:10000";
    String ALPHA_VEDU_ADDR             = "203.0.113.10:9099";
    String ALPHA_CS_ADDR               = "203.0.113.10:9113";
    String ALPHA_ZONE_ADDR             = "203.0.113.10:9131";
    String ALPHA_ASKFOR_ADDR           = "203.0.113.10:9133";
    String ALPHA_ESCHOOL_ADDR          = "203.0.113.10:9119";
    String ALPHA_KAOQING_ADDR          = "203.0.113.10:9128";
    
    /**
     * Release addresses all share one host and differ only by a path segment, unlike the other
     * groups, which differ by port or host name.
     */
    String RELEASE_UC_ADDR           = "api.service.example/user";
    String RELEASE_TENTHOUSAND_ADDR  = "api.service.example/students";
    String RELEASE_VEDU_ADDR         = "api.service.example/neweln";
    String RELEASE_CS_ADDR           = "api.service.example/cs";
    String RELEASE_ZONE_ADDR         = "api.service.example/sday";
    String RELEASE_ASKFOR_ADDR       = "api.service.example/bpm";
    String RELEASE_ESCHOOL_ADDR      = "api.service.example/eschool";
    String RELEASE_KAOQING_ADDR      = "api.service.example/gitlab";

    /**
     * Version tags are plain path segments. Which endpoint uses which version is decided where the
     * URL is assembled.
     */
    String URL_VERSION               = "v0.1";
    String URL_VERSION_2             = "v0.2";
    String URL_VERSION_3             = "v0.3";
    String URL_VERSION_4             = "v0.4";
    
    /**
     * These are short module segments that are combined with a version tag and a resource segment
     * to form a request path.
     */
    String APP                       = "app";
    String UC                        = "uc";
    String SDAY                      = "sday";
    String ATTN                      = "attn";
    String CS                        = "cs";
    String TDR                       = "tdr";
    String MRA                       = "mra";
    String TR                        = "tr";
    String DP                        = "dp";

    String PUBLIC                    = "public";
    String PRIVATE                   = "private";
    
    String CRASH                     = "applogs";
    String ANNOUNCEMENT              = "announcement";
    String HOME                      = "home";
    String LEARN                     = "learn";
    String NEWS                      = "news";
    String COMPANY                   = "company";
    String SHARE                     = "share";
    String COMMENT                   = "comment";
    String DAILY                     = "daily";
    String LEAVE                     = "leave";
    String PATROL                    = "patrol";
    String ATTENDANCE                = "attendance";
    String JOBS                      = "jobs";
    String KEYWORD                   = "keyword";
    String OTHER                     = "other";
    String WORKFLOW                  = "workflow";
    String EXAM                      = "examscore";
    String WAGES                     = "wages";
    String DORMITORY                 = "dormitory";
    String SHOP                      = "shop";
    /**
     * Constants that contain a slash span two path segments when appended.
     */
    String LEAVE_TEACHER             = "leave/teacher";
    String TEACHING_EVALUATION       = "teachingEvaluation";
    String AD                        = "ad";
    String TEACHING_LOG              = "teachingLog";
    String TEACHING_LOG_ITEM         = "teachingLog/item";
    String SECTION                   = "section";
    String ATTN_EVENING              = "attn/evening";
    String STUATTN                   = "studentAttend";
    String CLASSSTUATTN              = "classAttend";
    String CUSATTN                   = "cusAttn";
    String STUDENT_APP_ID            = "YOUR_STUDENT_APP_ID";
    String ESHOOL_APP_ID             = "YOUR_TEACHER_APP_ID";
    String CMS_QINIU                 = "cms/qiniu";

    /**
     * This is already a full absolute base with scheme and trailing slash, so it is used directly
     * rather than being formatted into ROOT_URL, which would double the scheme.
     */
    String QI_NIU_ADDR               = "http://esimages.service.example/";
    
    /**
     * Passed as the service path when AskForNewsNageReasonActivity submits a news review decision.
     */
    String NEWS_ISCHECKED            = "cms/content";


}
