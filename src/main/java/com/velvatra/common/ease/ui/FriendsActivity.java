/*
 * Shows the address book menu and reveals rows by client type: students see teachers and
 * classmates, teachers see students and colleagues, parents see teachers. The colleague, teacher
 * and classmate rows open LinkManActivity with a title, while the student and parent rows toggle
 * an inline list below them. setData fetches classes with the cached access token and fills the
 * student list with one row per class. Tapping a class opens LinkManActivity with that class id.
 */
package com.velvatra.common.ease.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.widget.CircleTextView;
import com.velvatra.common.widget.EaseFriendsItem;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FriendsActivity extends BaseTitleActivity {
    private EaseFriendsItem cmi_patriarch, cmi_students, cmi_workmates, cmi_teacher, cmi_classmate;
    /**
     * 0 means the inline list is collapsed and 1 means it is expanded; onOtherClick flips between
     * the two.
     */
    private int patriarchListState = 0, studentListState = 0;
    private ListView lv_patriarch, lv_students;
    /**
     * Avatar circle colours, cycled by row position.
     */
    private static final String[] CONTACT_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};

    @Override
    public int centerLayoutId() {
        return R.layout.em_fragment_friends;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
    }

    @Override
    public void onOtherClick(View v) {
        // Each toggle moves 0 to 1, showing the list with a downward arrow, or 1 to 0, hiding it
        // with an upward arrow; GONE also frees the list's space.
        if (v.getId() == cmi_patriarch.getId()) {
            if (patriarchListState == 0) {
                cmi_patriarch.setMenuRightDrawable(getResources().getDrawable(R.drawable.arrows_bottom));
                lv_patriarch.setVisibility(View.VISIBLE);
                patriarchListState = 1;
            } else if (patriarchListState == 1) {
                cmi_patriarch.setMenuRightDrawable(getResources().getDrawable(R.drawable.arrows_top));
                lv_patriarch.setVisibility(View.GONE);
                patriarchListState = 0;
            }

        } else if (v.getId() == cmi_students.getId()) {
            if (studentListState == 0) {
                cmi_students.setMenuRightDrawable(getResources().getDrawable(R.drawable.arrows_bottom));
                lv_students.setVisibility(View.VISIBLE);
                studentListState = 1;
            } else if (studentListState == 1) {
                cmi_students.setMenuRightDrawable(getResources().getDrawable(R.drawable.arrows_top));
                lv_students.setVisibility(View.GONE);
                studentListState = 0;
            }

        } else if (v.getId() == cmi_workmates.getId()) {
            // Besides opening the screen, the colleague row records an analytics event.
            skipToActivity(LinkManActivity.class, new String[]{"title"}, new String[]{"学校同事"});
            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_TS.name(), UMengDataDistribution.ES_CHAT_TS.value());
        } else if (v.getId() == cmi_teacher.getId()) {
            skipToActivity(LinkManActivity.class, new String[]{"title"}, new String[]{"我的老师"});
        } else if (v.getId() == cmi_classmate.getId()) {
            skipToActivity(LinkManActivity.class, new String[]{"title"}, new String[]{"我的同学"});
        }

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        setMiddleTxt("通讯录");
        hideRight();
        cmi_patriarch = (EaseFriendsItem) findViewById(R.id.cmi_patriarch);
        cmi_students = (EaseFriendsItem) findViewById(R.id.cmi_students);
        cmi_workmates = (EaseFriendsItem) findViewById(R.id.cmi_workmates);
        cmi_teacher = (EaseFriendsItem) findViewById(R.id.cmi_teacher);
        cmi_classmate = (EaseFriendsItem) findViewById(R.id.cmi_classmate);

        lv_students = (ListView) findViewById(R.id.lv_students);
        lv_patriarch = (ListView) findViewById(R.id.lv_patriarch);
        // Rows are made visible per client type; a type matching none of the three changes no
        // visibility here.
        if (ClientType.STUDENT.equals(AppUtil.getClientType(this))) {
            cmi_teacher.setVisibility(View.VISIBLE);
            cmi_classmate.setVisibility(View.VISIBLE);
        } else if (ClientType.TEACHER.equals(AppUtil.getClientType(this))) {
            cmi_students.setVisibility(View.VISIBLE);
            cmi_workmates.setVisibility(View.VISIBLE);
        } else if (ClientType.PARENT.equals(AppUtil.getClientType(this))) {
            cmi_teacher.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void setListener() {
        cmi_patriarch.setOnClickListener(this);
        cmi_students.setOnClickListener(this);
        cmi_workmates.setOnClickListener(this);
        cmi_teacher.setOnClickListener(this);
        cmi_classmate.setOnClickListener(this);

    }

    @Override
    public void initParams() {

    }

    /**
     * Replaced by the rows of each successful response and read by the adapter built from it.
     */
    private List<AllClassResp> data = new ArrayList<>();

    @Override
    public void setData() {
        new Thread() {
            public void run() {
                LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
                // No cached login means no token, so nothing is requested and the student list
                // stays empty.
                if (mLoginResp == null)
                    return;

                RESTService mRestService = RESTUtil.getRest().getService("uc");
                // On success with non-null rows, the rows replace data and become the adapter of
                // lv_students; a null body or null rows leave the list as it was.
                Call<ListResp<AllClassResp>> mCall = mRestService.getMyClass(mLoginResp.getAccessToken(), 1000, 1);
                mCall.enqueue(new Callback<ListResp<AllClassResp>>() {

                    @Override
                    public void onResponse(Response<ListResp<AllClassResp>> response, Retrofit retrofit) {
                        if (response.isSuccess()) {
                            ListResp<AllClassResp> mBaseResp = response.body();
                            if (mBaseResp != null) {
                                LogUtils.e(mBaseResp.toString() + "\r\n" + retrofit.baseUrl());
                                data = mBaseResp.getRows();
                                if (data != null) {
                                    lv_students.setAdapter(new UserListAdapter(FriendsActivity.this, data));
                                }
                            }
                        } else {
                            ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        LogUtils.e(throwable.getLocalizedMessage());

                    }
                });

            }
        }.start();
    }


    /**
     * Binds class entries to rows, each showing the class name and a coloured circle with the text
     * StringUtil.getFirstChinese derives from that name.
     */
    class UserListAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        /**
         * One holder field, reassigned on every getView call, so it refers to the current row's
         * views only during that call.
         */
        private ViewHolder holder;
        private List<AllClassResp> infos;
        private AllClassResp info;

        public UserListAdapter(Context context, List<AllClassResp> infos) {
            inflater = LayoutInflater.from(context);
            this.infos = infos;
        }

        @Override
        public int getCount() {
            return infos.size();
        }

        @Override
        public Object getItem(int position) {
            return infos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // New rows are inflated and their views cached in the tag; recycled rows reuse the
            // cached lookups.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.em_friends_item, null);
                holder.content = (CircleTextView) convertView.findViewById(R.id.bedroom_icon);
                holder.rllyt_myfriends = (RelativeLayout) convertView.findViewById(R.id.rllyt_myfriends);
                holder.tv_name = (TextView) convertView.findViewById(R.id.bedroom_desc);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            info = infos.get(position);
            // The colour index is position modulo 4, so rows 0 to 3 get the four colours and row 5
            // reuses the second.
            holder.content.setCircleColor(CONTACT_ICON_COLOR[position % CONTACT_ICON_COLOR.length]);
            holder.content.setText(StringUtil.getFirstChinese(info.getName()));
            holder.tv_name.setText(info.getName());
            // A fresh listener is set on each bind and captures this row's position, so a recycled
            // view opens the class it currently shows.
            holder.rllyt_myfriends.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    skipToActivity(LinkManActivity.class, new String[]{"title", "id"}, new String[]{"我的学生", infos.get(position).getId()});
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_STUDENTS.name(), UMengDataDistribution.ES_CHAT_STUDENTS.value());

                }
            });

            return convertView;
        }

        private class ViewHolder {
            CircleTextView content;
            TextView tv_name;
            RelativeLayout rllyt_myfriends;
        }
    }
}
