/*
 * Loads the teacher's class groups and their students from the "uc" REST service and shows them as
 * a two-level tree: a group row followed by its student rows. disposeListData turns the response
 * into Node rows in mlist, copies them into mlistBfSearch and records each row's id-to-index
 * position in xhHashMap. The inner MyClassTreeAdapter draws the rows and writes each bound node
 * back into both lists at that index. The search box filters mlistBfSearch into
 * mlistSearchResultData, and an empty query restores mlist. initViews must run before loadData,
 * because the response handler fills the adapter that initViews creates.
 */
package com.velvatra.common.nativepage.imfrg.tabfrg;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.velvatra.common.base.fragment.BaseFragment;
import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.ease.ui.LinkmanDetailsActivity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ClassSimpleInfo;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.im.ui.IMChatActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.common.widget.CircleTextView;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.diyview.tree.Node;
import com.velvatra.commonlib.diyview.tree.TreeListViewAdapter;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 班级学生tab页
 */
public class NewTeacherContactStudentFragment extends BaseFragment {

    /**
     * Root view kept after the first inflate, so later onCreateView calls reuse it without
     * inflating again or reloading.
     */
    private View          mFragmetnView;
    private TextView      no_data_tv;
    private ListView      listView;//树形列表
    private Dialog        waitingDialog;
    private EditText      search_ed;
    /**
     * When false, showWaiting returns without building or showing the dialog.
     */
    public  boolean       isActivityShow             = true;
    /**
     * Read by showWaiting to set whether the dialog can be cancelled. The two-argument overload
     * stores it, so later one-argument calls keep the last value.
     */
    private boolean       dialogCancelable           = false;
    /**
     * Rows that matched the current non-empty query. It is cleared when the query becomes empty
     * and at the start of each search.
     */
    private List<Node>    mlistSearchResultData      = new ArrayList<>();
    /**
     * Filled with the group rows after a load.
     */
    private List<Node>    mlistSearchSumNode         = new ArrayList<>();
    //定义Hashtable，存储位置和Id的关系
    private Hashtable<String, Integer> xhHashMap     = new Hashtable<>();
    /**
     * Full row list in load order, group rows before their students. It is the source for the
     * unfiltered tree.
     */
    private List<Node>    mlist                      = new ArrayList<>();             //请求数据原数据
    /**
     * Copy of mlist made after a load, in the same order, so one xhHashMap index addresses the
     * same row in both lists. Searches scan this list.
     */
    private List<Node>    mlistBfSearch              = new ArrayList<>();             //请求数据原数据搜索之前
    /**
     * Group-row avatar colours, picked by row position modulo 4. For example, position 6 gives 6 %
     * 4 = 2, which is "#e9c89d".
     */
    private static final String[] CONTACT_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};
    /**
     * When true, student rows show their checkbox and bind no detail-page click listener.
     */
    private boolean      isSelectOp       = false;
    private MyClassTreeAdapter myTreeAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflation, view setup and the request happen only on the first call for this fragment
        // instance.
        if (mFragmetnView == null) {
            mFragmetnView = inflater.inflate(R.layout.fragment_newteachercontact_workmate_layout, container, false);
            initViews(mFragmetnView);
            initParams();
            loadData();
        }
        return mFragmetnView;
    }

    private void initViews(View view) {
        search_ed = (EditText) view.findViewById(R.id.search_ed);
        // Only afterTextChanged acts. It runs on every edit, so the list is rebuilt on each
        // keystroke.
        search_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.i("tester：map大小：" + xhHashMap.size());
                LogUtils.i("tester:列表大小：" + mlist.size());
                LogUtils.i("tester:搜索列表大小：" + mlistBfSearch.size());
                // An empty query empties the adapter's node list, then adds all of mlist back at
                // level 0 to restore the whole tree. It also shows the list and hides the message.
                if (s.toString().equals("")) {
                    myTreeAdapter.getAllNodes().clear();
                    myTreeAdapter.notifyDataSetChanged();
                    mlistSearchResultData.clear();
                    listView.setVisibility(View.VISIBLE);
                    no_data_tv.setVisibility(View.GONE);
                    // Puts back the default empty-contacts text after a "no match" message.
                    no_data_tv.setText("暂无联系人");
                    myTreeAdapter.addDataAll(mlist, 0);
                    myTreeAdapter.notifyDataSetChanged();
                } else {
                    OnSearch(s.toString());
                }

            }
        });

        listView = (ListView) view.findViewById(R.id.lv_tree);
        listView.requestFocus();
        listView.setFocusableInTouchMode(true);
        listView.requestFocusFromTouch();
        // The adapter is built over mlist, which is still empty here, with default expand level 0
        // and the down and right arrows as the expanded and collapsed icons. Rows arrive later
        // through addDataAll.
        myTreeAdapter = new MyClassTreeAdapter(listView, getContext(), mlist, 0, R.drawable.arrows_bottom, R.drawable.arrows_right);
        listView.setAdapter(myTreeAdapter);
        no_data_tv = (TextView) view.findViewById(R.id.no_data_tv);
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_TEACHER_FRIEND_TAB_STUDENTS.name(), UMengDataDistribution.ES_TEACHER_FRIEND_TAB_STUDENTS.value());
    }

    /**
     * Scans mlistBfSearch in load order, so matches keep their original order. It then hands them
     * to the adapter through addDataAllAndSearchData at level 0.
     */
    private void OnSearch(String s) {
        // Clears the adapter's rows first, so a query with no hits leaves the tree empty.
        myTreeAdapter.getAllNodes().clear();
        mlistSearchResultData.clear();
        for (int i = 0; i < mlistBfSearch.size(); i++) {
            // Matching runs both ways on name and phone. A node matches if its text contains the
            // query or the query contains its non-empty text, so the query "张三丰" also finds a student named
            // "张三". The "-1" phone that group rows carry is not matched.
            if (mlistBfSearch.get(i).getName().contains(s) || (!mlistBfSearch.get(i).getName().isEmpty() && s.contains(mlistBfSearch.get(i).getName())) || (!mlistBfSearch.get(i).isParent && mlistBfSearch.get(i).getPhone().contains(s)) || (!mlistBfSearch.get(i).isParent && !mlistBfSearch.get(i).getPhone().isEmpty() && s.contains(mlistBfSearch.get(i).getPhone()))) {
                mlistSearchResultData.add(mlistBfSearch.get(i));
            }
        }
        // No hits hides the list and shows "没有匹配到数据" instead.
        if (mlistSearchResultData.size() == 0) {
            no_data_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            no_data_tv.setText("没有匹配到数据");
            myTreeAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.VISIBLE);
            no_data_tv.setVisibility(View.GONE);
            // Resets the message text so a later empty state shows the default wording.
            no_data_tv.setText("暂无联系人");
            myTreeAdapter.addDataAllAndSearchData(mlistSearchResultData, 0);
            myTreeAdapter.notifyDataSetChanged();
        }
    }

    private void initParams() {
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * reqSimple runs through RESTUtil's task executor, and the response is handled in the Retrofit
     * callback.
     */
    private void loadData() {
        RESTUtil.getRest().executeTask(new reqSimpleRunnable());
    }

    /**
     * Builds the dialog on first use and reuses it until hideWaiting drops it. An empty or null
     * message falls back to R.string.loading. The dialog is shown only while the fragment's
     * activity is neither destroyed nor finishing.
     */
    protected void showWaiting(String msg) {
        if (!isActivityShow) {
            return;
        }

        if (waitingDialog == null) {
            waitingDialog = new Dialog(getActivity(), R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);
        }
        if (!dialogCancelable) {
            waitingDialog.setCancelable(false);
        } else {
            waitingDialog.setCancelable(true);
        }
        TextView msgTv = (TextView) waitingDialog.findViewById(R.id.id_tv_loadingmsg);
        msgTv.setText(TextUtils.isEmpty(msg) ? getString(R.string.loading) : msg);

        if (isValidContext(getContext())) {
            waitingDialog.show();
        }
    }

    protected void showWaiting(String msg, boolean dialogCancelable) {
        this.dialogCancelable = dialogCancelable;
        showWaiting(msg);
    }

    /**
     * Dropping the dialog makes the next showWaiting build a new one. Once the activity is gone
     * or destroyed, the dialog is neither cancelled nor dropped.
     */
    protected void hideWaiting() {
        if (waitingDialog != null && getActivity() != null && !getActivity().isDestroyed()) {
            waitingDialog.cancel();
            waitingDialog = null;
        }
    }

    /**
     * Casts the context to Activity. A null context, or an activity that is destroyed or
     * finishing, gives false; the latter case is also logged.
     */
    public boolean isValidContext(Context c) {
        Activity a = (Activity) c;
        if (a != null) {
            if (!a.isDestroyed() && !a.isFinishing()) {
                return true;
            } else {
                Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
                return false;
            }
        } else {
            return false;
        }
    }


    /**
     * Without a cached LoginResp the method returns before any request, and the UI is left
     * unchanged. Otherwise it fetches the class-student list with the cached access token.
     */
    private void reqSimple() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<HttpResultBase<ArrayList<ClassSimpleInfo>>> mCall = mRestService.new_getclassStudent(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<HttpResultBase<ArrayList<ClassSimpleInfo>>>() {
            @Override
            public void onResponse(Response<HttpResultBase<ArrayList<ClassSimpleInfo>>> response, Retrofit retrofit) {
                // isSuccess reflects an HTTP 2xx status. A success with null or empty data shows
                // the same no-data message as an error status. hideWaiting runs after either
                // branch.
                if (response.isSuccess()) {
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        disposeListData(response.body().getData());
                    } else {
                        no_data_tv.setVisibility(View.VISIBLE);
                        listView.setVisibility(View.GONE);
                        no_data_tv.setText("暂无相关数据哦～～");
                    }
                } else {
                    no_data_tv.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    no_data_tv.setText("暂无相关数据哦～～");
                    // The error body is passed to ErrorParseHelper together with the context.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                // Covers network or conversion failures. The dialog is closed first, then the list
                // is replaced by the no-data text.
                hideWaiting();
                no_data_tv.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                no_data_tv.setText("暂无相关数据哦～～");
            }
        });
    }

    /**
     * Appends to mlist without clearing it first. A group with a null or empty student list adds
     * no row at all.
     */
    private void disposeListData(ArrayList<ClassSimpleInfo> httpData) {
        for (int i = 0; i < httpData.size(); i++) {
            List<ClassSimpleInfo.GroupUserInfo> groupUserInfo = httpData.get(i).getStudents();
            if (groupUserInfo != null && groupUserInfo.size() > 0) {
                // Group row: id is the group id, parent id and phone are "-1", and the count text
                // is the raw list size. For example, 3 entries give "3人" even if one entry is null
                // and so gets no row.
                mlist.add(new Node(httpData.get(i).getGroupId(), "-1", httpData.get(i).getName(), "-1", groupUserInfo.size() + "人", true));
                for (int j = 0; j < groupUserInfo.size(); j++) {
                    if (groupUserInfo.get(j) != null) {
                        // A student row's id is the group id followed by the account id, and its
                        // parent id is the group id, which hangs it under the group row above.
                        // Null student entries are skipped. An empty account id is replaced by "-"
                        // and the student's position, so the id never equals the group id.
                        String accountId = DataConvertUtils.StringIsNullConvert(groupUserInfo.get(j).getAccountId(), "");
                        mlist.add(new Node(httpData.get(i).getGroupId() + (TextUtils.isEmpty(accountId) ? "-" + j : accountId), httpData.get(i).getGroupId(), groupUserInfo.get(j).getName(), groupUserInfo.get(j).getPhone(), false, groupUserInfo.get(j)));
                    }
                }
            }
        }
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).isParent) {
                mlistSearchSumNode.add(mlist.get(i));
            }
        }

        // The copy is taken after mlist is complete, which makes indexes line up between the two
        // lists.
        mlistBfSearch.addAll(mlist);
        for (int i = 0; i < mlistBfSearch.size(); i++) {
            // Maps each row id to its index. For example, group "g1" at 0 and its student "g1"
            // plus account id at 1. A repeated id keeps only its last index.
            xhHashMap.put("" + mlistBfSearch.get(i).getId(), i);
            LogUtils.i("tester:map存储的数据：" + mlistBfSearch.get(i).getName() + ", " + mlistBfSearch.get(i).getId() + ",位置为：" + i);
        }
        LogUtils.i("tester:map存储大小：" + xhHashMap.size());
        // Hands the full list to the adapter at level 0 and refreshes the list.
        myTreeAdapter.addDataAll(mlist, 0);
        myTreeAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps reqSimple so loadData can submit it as a task.
     */
    private class reqSimpleRunnable implements Runnable {

        @Override
        public void run() {
            reqSimple();
        }
    }

    /**
     * Draws group rows and student rows differently from the same row layout. It also binds the
     * chat, call and checkbox actions, and copies each bound node back into mlist and
     * mlistBfSearch.
     */
    public class MyClassTreeAdapter extends TreeListViewAdapter {

        public MyClassTreeAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel, int iconExpand, int iconNoExpand) {
            super(mTree, context, datas, defaultExpandLevel, iconExpand, iconNoExpand);
        }

        public MyClassTreeAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel) {
            super(mTree, context, datas, defaultExpandLevel);
        }

        @Override
        public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // A new row inflates the layout and caches its subviews in a ViewHolder. A recycled
            // row reads the holder back from its tag.
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_list_teacher_item, parent, false);
                holder = new ViewHolder();

                holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                holder.item_click_tv = (TextView) convertView.findViewById(R.id.item_click_tv);
                holder.usericonImg = (CircleTextView) convertView.findViewById(R.id.user_icon);
                holder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
                holder.icon_num_tv = (TextView) convertView.findViewById(R.id.icon_num_tv);
                holder.cb = (CheckBox) convertView.findViewById(R.id.cb_select_tree);
                holder.sum_usericonImg = (CircleImageView) convertView.findViewById(R.id.sum_user_icon);
                holder.sum_show_layout_one = (LinearLayout) convertView.findViewById(R.id.sum_show_layout_one);
                holder.user_desc = (TextView) convertView.findViewById(R.id.user_desc);
                holder.user_sex = (ImageView) convertView.findViewById(R.id.user_sex);
                holder.user_headteacher = (TextView) convertView.findViewById(R.id.user_headteacher);
                holder.sum_show_layout_two = (LinearLayout) convertView.findViewById(R.id.sum_show_layout_two);
                holder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
                holder.iv_msg = (ImageView) convertView.findViewById(R.id.iv_msg);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Group row: coloured circle with the first Chinese character of the name, a bold
            // label and the member count text.
            if (node.isRoot()) {
                holder.usericonImg.setCircleColor(CONTACT_ICON_COLOR[position % CONTACT_ICON_COLOR.length]);
                holder.usericonImg.setText(StringUtil.getFirstChinese(node.getName()));
                holder.label.setText(node.getName());
                holder.label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                holder.icon_num_tv.setText(node.getShowNum());
                // Removes any click listener a recycled student row left behind.
                if (!isSelectOp) {
                    holder.item_click_tv.setOnClickListener(null);
                }
            } else {
                // Student rows carry the GroupUserInfo bean attached in disposeListData.
                final ClassSimpleInfo.GroupUserInfo simpleInfo = (ClassSimpleInfo.GroupUserInfo) node.getBean();
                //设置用户头像
                EaseUserUtils.setUserWebAvatar(getContext(), simpleInfo.getPhoto(), holder.sum_usericonImg);
                // Clears the label and count text that a recycled group row may have set.
                holder.label.setText("");
                holder.icon_num_tv.setText("");
                holder.user_desc.setText(simpleInfo.getName());
                if (!isSelectOp) {
                    // Opens the contact details page with the student's account id and IM id.
                    holder.item_click_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            //点击进入人脉详情
                            skipToActivity(LinkmanDetailsActivity.class, new String[]{"userId", "imId"}, new String[]{simpleInfo.getAccountId(), simpleInfo.getImId()});
                        }
                    });
                }
            }
            // An icon of -1 means the row has no expand arrow, so the arrow and the count are
            // hidden together.
            if (node.getIcon() == -1) {
                holder.icon.setVisibility(View.INVISIBLE);
                holder.icon_num_tv.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon_num_tv.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(node.getIcon());
            }
            // Group rows hide the avatars, the checkbox and both student detail blocks. Student
            // rows show the photo avatar and detail blocks, and show the checkbox only in select
            // mode.
            if (node.isRoot()) {
                holder.usericonImg.setVisibility(View.GONE);
                holder.sum_usericonImg.setVisibility(View.GONE);
                holder.cb.setVisibility(View.GONE);
                holder.sum_show_layout_one.setVisibility(View.INVISIBLE);
                holder.sum_show_layout_two.setVisibility(View.INVISIBLE);
            } else {
                holder.usericonImg.setVisibility(View.GONE);
                holder.sum_usericonImg.setVisibility(View.VISIBLE);
                if (isSelectOp) {
                    holder.cb.setVisibility(View.VISIBLE);
                } else {
                    holder.cb.setVisibility(View.GONE);
                }
                holder.sum_show_layout_one.setVisibility(View.VISIBLE);
                holder.sum_show_layout_two.setVisibility(View.VISIBLE);
            }
            // A new listener is set on every bind, so it always refers to the node now shown. It
            // passes the checkbox's new state to the adapter's setChecked.
            holder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MyClassTreeAdapter.this.setChecked(node, holder.cb.isChecked());
                }
            });

            // The checkbox mirrors the node's checked flag. Both branches write the node into
            // mlist and mlistBfSearch at the index from xhHashMap, so a filtered view and the full
            // list share the same node state.
            if (node.isChecked()) {
                holder.cb.setChecked(true);
                if (mlistSearchResultData.size() > 0) {
                    mlistBfSearch.set(xhHashMap.get(node.getId()), node);
                    mlist.set(xhHashMap.get(node.getId()), node);
                } else {
                    mlist.set(xhHashMap.get(node.getId()), node);
                    mlistBfSearch.set(xhHashMap.get(node.getId()), node);
                }
            } else {
                holder.cb.setChecked(false);
                if (mlistSearchResultData.size() > 0) {
                    mlistBfSearch.set(xhHashMap.get(node.getId()), node);
                    mlist.set(xhHashMap.get(node.getId()), node);
                } else {
                    mlist.set(xhHashMap.get(node.getId()), node);
                    mlistBfSearch.set(xhHashMap.get(node.getId()), node);
                }

            }

            if (!node.isRoot()) {
                final ClassSimpleInfo.GroupUserInfo sumInfo = (ClassSimpleInfo.GroupUserInfo) node.getBean();
                // Only "男" picks the male icon; any other value, including an empty string, gets
                // the other icon.
                if (sumInfo.getSex().equals("男")) {
                    holder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_male));
                } else {
                    holder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_formale));
                }
                // Leader students show the head-teacher badge; the badge is hidden otherwise,
                // since the view may be recycled.
                if (sumInfo.isLeader()) {
                    holder.user_headteacher.setVisibility(View.VISIBLE);
                } else {
                    holder.user_headteacher.setVisibility(View.GONE);
                }
                // Opens the chat screen with the student's IM id and name as title, then logs an
                // analytics event.
                holder.iv_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToActivity(IMChatActivity.class, new String[]{"IMID", "TITLE"}, new String[]{sumInfo.getImId(), sumInfo.getName()});
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_TSCHAT.name(), UMengDataDistribution.ES_CHAT_TSCHAT.value());
                    }
                });
                // Starts a call to the student's phone through AppUtil.startCall and logs an
                // analytics event.
                holder.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL dials at once and needs the CALL_PHONE permission to be
                        // granted at runtime. Without it the dialer is opened with the number.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sumInfo.getPhone()));
                        AppUtil.startCall(getActivity(), intent);
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_TSCALL.name(), UMengDataDistribution.ES_CHAT_TSCALL.value());
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds the row's subviews so they are looked up only once per inflated row.
         */
        private final class ViewHolder {
            public CircleTextView                      usericonImg;
            public CircleImageView                     sum_usericonImg;
            public ImageView                           icon;
            public ImageView                           user_sex;
            public ImageView                           iv_phone;
            public ImageView                           iv_msg;
            public TextView                            label;
            public TextView                            icon_num_tv;
            public TextView                            user_desc;
            public TextView                            user_headteacher;
            public TextView                            item_click_tv;
            public CheckBox                            cb;
            public LinearLayout                        item_layout;
            public LinearLayout                        sum_show_layout_one;
            public LinearLayout                        sum_show_layout_two;
        }
    }
}
