/*
 * Runs a roll call for one class for one lesson section today. onCreate checks in the background
 * whether the account may take roll calls, then loads the class roster, then today's time periods
 * and sections. Selecting the current section makes the radio listeners request that section's
 * statuses. The replies fill the shared late, absence, leaveEarly and punish id lists that the
 * list rows tick and untick, and submit sends those same lists. Once the server reports the
 * section as done, isDone locks the checkboxes, teacher selection and submission.
 */
package com.zenvotra.estudent.ui.home.attendance;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.bean.FunctionResourcesEntity;
import com.velvatra.common.db.bean.DormsStudentData;
import com.velvatra.common.db.bean.StudentData;
import com.velvatra.common.ease.db.LinkManData;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AttendanceDto;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.bean.StudentEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 全班学生状态列表
 */
public class AttendanceCheckActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * Kept as a field so anonymous callbacks and the adapter can reach the activity without
     * qualifying this.
     */
    private Context context = this;

    private TextView tvBarRight;
    private TextView tvBarCenter;
    private TextView tvTeacherName;
    private EditText etSearch;

    private TextView tvTotalCnt;
    private TextView tvComeLateCnt;
    private TextView tvTruantCnt;
    private TextView tvLeaveEarlyCnt;
    private TextView tvLeaveCnt;

    private RecyclerView rvStudent;

    private RadioGroup rgTimePeriod;
    private RadioGroup rgSection;
    private RadioButton rbtn_morning,rbtn_afternoon,rbtn_night;
    private List<RadioButton> sectionRbtns;
    private Dialog loadingDlg;

    /**
     * Every roster entry with its status flags; filled once by requestStudentsData and never
     * filtered.
     */
    private List<StudentEntity> allStudents;
    /**
     * The list the adapter shows, by reference; it is refilled in place from allStudents or from
     * the search hits, so the adapter sees each change after notifyDataSetChanged.
     */
    private List<StudentEntity> studentEntities;
    /**
     * Reused buffer for name matches; cleared before each non-empty search.
     */
    private List<StudentEntity> searchResults = new ArrayList<>();
    /**
     * Today's time periods from requestSectionsData; the period listener reads index 0 as morning,
     * 1 as afternoon and 2 as night.
     */
    private List<AttendanceDto> attendanceDtos;
    private StudentStatusRVAdapter statusAdapter;
    /**
     * Teacher sent with the submission; taken from the status reply when the section is done,
     * otherwise set only by SelectTeacherActivity's result.
     */
    private LinkManData teacherData;

    private List<String> late;  //迟到
    private List<String> absence;   //缺席
    private List<String> leaveEarly;    //早退
    private List<String> punish;    //惩罚

    /**
     * Stays true until setCurrentSection runs, so the period listener skips its own status request
     * during the first automatic selection.
     */
    private boolean isFirstRequstSection = true;
    private UserInfo userInfo;
    /**
     * True when the status reply has done == 1; then checkboxes are not clickable and submit and
     * teacher selection return at once.
     */
    private boolean isDone = false;
    /**
     * Holds either "时间" or "节数"; set by the period and section listeners, it only feeds the log
     * lines.
     */
    private String isTimeSection = "";
    /**
     * These four maps key ticks by adapter position, so they only mean something while the row
     * order stays the same; search and section changes clear them.
     */
    private Map<Integer,Boolean> cbComeLateMap = new HashMap<>();
    private Map<Integer,Boolean> cbLeaveEarlyMap = new HashMap<>();
    private Map<Integer,Boolean> cbTruantMap = new HashMap<>();
    private Map<Integer,Boolean> cbPunishMap = new HashMap<>();

    // 接口功能权限
    private List<FunctionResourcesEntity> functionResources;
    /**
     * Maps each permission's name to its function mark; checks use containsValue, so they match on
     * the mark.
     */
    private Map<String, String> itemMap = new HashMap<>();
    /**
     * When false, no permission checks apply: the list is shown and the submit button keeps its
     * default behaviour.
     */
    private boolean permissionsFlag = false;

    /**
     * Starts the authorization check and the roster load first, then reads the stored permissions
     * for this module. loadingDlg must exist before requestStudentsData, which shows it straight
     * away. Without the "classroom_call_all_present" mark, the bar button is greyed and its click
     * listener is replaced, so a click only shows a toast. When permissionsFlag is true but no
     * permission data is stored, nothing is hidden or disabled.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_attendance_check_layout);
        // Runs asynchronously; a negative answer or an error reply can close the activity after
        // the other requests have already started.
        validateAuthorized();
        userInfo = AppUtil.getCacheResp(this,UserInfo.class);
        initViewAndSetListener();

        loadingDlg = LoadingDialogUtils.createLoadingDialog(this,
                "请稍等...",false);

        requestStudentsData();

        // 判断当前功能模块是否需要验证权限
        permissionsFlag = AppUtil.getKey_PermissionsSwitch(this, "课堂点名2");

        if (permissionsFlag) {
            // 取出对应功能保存的权限集合
            functionResources = (List<FunctionResourcesEntity>) AppUtil.getKey_PermissionsData(
                    this, "课堂点名2");

            if (functionResources != null) {
                LogUtils.i("权限数据：" + functionResources.toString());
                // 添加至map集合，便于验证是否可操作
                for(int i = 0; i < functionResources.size(); i++) {
                    // A repeated name overwrites the earlier entry, so only the last function mark
                    // for that name is kept.
                    itemMap.put(functionResources.get(i).getName(), functionResources.get(i).getFuncMark());
                }

                // 是否选择任课教师权限
                if (itemMap.containsValue("classroom_call_teacher")) {
                    findViewById(R.id.rl_select_teacher).setVisibility(
                            View.VISIBLE);
                } else {
                    findViewById(R.id.rl_select_teacher).setVisibility(
                            View.GONE);
                }


                // 是否拥有提交权限
                if (itemMap.containsValue("classroom_call_all_present")) {
                    tvBarRight.setVisibility(View.VISIBLE);
                } else {
                    tvBarRight.setTextColor(getResources().getColor(R.color.student_button_text_disable));
                    tvBarRight.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ToastManager.getInstance(AttendanceCheckActivity.this).show(
                                    getString(R.string.no_permissions_commit_show));
                        }
                    });
                }
            }
        }
    }

    /**
     * 验证当前账号是否被授权点名
     */
    private void validateAuthorized() {
        // Without a cached login the check is skipped and the screen stays open.
        LoginResp mLoginResp = AppUtil.getCacheResp(this, LoginResp.class);
        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getService(
                "uc");
        final Call<ResultResp> mCall = mRestService.
                validateStudentAccredited(mLoginResp.getAccessToken());

        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                // A successful reply whose result is false closes the screen, and so does any
                // error reply; a network failure only shows the message and leaves the screen
                // open.
                if (response.isSuccess()) {
                    ResultResp resp = response.body();
                    if (!resp.isResult()) {
                        ToastManager.getInstance(AttendanceCheckActivity.this)
                                .show("你尚未被授权点名");
                        overridePendingTransition(0, 0);
                        finish();// 未被授权则禁止进入点名模块
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(AttendanceCheckActivity.this,
                            response.errorBody());
                    overridePendingTransition(0, 0);
                    finish();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(AttendanceCheckActivity.this)
                        .show(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Binds the views and wires the search box and the two radio groups. The period group fills
     * the section buttons' text and tags, and the section group reads those tags to pick the
     * sectionKey for the status request.
     */
    private void initViewAndSetListener() {


        tvBarRight = findViewById(R.id.tv_bar_right);
        tvBarRight.setOnClickListener(this);

        tvBarCenter = findViewById(R.id.tv_bar_center);

        // Falls back to a fixed title when no cached user info exists.
        if (userInfo != null) {
            tvBarCenter.setText(userInfo.getUserInfo().getClassName());
        } else {
            tvBarCenter.setText("我的班级");
        }

        etSearch = findViewById(R.id.et_search);
        etSearch.addTextChangedListener(new BaseTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                String keyword = s.toString();
                // Does nothing until the roster is loaded and at least one status reply has set
                // the lists, because binding rows calls statistics(), which reads them.
                if (studentEntities == null || late == null) {
                    return;
                }
                // Positions change with the filter, so position-keyed ticks no longer apply.
                // The student flags keep every mark.
                cbComeLateMap.clear();
                cbLeaveEarlyMap.clear();
                cbTruantMap.clear();
                cbPunishMap.clear();
                studentEntities.clear();
                // An empty keyword restores the full roster; otherwise the match is a
                // case-sensitive substring on the name, so "Li" keeps "Lily" but not "lily".
                if (TextUtils.isEmpty(keyword)) {
                    studentEntities.addAll(allStudents);
                } else {
                    searchResults.clear();
                    for (StudentEntity student : allStudents) {
                        if (student.getName().contains(keyword)) {
                            searchResults.add(student);
                        }
                    }
                    studentEntities.addAll(searchResults);
                }
                statusAdapter.notifyDataSetChanged();
            }
        });

        // The bar button was wired in initViewAndSetListener; onCreate and disposeCommitShow may
        // later replace its listener depending on permissions.
        findViewById(R.id.ibtn_bar_left).setOnClickListener(this);
        findViewById(R.id.rl_select_teacher).setOnClickListener(this);


        tvTeacherName = (TextView) findViewById(R.id.tv_teacher_name);
        tvTotalCnt = (TextView) findViewById(R.id.tv_total_cnt);
        tvComeLateCnt = (TextView) findViewById(R.id.tv_come_late_cnt);
        tvTruantCnt = (TextView) findViewById(R.id.tv_truant_cnt);
        tvLeaveEarlyCnt = (TextView) findViewById(R.id.tv_leave_early_cnt);
        tvLeaveCnt = (TextView) findViewById(R.id.tv_leave_cnt);

        rvStudent = (RecyclerView) findViewById(R.id.rv_student);

        // The period buttons are made visible in requestSectionsData only for period names that
        // appear in today's data.
        rgTimePeriod = (RadioGroup) findViewById(R.id.rg_time_period);
        rbtn_morning = (RadioButton) findViewById(R.id.rbtn_morning);
        rbtn_afternoon = (RadioButton) findViewById(R.id.rbtn_afternoon);
        rbtn_night = findViewById(R.id.rbtn_night);

        // Four section buttons in fixed order; setCurrentSection picks them by child index of
        // rgSection, so the layout order must match this list.
        sectionRbtns = new ArrayList<>();
        sectionRbtns.add((RadioButton) findViewById(R.id.rbtn_section_1st));
        sectionRbtns.add((RadioButton) findViewById(R.id.rbtn_section_2nd));
        sectionRbtns.add((RadioButton) findViewById(R.id.rbtn_section_3rd));
        sectionRbtns.add((RadioButton) findViewById(R.id.rbtn_section_4th));

        rgTimePeriod.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Ignores checks that happen before today's periods have loaded.
                if (attendanceDtos == null) {
                    return;
                }

                AttendanceDto attendanceDto = null;

                switch (checkedId) {
                    case R.id.rbtn_morning:
                        if (attendanceDtos.get(0) != null) {
                            attendanceDto = attendanceDtos.get(0);
                        }
                        break;
                    case R.id.rbtn_afternoon:
                        if (attendanceDtos.get(1) != null) {
                            attendanceDto = attendanceDtos.get(1);
                        }
                        break;
                    case R.id.rbtn_night:
                        // Only night is checked for size, since the first two periods are read by
                        // index directly.
                        if (attendanceDtos != null && attendanceDtos.size() > 2
                                && attendanceDtos.get(2) != null) {
                            attendanceDto = attendanceDtos.get(2);
                        }
                        break;
                    default:
                        return;
                }

                // After the first load, switching period moves to that period's first section and
                // requests its statuses directly, using the new period's section key. The first
                // button's tag is set to that section before it is checked; the rest are rewritten below.
                if (!isFirstRequstSection) {
                    List<AttendanceDto.SectionDto> sections = attendanceDto.getSections();
                    AttendanceDto.SectionDto sectionDto = sections.get(0);
                    sectionRbtns.get(0).setTag(sectionDto);
                    // setChecked on a button that is already checked fires no change callback, so
                    // the direct requestJNumSelected below still loads the new period's first
                    // section in that case.
                    sectionRbtns.get(0).setChecked(true);
                    sectionKey = sectionDto.getSectionKey();
                    isTimeSection = "时间";
                    LogUtils.i("时间选择中的标识：isTimeSection：" + isTimeSection);
                    requestJNumSelected();
                }
                // Clears every button first so a period with fewer sections leaves no text or tag
                // from the previous one.
                for (RadioButton rbtn : sectionRbtns) {
                    rbtn.setText("");
                    rbtn.setTag(null);
                }

                // Gives the first sections.size() buttons a label and their SectionDto; for
                // sections with keys 5, 6 and 7 the buttons read 第5节, 第6节 and 第7节, and the fourth
                // stays blank.
                List<AttendanceDto.SectionDto> sections = attendanceDto.getSections();
                for (int i=0; i<sections.size(); i++) {
                    AttendanceDto.SectionDto sectionDto = sections.get(i);
                    RadioButton radioButton = sectionRbtns.get(i);
                    radioButton.setText("第" + sectionDto.getSectionKey() + "节");
                    radioButton.setTag(sectionDto);
                }

                // Blank buttons become INVISIBLE rather than GONE, so the remaining buttons keep
                // their positions.
                for (RadioButton rbtn : sectionRbtns) {
                    if (rbtn.getText().toString().equals("")) {
                        rbtn.setVisibility(View.INVISIBLE);
                    } else {
                        rbtn.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        rgSection = (RadioGroup) findViewById(R.id.rg_section);
        rgSection.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The tag is the SectionDto set by the period listener; a null tag means the
                // button has no section in the current period, so the list is hidden.
                final AttendanceDto.SectionDto sectionDto = (AttendanceDto.SectionDto) group.findViewById(checkedId).getTag();
                if (sectionDto == null) {
                    rvStudent.setVisibility(View.INVISIBLE);
                    return;
                } else {

                    // With permission checks on, the list is shown only with the
                    // "classroom_call_list" mark; otherwise a no-permission notice replaces it.
                    if (permissionsFlag) {
                        if(itemMap.containsValue("classroom_call_list")) {
                            rvStudent.setVisibility(View.VISIBLE);
                            findViewById(R.id.tv_no_permissions).setVisibility(View.GONE);
                        } else {
                            rvStudent.setVisibility(View.GONE);
                            findViewById(R.id.tv_no_permissions).setVisibility(View.VISIBLE);
                        }
                    }else{
                        rvStudent.setVisibility(View.VISIBLE);
                        findViewById(R.id.tv_no_permissions).setVisibility(View.GONE);
                    }

                    LogUtils.i("节数执行 接口前的标识：isTimeSection：" + isTimeSection);
                    sectionKey = sectionDto.getSectionKey();
                    // Both branches leave the flag as "节数", so the block below runs on every
                    // section change.
                    if (isTimeSection.equals("时间")) {
                        isTimeSection = "节数";   //将标识状态赋为正在执行节数操作

                    } else {
                        isTimeSection = "节数";
                    }
                    if (isTimeSection.equals("节数")) {         //每次切换节数 都更新下  状态

                        // The dialog is shown only if the activity is neither finishing nor
                        // destroyed; requestJNumSelected dismisses it in every outcome.
                        if (loadingDlg != null) {
                            if (isValidContext(AttendanceCheckActivity.this) && !loadingDlg.isShowing()) {
                                loadingDlg.show();
                            }
                        }
                        //如果有缓存先清空掉
                        cbComeLateMap.clear();
                        cbLeaveEarlyMap.clear();
                        cbPunishMap.clear();
                        cbTruantMap.clear();

                        requestJNumSelected();
                        LogUtils.i("节数执行 接口请求的标识：isTimeSection：" + isTimeSection);
                    }
                    LogUtils.i("节数执行 接口之后的标识：isTimeSection：" + isTimeSection);
                }
            }

        });

    }

    /**
     * Key of the section in view, written by both radio listeners and read by requestJNumSelected
     * and submit; keys run on across periods, and setCurrentSection maps key k to period (k-1)/4.
     */
    private int sectionKey;

    // 只需实现 afterTextChanged 的文本监听
    private abstract class BaseTextWatcher implements TextWatcher {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public abstract void afterTextChanged(Editable s);

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }
    }

    //点击节数时调用，根据节数展示点名信息
    private void requestJNumSelected() {
        // Fetches today's statuses for sectionKey and rebuilds every student's flags from them.
        // The four id lists returned here are the ones the checkboxes later edit in place and
        // submit sends unchanged, so each reply replaces any unsent ticks.
        LoginResp mLoginResp = AppUtil.getCacheResp(context, LoginResp.class);
        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getServiceAt8083(
                "attendance");
        final Call<DormsStudentData> mCall = mRestService.getStatus(
                mLoginResp.getAccessToken(), userInfo.getUserInfo().getClassId(),
                TimeParser.getDateOnly(),sectionKey);
        mCall.enqueue(new Callback<DormsStudentData>() {
            @Override
            public void onResponse(Response<DormsStudentData> response, Retrofit retrofit) {
                if (response.isSuccess()) {

                    DormsStudentData body = response.body();
                    // Done == 1 means the section already has a submitted record: the button is
                    // greyed and the recorded teacher becomes teacherData, so the row and submit
                    // guards take effect.
                    if (body.getDone() == 1) {
                        isDone = true;
                    } else {
                        isDone = false;
                    }
                    String teacherName = body.getTeacherName();
                    if (isDone) {
                        tvBarRight.setTextColor(getResources().getColor(R.color.gray_text));
                        tvTeacherName.setText(teacherName);
                        String teacherId = body.getTeacherId();
                        teacherData = new LinkManData(teacherName,teacherId);
                    } else {
                        // For an open section teacherData is cleared even though a name is shown,
                        // so a teacher must be picked again before submit passes its check.
                        tvBarRight.setTextColor(getResources().getColor(R.color.student_style_green));
                        tvTeacherName.setText(teacherName);
                        teacherData = null;
                    }

                    late = body.getLate();
                    leaveEarly = body.getLeaveEarly();
                    absence = body.getAbsence();
                    punish = body.getPunish();
                    List<String> leave = body.getLeave();

                    // Leave is only counted here; statistics() never updates the leave count,
                    // because no checkbox edits it.
                    tvComeLateCnt.setText(String.valueOf(late.size()));
                    tvLeaveEarlyCnt.setText(String.valueOf(leaveEarly.size()));
                    tvTruantCnt.setText(String.valueOf(absence.size()));
                    tvLeaveCnt.setText(String.valueOf(leave.size()));

                    // Flags are set on allStudents, and studentEntities holds the same objects, so
                    // filtered rows see them too.
                    for (StudentEntity stuEntity : allStudents) {
                        stuEntity.setLate(late.contains(stuEntity.getId()));
                        stuEntity.setLeaveEarly(leaveEarly.contains(stuEntity.getId()));
                        stuEntity.setTruant(absence.contains(stuEntity.getId()));
                        stuEntity.setPunish(punish.contains(stuEntity.getId()));
                        stuEntity.setLeave(leave.contains(stuEntity.getId()));
                    }

                    // Shows the whole roster again even if the search box still holds text.
                    studentEntities.clear();
                    studentEntities.addAll(allStudents);
                    statusAdapter.notifyDataSetChanged();
                    dismissLoadingDlg();

                }else{
                    ErrorParseHelper.parseErrorMsg(context,response.errorBody());
                    dismissLoadingDlg();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
                dismissLoadingDlg();
            }
        });
    }


    /**
     * 是否有提交权限
     */
    private void disposeCommitShow(String permissionsKey) {
        // Called from every checkbox change: ticking a box passes "classroom_call_add" and
        // unticking passes "classroom_call_all_present". With the mark the button turns green and
        // submits on click; without it the button is greyed and only shows a toast. When
        // permission checks are off this does nothing.
        if (permissionsFlag) {
            if (itemMap.containsValue(permissionsKey)) {
                tvBarRight.setTextColor(getResources().getColor(R.color.student_style_green));
                tvBarRight.setVisibility(View.VISIBLE);
                tvBarRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        submit();
                    }
                });
            } else {
                tvBarRight.setTextColor(getResources().getColor(R.color.student_button_text_disable));
                tvBarRight.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ToastManager.getInstance(AttendanceCheckActivity.this).show(
                                getString(R.string.no_permissions_commit_show));
                    }
                });
            }
        }
    }



    /**
     * Loads the roster, builds one StudentEntity per student and sets up the adapter over the
     * still-empty studentEntities. It then chains requestSectionsData, so the loading dialog stays
     * up across both requests. Rows appear only after the first status reply fills
     * studentEntities.
     */
    private void requestStudentsData() {

        loadingDlg.show();

        LoginResp mLoginResp = AppUtil.getCacheResp(this, LoginResp.class);
        if (mLoginResp == null) {
            dismissLoadingDlg();
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getService(
                "uc");
        // Requests the roster with the fixed arguments 1000 and 1 after the class id.
        Call<ListResp<StudentData>> mCall = mRestService.
                getclassAllStudent(mLoginResp.getAccessToken(),
                        userInfo.getUserInfo().getClassId(),1000,1);
        mCall.enqueue(new Callback<ListResp<StudentData>>() {
            @Override
            public void onResponse(Response<ListResp<StudentData>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<StudentData> studentData = response.body();
                    List<StudentData> studentList = studentData.getRows();

                    // The total is the roster size and is not changed by search or status replies.
                    tvTotalCnt.setText(String.valueOf(studentList.size()));

                    studentEntities = new ArrayList<>();
                    allStudents = new ArrayList<>();
                    for (StudentData data : studentList) {
                        StudentEntity entity = new StudentEntity();
                        entity.setId(data.getId());
                        entity.setPhotoUrl(data.getPhoto());
                        entity.setName(data.getName());
                        allStudents.add(entity);
                    }
                    statusAdapter = new StudentStatusRVAdapter(studentEntities);
                    rvStudent.setLayoutManager(new LinearLayoutManager(context));
                    rvStudent.setAdapter(statusAdapter);
                    requestSectionsData();
                }else{
                    ErrorParseHelper.parseErrorMsg(context,response.errorBody());
                    dismissLoadingDlg();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
                dismissLoadingDlg();
            }
        });


    }



    /**
     * 节次信息
     */
    private void requestSectionsData() {

        // Loads today's periods and sections, shows the matching period buttons and selects the
        // section the server marks as current through setCurrentSection.
        LoginResp mLoginResp = AppUtil.getCacheResp(this, LoginResp.class);
        if (mLoginResp == null) {
            dismissLoadingDlg();
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getServiceAt8083(
                "attendance");
        Call<List<AttendanceDto>> mCall = mRestService.getClassReferData(
                mLoginResp.getAccessToken(), userInfo.getUserInfo().getClassId(),
                TimeParser.getDateOnly());
        mCall.enqueue(new Callback<List<AttendanceDto>>() {
            @Override
            public void onResponse(Response<List<AttendanceDto>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    attendanceDtos = response.body();
                    String jcShowStr = "";
                    // Joins the period names as "name," pieces, so a morning and afternoon day
                    // gives "上午,下午," and the checks below show those two buttons.
                    for (AttendanceDto attendanceDto : attendanceDtos) {
                        jcShowStr += attendanceDto.getTimeSlotName() + ",";
                        for (AttendanceDto.SectionDto sectionDto : attendanceDto.getSections()) {
                            // If several sections are marked current, each is selected in turn and
                            // the last one stays checked.
                            if (sectionDto.getCurrent() == 1) {
                                setCurrentSection(sectionDto.getSectionKey());
                            }
                        }
                    }
                    if (jcShowStr.indexOf("上午") != -1) {
                        rbtn_morning.setVisibility(View.VISIBLE);
                    }
                    if (jcShowStr.indexOf("下午") != -1) {
                        rbtn_afternoon.setVisibility(View.VISIBLE);
                    }
                    if (jcShowStr.indexOf("晚上") != -1) {
                        rbtn_night.setVisibility(View.VISIBLE);
                    }
                    // If a current section was found, isFirstRequstSection is now false and the
                    // status request started by the section listener dismisses the dialog instead.
                    if (isFirstRequstSection) {
                        dismissLoadingDlg();
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(context, response.errorBody());
                    dismissLoadingDlg();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
                dismissLoadingDlg();
            }
        });
    }

    /**
     * Checks the period button first so its listener fills the section tags, then checks the
     * section button, whose listener starts the status request. For sectionKey 6 the period index
     * is (6-1)/4 = 1 and the section index is (6-1)%4 = 1, the second button of the second period.
     * Clearing isFirstRequstSection last keeps the period listener from also requesting during
     * this call.
     */
    private void setCurrentSection(int sectionKey) {
        int timePeriodIndex = (sectionKey - 1) / 4;
        ((RadioButton)rgTimePeriod.getChildAt(timePeriodIndex)).setChecked(true);
        ((RadioButton)rgSection.getChildAt((sectionKey - 1) % 4)).setChecked(true);
        isFirstRequstSection = false;
    }

    /**
     * Back closes the screen, the teacher row opens SelectTeacherActivity with request code 100
     * unless the section is done, and the bar button submits when its listener was not replaced.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ibtn_bar_left:
                finish();
                break;
            case R.id.rl_select_teacher:
                if (isDone) {
                    return;
                }

                Intent intent = new Intent(context, SelectTeacherActivity.class);
                startActivityForResult(intent,100);
                break;
            case R.id.tv_bar_right:
                submit();
                break;
        }
    }


    /**
     * Only result code 101 for request 100 is read; the chosen teacher replaces teacherData and
     * the shown name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100 && resultCode == 101) {
            if (data != null) {
                teacherData = (LinkManData) data.getSerializableExtra("TeacherData");
                tvTeacherName.setText(teacherData.getName());
            }
        }
    }

    /**
     * Sends the four id lists for the current section with the chosen teacher. A section already
     * marked done is never resubmitted, and a missing teacher, a missing account id or an empty
     * shown name stops the call with a toast. A successful result logs an analytics event and
     * closes the screen; a failed result, an error reply or a network failure only closes the
     * progress dialog and reports it.
     */
    private void submit() {
        if (isDone) {
            return;
        }

        // The dialog is created before the checks but shown only after they pass.
        final Dialog submitDlg = LoadingDialogUtils.createLoadingDialog(this,
                "正在提交,请稍等...",false);

        LoginResp mLoginResp = AppUtil.getCacheResp(this, LoginResp.class);
        if (mLoginResp == null) {
            return;
        }

        if (teacherData == null
                || teacherData.getAccountId() == null
                || tvTeacherName.getText().toString().equals("")) {
            ToastManager.getInstance(this).show("请选择任课老师");
            return;
        }

        if (!submitDlg.isShowing()) {
            submitDlg.show();
        }

        RESTService mRestService = RESTUtil.getRest().getServiceAt8083(
                "attendance");
        Call<ResultResp> mCall = mRestService.status(
                mLoginResp.getAccessToken(),
                userInfo.getUserInfo().getClassId(),
                teacherData.getAccountId(),
                TimeParser.getDateOnly(),
                sectionKey,
                late,absence,leaveEarly,punish);
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                // Read before the success check; on an error reply it is not used.
                ResultResp mBaseResp = response.body();
                if (response.isSuccess()) {
                    if (mBaseResp.isResult()) {
                        EventUtil.setMobclickAgentEvent(
                                AttendanceCheckActivity.this,
                                UMengDataDistribution.ES_MAIN_DMSUBMIT.name(),
                                UMengDataDistribution.ES_MAIN_DMSUBMIT.value());
                        ToastManager.getInstance(AttendanceCheckActivity.this)
                                .show("提交成功!");
                        if (submitDlg != null && submitDlg.isShowing()) {
                            submitDlg.dismiss();
                        }
                        finish();

                    } else { // 提交失败
                        if (submitDlg != null && submitDlg.isShowing()) {
                            submitDlg.dismiss();
                        }

                        ToastManager.getInstance(AttendanceCheckActivity.this)
                                .show("提交失败!");
                    }
                } else {
                    if (submitDlg != null && submitDlg.isShowing()) {
                        submitDlg.dismiss();
                    }

                    ErrorParseHelper.parseErrorMsg(AttendanceCheckActivity.this,
                            response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (submitDlg != null && submitDlg.isShowing()) {
                    submitDlg.dismiss();
                }
                ToastManager.getInstance(AttendanceCheckActivity.this)
                        .show(throwable.getLocalizedMessage());
            }
        });

    }

    /**
     * Refreshes the late, truant and leave-early counts from the live lists and switches the bar
     * text. It reads the lists without null checks, so it must only run after a status reply has
     * set them.
     */
    private void statistics() {

        tvComeLateCnt.setText(String.valueOf(late.size()));
        tvTruantCnt.setText(String.valueOf(absence.size()));
        tvLeaveEarlyCnt.setText(String.valueOf(leaveEarly.size()));
        //都没有数据时显示“全勤”，否则显示“提交”
        if (late.isEmpty() && leaveEarly.isEmpty() && absence.isEmpty() && punish.isEmpty()) {
            tvBarRight.setText("全勤");
        } else {
            tvBarRight.setText("提交");
        }

    }

    /**
     * Returns true only for an activity that is neither destroyed nor finishing; the cast assumes
     * the context is an Activity.
     */
    private boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        if (a != null) {
            if (!a.isDestroyed() && !a.isFinishing()) {
                return true;
            }
            Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
            return false;
        } else {
            return false;
        }
    }

    private void dismissLoadingDlg() {
        if (loadingDlg != null && loadingDlg.isShowing()) {
            loadingDlg.dismiss();
        }
    }

    /**
     * Closes the loading dialog together with the activity so its window is not left attached to a
     * destroyed activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDlg();
    }

    /**
     * Shows one row per entry of the shared studentEntities list with four status checkboxes. Each
     * change writes straight into the activity's id lists, position maps and the StudentEntity
     * flags.
     */
    private class StudentStatusRVAdapter extends RecyclerView.Adapter<StudentStatusRVAdapter.ViewHolder> {
        private List<StudentEntity> list;

        StudentStatusRVAdapter(List<StudentEntity> list) {
            this.list = list;
        }
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(context).inflate(
                    R.layout.item_attendance_check_student, parent,false);
            return new ViewHolder(view);
        }

        /**
         * Binds a row in two phases per checkbox: attach the listener for this row, then set the
         * box from the entity flag or its position tick. Setting a box to checked can fire its
         * listener, which adds the id at most once thanks to the contains check. Unchecked boxes
         * clear the entity flag and refresh the counts. Late or leave early clears truant, truant
         * clears both of them, and punish stands on its own.
         */
        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            final StudentEntity entity = list.get(position);

            PicassoUtil.getPicasso(context).loadRoundUrl(entity.getPhotoUrl(),
                    R.drawable.ease_default_avatar,holder.ivAvatar);
            holder.tvName.setText(entity.getName());
            // Leave comes only from the server and is shown as a label, not as a checkbox.
            if (entity.isLeave()) {
                holder.vStatusLeave.setVisibility(View.VISIBLE);
                holder.tvStatusLeave.setVisibility(View.VISIBLE);
            } else {
                holder.vStatusLeave.setVisibility(View.GONE);
                holder.tvStatusLeave.setVisibility(View.GONE);
            }
            // For a done section the boxes ignore taps, but the code below still sets their
            // states.
            if (isDone) {
                holder.cbComeLate.setClickable(false);
                holder.cbLeaveEarly.setClickable(false);
                holder.cbTruant.setClickable(false);
                holder.cbPunish.setClickable(false);
            } else {
                holder.cbComeLate.setClickable(true);
                holder.cbLeaveEarly.setClickable(true);
                holder.cbTruant.setClickable(true);
                holder.cbPunish.setClickable(true);

            }
            // The new listener is attached before setChecked below. A recycled holder still
            // carries the previous row's listener, and the state change would otherwise be written
            // to that row's student. The truant listener is detached first, because the late and
            // leave early listeners below may toggle the truant box before its own listener is set.
            holder.cbTruant.setOnCheckedChangeListener(null);
            holder.cbComeLate.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbComeLateMap.put(position,true);
                        if (!late.contains(entity.getId())) {
                            late.add(entity.getId());
                        }
                        // Toggling truant here runs its listener when one is attached, which
                        // removes the id from absence and updates the counts.
                        if (holder.cbTruant.isChecked()) {
                            holder.cbTruant.toggle();
                        }
                        disposeCommitShow("classroom_call_add");
                    } else {
                        // Removes the position tick and the id; List.remove(Object) removes only
                        // the first occurrence, and the add path never adds a second.
                        cbComeLateMap.remove(position);
                        late.remove(entity.getId());
                        disposeCommitShow("classroom_call_all_present");
                    }
                    entity.setLate(isChecked);
                    statistics();
                }
            });

            // A box counts as checked if either the entity flag or the position tick says so; the
            // map null checks never fail, since the maps are created at declaration.
            if (!entity.isLate() && (cbComeLateMap == null || !cbComeLateMap.containsKey(position))) {
                holder.cbComeLate.setChecked(false);

                entity.setLate(false);

                statistics();
            } else {
                holder.cbComeLate.setChecked(true);
            }

            holder.cbLeaveEarly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbLeaveEarlyMap.put(position,true);
                        if (!leaveEarly.contains(entity.getId())) {
                            leaveEarly.add(entity.getId());
                        }
                        if (holder.cbTruant.isChecked()) {
                            holder.cbTruant.toggle();
                        }
                        disposeCommitShow("classroom_call_add");
                    } else {
                        cbLeaveEarlyMap.remove(position);
                        leaveEarly.remove(entity.getId());
                        disposeCommitShow("classroom_call_all_present");
                    }
                    entity.setLeaveEarly(isChecked);
                    statistics();
                }
            });

            // Same rule as the late box: entity flag or position tick means checked.
            if (!entity.isLeaveEarly() && (cbLeaveEarlyMap == null || !cbLeaveEarlyMap.containsKey(position))) {
                holder.cbLeaveEarly.setChecked(false);
                entity.setLeaveEarly(false);
                statistics();
            } else {
                holder.cbLeaveEarly.setChecked(true);
            }

            // Ticking truant for a student already marked late adds the id to absence, then
            // toggles the late box, whose listener removes the id from late and applies the "all
            // present" permission state. This listener then applies "classroom_call_add" last, so
            // that state wins.
            holder.cbTruant.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbTruantMap.put(position,true);
                        if (!absence.contains(entity.getId())) {
                            absence.add(entity.getId());
                        }
                        if (holder.cbComeLate.isChecked()) {
                            holder.cbComeLate.toggle();
                        }

                        if (holder.cbLeaveEarly.isChecked()) {
                            holder.cbLeaveEarly.toggle();
                        }

                        disposeCommitShow("classroom_call_add");

                    } else {
                        cbTruantMap.remove(position);
                        absence.remove(entity.getId());
                        disposeCommitShow("classroom_call_all_present");

                    }
                    entity.setTruant(isChecked);
                    statistics();
                }
            });

            // The truant listener is attached before this, so a saved truant mark can untick late
            // or leave early boxes set just above.
            if (!entity.isTruant() && (cbTruantMap == null || !cbTruantMap.containsKey(position))) {
                holder.cbTruant.setChecked(false);
                entity.setTruant(false);
                statistics();
            } else {
                holder.cbTruant.setChecked(true);
            }

            // Punish is independent of the other three boxes and only updates its own list and
            // flag.
            holder.cbPunish.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (isChecked) {
                        cbPunishMap.put(position,true);
                        if (!punish.contains(entity.getId())) {
                            punish.add(entity.getId());
                        }
                        disposeCommitShow("classroom_call_add");
                    } else {
                        cbPunishMap.remove(position);
                        punish.remove(entity.getId());
                        disposeCommitShow("classroom_call_all_present");
                    }
                    entity.setPunish(isChecked);
                    statistics();
                }
            });

            // Unchecked rows also call statistics(), so binding a row recounts all three totals.
            if (!entity.isPunish() && (cbPunishMap == null || !cbPunishMap.containsKey(position))) {
                holder.cbPunish.setChecked(false);
                entity.setPunish(false);
                statistics();
            } else {
                holder.cbPunish.setChecked(true);
            }

        }

        @Override
        public int getItemCount() {
            return list.size();
        }



        /**
         * Caches the row's avatar, name, leave label and four checkboxes so binding avoids
         * repeated lookups.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            CircleImageView ivAvatar;
            TextView tvName;
            CheckBox cbComeLate, cbLeaveEarly, cbTruant, cbPunish;
            View vStatusLeave;
            TextView tvStatusLeave;

            ViewHolder(View itemView) {
                super(itemView);
                ivAvatar = (CircleImageView) itemView.findViewById(R.id.iv_avatar);
                tvName = (TextView) itemView.findViewById(R.id.tv_student_name);
                cbComeLate = (CheckBox) itemView.findViewById(R.id.cb_come_late);
                cbLeaveEarly = (CheckBox) itemView.findViewById(R.id.cb_leave_early);
                cbTruant = (CheckBox) itemView.findViewById(R.id.cb_truant);
                cbPunish = (CheckBox) itemView.findViewById(R.id.cb_punish);
                vStatusLeave = itemView.findViewById(R.id.view_status_leave);
                tvStatusLeave = (TextView) itemView.findViewById(R.id.tv_status_leave);

            }
        }
    }

}
