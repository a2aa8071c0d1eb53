/*
 * Holds the teacher-side permission keys as string constants. As interface fields they are
 * implicitly public, static and final. Because they are compile-time constants, a class that reads
 * one gets the value copied in, so a changed value reaches that class only after it is recompiled.
 * Most constants take one of two shapes: module keys whose value joins a Chinese label to a
 * number, such as XSKQ_KEY, and KEY_-prefixed feature keys whose value is lower snake_case.
 * Several module values equal StudentPermissionsKey values exactly, such as JSFX_KEY, CJCX_KEY,
 * XZXX_KEY and KTDM_KEY, so a value alone cannot tell teacher from student.
 */
package com.velvatra.common.config;

/** * Description: 教师端权限对应的KEY */
public interface TeacherPermissionsKey {

    /** * 学生考勤 */
    String XSKQ_KEY = "学生考勤24";
    /** * 教职工考勤 */
    String JSKQ_KEY = "教职工考勤21";
    /** * 教学日志 */
    String JXRZ_KEY = "教学日志40";
    /** * 晚自习考勤 */
    String JSWZXKQ_KEY = "晚自习考勤25";
    /** * 教学考勤 */
    String JXKQ_KEY = "教学考勤67";
    /** * 操作管理 */
    String CXGL_KEY = "操作管理38";
    /** * 教师评课 */
    String JSPK_KEY = "教师评课41";
    /** * 我的请假 */
    String JSQJ_KEY = "我的请假8";
    /** * 教学班点名 */
    String JXBDM_KEY = "教学班点名74";
    /** * 班级考核 */
    String BJKH_KEY = "班级考核60";
    /** * 扫码考勤 */
    String SMKQ_KEY = "扫码考勤28";
    /** * 教师分享 */
    String JSFX_KEY = "教师分享1";
    /** * 成绩查询，学生成绩录入 */
    String CJCX_KEY = "成绩查询22";
    /** * 顶岗实习 */
    String DGSX_KEY = "顶岗实习37";
    /** * 招生管理 */
    String ZSGL_KEY = "招生管理39";
    /** * 实训室申请 */
    String SXSSQ_KEY = "实训室申请17";
    /* 实训室报修 * */
    String SXSBX_KEY = "实训室报修18";
    /* 教师工资 * */
    String GZCX_KEY = "工资查询19";
    /* 校长信箱 * */
    String XZXX_KEY = "校长信箱7";
    /** * 寝室巡查 */
    String QSXC_KEY = "寝室巡查3";
    /** * 门卫扫码 */
    String MWSM_KEY = "门卫扫码45";
    /** * 定时巡课 */
    String DSXK_KEY = "定时巡课33";
    /** * 会议室申请 */
    String HYSSQ_KEY = "会议室申请23";
    /** * 听课记录 */
    String TKJL_KEY = "听课记录68";

    /* 公文流转 * */
    String GWLZ_KEY = "公文流转16";
    /** * 学生归寝 */
    String XSGQ_KEY = "学生归寝43";
    /** * 工作安排 */
    String GZAP_KEY = "工作安排75";
    /* 课堂点名 * */
    String KTDM_KEY = "课堂点名2";
    /* 通知公告 * */
    String TZGG_KEY = "通知公告44";
    /* 通知公告->列表 * */
    String KEY_ANNOUNCEMENT_LIST = "announcement_list";
    /* 通知公告->详情 * */
    String KEY_ANNOUNCEMENTS_DETAIL = "announcements_detail";
    /* 操行管理-->添加操行->惩罚-》检查权限 * */
    String KEY_DISCIPLINE_DIC_LIST = "discipline_dic_list";
    /* 操行管理->新增 * */
    String KEY_DISCIPLINE_ADD = "discipline_add";
    /* 操行管理->列表 * */
    String KEY_DISCIPLINE_LIST = "discipline_list";
    /* 操行管理->列表->详情 * */
    String KEY_DISCIPLINE_LIST_DETAIL = "discipline_list_detail";
    /* 留言箱->列表 * */
    String KEY_MAILBOX_LIST = "mailbox_list";
    /* 留言箱->详情->回复 * */
    String KEY_MAILBOX_RESPONSE_FILE = "mailbox_response_file";
    /* 留言箱->详情 * */
    String KEY_MAILBOX_DETAILS = "mailbox_details";
    /* 宿舍检查->寝室巡查->详情 * */
    String KEY_PATROL_COURSE_LIST_DETAIL = "patrol_course_list_detail";
    /* 宿舍检查->寝室巡查->列表 * */
    String KEY_PATROL_COURSE_LIST = "patrol_course_list";
    /* 宿舍检查->寝室巡查->新增 * */
    String KEY_PATROL_COURSE_ADD = "patrol_course_add";
    /* 教学日志->我的日志列表 * */
    String KEY_TEACHING_LOG_LIST = "teaching_log_list";
    /* 教学日志->我的日志新增 * */
    String KEY_TEACHING_LOG_LOGADD = "teaching_log_logadd";
    /* 教学日志->我的日志详情(含评价记录) * */
    String KEY_TEACHING_LOG_LIST_DETAIL = "teaching_log_list_detail";
    /* 教学日志->学生日志统计 * */
    String KEY_TEACHING_LOG_STATISTIC = "teaching_log_statistic";
    /* 我的申请->明细 * */
    String KEY_MRA_MINE_WAIT_DETAIL = "mra_mine_wait_detail";
    /* 我的申请->待处理 * */
    String KEY_MRA_MINE_WAIT = "mra_mine_wait";
    /* 我的申请->已完成->明细 * */
    String KEY_MRA_MINE_COMPLETED_DETAIL = "mra_mine_completed_detail";
    /* 我的申请->已完成 * */
    String KEY_MRA_MINE_COMPLETED = "mra_mine_completed";
    /* 我的申请->申请 * */
    String KEY_MRA_REQUEST = "mra_request";
    /* 我的成绩->->明细 * */
    String KEY_EXAMSCORE_DETAIL = "examscore_detail";
    /* 我的工资->发放名单 * */
    String KEY_WAGES_USERS_LIST = "wages_users_list";
    /* 我的工资->我的->我的详情 * */
    String KEY_WAGES_DETAIL = "wages_detail";
    /* 文件共享->上传 * */
    String KEY_FILE_SHARE = "file_share";
    /* 文件共享->下载 * */
    String KEY_FILE_DOWNLOAD = "file_download";
    /* 文件共享->个人空间 * */
    String KEY_FILE_PRIVATE = "file_private";
    /* 公文流转->新增 * */
    String KEY_TR_APPLICATION_ADD = "tr_application_add";
    /* 公文流转->已办复件 * */
    String KEY_TR_APPLICATION_LIST_COMPLETED = "tr_application_list_completed";
    /* 公文流转->已办复件->详情 * */
    String KEY_TR_APPLICATION_DETAIL_COMPLETED = "tr_application_detail_completed";
    /* 公文流转->待办文件 * */
    String KEY_TR_APPLICATION_LIST_WAIT = "tr_application_list_wait";
    /* 公文流转->待办文件->详情 * */
    String KEY_TR_APPLICATION_DETAIL_WAIT = "tr_application_detail_wait";
    /* 草稿纸->我的草稿纸->新增 * */
    String KEY_DP_MINE_ADD = "dp_mine_add";
    /* 草稿纸->我的草稿纸->已发 * */
    String KEY_DP_MINE_LIST_COMPLETED = "dp_mine_list_completed";
    /* 草稿纸->我的草稿纸->已发->详情 * */
    String KEY_DP_MINE_DETAIL_COMPLETED = "dp_mine_detail_completed";
    /* 草稿纸->我的草稿纸->未发 * */
    String KEY_DP_MINE_LIST_WAIT = "dp_mine_list_wait";
    /* 草稿纸->我的草稿纸->未发->详情 * */
    String KEY_DP_MINE_DETAIL_WAIT = "dp_mine_detail_wait";

    /* 寝室管理->新增分配计划 * */
    String KEY_DORMS_DORM_CONFIG = "dorms_dorm_config";
    /* 寝室管理->寝室List * */
    String KEY_DORMS_DORM_LIST = "dorms_dorm_list";
    /* 寝室管理->更多 * */
    String KEY_DORMS_DORM_MORE = "dorms_dorm_more";
    /* 寝室管理->已分配->确定 * */
    String KEY_DORMS_DORM_OK = "dorms_dorm_ok";
    /* 寝室管理->已分配->替换 * */
    String KEY_DORMS_DORM_REPLACE = "dorms_dorm_replace";
    /* 寝室管理->已分配->提交 * */
    String KEY_DORMS_DORM_SUBMIT = "dorms_dorm_submit";
    /* 寝室管理->分配计划列表 * */
    String KEY_DORMS_DORM_CONFIG_LIST = "dorms_dorm_config_list";
    /* 寝室二维码 * */
    String KEY_DORM_QR = "dorm_qr";
    /* 寝室学生->列表 * */
    String KEY_DORM_STUDENTS_LIST = "dorm_students_list";
    /* 寝室学生->详情 * */
    String KEY_DORM_STUDENTS_DETAIL = "dorm_students_detail";

    /* 我的签到->学生签到列表 * */
    String KEY_ATTENDANCE_STUDENT_LIST = "attendance_student_list";
    /* 我的考勤->授权人列表 * */
    String KEY_ATTENDANCE_AUTHSTUDENT_LIST = "attendance_authstudent_list";
    /* 我的签到->考勤区间列表 * */
    String KEY_ATTENDANCE_SECTION_LIST = "attendance_section_list";
    /* 我的签到->教师考勤创建列表 * */
    String KEY_ATTENDANCE_CT_MINE = "attendance_ct_mine";
    /* 我的签到->考勤区间新增 * */
    String KEY_ATTENDANCE_ATTENDANCE_ADD = "attendance_attendance_add";
    /* 我的签到->授权人考勤新增 * */
    String KEY_ATTENDANCE_ATTENDANCEALL_ADD = "attendance_attendanceall_add";
    /* 班级考勤->新增 * */
    String KEY_ATTENDANCE_CLASS_ADD = "attendance_class_add";
    /* 班级考勤->全部班级 * */
    String KEY_ATTENDANCE_CLASS_ALLLIST = "attendance_class_alllist";
    /* 班级考勤->班级列表 * */
    String KEY_ATTENDANCE_CLASS_LIST = "attendance_class_list";
    /* 班级考勤->全部临时班级 * */
    String KEY_ATTENDANCE_TEMPCLASS_ALLLIST = "attendance_tempclass_alllist";

    /** * 我的考勤新版->微我考勤->授权人列表->考勤新增 */
    String KEY_ATTN_SIGN = "attn_sign";
    /** * 我的考勤新版->微我考勤->授权人列表->我的创建/考勤统计 */
    String KEY_ATTN_STAT_AGG = "attn_stat_agg";
    /** * 我的考勤新版->微我考勤->授权人列表->考勤新增-> */
    String KEY_ATTN_UID_LIST = "attn_uid_list";
    /** * 我的考勤新版->微我考勤->授权人列表->我的创建 */
    String KEY_ATTN_ATTENDANCE_CT_MINE = "attn_attendance_ct_mine";
    /** * 我的考勤新版->微我考勤->授权人列表->考勤统计 */
    String KEY_ATTN_STAT_GID = "attn_stat_gid";
    /** * 最新版教学考勤 扫码签到 * */
    String KEY_ATTN_EVENING_SIGN = "attn_evening_sign";
    /** * 晚自习考勤统计界面 * */
    String KEY_ATTN_EVENING_STAT_AGG = "attn_evening_stat_agg";
    /** * 晚自习考勤界面 * */
    String KEY_ATTN_EVENING_STAT_GID = "attn_evening_stat_gid";
    /** * 晚自习考勤界面 统计具体信息 * */
    String KEY_ATTN_EVENING_STAT_UID = "attn_evening_stat_uid";

    /* 我的考勤->请假操作->请假记录 * */
    String KEY_LEAVE_TEACHER_WAIT_RECORDS = "leave_teacher_wait_records";
    /* 我的考勤->请假操作->请假记录->请假记录明细，审批 * */
    String KEY_LEAVE_TEACHER_WAIT_DETAILLDS = "leave_teacher_wait_detaillds";
    /* 我的请假->我的申请->已审核 * */
    String KEY_LEAVE_TEACHER_COMPLETED_RECORDS = "leave_teacher_completed_records";
    /* 我的请假->我的申请->已审核，明细 * */
    String KEY_LEAVE_TEACHER_COMPLETED_DETAILLDS = "leave_teacher_completed_detaillds";
    /* 我的考勤->请假操作->请假申请 * */
    String KEY_LEAVE_TEACHER_REQUEST = "leave_teacher_request";
    /* 我的考勤->请假操作->扫码签到中的获取学生信息 * */
    String KEY_LEAVE_GET_STUDENT = "leave_get_student";
    /* 我的考勤->请假操作->扫码通过、拒绝 * */
    String KEY_LEAVE_QR_OPERATE = "leave_qr_operate";

    /* 学生考勤->班级考勤 * */
    String KEY_XSKQ_CLASSATTEND_CLASSID = "xskq_classattend_classid";
    /* 学生考勤->更多班级 * */
    String KEY_XSKQ_MORE_CLASSES = "xskq_more_classes";
    /* 学生考勤->教师班级 * */
    String KEY_XSKQ_TEACHERS_CLASSES = "xskq_teachers_classes";

    /**
     * 工作安排
     */
    String KEY_WORKPLAN_QRYCREATEPLANS_LIST = "workplan_qrycreateplans_list";
    /**
     * The Javadoc above attaches only to KEY_WORKPLAN_QRYCREATEPLANS_LIST, so this constant and
     * the three after it have no doc of their own; they belong to the same group only by the
     * shared workplan_ prefix.
     */
    String KEY_WORKPLAN_QRYRECVPLANS_LIST = "workplan_qryrecvplans_list";
    /**
     * Each workplan value is the constant name after KEY_ in lower case, underscores kept; for
     * example, KEY_WORKPLAN_ADDWORKPLAN gives workplan_addworkplan. A new key in this group should
     * follow the same rule.
     */
    String KEY_WORKPLAN_ADDWORKPLAN = "workplan_addworkplan";
    /**
     * This value differs from the next one only by "my" inside the last segment, so the two are
     * separate keys, and a typo between them would select the other permission rather than fail.
     */
    String KEY_WORKPLAN_GETMYPLANDETAIL = "workplan_getmyplandetail";
    /**
     * This is the general plan-detail key, paired with the getmyplandetail key above; the two
     * values share the prefix workplan_get.
     */
    String KEY_WORKPLAN_GETPLANDETAIL = "workplan_getplandetail";

    /**
     * 考勤汇总 KQTJZH
     */
    String KQTJZH_BZR_KEY = "63";
    /**
     * Unlike the other module keys, these three values hold only digits with no label, and the
     * values 63, 62 and 61 are distinct.
     */
    String KQTJZH_JS_KEY = "62";
    /**
     * The BZR, JS and XLD suffixes on these three constants match the role segments inside the
     * KEY_KQTJZH_ feature values below, such as kqtjzh_xld_.
     */
    String KQTJZH_XLD_KEY = "61";

    /**
     * The leave-analysis keys come in pairs: a statistic key and the same value with _details
     * appended. Here the BZR pair covers classstatistic.
     */
    String KEY_KQTJZH_BZR_LEAVEANALYSE_CLASSSTATISTIC = "kqtjzh_bzr_leaveanalyse_classstatistic";
    /**
     * This is the details partner of the key above: it is the same string with _details appended.
     */
    String KEY_KQTJZH_BZR_LEAVEANALYSE_CLASSSTATISTIC_DETAILS = "kqtjzh_bzr_leaveanalyse_classstatistic_details";
    /**
     * The XLD pair follows the same statistic/_details pattern but names teacher_statistic where
     * the BZR pair names classstatistic.
     */
    String KEY_KQTJZH_XLD_LEAVEANALYSE_TEACHER_STATISTIC = "kqtjzh_xld_leaveanalyse_teacher_statistic";
    /**
     * This is the details partner of the XLD teacher statistic key.
     */
    String KEY_KQTJZH_XLD_LEAVEANALYSE_TEACHER_STATISTIC_DETAILS = "kqtjzh_xld_leaveanalyse_teacher_statistic_details";
    /**
     * The JS pair uses mystatistic, which completes one statistic/_details pair for each of the
     * three role segments.
     */
    String KEY_KQTJZH_JS_LEAVEANALYSE_MYSTATISTIC = "kqtjzh_js_leaveanalyse_mystatistic";
    /**
     * This is the details partner of the JS mystatistic key.
     */
    String KEY_KQTJZH_JS_LEAVEANALYSE_MYSTATISTIC_DETAILS = "kqtjzh_js_leaveanalyse_mystatistic_details";
    /**
     * This is the only KQTJZH key outside leaveanalyse. It has no _details partner, and it carries
     * the JS segment only.
     */
    String KEY_KQTJZH_JS_APPEAL_FLOW_QRYCREATER_FLOWS = "kqtjzh_js_appeal_flow_qrycreater_flows";

    /**
     * 班级考核
     */
    String KEY_BJKH_CLASSES = "bjkh_classes";
    /**
     * As in the workplan group, the Javadoc above belongs only to KEY_BJKH_CLASSES. This constant
     * and the next two share its bjkh_ prefix, and bjkh_audit_ marks the three audit keys.
     */
    String KEY_BJKH_AUDIT_USER_PERMISSION = "bjkh_audit_user_permission";
    /**
     * Audit type-item key; its value follows the name-after-KEY_ lower-case rule, like the others
     * in this group.
     */
    String KEY_BJKH_AUDIT_TYPE_ITEM = "bjkh_audit_type_item";
    /**
     * This key ends the bjkh_audit_ run of three: user_permission, type_item and record_add.
     */
    String KEY_BJKH_AUDIT_RECORD_ADD = "bjkh_audit_record_add";

    /* 教学班点名 * */
    String KEY_JXBDM_TEACHING_CLASS = "jxbdm_teaching_class";
    /**
     * All four jxbdm_teaching_class constants from here up to the teacher_bind key extend the
     * value of KEY_JXBDM_TEACHING_CLASS with a further segment, and each is a separate key.
     */
    String KEY_JXBDM_TEACHING_CLASS_MINE_CLASSES = "jxbdm_teaching_class_mine_classes";
    /**
     * Its value is the teaching-class value plus _students.
     */
    String KEY_JXBDM_TEACHING_CLASS_STUDENTS = "jxbdm_teaching_class_students";
    /**
     * Its value is the teaching-class value plus _teacher_bind.
     */
    String KEY_JXBDM_TEACHING_CLASS_TEACHER_BIND = "jxbdm_teaching_class_teacher_bind";
    /**
     * This value differs from KEY_JXBDM_ATTENDANCE_TEACHING_CLASS_STATUS, declared next, only by
     * the trailing _all, so the two keys must not be swapped.
     */
    String KEY_JXBDM_ATTENDANCE_TEACHING_CLASS_STATUS_ALL = "jxbdm_attendance_teaching_class_status_all";

    /** * 教学考勤->扫码签到->展示 */
    String KEY_JXBDM_ATTENDANCE_TEACHING_CLASS_STATUS = "jxbdm_attendance_teaching_class_status";

    /**
     * These five tdr_mine keys carry no comments and are listed in alphabetical order of their
     * suffixes: add, completed, detail_completed, detail_wait and wait.
     */
    String KEY_TDR_MINE_ADD = "tdr_mine_add";
    /**
     * Unlike the dp_mine keys, which use list_completed, this list-style key has no list segment.
     * Its value is simply tdr_mine_completed.
     */
    String KEY_TDR_MINE_COMPLETED = "tdr_mine_completed";
    /**
     * The detail keys put detail before the state (detail_completed), the same order as
     * KEY_DP_MINE_DETAIL_COMPLETED, whereas the mra keys put the state first.
     */
    String KEY_TDR_MINE_DETAIL_COMPLETED = "tdr_mine_detail_completed";
    /**
     * This is the wait-state detail key, the partner of detail_completed above.
     */
    String KEY_TDR_MINE_DETAIL_WAIT = "tdr_mine_detail_wait";
    /**
     * This is the wait-state list key, the partner of tdr_mine_completed.
     */
    String KEY_TDR_MINE_WAIT = "tdr_mine_wait";
    /* 教学考勤->按日期查班级考勤 * */
    String KEY_JXKQ_ATTENDANCE_CLASSES_DATE = "jxkq_attendance_classes_date";
    /* 课堂考勤的班级信息 * */
    String KEY_JXKQ_CLASSES_STUDENTS = "jxkq_classes_students";

    /* 顶岗实习->公司签到查询 * */
    String KEY_DGSX_COMPANY_SIGN_QUERY = "dgsx_company_sign_query";
    /* 顶岗实习->公司签到查询->详情 * */
    String KEY_DGSX_COMPANY_SIGN_QUERY_DETAILS = "dgsx_company_sign_query_details";
    /* 顶岗实习->实习日志->详情 * */
    String KEY_DGSX_PRACTICE_STUDENT = "dgsx_practice_student";
    /* 顶岗实习->实习日志->详情->实习详情 * */
    String KEY_DGSX_PRACTICE_DETAIL_LSBG = "dgsx_practice_detail_lsbg";
    /* 顶岗实习->实习日志->详情->签到记录 * */
    String KEY_DGSX_PRACTICE_DETAIL_QDJL = "dgsx_practice_detail_qdjl";
    /* 顶岗实习->实习日志->详情->未日志列表 * */
    String KEY_DGSX_REPORT_NOT_LIST = "dgsx_report_not_list";
    /* 顶岗实习->实习日志->详情->学生周报 * */
    String KEY_DGSX_SXRZ_REPORT_TYPE_WEEK = "dgsx_sxrz_report_type_week";
    /* 顶岗实习->实习日志->详情->学生月报 * */
    String KEY_DGSX_SXRZ_REPORT_TYPE_MONTH = "dgsx_sxrz_report_type_month";
    /* 顶岗实习->实习日志->详情->学生日报 * */
    String KEY_DGSX_SXRZ_REPORT_TYPE_DAY = "dgsx_sxrz_report_type_day";
    /* 顶岗实习->扫码签到->详情 * */
    String KEY_DGSX_SIGN_LIST = "dgsx_sign_list";
    /* 顶岗实习->扫码签到->未签到 * */
    String KEY_DGSX_NO_SIGN_LIST = "dgsx_no_sign_list";
    /* 顶岗实习->班主任公告反馈->周记 * */
    String KEY_DGSX_BGFK_REPORT_TYPE_WEEK = "dgsx_bgfk_report_type_week";
    /* 顶岗实习->班主任公告反馈->月记 * */
    String KEY_DGSX_BGFK_REPORT_TYPE_MONTH = "dgsx_bgfk_report_type_month";
    /* 顶岗实习->班主任公告反馈->日记 * */
    String KEY_DGSX_BGFK_REPORT_TYPE_DAY = "dgsx_bgfk_report_type_day";

    /** * 教务管理->教学日志->开始上课 泛指全部 */
    String KEY_JXKQ_TEACHING_LOG_CLASSES = "jxkq_teaching_log_classes";
    /** * 教务管理->教学日志->日志详情 */
    String KEY_JXKQ_TEACHING_LOG_DETAIL = "jxkq_teaching_log_detail";
    /** * 教务管理->教学日志->填写日志->专业课程列表->保存提交->日志列表 */
    String KEY_JXKQ_TEACHING_LOG_LOG_LIST = "jxkq_teaching_log_log_list";
    /** * 教务管理->教学日志->填写日志->专业课程列表->保存提交 * */
    String KEY_JXKQ_TEACHING_LOG_ADD = "jxkq_teaching_log_add";

    /** * 最新版教学考勤 班级列表 * */
    String KEY_TEACHERS_MINE_CLASSES = "teachers_mine_classes";
    /** * 最新版教学考勤 班级学生 * */
    String KEY_TEACHERS_CLASSES_STUDENTS = "teachers_classes_students";

    /** * 教学评估->评估对象 */
    String KEY_TEACHING_EVALUATION_SEMESTER = "teaching_evaluation_semester";

    /** * 教学评估->课程评估->未提交结果查询 */
    String KEY_TEACHING_EVALUATION_ADD_RECORD = "teaching_evaluation_add_record";
    /**
     * The doc comment just above attaches only to KEY_TEACHING_EVALUATION_ADD_RECORD. The four
     * constants here form the recode_pkxz_ group, whose suffixes are wdpk, trpw and the _detail
     * form of each.
     */
    String KEY_TEACHING_EVALUATION_RECODE_PKXZ_WDPK = "teaching_evaluation_recode_pkxz_wdpk";
    /**
     * It shares the recode_pkxz_ prefix but ends in trpw, so its value differs from the line above
     * only in that last segment.
     */
    String KEY_TEACHING_EVALUATION_RECODE_PKXZ_TRPW = "teaching_evaluation_recode_pkxz_trpw";
    /**
     * This is the wdpk key with _detail appended.
     */
    String KEY_TEACHING_EVALUATION_RECODE_PKXZ_WDPK_DETAIL = "teaching_evaluation_recode_pkxz_wdpk_detail";
    /**
     * This is the trpw key with _detail appended, which completes the four-value set that the
     * recode_jshp_ group below repeats.
     */
    String KEY_TEACHING_EVALUATION_RECODE_PKXZ_TRPW_DETAIL = "teaching_evaluation_recode_pkxz_trpw_detail";

    /** * 教学评估->课程评估->已提交结果查询 */
    String KEY_TEACHING_EVALUATION_VIEWDETAIL = "teaching_evaluation_viewdetail";

    /** * 教学评估->教师评估->未提交结果查询 */
    String KEY_TEACHING_EVALUATION_RECODE_JSHP_WDPK = "teaching_evaluation_recode_jshp_wdpk";
    /**
     * This group repeats the pkxz suffixes under recode_jshp_. Its wdpk key is declared just
     * above, with the doc comment, and this is the trpw key.
     */
    String KEY_TEACHING_EVALUATION_RECODE_JSHP_TRPW = "teaching_evaluation_recode_jshp_trpw";
    /**
     * This is the jshp wdpk key with _detail appended; it mirrors
     * KEY_TEACHING_EVALUATION_RECODE_PKXZ_WDPK_DETAIL with only the middle segment changed.
     */
    String KEY_TEACHING_EVALUATION_RECODE_JSHP_WDPK_DETAIL = "teaching_evaluation_recode_jshp_wdpk_detail";
    /**
     * This is the jshp trpw key with _detail appended, the last of the four jshp values.
     */
    String KEY_TEACHING_EVALUATION_RECODE_JSHP_TRPW_DETAIL = "teaching_evaluation_recode_jshp_trpw_detail";

    /** * 听课记录->新增 */
    String KEY_TKJL_ADD_PATROL_COURSE = "tkjl_add_patrol_course";
    /** * 听课记录->班级列表 */
    String KEY_TKJL_CLASSES_LIST = "tkjl_classes_list";
    /** * 听课记录->列表 */
    String KEY_TKJL_PATROL_COURSE_LIST = "tkjl_patrol_course_list";
    /** * 听课记录->列表->详情 */
    String KEY_TKJL_PATROL_COURSE_LIST_DETAIL = "tkjl_patrol_course_list_detail";
    /** * 听课记录->节次列表 */
    String KEY_TKJL_SECTION_LIST = "tkjl_section_list";
    /** * 听课记录->教师通讯录 */
    String KEY_TKJL_TEACHERS_CONTACTS = "tkjl_teachers_contacts";

    /* 谈心记录 */
    String KEY_CUSATTN_RECORD = "cusattn_record";
    /* 谈心工作记录->新增页面 **************** */
    String KEY_CUSATTN_SCAN = "cusattn_scan";
    /* 谈心工作记录->列表 *********************** */
    String KEY_CUSATTN_LIST = "cusattn_list";
}
