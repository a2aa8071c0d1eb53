/*
 * Shows one class's students for one lesson and lets the user mark each student late, absent,
 * leaving early or punished, then submits those marks. onCenterViewCreated reads the class from
 * the intent and starts the student list request. initDataOnlyComeIn asks for today's lesson
 * sections. loadData fetches the saved status of the chosen lesson into studentData.
 * fillAdapterData draws each row from the id lists in studentData and edits those lists when a
 * status cell is tapped. rightClick sends the same lists through submitClassStatus, so the rows
 * and the submit share the one studentData record, which stays null until the first status
 * response.
 */
package com.zenvotra.estudent.ui.home.jljc;

import android.annotation.SuppressLint;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvatra.common.base.BaseClassroomSidebarHeaderActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FilterData;
import com.velvatra.common.db.bean.DormsStudentData;
import com.velvatra.common.db.bean.StudentData;
import com.velvatra.common.ease.ui.LinkmanDetailsActivity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.AttendanceDto;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.MyClassCloudList;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

@SuppressLint("ResourceAsColor")
public class JilvRecordActivity extends BaseClassroomSidebarHeaderActivity {

    /**
     * Class passed in under KEY_CLASS_ITEM. Its id and name drive every request and the title.
     */
    private AllClassResp mData;
    /**
     * Title text, copied from mData in onCenterViewCreated and shown by initParams.
     */
    private String name;
    /**
     * Class id sent with the student, section, status and submit requests.
     */
    private String mclassId;
    /**
     * Summary counters at the top. fillAdapterData refreshes them from list sizes, so they change
     * only when a row is bound.
     */
    private TextView tv_all_nums;
    private TextView tv_leave_nums;
    private TextView tv_late_nums;
    private TextView tv_truant_nums;
    private TextView tv_early_nums;
    /**
     * Rows returned by getStudent. Its size is shown as the total count.
     */
    private List<StudentData> mDatas;
    /**
     * Container of the early-leave counter, which this screen always shows.
     */
    private LinearLayout earlyLayout;
    /**
     * Status record of the chosen lesson. Its late, absence, leaveEarly and punish lists hold
     * student ids, and its leave list marks students on leave. Row taps change these lists
     * directly, and rightClick submits them. While it is null, rows show no marks and get no
     * status click handlers.
     */
    private DormsStudentData studentData;
    /**
     * Taken from the KEY_QUERY_TYPE extra, false if absent. When true, every tap on the right
     * button also stores this class in the local class cache.
     */
    private boolean isSave = false;

    @Override
    public void rightClick(View v) {
        // A rapid repeat tap only shows a toast and sends nothing.
        if (!BtnClickUtils.isFastDoubleClick()) {
            // If the status has not loaded yet, nothing is submitted, but the analytics event
            // below is still recorded.
            if (studentData != null) {
                // Sends the current lists for the lesson number from getClassNum. On a positive
                // result the screen closes.
                submitClassStatus(getClassNum(), studentData.getLate(), studentData.getAbsence(), studentData.getLeaveEarly(), studentData.getPunish());
            }
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MAIN_DMSUBMIT.name(), UMengDataDistribution.ES_MAIN_DMSUBMIT.value());
        } else {
            ToastManager.getInstance(getContext()).show("请勿重复提交！");
        }
        // Runs after the request is only queued, so it does not wait for the submit result and
        // also runs after a rejected rapid tap.
        if (isSave){
            cacheClass();
        }

    }

    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    protected boolean showSideBarView() {
        return false;
    }

    @Override
    public void onCenterViewCreated(View contentView) {
        // The KEY_CLASS_ITEM extra is required. Without it, mData is null and getName throws a
        // NullPointerException.
        mData = (AllClassResp) getIntent().getSerializableExtra("KEY_CLASS_ITEM");
        isSave = getIntent().getBooleanExtra("KEY_QUERY_TYPE",false);
        name = mData.getName();
        mclassId = mData.getId();
        // name and mclassId are assigned before the super call, so they are already set for
        // anything that call leads to.
        super.onCenterViewCreated(contentView);
        tv_all_nums = (TextView) findViewById(R.id.tv_all_nums);
        tv_leave_nums = (TextView) findViewById(R.id.tv_leave_nums);
        tv_late_nums = (TextView) findViewById(R.id.tv_late_nums);
        tv_truant_nums = (TextView) findViewById(R.id.tv_truant_nums);
        tv_early_nums = (TextView) findViewById(R.id.tv_early_nums);
        earlyLayout = (LinearLayout) findViewById(R.id.llyt_early);
        // Makes the early-leave counter visible on this screen.
        earlyLayout.setVisibility(View.VISIBLE);
        // Loads the class roster on a background task. The rows reach the adapter from
        // getStudent's callback.
        RESTUtil.getRest().executeTask(new getStudentDataRunnable());
    }

    /**
     * Left empty. The sidebar is turned off by showSideBarView, so no letter header is drawn.
     */
    @Override
    protected void fillLetterHeader(ViewHolder holder, String headerLetter, String categoryLetter) {
    }

    @Override
    protected int adapterLayoutId() {
        return R.layout.item_jilv_record;
    }

    /**
     * Binds one student row. Each status cell gets the pressed style when the student's id is in
     * the matching list and the normal style otherwise. The right button reads "全勤" only when
     * absence, late and leave-early are all empty lists, and reads "提交" once any of absence, late,
     * leave-early or punish is non-empty. These checks run on every bind, so the label follows the
     * latest edits after each notifiDataSetChange.
     */
    @Override
    public <T extends FilterData> void fillAdapterData(final ViewHolder mHolder, final T item, boolean isScrolling) {
        final StudentData student = (StudentData) item;
        final ImageView imageView = (ImageView) mHolder.findViewById(R.id.classroom_data_icon);
        EaseUserUtils.setUserWebAvatar(getContext(), student.getPhoto(), imageView);
        // The total is recomputed on every bind. For a roster of 30 students it shows "30".
        tv_all_nums.setText(mDatas.size()+"");
        mHolder.setText(R.id.classroom_data_name, student.getHeaderString());
        if (studentData != null) {
            //全勤显示
            if (studentData.getAbsence() != null && studentData.getLate() != null && studentData.getLeaveEarly() != null) {
                if (studentData.getAbsence().size() == 0 && studentData.getLate().size() == 0 && studentData.getLeaveEarly().size() == 0) {
                    setRightBtnTxt("全勤");
                }
            }

            if (studentData.getAbsence() != null) {
                tv_truant_nums.setText(studentData.getAbsence().size()+"");
                if (studentData.getAbsence().size()>0){
                    setRightBtnTxt("提交");
                }
                // Membership is a String equals match between the student id and the ids in the
                // list.
                if (studentData.getAbsence().contains(student.getId())) {
                    mHolder.setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.colorPress))
                                  .setBackgroundRes(R.id.tv_status_truant,R.drawable.textview_border_press);
                } else {
                    mHolder.setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.text_color_01))
                                  .setBackgroundRes(R.id.tv_status_truant,R.drawable.textview_border_normal);
                }
            }
            if (studentData.getLate() != null) {
                if (studentData.getLate().size()>0){
                    setRightBtnTxt("提交");
                }
                tv_late_nums.setText(studentData.getLate().size()+"");
                if (studentData.getLate().contains(student.getId())) {
                    mHolder.setTextColor(R.id.tv_status_late, getResources().getColor(R.color.colorPress))
                                  .setBackgroundRes(R.id.tv_status_late,R.drawable.textview_border_press);
                } else {
                    mHolder.setTextColor(R.id.tv_status_late, getResources().getColor(R.color.text_color_01))
                                  .setBackgroundRes(R.id.tv_status_late,R.drawable.textview_border_normal);
                }
            }
            if (studentData.getLeaveEarly() != null) {
                if (studentData.getLeaveEarly().size()>0){
                    setRightBtnTxt("提交");
                }
                tv_early_nums.setText(studentData.getLeaveEarly().size()+"");
                if (studentData.getLeaveEarly().contains(student.getId())) {
                    mHolder.setTextColor(R.id.tv_status_early, getResources().getColor(R.color.colorPress))
                                  .setBackgroundRes(R.id.tv_status_early,R.drawable.textview_border_press);

                } else {
                    mHolder.setTextColor(R.id.tv_status_early, getResources().getColor(R.color.text_color_01))
                                  .setBackgroundRes(R.id.tv_status_early,R.drawable.textview_border_normal);
                }
            }
            if (studentData.getPunish() != null) {
                if (studentData.getPunish().size()>0){
                    setRightBtnTxt("提交");
                }
                if (studentData.getPunish().contains(student.getId())) {
                    mHolder.setTextColor(R.id.tv_status_punish, getResources().getColor(R.color.colorPunish))
                                  .setBackgroundRes(R.id.tv_status_punish,R.drawable.textview_punish_press);

                } else {
                    mHolder.setTextColor(R.id.tv_status_punish, getResources().getColor(R.color.text_color_01))
                                  .setBackgroundRes(R.id.tv_status_punish,R.drawable.textview_border_normal);
                }
            }
            // A student on leave shows the leave tag, gets the other cells recolored and has all
            // four cells disabled, so no other mark can be set. The else branch turns the cells
            // back on and hides the tag, so a holder that last showed a student on leave does not
            // stay disabled.
            if (studentData.getLeave() != null) {
                tv_leave_nums.setText(studentData.getLeave().size()+"");
                if (studentData.getLeave().contains(student.getId())) {
                    mHolder.setVisible1(R.id.tv_status_leave, true)
                                  .setTextColor(R.id.tv_status_late, getResources().getColor(R.color.colorLeave))
                                  .setTextColor(R.id.tv_status_early, getResources().getColor(R.color.colorLeave))
                                  .setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.colorLeave))
                                  .setTextColor(R.id.tv_status_punish, getResources().getColor(R.color.colorNormal))
                                  .setEnable(R.id.tv_status_late, false)
                                  .setEnable(R.id.tv_status_early, false)
                                  .setEnable(R.id.tv_status_punish, false)
                                  .setEnable(R.id.tv_status_truant, false);

                } else {
                    mHolder.setVisible1(R.id.tv_status_leave, false)
                                  .setEnable(R.id.tv_status_late, true)
                                  .setEnable(R.id.tv_status_early, true)
                                  .setEnable(R.id.tv_status_punish, true)
                                  .setEnable(R.id.tv_status_truant, true);

                }
            }

            // These handlers are attached only when studentData is loaded, and they read the late,
            // absence and leave-early lists without null checks. Late and absent exclude each
            // other, and so do leave-early and absent, but late and leave-early can both be set.
            // For example, if s1 is absent, tapping late adds s1 to late and removes s1 from
            // absence, and the rebind lowers the truant counter by one.
            mHolder.setOnClickListener(R.id.tv_status_late, new View.OnClickListener() {
                public void onClick(View view) {
                    if (studentData.getLate().contains(student.getId())) {
                        mHolder.setTextColor(R.id.tv_status_late, getResources().getColor(R.color.text_color_01))
                                      .setBackgroundRes(R.id.tv_status_late,R.drawable.textview_border_normal);
                        // List.remove with a String removes the first equal id and does nothing
                        // when the id is not in the list.
                        studentData.getLate().remove(student.getId());
                    } else {
                        mHolder.setTextColor(R.id.tv_status_late, getResources().getColor(R.color.colorPress))
                                      .setBackgroundRes(R.id.tv_status_late,R.drawable.textview_border_press)
                                      .setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.text_color_01))
                                      .setBackgroundRes(R.id.tv_status_truant,R.drawable.textview_border_normal);
                        studentData.getLate().add(student.getId());
                        studentData.getAbsence().remove(student.getId());
                    }
                    // Rebinding the rows refreshes the counters and the right button label from
                    // the edited lists.
                    notifiDataSetChange();
                }
            }).
                          setOnClickListener(R.id.tv_status_early, new View.OnClickListener() {
                              public void onClick(View view) {
                                  //早退
                                  if (studentData.getLeaveEarly().contains(student.getId())) {
                                      mHolder.setTextColor(R.id.tv_status_early, getResources().getColor(R.color.text_color_01))
                                                    .setBackgroundRes(R.id.tv_status_early,R.drawable.textview_border_normal);
                                      studentData.getLeaveEarly().remove(student.getId());
                                  } else {
                                      mHolder.setTextColor(R.id.tv_status_early, getResources().getColor(R.color.colorPress))
                                                    .setBackgroundRes(R.id.tv_status_early,R.drawable.textview_border_press)
                                                    .setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.text_color_01))
                                                    .setBackgroundRes(R.id.tv_status_truant,R.drawable.textview_border_normal);
                                      studentData.getLeaveEarly().add(student.getId());
                                      studentData.getAbsence().remove(student.getId());
                                  }
                                  notifiDataSetChange();
                              }
                          })
                          //旷课
                          .setOnClickListener(R.id.tv_status_truant, new View.OnClickListener() {
                              public void onClick(View view) {
                                  if (studentData.getAbsence().contains(student.getId())) {
                                      mHolder.setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.text_color_01))
                                                    .setBackgroundRes(R.id.tv_status_truant,R.drawable.textview_border_normal);
                                      studentData.getAbsence().remove(student.getId());
                                  } else {
                                      mHolder.setTextColor(R.id.tv_status_truant, getResources().getColor(R.color.colorPress))
                                                    .setBackgroundRes(R.id.tv_status_truant,R.drawable.textview_border_press)
                                                    .setTextColor(R.id.tv_status_late, getResources().getColor(R.color.text_color_01))
                                                    .setBackgroundRes(R.id.tv_status_late,R.drawable.textview_border_normal)
                                                    .setTextColor(R.id.tv_status_early, getResources().getColor(R.color.text_color_01))
                                                    .setBackgroundRes(R.id.tv_status_early,R.drawable.textview_border_normal);

                                      // Marking a student absent clears that student from late and
                                      // leave-early, and the late and early cells are reset to the
                                      // normal style.
                                      studentData.getAbsence().add(student.getId());
                                      studentData.getLate().remove(student.getId());
                                      studentData.getLeaveEarly().remove(student.getId());
                                  }
                                  notifiDataSetChange();
                              }
                          })
                          //惩罚
                          .setOnClickListener(R.id.tv_status_punish, new View.OnClickListener() {
                              public void onClick(View view) {
                                  // When the punish list is null, a tap changes nothing, but the
                                  // rows are still rebound.
                                  if (studentData.getPunish() != null && studentData.getPunish().contains(student.getId())) {
                                      mHolder.setTextColor(R.id.tv_status_punish, getResources().getColor(R.color.text_color_01))
                                                    .setBackgroundRes(R.id.tv_status_punish,R.drawable.textview_border_normal);
                                      studentData.getPunish().remove(student.getId());
                                  } else if (studentData.getPunish() != null) {
                                      mHolder.setTextColor(R.id.tv_status_punish, getResources().getColor(R.color.colorPunish))
                                                    .setBackgroundRes(R.id.tv_status_punish,R.drawable.textview_punish_press);
                                      studentData.getPunish().add(student.getId());
                                  }
                                  notifiDataSetChange();
                              }
                          });
        }
        // Tapping the avatar opens the contact details for this student's id, whether or not the
        // status has loaded.
        mHolder.setOnClickListener(R.id.classroom_data_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToActivity(LinkmanDetailsActivity.class,     //跳转到用户详情
                        new String[]{"userId"}, new String[]{student.getId()});
            }
        });
    }

    /**
     * Wraps getStudent so it can be passed to executeTask.
     */
    private class getStudentDataRunnable implements Runnable {
        @Override
        public void run() {
            getStudent();
        }
    }



    @Override
    public <T extends FilterData> void onItemClick(T item) {
    }

    @Override
    public void initParams() {
        super.initParams();
        // Sets the title to the class name taken from the intent.
        setMiddleTxt(name);
    }

    @Override
    protected void loadData() {
        // Resets the label before the request. Binding the rows afterwards may change it to "提交".
        setRightBtnTxt("全勤");
        // getClassNum is read here, on the calling thread, so the runnable keeps the lesson chosen
        // at this moment.
        RESTUtil.getRest().executeTask(
                new ReferStatusRunnable(mclassId, getClassNum()));
    }

    /**
     * Holds the class id and lesson number fixed at construction for the later getreferstatus
     * call.
     */
    private class ReferStatusRunnable implements Runnable {
        private String classId;
        private int lessonNo;

        private ReferStatusRunnable(String classId, int lessonNo) {
            this.classId = classId;
            this.lessonNo = lessonNo;
        }

        @Override
        public void run() {
            getreferstatus(classId, lessonNo);
        }
    }

    /**
     * Adds this class to the locally cached class list for the current account type, unless a
     * class with the same id is already there. With no cache file, a new holder is created with
     * only this class. A holder whose list is null gets a new one-item list. A class already in
     * the cache keeps its stored entry and is not replaced by mData.
     */
    private void cacheClass() {
        // Cache key is the MyClassCloudList class name plus the account type value. For a value of
        // 2 that is "com.velvatra.common.http.model.MyClassCloudList_2", so each account type keeps
        // its own list.
        String cacheFileName = String.format("%s_%d", MyClassCloudList.class.getName(),
                AppUtil.getAccountType(getContext()).value());
        MyClassCloudList mclassCloudList = (MyClassCloudList) AppUtil.getCacheResp(getContext(), cacheFileName);
        List<AllClassResp> cachedClasses = new ArrayList<>();
        if (mclassCloudList == null) {
            mclassCloudList = new MyClassCloudList();
            cachedClasses.add(mData);
        } else {
            cachedClasses = mclassCloudList.getInfos();
            if (cachedClasses != null) {
                boolean contains = false;
                // Checks for a duplicate by comparing ids only.
                for (int i = 0; i < cachedClasses.size(); i++) {
                    if (mData.getId().equals(cachedClasses.get(i).getId())) {
                        contains = true;
                        break;
                    }
                }
                //本地缓存不包含该班级时才加入
                if (!contains) {
                    cachedClasses.add(mData);
                }
            } else {
                cachedClasses = new ArrayList<>();
                cachedClasses.add(mData);
            }
        }
        // Writes the whole holder back under the same file name, replacing the earlier file.
        mclassCloudList.setInfos(cachedClasses);
        AppUtil.saveObject(getContext(), mclassCloudList, cacheFileName);
    }


    @Override
    protected boolean showTimeFrame() {
        return true;
    }
    @Override
    protected boolean showCourseRadioGroup(){
        return true;
    }

    @Override
    protected void initDataOnlyComeIn() {
        super.initDataOnlyComeIn();
        // Loads today's lesson sections for this class on a background task.
        RESTUtil.getRest().executeTask(
                new ClassDataRunnable());
    }

    private class ClassDataRunnable implements Runnable {
        @Override
        public void run() {
            getclassData();
        }
    }

    /**
     * Gets today's attendance entries and joins the section keys of every entry, in order, into
     * one int array for setNum. A section with current equal to 1 becomes the current lesson
     * through seCurrentNum, and if several have it, the last one wins. For example, entries with
     * sections [1,2] and [3], with current on 2, give nums {1,2,3} and current lesson 2.
     */
    protected void getclassData() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // With no cached login, the method returns without a request and without calling
        // hideWaiting.
        if (mLoginResp == null) {
            return;
        }
        LogUtils.e(mclassId);
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attendance");
        Call<List<AttendanceDto>> mCall =
                mRestService.getClassReferData(mLoginResp.getAccessToken(),
                        mclassId, TimeParser.getDateOnly());
        mCall.enqueue(new Callback<List<AttendanceDto>>() {
            @Override
            public void onResponse(Response<List<AttendanceDto>> response, Retrofit retrofit) {
                List<Integer> numList = new ArrayList<Integer>();
                int[] nums = null;
                if (response.isSuccess()) {
                    List<AttendanceDto> attendanceDtos = response.body();
                    if (attendanceDtos != null) {
                        for (int i = 0; i < attendanceDtos.size(); i++) {
                            for (int j = 0; j < attendanceDtos.get(i).getSections().size(); j++) {
                                AttendanceDto.SectionDto sectionDto = attendanceDtos.get(i).getSections().get(j);
                                numList.add(sectionDto.getSectionKey());
                                //获取当前节
                                if (sectionDto.getCurrent() == 1) {
                                    seCurrentNum(sectionDto.getSectionKey());
                                }
                            }
                        }
                        // The array is sized after all sections are collected. If the body is
                        // null, nums stays null.
                        nums = new int[numList.size()];
                    }
                    // With a null body, numList is empty, so this loop is skipped and setNum gets
                    // null.
                    for (int k = 0; k < numList.size(); k++) {
                        nums[k] = numList.get(k);
                    }
                    setNum(nums);
                } else {
                    // On an error response, setNum is not called at all. Only the network failure
                    // path below passes null.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                setNum(null);
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Loads the saved marks for one class, today's date and one lesson number into studentData,
     * then rebinds the rows. A successful response shows the right button, and an error response
     * hides it. A network failure leaves studentData as it was and only clears the waiting state.
     */
    protected void getreferstatus(String classId, int lessonNo) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attendance");
        Call<DormsStudentData> mCall =
                mRestService.getStatus(mLoginResp.getAccessToken(), classId,
                        TimeParser.getDateOnly(), lessonNo);
        mCall.enqueue(new Callback<DormsStudentData>() {
            @Override
            public void onResponse(Response<DormsStudentData> response, Retrofit retrofit) {
                // studentData is replaced before the branch, so an error response leaves a fresh
                // empty record instead of the previous lesson's marks.
                studentData = new DormsStudentData();
                if (response.isSuccess()) {
                    studentData = response.body();
                    showRightBtn();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    hideRight();
                }
                hideWaiting();
                notifiDataSetChange();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Loads the class roster from the "uc" service with the fixed arguments 1000 and 1. It sets
     * each row's initial letter, then hands the rows to the adapter. An empty body or a network
     * failure clears the adapter and hides the right button. An error response only hides the
     * button and shows the parsed message.
     */
    private void getStudent() {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ListResp<StudentData>> mCall =
                mRestService.getclassAllStudent(mLoginResp.getAccessToken(), mclassId, 1000, 1);
        mCall.enqueue(new Callback<ListResp<StudentData>>() {
            @Override
            public void onResponse(Response<ListResp<StudentData>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<StudentData> mBaseResp = response.body();
                    if (mBaseResp != null) {
                        LogUtils.e(mBaseResp.toString() + "\r\n" + retrofit.baseUrl());
                        mDatas = new ArrayList<StudentData>();
                        mDatas = mBaseResp.getRows();
                        if (mDatas != null) {
                            for (int i = 0; i < mBaseResp.getTotal(); i++) {
                                // The initial letter is set before addDataToAdapter, which gets
                                // the rows only after this loop.
                                mDatas.get(i).setInitialLetter();
                            }
                            addDataToAdapter(mDatas);
                        }
                    } else {
                        hideRight();
                        addDataToAdapter(null);
                    }
                } else {
                    hideRight();
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                hideRight();
                addDataToAdapter(null);
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * Sends the lesson number and the four id lists for today's date. Only a non-null body whose
     * isResult is true counts as success, which shows a toast and closes the screen. Any other
     * response shows the failure toast, and a network failure is only logged.
     */
    public void submitClassStatus(int seq, List<String> late, List<String> absence, List<String> leaveEarly, List<String> punish) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("attendance");
        Call<ResultResp> mCall = mRestService.status(mLoginResp.getAccessToken(), mclassId, TimeParser.getDateOnly(), seq, late, absence, leaveEarly, punish);
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                // For an unsuccessful HTTP response Retrofit gives a null body here, so the
                // failure toast is shown.
                ResultResp mBaseResp = response.body();
                if (mBaseResp != null && mBaseResp.isResult()) {
                    ToastManager.getInstance(getContext()).show("提交成功!");
                    JilvRecordActivity.this.finish();
                } else {
                    ToastManager.getInstance(getContext()).show("提交失败!");
                    LogUtils.e("请求失败...");
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e(throwable.getLocalizedMessage());
            }
        });
    }
}
