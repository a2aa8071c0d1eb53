/*
 * Shows a teacher's coworkers as an expandable list of groups, loading each group's members only
 * when its row is first tapped. setData queues one request for up to 1000 groups, and its response
 * replaces simpleInfos and refreshes the adapter. The adapter reads simpleInfos directly on every
 * call, so replacing that list and calling notifyDataSetChanged is how new data reaches the
 * screen. Tapping a group reaches onHeadViewClick, which queues a member request when that group
 * has no member list yet. The member response puts leaders first, stores the list on the group,
 * saves the members as local Contacts and refreshes the list. Expanding one group collapses the
 * others, and each expand or collapse resizes the list through ListUtil.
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
import com.velvatra.common.http.model.GroupSimpleInfo;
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
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class TeacherContactWorkMateActivity extends BaseTitleActivity {

    /**
     * Each group's circle colour is picked by its position modulo the array length, so group 5
     * gets index 5 % 4 = 1, "#9bd4b8". The group row and the pinned header use the same formula,
     * so their colours match.
     */
    private static final String[] CONTACT_ICON_COLOR = {
            "#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};

    /**
     * The pinned header overlay starts hidden and is only shown or hidden through
     * redrawHeaderView. Clicking it collapses a group through the tree view.
     */
    private TreeHeaderView mTreeHeaderView;
    private IphoneTreeView iphoneTreeView;
    private LayoutInflater mInflater;
    /**
     * The group response replaces this list outright. The adapter holds no copy of its own, so
     * each change must be followed by notifyDataSetChanged.
     */
    private List<GroupSimpleInfo> simpleInfos = new ArrayList<>();
    /**
     * Created in setData. The expand listener and both response handlers call into it, so it must
     * exist before any of them run.
     */
    private IphoneTreeViewAdapter madapter;
    /**
     * Read lazily in getChildView. While either value is 0, their product is 0, so the sizes are
     * read again on the next row.
     */
    private int mHeaderViewWidth = 0;
    private int mHeaderViewHeight = 0;
    private FrameLayout frameLayout;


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
    public void onCenterViewCreated(View v) {
        hideRight();
        mTreeHeaderView = (TreeHeaderView) findViewById(R.id.tree_headerview);
        mInflater = LayoutInflater.from(this);
        iphoneTreeView = (IphoneTreeView) findViewById(R.id.iphone_tree_view);
        frameLayout = (FrameLayout) findViewById(R.id.contact_treeview);

        iphoneTreeView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        iphoneTreeView.setDivider(new ColorDrawable(getResources().getColor(R.color.main_driver_line)));
        // With a divider height of 0, the coloured divider takes up no space between rows.
        iphoneTreeView.setDividerHeight(0);

        // Starts empty, so getGroupCount returns 0 until the group response arrives.
        simpleInfos = new ArrayList<>();
        RelativeLayout view = (RelativeLayout) findViewById(R.id.rl_query);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the search screen and passes the query type under "KEY_QUERY_TYPE".
                skipToActivity(TeacherSeacherContactAcitvity.class, "KEY_QUERY_TYPE", "老师");
            }
        });

        // The padding is cleared together with hiding the header, so no space is left where the
        // overlay would sit.
        mTreeHeaderView.setVisibility(View.GONE);
        frameLayout.setPadding(0, 0, 0, 0);
    }


    @Override
    public void setListener() {
        mTreeHeaderView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Collapsing fires the collapse listener below, which then resizes the list.
                iphoneTreeView.collapseLastGroup();
            }
        });
        iphoneTreeView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                /**
                 *此方法是控制只能有一个ChildView展开
                 */
                for (int i = 0; i < madapter.getGroupCount(); i++) {
                    if (groupPosition != i) {
                        if (iphoneTreeView.isGroupExpanded(i)) {
                            iphoneTreeView.collapseGroup(i);
                        }
                    }
                }
                // The list is resized twice, first for the group that was just expanded and then
                // for all of its rows; the collapse listener follows the same order.
                ListUtil.setExpandedListViewHeightBasedOnChildren(iphoneTreeView, groupPosition);
                ListUtil.setListViewHeightBasedOnChildren(iphoneTreeView);
            }
        });

        iphoneTreeView.setOnGroupCollapseListener(new ExpandableListView.OnGroupCollapseListener() {
            @Override
            public void onGroupCollapse(int groupPosition) {
                ListUtil.setCollapseListViewHeightBasedOnChildren(iphoneTreeView, groupPosition);
                ListUtil.setListViewHeightBasedOnChildren(iphoneTreeView);
            }
        });
    }

    @Override
    public void initParams() {
        // The title comes from the launching intent's "title" extra.
        setMiddleTxt(getIntent().getStringExtra("title"));
    }

    @Override
    public void setData() {

        // The request runs asynchronously, and its success path calls
        // madapter.notifyDataSetChanged, so the adapter must be assigned below before that
        // response is handled.
        RESTUtil.getRest().executeTask(new reqSimpleRunnable(1, 1000));

        // Inflating with the tree view as parent and false gives the header layout params without
        // attaching it to the list.
        iphoneTreeView.setHeaderView(getLayoutInflater().inflate(
                R.layout.layout_list_header_view,
                iphoneTreeView,
                false));

        // Removing the default indicator leaves getGroupView's own arrow image as the only expand
        // marker.
        iphoneTreeView.setGroupIndicator(null);
        madapter = new IphoneTreeViewAdapter();
        iphoneTreeView.setAdapter(madapter);
    }

    @Override
    protected void showNoData(String emptyMsg) {
        // Only the illustration depends on the client type; the message is the same for both.
        if (AppUtil.getClientType(getContext()).equals(ClientType.TEACHER)) {
            showCustomNoData("暂无匹配结果，换个条件试试吧～", 2, R.drawable.no_data_serach);
        } else {
            showCustomNoData("暂无匹配结果，换个条件试试吧～", 2, R.drawable.no_data_serach1);
        }
    }

    /**
     * Wraps reqSimple so that RESTUtil.executeTask can run it with a fixed page and page size.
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
     * Requests the groups from the "uc" service using the cached access token, passing the page
     * size before the page number.
     */
    private void reqSimple(int nextPage, int pageSize) {

        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        // When the network check or the login check fails, the method returns without a request,
        // so neither callback runs and hideWaiting is not called here.
        if (showNetError()) {
            return;
        }

        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getService("uc");


        Call<ListResp<GroupSimpleInfo>> mCall = mRestService.getsimple(
                mLoginResp.getAccessToken(),
                pageSize,
                nextPage);
        mCall.enqueue(new Callback<ListResp<GroupSimpleInfo>>() {

            @Override
            public void onResponse(Response<ListResp<GroupSimpleInfo>> response, Retrofit retrofit) {
                // A success with a body replaces the groups. A null body or an HTTP error shows
                // the no-data view instead, and errors are also parsed for a message. The waiting
                // dialog is hidden on every path.
                if (response.isSuccess()) {
                    ListResp<GroupSimpleInfo> simpleInfoListResp = response.body();

                    if (simpleInfoListResp != null) {

                        simpleInfos
                                = simpleInfoListResp.getRows();
                        madapter.notifyDataSetChanged();
                    } else {
                        showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
                    }
                } else {
                    showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
            }
        });

    }

    /**
     * Carries the group's id and its list position, so the response can be written back to the
     * group that was tapped.
     */
    private class reqSimpleUserRunnable implements Runnable {
        private int nextPage;
        private int pageSize;
        private String groupId;
        private int position;

        private reqSimpleUserRunnable(int nextPage, int pageSize, String groupId, int position) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
            this.groupId = groupId;
            this.position = position;
        }

        @Override
        public void run() {
            reqSimpleUser(nextPage, pageSize, groupId, position);
        }
    }

    /**
     * Follows the same token, network and service steps as reqSimple, but asks for one group's
     * members.
     */
    private void reqSimpleUser(int nextPage, int pageSize, String groupId, final int position) {

        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        if (showNetError()) {
            return;
        }

        if (mLoginResp == null) {
            return;
        }

        RESTService mRestService = RESTUtil.getRest().getService("uc");

        Call<ListResp<GroupSimpleInfo.GroupUserInfo>> mCall = mRestService.getsimpleUserinfo(
                mLoginResp.getAccessToken(),
                groupId,
                pageSize,
                nextPage);
        mCall.enqueue(new Callback<ListResp<GroupSimpleInfo.GroupUserInfo>>() {

            @Override
            public void onResponse(Response<ListResp<GroupSimpleInfo.GroupUserInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<GroupSimpleInfo.GroupUserInfo>
                            simpleInfoListResp = response.body();
                    if (simpleInfoListResp != null) {
                        List<GroupSimpleInfo.GroupUserInfo> datas
                                = simpleInfoListResp.getRows();

                        // 将负责人移到列表最前
                        for (int i = 0; i < datas.size(); i++) {
                            if (datas.get(i).isLeader()) {
                                GroupSimpleInfo.GroupUserInfo info = datas.get(i);
                                datas.remove(datas.get(i));
                                datas.add(0, info);
                            }
                        }
                        // A non-null list marks the group as loaded, so onHeadViewClick will not
                        // request it again.
                        simpleInfos.get(position).setGroupUserInfo(datas);

                        saveContacts(datas);

                        madapter.notifyDataSetChanged();
                    } else {
                        // Leaving the list null keeps the group unloaded, so the next tap on its
                        // header requests the members again. The HTTP error and failure paths do
                        // the same.
                        simpleInfos.get(position).setGroupUserInfo(null);
                    }
                } else {
                    simpleInfos.get(position).setGroupUserInfo(null);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                simpleInfos.get(position).setGroupUserInfo(null);
                hideWaiting();
            }
        });

    }

    /**
     * Maps each member to a Contacts row (imId to userName, name to nick, photo to avatar, phone
     * to mobile) and writes them all in one saveOrUpdateAll call.
     */
    private void saveContacts(List<GroupSimpleInfo.GroupUserInfo> datas) {
        List<Contacts> result = new ArrayList<>();
        for (GroupSimpleInfo.GroupUserInfo bean : datas) {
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
     * Feeds the tree view from the activity's simpleInfos. groupStatusMap keeps the last
     * header-click status the tree view reported for each group position.
     */
    public class IphoneTreeViewAdapter extends BaseExpandableListAdapter implements IphoneTreeView.IphoneTreeHeaderAdapter {
        private HashMap<Integer, Integer> groupStatusMap = new HashMap<>();

        public IphoneTreeViewAdapter() {
        }

        // 返回父列表个数
        @Override
        public int getGroupCount() {
            return simpleInfos.size();
        }

        // 返回子列表个数
        @Override
        public int getChildrenCount(int groupPosition) {
            // The child count comes from the group's peopleNum, not from the loaded list. A group
            // with peopleNum 5 and no members loaded yet still has 5 rows, which getChildView
            // draws blank.
            if (!simpleInfos.isEmpty())
                return simpleInfos.get(groupPosition).getPeopleNum();
            return 0;
        }

        @Override
        public Object getGroup(int groupPosition) {
            return simpleInfos.get(groupPosition);
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return simpleInfos.get(groupPosition).getGroupUserInfo().get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            // Ids are plain positions: a group's index, or a child's index within its group.
            return groupPosition;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        @Override
        public boolean hasStableIds() {
            return true;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            // Row views are recycled, so every branch below must reset each view it touches.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.layout_contact_team_item,
                        null);
            }
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rl_UserInfo);
            TextView userdescTextView = (TextView) convertView.findViewById(R.id.user_desc);
            ImageView usericonImg = (ImageView) convertView.findViewById(R.id.user_icon);
            ImageView sexImg = (ImageView) convertView.findViewById(R.id.user_sex);
            ImageView phoneImg = (ImageView) convertView.findViewById(R.id.iv_phone);
            ImageView msgImg = (ImageView) convertView.findViewById(R.id.iv_msg);
            TextView headTextView = (TextView) convertView.findViewById(R.id.user_headteacher);
            if (mHeaderViewWidth * mHeaderViewHeight == 0 && iphoneTreeView != null) {
                mHeaderViewWidth = iphoneTreeView.getHeaderViewWidth();
                mHeaderViewHeight = iphoneTreeView.getHeaderViewHeight();
            }
            List<GroupSimpleInfo.GroupUserInfo> userInfos = simpleInfos.get(groupPosition).getGroupUserInfo();
            // The blank branch clears text, images, visibility and all three click listeners.
            // Without this, a recycled row would keep the previous member's data and click targets
            // while members are still loading.
            if (userInfos == null || childPosition >= userInfos.size()) {
                userdescTextView.setText("");
                usericonImg.setImageDrawable(null);
                sexImg.setImageDrawable(null);
                headTextView.setVisibility(View.GONE);
                phoneImg.setVisibility(View.INVISIBLE);
                msgImg.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(null);
                phoneImg.setOnClickListener(null);
                msgImg.setOnClickListener(null);
            } else {
                final GroupSimpleInfo.GroupUserInfo mData = userInfos.get(childPosition);
                if (mData != null) {
                    userdescTextView.setText(mData.getName());

                    EaseUserUtils.setUserWebAvatar(getContext(), mData.getPhoto(), usericonImg);
                    // Only the exact value "男" selects ease_sex_male. Any other value, null
                    // included, selects ease_sex_formale.
                    if ("男".equals(mData.getSex())) {
                        sexImg.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_male));
                    } else {
                        sexImg.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_formale));
                    }
                    // The tag is shown only for leaders, and the loaded list already puts leaders
                    // first.
                    if (mData.isLeader()) {
                        headTextView.setVisibility(View.VISIBLE);
                    } else {
                        headTextView.setVisibility(View.GONE);
                    }

                    phoneImg.setVisibility(View.VISIBLE);
                    msgImg.setVisibility(View.VISIBLE);

                    // Tapping the row opens the details screen, passing accountId as "userId" and
                    // imId as "imId".
                    convertView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skipToActivity(
                                    LinkmanDetailsActivity.class,
                                    new String[]{"userId", "imId"},
                                    new String[]{mData.getAccountId(), mData.getImId()});
                        }
                    });

                    phoneImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 直接拨打电话，需要 CALL_PHONE 权限
                            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mData.getPhone()));
                            // The tel: URI is built by string concatenation from the member's
                            // phone, and the activity and intent are handed to AppUtil.startCall.
                            AppUtil.startCall(TeacherContactWorkMateActivity.this, intent);
                        }
                    });

                    // The message icon opens a chat using the member's imId as "IMID" and their
                    // name as "TITLE".
                    msgImg.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skipToActivity(
                                    IMChatActivity.class,
                                    new String[]{"IMID", "TITLE"},
                                    new String[]{mData.getImId(), mData.getName()});
                        }
                    });
                }
            }

            return convertView;
        }

        @Override
        public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // Group rows are recycled too, but every field is set again on each call.
                convertView = mInflater.inflate(R.layout.em_friends_item, null);
            }
            CircleTextView content = (CircleTextView) convertView.findViewById(R.id.bedroom_icon);
            RelativeLayout layout = (RelativeLayout) convertView.findViewById(R.id.rllyt_myfriends);
            TextView tv_name = (TextView) convertView.findViewById(R.id.bedroom_desc);
            ImageView iv_arrows = (ImageView) convertView.findViewById(R.id.iv_arrows);
            if (TeacherContactWorkMateActivity.this.simpleInfos != null) {
                GroupSimpleInfo simpleInfo = TeacherContactWorkMateActivity.this.simpleInfos.get(groupPosition);
                content.setCircleColor(CONTACT_ICON_COLOR[groupPosition % CONTACT_ICON_COLOR.length]);
                content.setText(StringUtil.getFirstChinese(simpleInfo.getName()));
                // A group named "Math" with peopleNum 12 shows "Math （12）", using a full-width
                // opening bracket after a space.
                tv_name.setText(simpleInfo.getName() + " （" + simpleInfo.getPeopleNum() + "）");
                // The arrow points down for an expanded group and right for a collapsed one, in
                // place of the indicator cleared in setData.
                if (isExpanded){
                    iv_arrows.setImageDrawable(getResources().getDrawable(R.drawable.arrows_bottom));
                } else {
                    iv_arrows.setImageDrawable(getResources().getDrawable(R.drawable.arrows_right));
                }
            }
            return convertView;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * 总节点状态
         */
        public int getTreeHeaderState(int groupPosition, int childPosition) {
            // A group with no people has childCount 0, so a childPosition of -1 equals childCount
            // - 1 and yields PINNED_HEADER_PUSHED_UP for every group except group 0.
            final int childCount = getChildrenCount(groupPosition);
            // The first group's own row always yields PINNED_HEADER_GONE, whatever its expanded
            // state.
            if (groupPosition == 0 && childPosition == -1) {
                return PINNED_HEADER_GONE;
            }
            // The last child yields PINNED_HEADER_PUSHED_UP, e.g. childPosition 2 in a group of 3.
            // A collapsed group's own row yields PINNED_HEADER_GONE, and every other case yields
            // PINNED_HEADER_VISIBLE.
            if (childPosition == childCount - 1) {
                return PINNED_HEADER_PUSHED_UP;
            } else if (childPosition == -1
                    && !iphoneTreeView.isGroupExpanded(groupPosition)) {
                return PINNED_HEADER_GONE;
            } else {
                return PINNED_HEADER_VISIBLE;
            }
        }

        /**
         * Fills the pinned header with the same colour, initial and label as getGroupView, so the
         * overlay looks like the group row it covers.
         */
        public void configureTreeHeader(View header, int groupPosition,
                                        int childPosition, int alpha) {

            CircleTextView content = (CircleTextView) header.findViewById(R.id.bedroom_icon);
            TextView tv_name = (TextView) header.findViewById(R.id.bedroom_desc);
            if (TeacherContactWorkMateActivity.this.simpleInfos != null) {
                GroupSimpleInfo simpleInfo = TeacherContactWorkMateActivity.this.simpleInfos.get(groupPosition);
                content.setCircleColor(CONTACT_ICON_COLOR[groupPosition % CONTACT_ICON_COLOR.length]);
                content.setText(StringUtil.getFirstChinese(simpleInfo.getName()));
                tv_name.setText(simpleInfo.getName() + " （" + simpleInfo.getPeopleNum() + "）");
            }
        }

        @Override
        public void onHeadViewClick(int groupPosition, int status) {
            // The status is stored before the check. Status 1 on a group with no member list shows
            // the waiting dialog and queues a request for page 1 with up to 1000 members. For
            // example, tapping group 3 the first time requests group 3's id, but tapping it after
            // its members have loaded sends no request.
            groupStatusMap.put(groupPosition, status);
            if (simpleInfos.get(groupPosition).getGroupUserInfo() == null
                    && 1 == status) {
                showWaiting("数据加载中…");
                RESTUtil.getRest().executeTask(new reqSimpleUserRunnable(1, 1000, simpleInfos.get(groupPosition).getGroupId(), groupPosition));
            }
        }

        /**
         * Groups that have never been clicked report 0.
         */
        public int getHeadViewClickStatus(int groupPosition) {
            if (groupStatusMap.containsKey(groupPosition)) {
                return groupStatusMap.get(groupPosition);
            } else {
                return 0;
            }
        }

        @Override
        public void redrawHeaderView(View view, boolean visiable) {
            // When visiable is true, the view is handed to mTreeHeaderView.redrawView before the
            // overlay is shown; otherwise the overlay is hidden.
            if (visiable) {
                mTreeHeaderView.redrawView(view);
                mTreeHeaderView.setVisibility(View.VISIBLE);
            } else {
                mTreeHeaderView.setVisibility(View.GONE);
            }
        }
    }


    @Override
    public void tryLoadDataAgin() {
        // Retrying runs setData again, which queues a new group request and sets a new header view
        // and a new adapter on the tree view.
        super.tryLoadDataAgin();
        setData();
    }
}
