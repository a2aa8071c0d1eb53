/*
 * Shows teachers in a checkable, searchable tree and returns the checked ones to the caller.
 * setData requests the colleague list; after a successful response, or after a network failure, it
 * requests the groups. disposeListData then turns each non-empty group, plus an all-teachers
 * group, into root and child Node rows in mlist. It copies them to mlistBfSearch and records each
 * node id's index in xhHashMap. The search box feeds matches from mlistBfSearch to
 * MyClassTreeAdapter, and an empty query restores mlist. The adapter writes rendered nodes back
 * into both lists so check marks survive filtering, and the confirm button returns the checked
 * teachers with result code 101.
 */
package com.velvatra.common.nativepage.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.GroupUserInfo;
import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.bean.NewGroupSimpleInfo;
import com.velvatra.common.ease.db.LinkManData;
import com.velvatra.common.ease.ui.LinkmanDetailsActivity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.common.widget.CircleTextView;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.diyview.tree.Node;
import com.velvatra.commonlib.diyview.tree.TreeListViewAdapter;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 完成功能1.全部教师 2.按组列出教师
 */

public class SelectDepartmentTeacherActivity extends BaseTitleActivity {
    /**
     * showWaiting returns without showing anything while this is false.
     */
    public boolean isActivityShow = true;
    @Override
    public int centerLayoutId() {
        return R.layout.activity_select_department_teacher_layout;
    }
    /**
     * Created lazily by showWaiting and set back to null by hideWaiting, so the first show after a
     * hide builds a new dialog.
     */
    private Dialog waitingDialog; //请求对话框
    /**
     * Set by the two-argument showWaiting and kept for later one-argument calls.
     */
    private boolean dialogCancelable = false; //是否允许取消对话框

    private EditText search_ed;
    private List<Node> mlistSearchResultData = new ArrayList<>(); //模糊查询后的数据
    private List<Node> mlistSearchSumNode = new ArrayList<>(); //所有Node为根节点的对象集合
    /**
     * Maps each node id to its index in mlistBfSearch, which is also its index in mlist because
     * mlistBfSearch is filled as a copy of mlist; getConvertView uses it to write nodes back into
     * both lists.
     */
    private Hashtable<String, Integer> xhHashMap = new Hashtable<>();
    /**
     * The full tree in display order, given to the adapter at construction and re-added whenever
     * the search box is emptied.
     */
    private List<Node> mlist = new ArrayList<>();  //当前赋值给mTree的Data
    /**
     * Only filled once the group response is handled, so a search typed before that matches
     * nothing.
     */
    private List<Node> mlistBfSearch = new ArrayList<>(); //搜索时全部数据
    private ListView listView; //mTree
    private TextView no_data_tv; //暂无数据标题

    /**
     * When false, checkboxes are hidden, root rows lose their click handler and child rows open
     * LinkmanDetailsActivity instead.
     */
    private boolean isSelectOp = true; //true 显示复选框供选择  false 点击进入联系人详情

    /**
     * Root-row circle colors, picked by row position modulo 4; for example position 5 uses index
     * 1, "#9bd4b8".
     */
    private static final String[] CONTACT_ICON_COLOR = new String[] {
            "#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"
    };

    private MyClassTreeAdapter myTreeAdapter;

    @Override
    public void leftClick(View v) {
        finish();
    }

    /**
     * Collects every checked child row, removes repeats by account id and returns them under
     * "TeacherData" with result code 101; with nothing checked it shows a toast and the screen
     * stays open.
     */
    @Override
    public void rightClick(View v) {

        // mlistBfSearch holds every node, so selections hidden by the current search filter count too.
        List<Node> allNodes = mlistBfSearch.isEmpty() ? myTreeAdapter.getAllNodes() : mlistBfSearch;

        for (int i = 0; i < allNodes.size(); i++) {
            // Parent rows are skipped because only child rows are built with a GroupUserInfo bean
            // describing one teacher.
            if (allNodes.get(i).isChecked() && allNodes.get(i).isParent == false) {
                GroupUserInfo simpleInfo = (GroupUserInfo) allNodes.get(i).getBean();
                // approverData is a field that this loop appends to; removeDuplicateData below
                // collapses repeats, so a teacher checked under two groups is returned once.
                approverData.add(new LinkManData(simpleInfo.getName(), simpleInfo.getPhone(),
                        simpleInfo.getPhoto(), simpleInfo.getAccountId()));
            }
        }
        selectedApproverData = removeDuplicateData(approverData);

        if (!selectedApproverData.isEmpty()) {
            Intent intent = new Intent();
            intent.putExtra("TeacherData", selectedApproverData);
            setResult(101, intent);
            finish();
        } else {
            ToastManager.getInstance(getContext()).show("请至少选择一个审批人");
        }
    }

    /**
     * Appended to by rightClick and passed to removeDuplicateData.
     */
    private ArrayList<LinkManData> approverData = new ArrayList<>();

    /**
     * Holds the last deduplicated result; removeDuplicateData returns it unchanged when its input
     * is empty.
     */
    private ArrayList<LinkManData> selectedApproverData = new ArrayList<>();

    /**
     * 去除审批人的重复数据
     */
    public ArrayList<LinkManData> removeDuplicateData(ArrayList<LinkManData> listData) {
        // For an empty input the current selectedApproverData is returned instead of a new list.
        if (listData.isEmpty()) {
            return selectedApproverData;
        }
        // The TreeSet keeps the first entry for each account id and orders the result by account
        // id rather than by selection order; for example ids "b", "a", "b" give ["a", "b"] with
        // the first "b" kept.
        Set<LinkManData> set = new TreeSet<LinkManData>(new Comparator<LinkManData>() {
            @Override
            public int compare(LinkManData person1, LinkManData person2) {
                // String comparison, so ids are ordered character by character, e.g. "10" sorts
                // before "9".
                return person1.getAccountId().compareTo(person2.getAccountId());//按accountId删除相同的对象
            }
        });
        set.addAll(listData);
        return new ArrayList<LinkManData>(set);
    }
    @Override
    public void onCenterViewCreated(View view) {
        initViews(view);
    }
    /**
     * The adapter starts on mlist, which stays empty until the group response is handled.
     */
    private void initViews(View view){

        search_ed = view.findViewById(R.id.search_ed);
        search_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) { }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.i("im：map大小："+xhHashMap.size());
                LogUtils.i("im:列表大小："+mlist.size());
                LogUtils.i("im:搜索列表大小："+mlistBfSearch.size());

                // An empty query restores the full tree: the adapter's nodes are cleared and
                // refilled from mlist, which holds the nodes with their current check marks
                // because getConvertView writes them back.
                if (s.toString().equals("")) {
                    //显示默认列表
                    myTreeAdapter.getAllNodes().clear();
                    myTreeAdapter.notifyDataSetChanged();
                    mlistSearchResultData.clear();

                    listView.setVisibility(View.VISIBLE);
                    no_data_tv.setVisibility(View.GONE);
                    no_data_tv.setText("暂无联系人");
                    myTreeAdapter.addDataAll(mlist,0);
                    myTreeAdapter.notifyDataSetChanged();
                } else {
                    OnSearch(s.toString());
                }
            }
        });

        listView = view.findViewById(R.id.lv_tree);
        // Moves focus onto the list, also in touch mode, instead of leaving it to the search box.
        listView.requestFocus();
        listView.setFocusableInTouchMode(true);
        listView.requestFocusFromTouch();
        // Default expand level 0, with the downward arrow for expanded rows and the right arrow
        // for collapsed ones.
        myTreeAdapter = new MyClassTreeAdapter(listView, getActivity(),mlist, 0,
                R.drawable.arrows_bottom, R.drawable.arrows_right);
        listView.setAdapter(myTreeAdapter);

        no_data_tv = view.findViewById(R.id.no_data_tv);
    }

    /**搜索*/
    private void OnSearch(String cs) {
        // Results are rebuilt on every text change: the adapter's nodes and the previous matches
        // are cleared, then mlistBfSearch is scanned in order, so matches keep their original
        // relative order.
        myTreeAdapter.getAllNodes().clear();
        mlistSearchResultData.clear();

        for (int i = 0; i < mlistBfSearch.size(); i++) {
            // A node matches when its name or phone contains the query, or when the query contains
            // them. For example, the query "张三丰" also matches a node named "张三". Group rows are
            // matched by name only, not by the "-1" phone they carry.
            if (mlistBfSearch.get(i).getName().contains(cs) || (!mlistBfSearch.get(i).getName().isEmpty() && cs.contains(mlistBfSearch.get(i).getName()))
                    || (!mlistBfSearch.get(i).isParent && mlistBfSearch.get(i).getPhone().contains(cs)) || (!mlistBfSearch.get(i).isParent && !mlistBfSearch.get(i).getPhone().isEmpty() && cs.contains(mlistBfSearch.get(i).getPhone()))) {
                mlistSearchResultData.add(mlistBfSearch.get(i));
            }
        }
        // With no match the list is hidden and the notice shown; the adapter was already cleared
        // above, so notifying it empties the rows as well.
        if (mlistSearchResultData.size() == 0) {
            no_data_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            no_data_tv.setText("没有匹配到数据");
            myTreeAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.VISIBLE);
            no_data_tv.setVisibility(View.GONE);
            no_data_tv.setText("暂无联系人");
            // The matches are the same Node objects held in mlistBfSearch, and getConvertView
            // writes rendered nodes back by index, so checks made on a filtered list reach
            // rightClick.
            myTreeAdapter.addDataAllAndSearchData(mlistSearchResultData,0);
            myTreeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void initParams() {
        // The caller may pass a "Title" extra; a null or empty one falls back to "选择老师".
        String titleTxt=getIntent().getStringExtra("Title");
        setMiddleTxt(TextUtils.isEmpty(titleTxt)?"选择老师":titleTxt);
        setRightBtnTxt("确定");
        setRightBtnTxtColor(getResources().getColor(R.color.main_color));
        setRightBtnBackground(R.color.transparent);
        showRightBtn();
    }

    @Override
    public void setData() {
        // Starts the load chain with one request for page 1 of up to 10000 colleagues; the group
        // request is issued from its callback.
        RESTUtil.getRest().executeTask(new GetTeacherRunnable(1, 10000));
    }

    /**
     * 展示请求Dialog
     *
     * @param text
     */
    @Override
    protected void showWaiting(final String text) {
        if (!isActivityShow) {
            //如果activity已经退出，不再提示dialog
            return;
        }
        // Built once and reused until hideWaiting drops it.
        if (null == waitingDialog) {
            waitingDialog = new Dialog(getActivity(), R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);
        }
        if (!dialogCancelable) {
            waitingDialog.setCancelable(false);
        } else {
            waitingDialog.setCancelable(true);
        }
        TextView msg = waitingDialog.findViewById(R.id.id_tv_loadingmsg);
        // A null or empty text shows the default loading string.
        msg.setText(TextUtils.isEmpty(text) ? getString(R.string.loading) : text);
        // Not shown when the activity is finishing or destroyed, nor below API 17, where
        // isValidContext returns false.
        if (isValidContext(getContext())) {
            waitingDialog.show();
        }
    }

    /**
     * 展示请求Dialog
     *
     * @param text           展示文本
     * @param dialogCancelable 是否允许后退键取消对话框
     */
    @Override
    protected void showWaiting(final String text, final boolean dialogCancelable) {
        // Stored in the field, so the choice also applies to later one-argument calls.
        this.dialogCancelable = dialogCancelable;
        showWaiting(text);
    }

    /**
     * 取消对话框
     */
    @Override
    protected void hideWaiting() {
        // Only cancelled while the context is valid; otherwise the dialog reference is kept.
        if (null != waitingDialog && isValidContext(getContext())) {
            waitingDialog.cancel();
            waitingDialog = null;
        }
    }

    /**
     * 上下文状态
     *
     * @param c activity
     * @return boolean
     */
    @Override
    public boolean isValidContext(Context c) {
        // c must be an Activity or null; any other Context makes this cast throw.
        Activity a = (Activity) c;
        if (a == null) {
            return false;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            if (a.isDestroyed() || a.isFinishing()) {
                Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
                return false;
            } else {
                return true;
            }
        } else return false;
    }

    //--------------------------标题：按组列出教师 接口--------------------------
    private List<LinkManData> teacherSingRows = new ArrayList<>();  //单列全体老师

    //请求"标题:按组列出教师" 接口
    private class reqSimpleRunnable implements Runnable {
        @Override
        public void run() {
            reqSimple();
        }
    }

    private void reqSimple() {
        // Without a cached login there is no token, so nothing is requested and the list stays
        // empty.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null)
            return;
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<HttpResultBase<ArrayList<NewGroupSimpleInfo>>> mCall = mRestService.new_getsimple(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<HttpResultBase<ArrayList<NewGroupSimpleInfo>>>() {
            @Override
            public void onResponse(Response<HttpResultBase<ArrayList<NewGroupSimpleInfo>>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    // Only a non-empty group list builds the tree; an empty or null one shows the
                    // no-data text even if colleague rows were loaded, because the all-teachers
                    // group is built inside disposeListData.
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
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                no_data_tv.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                no_data_tv.setText("暂无相关数据哦～～");
            }
        });
    }

    /**
     * 处理数据
     *
     * @param httpData
     */
    private void disposeListData(ArrayList<NewGroupSimpleInfo> httpData) {

        // Builds mlist in display order: each group's root row is followed directly by its
        // members, and the all-teachers group comes last. Groups with a null or empty member list
        // get no row at all.
        for (int i = 0; i < httpData.size(); i++) {
            List<GroupUserInfo> groupUserInfo = httpData.get(i).getGroupUserInfo();
            if (groupUserInfo != null && groupUserInfo.size() > 0) {

                // Root row: the group id, "-1" in place of a parent id, the group name, "-1" as
                // phone, the count text such as "3人" for three entries, and true for parent.
                mlist.add(new Node(httpData.get(i).getGroupId(), "-1",
                        httpData.get(i).getName(), "-1", groupUserInfo.size() + "人", true));
                for (int j = 0; j < groupUserInfo.size(); j++) {
                    // Null member entries get no row.
                    if (groupUserInfo.get(j) != null) {

                        // A child id is the group id followed by the account id, so a teacher who
                        // sits in two groups gets two distinct nodes and two map entries. The
                        // second argument links the child to its group root. An empty account id
                        // is replaced by "-" and the position, so the id never equals the group id.
                        String accountId = DataConvertUtils.StringIsNullConvert(groupUserInfo.get(j).getAccountId(),"");
                        mlist.add(new Node(httpData.get(i).getGroupId()+
                                (TextUtils.isEmpty(accountId) ? "-" + j : accountId)
                                , httpData.get(i).getGroupId(), groupUserInfo.get(j).getName(),
                                groupUserInfo.get(j).getPhone(), false, groupUserInfo.get(j)));

                    }
                }

            }
        }

        if (teacherSingRows.size() > 0) {
            // The all-teachers root uses the fixed id "111111111", and its children use it as id
            // prefix and parent id, following the same id scheme as group members.
            mlist.add(new Node("111111111", "-1", "全体老师", "-1", teacherSingRows.size() + "人", true));
            for (int k = 0; k < teacherSingRows.size(); k++) {
                if (teacherSingRows.get(k) != null) {
                    // Each LinkManData row is copied into a GroupUserInfo because getConvertView
                    // and rightClick read every child bean as GroupUserInfo; leader is false, so
                    // these rows show no head-teacher badge.
                    GroupUserInfo groupUserInfo = new GroupUserInfo();
                    groupUserInfo.setName(teacherSingRows.get(k).getName());
                    groupUserInfo.setPhone(teacherSingRows.get(k).getPhone());
                    groupUserInfo.setImId(teacherSingRows.get(k).getImId());
                    groupUserInfo.setPhoto(teacherSingRows.get(k).getPhoto());
                    groupUserInfo.setAccountId(teacherSingRows.get(k).getAccountId());
                    groupUserInfo.setSex(teacherSingRows.get(k).getSexInt());
                    groupUserInfo.setLeader(false);
                    groupUserInfo.setReadStatus(false);
                    String accountId = DataConvertUtils.StringIsNullConvert(teacherSingRows.get(k).getAccountId(),"");
                    mlist.add(new Node("111111111" +
                            (TextUtils.isEmpty(accountId) ? "-" + k : accountId)
                            , "111111111", teacherSingRows.get(k).getName(),
                            teacherSingRows.get(k).getPhone(), false, groupUserInfo));

                }
            }
        }

        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).isParent) {
                mlistSearchSumNode.add(mlist.get(i));
            }
        }
        // mlistBfSearch becomes a copy of mlist with the same indices, which xhHashMap relies on.
        mlistBfSearch.addAll(mlist);

        // Each id maps to its position; with one group of two members, the root is 0 and the
        // members are 1 and 2. The map is filled before the adapter receives data because
        // getConvertView looks ids up on every bind.
        for (int i = 0; i < mlistBfSearch.size(); i++) {
            xhHashMap.put("" + mlistBfSearch.get(i).getId(), i);
        }

        myTreeAdapter.addDataAll(mlist,0);
        myTreeAdapter.notifyDataSetChanged(); //刷新mTree
    }


    //------------------------标题：全体教师 接口-----------------------
    private class GetTeacherRunnable implements Runnable {
        private int nextPage;
        private int pageSize;

        private GetTeacherRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqAskData(nextPage, pageSize);
        }

        private void reqAskData(final int pageIndex, final int pageSize) {
            // Without a cached login the chain stops here, and the group request is not made
            // either.
            LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
            if (mLoginResp == null)
                return;
            RESTService mRestService = RESTUtil.getRest().getService("uc");
            Call<ListResp<LinkManData>> mCall = mRestService.workmate(mLoginResp.getAccessToken(),
                    mLoginResp.getAccountId(), pageSize, nextPage);

            mCall.enqueue(new Callback<ListResp<LinkManData>>() {
                @Override
                public void onResponse(Response<ListResp<LinkManData>> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ListResp<LinkManData> mListResp = response.body();
                        if (mListResp != null) {
                            // Overwrites the previous list with the returned rows, then starts the
                            // group request so disposeListData sees them.
                            teacherSingRows = mListResp.getRows();
                            RESTUtil.getRest().executeTask(new reqSimpleRunnable());
                        }
                    } else {
                        // On an HTTP error the group request is not started, so the tree stays
                        // empty.
                        ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    }
                    hideWaiting();
                }

                @Override
                public void onFailure(Throwable t) {
                    hideWaiting();
                    LogUtils.e(t.getLocalizedMessage());

                    // On a network failure the group request still runs, and the tree is built
                    // from groups only if teacherSingRows still holds its empty initial list.
                    RESTUtil.getRest().executeTask(new reqSimpleRunnable());

                }
            });

        }
    }


    /**
     * 显示左边Icon以及效果
     */
    public class MyClassTreeAdapter extends TreeListViewAdapter {

        /**
         * Passes the node list, default expand level and the expanded and collapsed arrow icons to
         * TreeListViewAdapter; the second constructor leaves the icons out.
         */
        public MyClassTreeAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel,
                                  int iconExpand, int iconNoExpand) {
            super(mTree, context, datas, defaultExpandLevel, iconExpand, iconNoExpand);
        }

        public MyClassTreeAdapter(ListView mTree, Context context, List<Node> datas,
                                  int defaultExpandLevel){
            super(mTree, context, datas, defaultExpandLevel);
        }


        /**
         * Binds one row, reusing the ViewHolder stored in a recycled view's tag. Root and child
         * rows share one layout and differ in which sub-views are shown, so visibility of each
         * part is set on every bind.
         */
        @Override
        public View getConvertView(final Node node, int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_list_teacher_item, parent, false);
                viewHolder = new ViewHolder();

                viewHolder.item_layout = convertView .findViewById(R.id.item_layout);
                viewHolder.item_click_tv = convertView .findViewById(R.id.item_click_tv);
                viewHolder.usericonImg = convertView .findViewById(R.id.user_icon);
                viewHolder.label = convertView .findViewById(R.id.id_treenode_label);
                viewHolder.icon = convertView .findViewById(R.id.icon);
                viewHolder.icon_num_tv = convertView .findViewById(R.id.icon_num_tv);
                viewHolder.cb =convertView .findViewById(R.id.cb_select_tree);

                viewHolder.sum_usericonImg = convertView .findViewById(R.id.sum_user_icon);
                viewHolder.sum_show_layout_one = convertView .findViewById(R.id.sum_show_layout_one);
                viewHolder.user_desc = convertView .findViewById(R.id.user_desc);
                viewHolder.user_sex = convertView .findViewById(R.id.user_sex);
                viewHolder.user_headteacher = convertView .findViewById(R.id.user_headteacher);
                viewHolder.sum_show_layout_two = convertView .findViewById(R.id.sum_show_layout_two);
                viewHolder.iv_phone = convertView .findViewById(R.id.iv_phone);
                viewHolder.iv_msg = convertView .findViewById(R.id.iv_msg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (node.isRoot()) {

                // Color cycles by row position, e.g. position 6 gives index 2, "#e9c89d".
                viewHolder.usericonImg.setCircleColor(CONTACT_ICON_COLOR[position % CONTACT_ICON_COLOR.length]);
                viewHolder.usericonImg.setText(StringUtil.getFirstChinese(node.getName()));

                viewHolder.label.setText(node.getName());
                viewHolder.label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

                viewHolder.icon_num_tv.setText(node.getShowNum());
                // In browse mode group rows get no click handler.
                if (isSelectOp==false){
                    viewHolder.item_click_tv.setOnClickListener(null); //移除点击事件
                }

            } else {
                final GroupUserInfo simpleInfo = (GroupUserInfo) node.getBean();


                // Child rows put the teacher's photo in the rounded avatar and the name in
                // user_desc, and blank the label and count a recycled root row may have left.
                EaseUserUtils.setUserWebAvatar(getContext(),simpleInfo.getPhoto(), viewHolder.sum_usericonImg);
                viewHolder.label.setText("");
                viewHolder.icon_num_tv.setText("");
                viewHolder.user_desc.setText(simpleInfo.getName());

                if (isSelectOp==false){

                    viewHolder.item_click_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the contact details with the account id as "userId" and the
                            // imId, each null replaced by an empty string.
                            skipToActivity(LinkmanDetailsActivity.class, new String[]{"userId", "imId"}
                                    , new String[]{
                                            DataConvertUtils.StringIsNullConvert(simpleInfo.getAccountId(), ""),
                                            DataConvertUtils.StringIsNullConvert(simpleInfo.getImId(), "")});
                        }
                    });
                }

            }

            // An icon of -1 hides the arrow and count with INVISIBLE, so their space is still
            // reserved.
            if (node.getIcon() == -1) {
                viewHolder.icon.setVisibility(View.INVISIBLE);
                viewHolder.icon_num_tv.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon_num_tv.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(node.getIcon());
            }

            if (node.isRoot()) {
                // Root rows hide both avatars and both detail sections; the checkbox follows
                // isSelectOp for root and child rows alike.
                viewHolder.usericonImg.setVisibility(View.GONE); //单圆头像
                viewHolder.sum_usericonImg.setVisibility(View.GONE); //圆角头像
                if (isSelectOp==true){
                    viewHolder.cb.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.cb.setVisibility(View.GONE);
                }
                viewHolder.sum_show_layout_one.setVisibility(View.INVISIBLE);
                viewHolder.sum_show_layout_two.setVisibility(View.INVISIBLE);


            } else {
                viewHolder.usericonImg.setVisibility(View.GONE); //单圆头像
                viewHolder.sum_usericonImg.setVisibility(View.VISIBLE); //圆角头像
                if (isSelectOp==true){
                    viewHolder.cb.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.cb.setVisibility(View.GONE);
                }
                viewHolder.sum_show_layout_one.setVisibility(View.VISIBLE);
                viewHolder.sum_show_layout_two.setVisibility(View.GONE);

            }

            final ViewHolder holder = viewHolder;
            // A new listener is set on each bind so a recycled checkbox acts on the node it now
            // shows, passing the box's new state to the inherited setChecked.
            viewHolder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(node, holder.cb.isChecked());
                }
            });

            // The checkbox mirrors the node's stored state.
            if (node.isChecked()) {
                viewHolder.cb.setChecked(true);

                // In either search state the node is stored in both lists at its xhHashMap index,
                // so rightClick and the empty-query restore see current check marks.
                if (mlistSearchResultData.size() > 0) {
                    mlistBfSearch.set(xhHashMap.get(node.getId()), node); //替换原数据中的值 方便搜索
                    mlist.set(xhHashMap.get(node.getId()), node);
                } else {
                    mlist.set(xhHashMap.get(node.getId()), node);
                    mlistBfSearch.set(xhHashMap.get(node.getId()), node);
                }

            } else {
                viewHolder.cb.setChecked(false);

                if (mlistSearchResultData.size() > 0) {
                    mlistBfSearch.set(xhHashMap.get(node.getId()), node); //替换原数据中的值 方便搜索
                    mlist.set(xhHashMap.get(node.getId()), node);
                } else {
                    mlist.set(xhHashMap.get(node.getId()), node);
                    mlistBfSearch.set(xhHashMap.get(node.getId()), node);
                }
            }
            if (node.isRoot() == false) {

                GroupUserInfo sumInfo = (GroupUserInfo) node.getBean();

                // Sex code 1 shows the male icon; any other value shows the other icon.
                if (sumInfo.getSex() == 1){
                    viewHolder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_male));
                }else {
                    viewHolder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_formale));
                }

                // The head-teacher badge appears only for leaders; members of the all-teachers
                // group are built with leader false.
                if (sumInfo.isLeader()) {
                    viewHolder.user_headteacher.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.user_headteacher.setVisibility(View.GONE);
                }

            }

            return convertView;
        }

        /**
         * Caches a row's sub-views so findViewById runs only when a row is first inflated.
         */
        private final class ViewHolder {
            public LinearLayout item_layout;
            public TextView item_click_tv;
            public CircleTextView usericonImg;
            public TextView label;
            public ImageView icon;
            public TextView icon_num_tv;
            public CheckBox cb;

            public CircleImageView sum_usericonImg;
            public LinearLayout sum_show_layout_one;
            public TextView user_headteacher;
            public TextView user_desc;
            public ImageView user_sex;
            public LinearLayout sum_show_layout_two;
            public ImageView iv_phone, iv_msg;
        }
    }

}
