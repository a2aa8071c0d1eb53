/*
 * Shows one internship placement's details and its teacher contact, with a button to start a chat
 * with that teacher. initParams reads the list row passed as "KSY_DATA" and calls reqDgMyDetail,
 * which fetches the detail using that row's company and post ids. On success, initUi fills the
 * text views and hands a one-element teacher list to XListViewAdapter. initUi relies on the views
 * and adapter created in onCenterViewCreated, and it takes the status badge from the passed row
 * rather than from the fetched detail.
 */
package com.zenvotra.estudent.ui.home.dgsx;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.dgsx.MyDgDetailInfo;
import com.velvatra.common.http.model.dgsx.MyDgItemInfo;
import com.velvatra.common.http.model.dgsx.TeacherInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.ListForScrollview;
import com.zenvotra.estudent.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DgMyListItemDetailActivity extends BaseTitleActivity {
    /**
     * Text views filled by initUi from detailInfo; item_status takes its text from item instead.
     */
    private TextView item_compnay,item_work,item_compnay_site,item_pay,item_time,item_status,item_fl,item_content;
    private ListForScrollview mylistView;
    private XListViewAdapter adapter;
    /**
     * Row received from the list screen; it supplies the ids for the request and the status shown.
     */
    private MyDgItemInfo item;
    /**
     * Latest fetched detail; each response first resets it to null, and initUi runs only after a
     * successful one.
     */
    private MyDgDetailInfo detailInfo;


    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_dg_mylist_detail_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();

        item_compnay = (TextView) findViewById(R.id.item_compnay);
        item_compnay_site = (TextView) findViewById(R.id.item_compnay_site);
        item_time = (TextView) findViewById(R.id.item_time);
        item_status = (TextView) findViewById(R.id.item_status);
        item_fl = (TextView) findViewById(R.id.item_fl);
        item_content = (TextView) findViewById(R.id.item_content);
        item_work = (TextView) findViewById(R.id.item_work);
        item_pay = (TextView) findViewById(R.id.item_pay);
        mylistView = (ListForScrollview) findViewById(R.id.mylist_teacher);
        // The adapter starts with null data; the teacher row arrives only through initUi's setData
        // call.
        adapter = new XListViewAdapter(R.layout.item_dg_info,null);
        mylistView.setAdapter(adapter);
    }

    @Override
    public void initParams() {
        setMiddleTxt("实习信息");
        // getSerializableExtra returns null if the screen is started without "KSY_DATA", and
        // reqDgMyDetail then dereferences item.
        item = (MyDgItemInfo) getIntent().getSerializableExtra("KSY_DATA");
        reqDgMyDetail();

    }

    @Override
    public void setData() {

    }

    public void showRight(){
        showRightImg();
    }

    public void initUi(){
        // Nothing is shown until a successful response sets detailInfo.
        if (detailInfo != null){
            // The detail carries a single teacher as flat fields; they are copied into one
            // TeacherInfo so the adapter can render it as a row.
            List<TeacherInfo> teacherList = new ArrayList<>();
            TeacherInfo info = new TeacherInfo();
            info.setTeacherId(detailInfo.getTeacherId());
            info.setTeacherName(detailInfo.getTeacherName());
            info.setTeacherPhone(detailInfo.getTeacherPhone());
            info.setUserPhoto(detailInfo.getTeacherPhoto());
            info.setTeacherIm(detailInfo.getTeacherIm());
            teacherList.add(info);
            if (teacherList.size() != 0){
                adapter.setData(teacherList);
            }

            item_compnay.setText(detailInfo.getCompanyName());
            item_compnay_site.setText(detailInfo.getAddress());
            // Same trimming as the list row: time cut at the first space, dashes turned to
            // slashes; a time with no space makes substring throw.
            item_time.setText(detailInfo.getStartTime().substring(0, detailInfo.getStartTime().indexOf(" ")).replace("-", "/") +
                    "-" + detailInfo.getEndTime().substring(0, detailInfo.getEndTime().indexOf(" ")).replace("-", "/"));
            item_status.setText(item.getPracticeStatus());

            // "即将开始" gets green styling; any other status, null included, gets gray.
            if ("正在实习".equals(item.getPracticeStatus())) {
                item_status.setBackgroundResource(R.drawable.common_item_corners_bg_gray_selector);
                item_status.setTextColor(getResources().getColor(R.color.fadegray));
            }else if ("即将开始".equals(item.getPracticeStatus())) {
                item_status.setBackgroundResource(R.drawable.common_item_corners_recruit_green_selector);
                item_status.setTextColor(getResources().getColor(R.color.student_style_green));
            }else {
                item_status.setBackgroundResource(R.drawable.common_item_corners_bg_gray_selector);
                item_status.setTextColor(getResources().getColor(R.color.fadegray));
            }

            item_fl.setText(detailInfo.getJobWelfare());
            item_content.setText(detailInfo.getJobContent());
            item_work.setText(detailInfo.getCompanyPostName());
            item_pay.setText(detailInfo.getPostPay());
        }
    }


    @Override
    public void setListener() {

    }

    /**
     * Binds each teacher's name and avatar, and wires send_msg to open the chat screen with the
     * teacher's name as "title" and IM id as "userId".
     */
    public class XListViewAdapter extends CommonAdapter<TeacherInfo> {
        public XListViewAdapter(int itemLayoutResId, List<TeacherInfo> mData) {
            // mylistView must be assigned before this constructor runs, as onCenterViewCreated
            // does.
            super(mylistView, itemLayoutResId, mData);
        }
        @Override
        public void convert(ViewHolder mHolder, final TeacherInfo item, boolean isScrolling) {

            mHolder.setText(R.id.item_name, item.getTeacherName());
            mHolder.loadHeaderIconUrl(R.id.item_header, item.getUserPhoto());
            mHolder.setOnClickListener(R.id.send_msg, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent();
                    // The chat screen is named by a class-name string, so a rename or move of that
                    // class fails only at runtime.
                    intent.setClassName(DgMyListItemDetailActivity.this.getContext(), "com.velvatra.common.ease.ui.ChatActivity");
                    intent.putExtra("title",item.getTeacherName());
                    intent.putExtra("userId",item.getTeacherIm());
                    DgMyListItemDetailActivity.this.getContext().startActivity(intent);
                }
            });

        }
    }


    private void reqDgMyDetail() {

        // With no cached login the request is skipped and the screen stays unfilled.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("company");
        // The detail is looked up by the passed row's company id and post id.
        Call<MyDgDetailInfo> mCall = mRestService.getDgMyDetail(mLoginResp.getAccessToken(),item.getCompanyId(),item.getCompanyPostId());
        mCall.enqueue(new Callback<MyDgDetailInfo>() {
            @Override
            public void onResponse(Response<MyDgDetailInfo> response, Retrofit retrofit) {
                detailInfo = null;
                if (response.isSuccess()) {
                    detailInfo = response.body();
                    initUi();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

}
