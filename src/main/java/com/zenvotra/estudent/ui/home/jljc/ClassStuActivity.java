/*
 * Shows the students of one class as a searchable list and hands the chosen student back over
 * EventBus. The class comes in as the serializable extra KEY_CLASS_ITEM and is kept in mData; its
 * name becomes the title and its id drives a background request for the roster. When the reply
 * arrives, each student gets its initial letter set before the list goes to the base adapter, and
 * tapping a row posts that student and closes the screen.
 */
package com.zenvotra.estudent.ui.home.jljc;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import com.velvatra.common.base.BaseClassroomSidebarHeaderActivity;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.FilterData;
import com.velvatra.common.db.bean.StudentData;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

@SuppressLint("ResourceAsColor")
public class ClassStuActivity extends BaseClassroomSidebarHeaderActivity {

    private AllClassResp mData;
    private List<StudentData> mDatas;

    @Override
    public void rightClick(View v) {
    }

    /**
     * Only the search box is switched on; the sidebar, time frame, course radio group and class
     * case sections are all turned off by the overrides below.
     */
    @Override
    protected boolean showSearchView() {
        return true;
    }

    @Override
    public void onCenterViewCreated(View view) {
        // mData is assigned before super.onCenterViewCreated so anything running during that call,
        // and the request started after it, can already use the class.
        mData = (AllClassResp) getIntent().getSerializableExtra("KEY_CLASS_ITEM");
        super.onCenterViewCreated(view);
        RESTUtil.getRest().executeTask(new getStudentDataRunnable());
    }

    @Override
    protected boolean showSideBarView() {
        return false;
    }

    @Override
    protected int adapterLayoutId() {
        return R.layout.item_class_stu;
    }

    @Override
    public <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling) {
        StudentData mData = (StudentData) item;
        mHolder.setImagePicUrl(R.id.class_data_icon, mData.getPhoto());
        mHolder.setText(R.id.class_data_name, mData.getName());
        // A sex value of 1 gets the male icon; any other value, including unknown ones, gets the
        // other icon.
        mHolder.setImageResource(R.id.calss_data_sex, mData.getSex() == 1
                ? R.drawable.ease_sex_male : R.drawable.ease_sex_formale);
    }

    @Override
    protected <T extends FilterData> void onItemClick(T item) {
        StudentData mData = (StudentData) item;
        EventBus.getDefault().post(initEventData(mData));
        finish();
    }

    @Override
    protected void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter) {

    }

    @Override
    public void initParams() {
        super.initParams();
        setMiddleTxt(mData.getName());
        hideRight();
    }

    @Override
    public void setListener() {
        super.setListener();
    }

    /**
     * The roster is loaded from onCenterViewCreated instead of here.
     */
    @Override
    protected void loadData() {

    }

    @Override
    protected boolean showTimeFrame() {
        return false;
    }

    @Override
    protected boolean showCourseRadioGroup() {
        return false;
    }

    @Override
    protected boolean showClassCase() {
        return false;
    }

    private class getStudentDataRunnable implements Runnable {
        @Override
        public void run() {
            getStudent();
        }
    }

    private void getStudent() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login there is no access token, so nothing is requested and the list
        // stays as it is.
        if (mLoginResp == null)
            return;
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ListResp<StudentData>> mCall = mRestService.getclassAllStudent(mLoginResp.getAccessToken(), mData.getClassId(), 1000, 1);
        mCall.enqueue(new retrofit.Callback<ListResp<StudentData>>() {

            @Override
            public void onResponse(Response<ListResp<StudentData>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<StudentData> mBaseResp = response.body();
                    if (mBaseResp != null) {
                        mDatas = new ArrayList<>();
                        mDatas = mBaseResp.getRows();
                        if (mDatas != null) {
                            for (int i = 0; i < mDatas.size(); i++) {
                                // Letters are set on the returned rows in place before the list is
                                // handed to addDataToAdapter; a null rows list adds nothing and
                                // leaves the previous list shown.
                                mDatas.get(i).setInitialLetter();
                            }
                            addDataToAdapter(mDatas);
                        }
                    } else {
                        // A successful reply with no body clears the list with
                        // addDataToAdapter(null) and hides the header's right button.
                        hideRight();
                        addDataToAdapter(null);
                    }
                } else {
                    hideRight();
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Reached on every onResponse path, so the waiting indicator goes away whether or
                // not rows came back.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure the list is cleared and only the localized message is logged; unlike
                // the unsuccessful-response branch, no error body is parsed for the user.
                hideWaiting();
                hideRight();
                addDataToAdapter(null);
                LogUtils.e(t.getLocalizedMessage());
            }
        });
    }

    /**
     * Wraps the student in a Bundle with code KEY_STU_ITEM and the student under KSY_DATA;
     * receivers must read these exact keys.
     */
    private DataChanged<Bundle> initEventData(StudentData item) {
        Bundle mBundle = new Bundle();
        mBundle.putString("code", "KEY_STU_ITEM");
        mBundle.putSerializable("KSY_DATA", item);
        return new DataChanged<Bundle>(mBundle);
    }
}
