package com.velvatra.common.config;

/** * Description: 学生端权限对应的KEY */
public interface StudentPermissionsKey {

    /** * 我的考勤 */
    String XSKQ_KEY = "我的考勤24";

    /** * 个人考勤统计 or 我的考勤 */
    String WW_KQTJ_OR_WDKQ_KEY = "我的考勤64";

    /** * 我的请假 */
    String WDQJ_KEY = "我的请假9";

    /** * 学生评课 */
    String XSPK_KEY = "学生评课42";

    /** * 教师分享 */
    String JSFX_KEY = "教师分享1";

    /** * 成绩查询 */
    String CJCX_KEY = "成绩查询22";

    /** * 扫码考勤 */
    String SMKQ_KEY = "扫码考勤27";

    /** * 校长信箱 */
    String XZXX_KEY = "校长信箱7";

    /** * 顶岗实习 */
    String DGSX_KEY = "顶岗实习36";

    /** * 操行管理 */
    String CXGL_KEY = "操行管理35";

    /** * 生活检查 */
    String SFJC_KEY = "生活检查34";

    /** * 课堂点名 */
    String KTDM_KEY = "课堂点名2";

    /** * 招聘实习 */
    String ZPSX_KEY = "招聘实习6";

    /* 检查操行记录权限 个人是否可查看 * */
    String KEY_BEHAVIOR_RECORD_LIST = "behavior_record_list";

    /** * 考勤统计展示 */
    String KEY_STUDENT_ATTANDCE_STATISTICS = "student_attandce_statistics";
    /** * 考勤统计->UID列表 */
    String KEY_STUDENT_ATTANDCE_STATISTICS_SINGLE_LIST = "student_attandce_statistics_single_list";

    /** * 二维码签到 */
    String KEY_SIGN_ADD = "sign_add";

    /** * 考勤二维码 */
    String KEY_ATTENDANCE_QRCODE = "attendance_QRcode";

    /** * 签到 */
    String XSQD_KEY = "签到73";
    /** * 签到查询 */
    String KEY_SIGN_LIST = "sign_list";

    /** * 签到查询->新增 */
    String KEY_SIGN_COMPANY_ADD = "sign_company_add";

    /* 我的请假->待审 * */
    String KEY_LEAVE_WAIT_LIST = "leave_wait_list";

    /* 我的请假->已审 * */
    String KEY_LEAVE_COMPLETED_LIST = "leave_completed_list";

    /* 请假(待补证明->新增) * */
    String KEY_LEAVE_REQUEST_WAIT_PROVE_ADD = "leave_request_wait_prove_add";

    /* 我的请假->请假详情，撤回申请(删除) * */
    String KEY_LEAVE_REQUEST_DEL = "leave_request_del";

    /* 扫码考勤 * */
    String KEY_ATTENDANCE_SCAN_LIST = "attendance_scan_list";

    /* 扫码详情 * */
    String KEY_ATTENDANCE_SCAN_DETAIL = "attendance_scan_detail";

    /* 考勤迟到 * */
    String KEY_ATTENDANCE_LATE_LIST = "attendance_late_list";

    /* 考勤缺勤 * */
    String KEY_ATTENDANCE_ABSENSE_LIST = "attendance_absense_list";

    /* 考勤早退 * */
    String KEY_ATTENDANCE_EARLY_LIST = "attendance_early_list";

    /* 考勤缺卡 * */
    String KEY_ATTENDANCE_LACKOFLAY_LIST = "attendance_lackoflay_list";

    /* 考勤请假 * */
    String KEY_ATTENDANCE_LEAVE_LIST = "attendance_leave_list";

    /* 考勤明细 * */
    String KEY_ATTENDANCE_LEAVE_DETAIL = "attendance_leave_detail";

    /* 我的请假->补证明（已审） * */
    String KEY_LEAVE_REQUEST_COMPLETED_PROVE_ADD = "leave_request_completed_prove_add";

    /* 我的请假->扫码考勤（已审） * */
    String KEY_LEAVE_REQUEST_COMPLETED_SCAN = "leave_request_completed_scan";

    /* 教师分享->列表 * */
    String KEY_TEACHER_SHARE_LIST = "teacher_share_list";

    /* 教师分享->详情 * */
    String KEY_TEACHER_SHARE_DETAIL = "teacher_share_detail";

    /* 学生评课->未评课->新增 * */
    String KEY_STUDENT_EVALUATING_ADD = "student_evaluating_add";

    /* 学生评课->未评课->列表 * */
    String KEY_STUDENT_EVALUATING_LIST = "student_evaluating_list";

    /* 学生评课->已评课->列表 * */
    String KEY_STUDENT_EVALUATED_LIST = "student_evaluated_list";

    /* 学生评课-已评详情 * */
    String KEY_STUDENT_EVALUATED_DETAIL = "student_evaluated_detail";

    /* 学生考评-行为管理列表 * */
    String KEY_BEHAVIOR_MANAGEMENT_LIST = "behavior_management_list";

    /* 学生考评-新增记录 * */
    String KEY_BEHAVIOR_MANAGEMENT_ADD_RECORD = "behavior_management_add_record";

    /* 我的请假个人新增请假申请 * */
    String KEY_LEAVE_REQUEST_ADD = "leave_request_add";

    /* 兼职实习申请->申请 * */
    String KEY_PART_TIME_JOB_APPLY = "part_time_job_apply";

    /* 兼职实习申请详情 * */
    String KEY_PART_TIME_JOB_DETAIL = "part_time_job_detail";

    /* 兼职实习申请 * */
    String KEY_PART_TIME_JOB_LIST = "part_time_job_list";

    /** * 获取岗位申请 * */
    String KEY_GET_JOB_APPLY = "get_job_apply";

    /** * 获取岗位详情 * */
    String KEY_GET_JOB_DETAIL = "get_job_detail";

    /** * 获取岗位列表 * */
    String KEY_GET_JOB_LIST = "get_job_list";

    /** * 校长信箱->新增 * */
    String KEY_LEAVE_HEADMASTER_MAILBOX_ADD = "headmaster_mailbox_add";

    /** * 校长信箱->未回复->列表 * */
    String KEY_LEAVE_HEADMASTER_MAILBOX_NOREPLY_LIST = "headmaster_mailbox_noreply_list";

    /** * 校长信箱->未回复->详情 * */
    String KEY_LEAVE_HEADMASTER_MAILBOX_NOREPLY_DETAIL = "headmaster_mailbox_noreply_detail";

    /** * 校长信箱->已回复->列表 * */
    String KEY_LEAVE_HEADMASTER_MAILBOX_REPLY_LIST = "headmaster_mailbox_reply_list";

    /** * 校长信箱->已回复->详情 * */
    String KEY_LEAVE_HEADMASTER_MAILBOX_REPLY_DETAIL = "headmaster_mailbox_reply_detail";

    /** * 顶岗实习-->实习日志列表 * */
    String KEY_PRACTICE_MESSAGE_LIST = "practice_message_list";

    /** * 顶岗实习-->实习日志详情 * */
    String KEY_PRACTICE_MESSAGE_DETAIL = "practice_message_detail";

    /** * 顶岗实习-->岗位详情（详情-返回：岗位列表，按钮：申请） * */
    String KEY_PRACTICE_JOB_DETAIL = "practice_job_detail";

    /** * 顶岗实习-->岗位申请（点击申请：岗位申请）公司岗位选择 * */
    String KEY_PRACTICE_JOB_APPLY = "practice_job_apply";

    /** * 顶岗实习-->岗位列表（详情-返回：岗位列表，按钮：申请） * */
    String KEY_PRACTICE_JOB_LIST = "practice_job_list";

    /** * 顶岗实习-->校内实训（点击签到，新增，列表，详情） * */
    String KEY_PRACTICE_TRAIN_CONFIRM = "practice_train_confirm";
    /** * 顶岗实习-->校内实训（点击签到，新增，列表，详情） * */
    String KEY_PRACTICE_TRAIN_DETAIL = "practice_train_detail";
    /** * 顶岗实习-->校内实训（点击签到，新增，列表，详情） * */
    String KEY_PRACTICE_TRAIN_LIST = "practice_train_list";

    /** * 顶岗实习-->实习计划->详情 * */
    String KEY_PRACTICE_PLAN_DETAIL = "practice_plan_detail";

    /** * 顶岗实习-->实习计划->列表 * */
    String KEY_PRACTICE_PLAN_LIST = "practice_plan_list";

    /** * 草稿纸->列表->新增 * */
    String KEY_DAILY_PAPER_ADD = "daily_paper_add";

    /* 月草稿纸 新增月计划 * */
    String KEY_MONTH_PAPER_ADD = "month_paper_add";

    /* 周草稿纸 新增周计划 * */
    String KEY_WEEK_PAPER_ADD = "week_paper_add";

    /* 我的成绩查询 详细 * */
    String KEY_SCORE_SELECT_QUERY = "score_select_query";

    /* 课外签到新增 * */
    String KEY_CLASSROOM_CALL_ADD = "classroom_call_add";

    /* 课外签到->列表 * */
    String KEY_CLASSROOM_CALL_LIST = "classroom_call_list";

    /* 教学考勤（晚自习）->点一点->全体到齐 * */
    String KEY_CLASSROOM_CALL_ALL_PRESENT = "classroom_call_all_present";

    /* 教学考勤（晚自习）->点一点->班级未到的老师 * */
    String KEY_CLASSROOM_CALL_TEACHER = "classroom_call_teacher";

    /**
     * 生活检查->新增
     */
    String KEY_LIVE_CHECK_ADD = "live_check_add";
}
