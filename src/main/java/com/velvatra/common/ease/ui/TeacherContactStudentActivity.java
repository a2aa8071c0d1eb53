/*
 * Shows the signed-in teacher's classes as an expandable tree. Each group is a class and each row
 * is one of its students, with buttons to open the student's details, phone them or start a chat.
 * setData queues a request for the class list, and its callback replaces simpleInfos and refreshes
 * IphoneTreeViewAdapter, which reads that shared list for every group, row and pinned header. A
 * class's students are fetched only when its header is clicked to expand while its user list is
 * still null; the reply is stored on that class, cached as Contacts in the local database, and the
 * list height is recalculated. Expanding one group collapses the others.
 */
package com.velvatra.common.ease.ui;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.db.DBManager;
import com.velvatra.common.db.bean.Contacts;
import com.velvatra.common.ease.widget.IphoneTreeView;
import com.velvatra.common.ease.widget.TreeHeaderView;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ClassSimpleInfo;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.im.ui.IMChatActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.ListUtil;
import com.velvatra.common.utils.StringUtil;
import com.velvatra.common.widget.CircleTextView;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 群组相关android Activity
 *
 */
public class TeacherContactStudentActivity extends BaseTitleActivity {

    /**
     * Circle colours for class icons, picked by group position modulo the array length, so with
     * four entries group 5 uses index 1 and the colours repeat every four classes.
     */
    private static final String[] CONTACT_ICON_COLOR = { "#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};
    private IphoneTreeView iphoneTreeView;
    private FrameLayout frameLayout;
    private TreeHeaderView mTreeHeaderView;
    private LayoutInflater mInflater;
    /**
     * Pinned header size, read from the tree view while a child row is bound, for as long as
     * either value is still 0.
     */
    private int mHeaderViewWidth = 0;
    private int mHeaderViewHeight = 0;
    private IphoneTreeViewAdapter madapter;
    /**
     * Classes shown as groups, shared by the adapter and both request callbacks; replaced
     * wholesale when the class list arrives, while each entry's user list is filled in when its
     * students arrive.
     */
    private List<ClassSimpleInfo> simpleInfos = new ArrayList<>();


    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_contact_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        mInflater = LayoutInflater.from(this);
        mTreeHeaderView = (TreeHeaderView) findViewById(R.id.tree_headerview);
        iphoneTreeView = (IphoneTreeView) findViewById(R.id.iphone_tree_view);
        iphoneTreeView.setDivider(new ColorDrawable(getResources().
                getColor(R.color.main_driver_line)));
        // With a divider height of 0, the divider drawable set above takes up no space between
        // rows.
        iphoneTreeView.setDividerHeight(0);
        frameLayout = (FrameLayout) findViewById(R.id.contact_treeview);
        /**
         * 去重ListView 的阴影效果
         */
        iphoneTreeView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Starts empty so the adapter reports no groups until the class request answers.
        simpleInfos = new ArrayList<>();
        //查询
        RelativeLayout view  = (RelativeLayout) findViewById(R.id.rl_query);
        // The search row opens the search screen, passing the student label as the KEY_QUERY_TYPE
        // extra.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                skipToActivity(TeacherSeacherContactAcitvity.class,"KEY_QUERY_TYPE","学生");
            }
        });

        // The pinned header starts hidden; redrawHeaderView shows it again when the tree view
        // asks.
        mTreeHeaderView.setVisibility(View.GONE);
        frameLayout.setPadding(0, 0,0,0);

    }

    @Override
    public void setListener() {
        // Tapping the pinned header asks the tree view to collapse its last group.
        mTreeHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                iphoneTreeView.collapseLastGroup();

            }
        });

        iphoneTreeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // Collapsing every other expanded group keeps at most one class open, so the
                // heights computed below cover a single open group.
                for (int i = 0; i < madapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        if (iphoneTreeView.isGroupExpanded(i)) {
                            iphoneTreeView.collapseGroup(i);
                        }
                    }
                }

                // Heights are recalculated only after the other groups have collapsed, so they
                // reflect just this group as open.
                ListUtil.setExpandedListViewHeightBasedOnChildren(iphoneTreeView,
                        groupPosition);
                ListUtil.setListViewHeightBasedOnChildren(iphoneTreeView);
            }
        });

        iphoneTreeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                // Same recalculation after a collapse, so the list shrinks back to the rows still
                // shown.
                ListUtil.setCollapseListViewHeightBasedOnChildren(iphoneTreeView,
                        groupPosition);
                ListUtil.setListViewHeightBasedOnChildren(iphoneTreeView);
            }
        });
    }

    @Override
    public void initParams() {
        // The title bar text comes from the "title" intent extra.
        setMiddleTxt(getIntent().getStringExtra("title"));
    }

    @Override
    public void setData() {
        // Asks for page 1 with a page size of 1000 through the REST executor, so a single request
        // is meant to bring every class.
        RESTUtil.getRest().executeTask(new reqSimpleRunnable(1,1000));
        iphoneTreeView.setHeaderView(getLayoutInflater().inflate(
                R.layout.layout_list_header_view, iphoneTreeView, false));
        iphoneTreeView.setGroupIndicator(null);
        // A new adapter is built on each call, so a retry through tryLoadDataAgin also rebinds the
        // tree.
        madapter = new IphoneTreeViewAdapter();
        iphoneTreeView.setAdapter(madapter);
        if(showNetError()) return;
    }

    @Override
    protected void showNoData(String emptyMsg) {
        // The emptyMsg argument is not used; every client gets the same no-match text, and only
        // the picture differs between the teacher client and others.
        if(AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            showCustomNoData("暂无匹配结果，换个条件试试吧～", 2,R.drawable.no_data_serach);
        }else{
            showCustomNoData("暂无匹配结果，换个条件试试吧～", 2,R.drawable.no_data_serach1);
        }
    }
    /**
     * 展示所有班级
     * @param nextPage
     * @param pageSize
     */
    private void reqSimple(int nextPage, int pageSize) {
        // Without a cached login there is no access token, so the method returns without a request
        // and without calling hideWaiting.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        // The service call takes the token first, then the page size, then the page number.
        Call<ListResp<ClassSimpleInfo>> mCall =
                mRestService.getClassNew(
                        mLoginResp.getAccessToken(), pageSize, nextPage);
        mCall.enqueue(new retrofit.Callback<ListResp<ClassSimpleInfo>>() {

            @Override
            public void onResponse(Response<ListResp<ClassSimpleInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<ClassSimpleInfo> simpleInfoListResp = response.body();
                    if (simpleInfoListResp!= null) {
                        // The whole list is replaced, so students loaded earlier for the old
                        // entries are dropped with them.
                        simpleInfos = simpleInfoListResp.getRows();
                        madapter.notifyDataSetChanged();
                    }else{
                        // A successful reply with no body gets the same empty screen as a failed
                        // reply.
                        showCustomNoData("暂无相关数据哦～～",2,R.drawable.ic_nodata_img);
                    }
                } else {
                    showCustomNoData("暂无相关数据哦～～",2,R.drawable.ic_nodata_img);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // The waiting indicator is dismissed on every reply path, and onFailure does the
                // same.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                showCustomNoData("暂无相关数据哦～～",2,R.drawable.ic_nodata_img);
                hideWaiting();
            }
        });

    }

    /**
     * 展示班级中人员
     * @param nextPage
     * @param pageSize
     * @param groupId
     * @param postion
     */
    private void reqSimpleUser(int nextPage, int pageSize, String groupId, final int postion) {
        // As in reqSimple, no cached login means no request and no hideWaiting call.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<ListResp<ClassSimpleInfo.GroupUserInfo>> mCall =
                mRestService.getclassStudentNew(mLoginResp.getAccessToken(), groupId,
                        pageSize, nextPage);
        mCall.enqueue(new retrofit.Callback<ListResp<ClassSimpleInfo.GroupUserInfo>>() {

            @Override
            public void onResponse(Response<ListResp<ClassSimpleInfo.GroupUserInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<ClassSimpleInfo.GroupUserInfo> simpleInfoListResp = response.body();
                    if (simpleInfoListResp != null) {
                        // postion is the group index captured when the header was clicked; the
                        // rows are stored on that class so getChildrenCount and getChildView can
                        // see them.
                        simpleInfos.get(postion).setGroupUserInfo(simpleInfoListResp.getRows());
                        saveContacts(simpleInfoListResp.getRows());
                        // The adapter is refreshed only after the rows are stored on the class, so
                        // the rows it asks for exist.
                        madapter.notifyDataSetChanged();
                        // The height is recalculated because the open group now has rows to show.
                        ListUtil.setListViewHeightBasedOnChildren(iphoneTreeView);
                    }else{
                        // Leaving the user list null lets a later header click on this class
                        // request it again, since onHeadViewClick fetches only while the list is
                        // null; the error and failure paths below do the same.
                        simpleInfos.get(postion).setGroupUserInfo(null);
                    }

                } else {
                    simpleInfos.get(postion).setGroupUserInfo(null);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                simpleInfos.get(postion).setGroupUserInfo(null);
                hideWaiting();
            }
        });

    }

    /**
     * 缓存联系人
     * @param datas
     */
    private void saveContacts(List<ClassSimpleInfo.GroupUserInfo> datas){
        // Each student becomes a Contacts record with the IM id as user name, the name as nick,
        // the photo as avatar and the phone as mobile; the batch is written in one saveOrUpdateAll
        // call.
        List<Contacts> result = new ArrayList<>();
        for (ClassSimpleInfo.GroupUserInfo bean : datas){
            Contacts mContacts = new Contacts();
            mContacts.setUserName(bean.getImId());
            mContacts.setNick(bean.getName());
            mContacts.setAvatar(bean.getPhoto());
            mContacts.setMobile(bean.getPhone());
            result.add(mContacts);
        }
        DBManager.initialized(getApplicationContext()).saveOrUpdateAll(result);
    }

    /**
     * Expandable adapter over simpleInfos that also serves the pinned-header tree view. Group rows
     * and the pinned header show the same coloured initial, class name and head count, while child
     * rows show one student with detail, call and chat actions.
     */
    public class IphoneTreeViewAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {

        /**
         * Last header click status per group position; groups never clicked report 0 through
         * getHeadViewClickStatus.
         */
        private HashMap<Integer, Integer> groupStatusMap = new HashMap<>();

        @Override
        public Object getChild(int groupPosition, int childPosition) {

            // Indexes the class's user list directly; getChildrenCount reports 0 until that list
            // is loaded, so children are only asked for once it is.
            return simpleInfos.get(groupPosition).getGroupUserInfo().get(childPosition);
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            // Ids are plain positions, which hasStableIds declares stable.
            return childPosition;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // With no classes, no group position is valid, so this returns 0 instead of indexing
            // an empty list.
            if(!simpleInfos.isEmpty()){
                // The child count is the size of the loaded user list, so no rows are asked for
                // before the users arrive.
                List<ClassSimpleInfo.GroupUserInfo> users = simpleInfos.get(groupPosition).getGroupUserInfo();
                return users == null ? 0 : users.size();
            }
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return simpleInfos.get(groupPosition);
        }

        @Override
        public int getGroupCount() {

            return simpleInfos.size();
        }

        @Override
        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition,
                                 boolean isLastChild, View convertView, ViewGroup parent) {

            if (convertView == null) {
                // Only a missing convertView is inflated; a recycled row is rebound by the code
                // below.
                convertView = mInflater.inflate(R.layout.layout_contact_team_item, null);
            }
            RelativeLayout layout1 = (RelativeLayout)convertView.findViewById(R.id.rl_UserInfo);
            TextView textView = (TextView)convertView.findViewById(R.id.user_desc);
            ImageView imageView = (ImageView)convertView.findViewById(R.id.user_icon);
            ImageView imgsex = (ImageView)convertView.findViewById(R.id.user_sex);
            ImageView imgphone = (ImageView)convertView.findViewById(R.id.iv_phone);
            ImageView imgmsg = (ImageView)convertView.findViewById(R.id.iv_msg);

            // The product is 0 when either dimension is still 0, so the size is read again on each
            // bind until both are non-zero.
            if (mHeaderViewWidth * mHeaderViewHeight == 0
                    && iphoneTreeView != null) {
                mHeaderViewWidth = iphoneTreeView.getHeaderViewWidth();
                mHeaderViewHeight = iphoneTreeView.getHeaderViewHeight();
            }

            // A class whose users have not loaded yet has no rows (getChildrenCount), so a row is
            // bound only once its class's users are in.
            if(simpleInfos.get(groupPosition).getGroupUserInfo() != null){

                final ClassSimpleInfo.GroupUserInfo mData = simpleInfos.get(groupPosition).getGroupUserInfo().get(childPosition);
                if(mData != null){
                    textView.setText(mData.getName());
                    EaseUserUtils.setUserWebAvatar(getContext(), mData.getPhoto(), imageView);
                    // Any sex value other than the male label, including null, shows the female
                    // icon.
                    if("男".equals(mData.getSex())){
                        imgsex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_male));
                    }else{
                        imgsex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_formale));
                    }
                    layout1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The details screen gets the account id as userId and the IM id as
                            // imId.
                            skipToActivity(LinkmanDetailsActivity.class,new String[]{"userId","imId"}
                            ,new String[]{mData.getAccountId(),mData.getImId()});

                        }
                    });

                    //拨打电话
                    imgphone.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The tel: URI is built from the stored phone string as it is, and
                            // AppUtil.startCall starts the call intent.
                            Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+ mData.getPhone()));
                            AppUtil.startCall(TeacherContactStudentActivity.this, intent);
                        }
                    });

                    //发消息
                    imgmsg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                           // The title is taken from mData, the student bound to this row.
                           skipToActivity(IMChatActivity.class,new String[]{"IMID","TITLE"},
                                    new String[]{mData.getImId(),mData.getName()});
                        }
                    });

                }
            }



            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded,
                                 View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.em_friends_item, null);
            }
            CircleTextView content = (CircleTextView)convertView.findViewById(R.id.bedroom_icon);
            RelativeLayout layout1 = (RelativeLayout) convertView.findViewById(R.id.rllyt_myfriends);
            TextView tv_name = (TextView) convertView.findViewById(R.id.bedroom_desc);
            ImageView iv_arrows = (ImageView)convertView.findViewById(R.id.iv_arrows);

            if(simpleInfos != null){
                ClassSimpleInfo simpleInfo = simpleInfos.get(groupPosition);
                // Same colour rule as the pinned header, so a class keeps its colour in both
                // places.
                content.setCircleColor(CONTACT_ICON_COLOR[groupPosition % CONTACT_ICON_COLOR.length]);
                content.setText(StringUtil.getFirstChinese(simpleInfo.getName()));
                // The label is the class name followed by its head count in full-width
                // parentheses, so a class of 30 ends with （30）.
                tv_name.setText(simpleInfo.getName()+" （"+simpleInfo.getPeopleNum()+"）");

                // The arrow points down while the group is expanded and right while it is
                // collapsed.
                if(isExpanded){
                    iv_arrows.setImageDrawable(getResources().getDrawable(R.drawable.arrows_bottom));
                }else{
                    iv_arrows.setImageDrawable(getResources().getDrawable(R.drawable.arrows_right));
                }
            }

            return convertView;
        }

        @Override
        public int getTreeHeaderState(int groupPosition, int childPosition) {
            // The method receives -1 as childPosition for the group row itself. Checks run in this
            // order: first group's row gives GONE, a group's last child gives PUSHED_UP, a
            // collapsed group's row gives GONE, and anything else gives VISIBLE. For example,
            // group 1 with 3 students at child 2 is pushed up. A class whose students are not
            // loaded has childCount 0, so its row at -1 matches childCount - 1 and yields
            // PUSHED_UP before the collapsed check, except for group 0.
            final int childCount = getChildrenCount(groupPosition);
            if (groupPosition == 0 && childPosition == -1) {
                return PINNED_HEADER_GONE;
            }
            if (childPosition == childCount - 1) {
                return PINNED_HEADER_PUSHED_UP;
            } else if (childPosition == -1
                    && !iphoneTreeView.isGroupExpanded(groupPosition)) {
                return PINNED_HEADER_GONE;
            } else {
                return PINNED_HEADER_VISIBLE;
            }
        }

        @Override
        public void configureTreeHeader(View header, int groupPosition,
                                        int childPosition, int alpha) {
            // Binds the pinned header with the same values as getGroupView, so it matches the
            // group row it stands in for.
            CircleTextView content = (CircleTextView)header.findViewById(R.id.bedroom_icon);
            TextView tv_name = (TextView) header.findViewById(R.id.bedroom_desc);
            if(simpleInfos != null){
                ClassSimpleInfo simpleInfo = simpleInfos.get(groupPosition);
                content.setCircleColor(CONTACT_ICON_COLOR[groupPosition % CONTACT_ICON_COLOR.length]);
                content.setText(StringUtil.getFirstChinese(simpleInfo.getName()));
                tv_name.setText(simpleInfo.getName()+" （"+simpleInfo.getPeopleNum()+"）");
            }
        }

        @Override
        public void onHeadViewClick(int groupPosition, int status) {

            // The status is recorded before any fetch, so getHeadViewClickStatus reflects this
            // click even while the students are loading.
            groupStatusMap.put(groupPosition, status);
            //数据为空并且在展开
            if(simpleInfos.get(groupPosition).getGroupUserInfo() == null &&  (1 == status)){

                // The reqSimpleUser callbacks dismiss this indicator on every reply path.
                showWaiting("数据加载中…");
                // Passes the class's group id for the query and its position so the reply is
                // stored on this class.
                RESTUtil.getRest().executeTask(new reqSimpleUserRunnable(1,1000,simpleInfos.get(groupPosition).getGroupId(),groupPosition));

            }


        }

        @Override
        public int getHeadViewClickStatus(int groupPosition) {
            if (groupStatusMap.containsKey(groupPosition)) {
                // This returns the stored status when the group has one; a group that was never
                // clicked reports 0 from the branch below.
                return groupStatusMap.get(groupPosition);
            } else {
                return 0;
            }
        }

        @Override
        public void redrawHeaderView(View view, boolean visiable) {
            // The tree view supplies the header view to copy; when it is shown it is redrawn
            // first, and otherwise the pinned header is hidden.
            if (visiable) {
                mTreeHeaderView.redrawView(view);
                mTreeHeaderView.setVisibility(View.VISIBLE);
            } else {
                mTreeHeaderView.setVisibility(View.GONE);
            }
        }
    }


    /**
     * Carries the page number and size so reqSimple can run as a task on the RESTUtil executor.
     */
    private class reqSimpleRunnable implements Runnable {

        private int nextPage;
        private int pageSize;

        private reqSimpleRunnable(int nextPage, int pageSize) {

            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqSimple(nextPage, pageSize);
        }
    }

    /**
     * Carries the page arguments plus the class's group id and group position, so reqSimpleUser
     * can store its reply on the right class when run as a task.
     */
    private class reqSimpleUserRunnable implements Runnable {

        private int nextPage;
        private int pageSize;
        private String groupId;
        private int position;

        private reqSimpleUserRunnable(int nextPage, int pageSize, String groupId,int position) {

            this.nextPage = nextPage;
            this.pageSize = pageSize;
            this.groupId = groupId;
            this.position = position;
        }

        @Override
        public void run() {
            reqSimpleUser(nextPage, pageSize,groupId,position);
        }
    }

    @Override
    public void tryLoadDataAgin() {
        // A retry runs setData again, which requests the class list anew and installs a new
        // adapter.
        setData();
    }
}
