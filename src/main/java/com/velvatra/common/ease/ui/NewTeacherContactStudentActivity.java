/*
 * Shows a teacher's students as a two-level tree of class groups and their members, with a search
 * box that filters the tree. setData hands a runnable to RESTUtil, and that runnable calls
 * reqSimple, which takes the access token from the cached login response and enqueues a request. A
 * non-empty answer goes to disposeListData, which builds group and student Nodes into mlist,
 * copies them into mlistBfSearch and indexes each node id in xhHashMap. afterTextChanged either
 * reloads mlist into MyClassTreeAdapter or calls OnSearch to load only matching nodes. Each time
 * MyClassTreeAdapter draws a row, it writes that node back into mlist and mlistBfSearch at its
 * stored index.
 */
package com.velvatra.common.ease.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ClassSimpleInfo;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.im.ui.IMChatActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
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
import retrofit.Response;
import retrofit.Retrofit;

public class NewTeacherContactStudentActivity extends BaseTitleActivity {
    /**
     * Background colours for group avatars, picked by row position modulo the array length; the
     * row at position 5 gets index 5 % 4 = 1, "#9bd4b8".
     */
    private static final String[] CONTACT_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};
    private MyClassTreeAdapter myTreeAdapter;
    private EditText search_ed;
    /**
     * Nodes matched by the current query. OnSearch refills it and afterTextChanged clears it when
     * the query becomes empty, so a non-empty list means a search result is showing.
     */
    private List<Node> mlistSearchResultData = new ArrayList<>();
    /**
     * Receives the group nodes in disposeListData.
     */
    private List<Node> mlistSearchSumNode = new ArrayList<>();
    /**
     * Maps each node id, as a string, to its index in mlistBfSearch. mlistBfSearch is filled from
     * mlist in the same order, so getConvertView uses the same index for mlist as well.
     */
    private Hashtable<String,Integer> xhHashMap = new Hashtable<String,Integer>();
    /**
     * Full tree given to the adapter at construction and filled by disposeListData; it is loaded
     * into the adapter again whenever the query is cleared.
     */
    private List<Node> mlist = new ArrayList<>();
    /**
     * Copy of mlist that OnSearch scans, so filtering does not depend on what the adapter
     * currently holds.
     */
    private List<Node> mlistBfSearch = new ArrayList<>();
    private ListView listView;
    private TextView no_data_tv;
    /**
     * When true, student rows show checkboxes and item taps are not wired; when false, checkboxes
     * are hidden and item taps open the details page.
     */
    private boolean isSelectOp = false;//是否是选择操作

    @Override
    public void leftClick(View v) {
        finish();
    }

    /**
     * Joins the names of checked student nodes with commas and shows them in a toast; group nodes
     * are skipped even when checked. With students A and B checked, the builder holds "A,B," and
     * the trailing comma is cut to give "A,B". With none checked, the string is empty and nothing
     * is shown.
     */
    @Override
    public void rightClick(View v) {
        StringBuilder sb = new StringBuilder();
        List<Node> allNodes = myTreeAdapter.getAllNodes();
        for (int i = 0; i < allNodes.size(); i++) {
            if (allNodes.get(i).isChecked() && !allNodes.get(i).isParent) {
                sb.append(allNodes.get(i).getName() + ",");
            }
        }
        String strNodesName = sb.toString();
        if (!TextUtils.isEmpty(strNodesName)) {
            strNodesName = strNodesName.substring(0, strNodesName.length() - 1);
            Toast.makeText(this, strNodesName, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_newteachercontact_workmate_layout;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        setMiddleTxt("我的学生");
        search_ed = (EditText) rootView.findViewById(R.id.search_ed);
        search_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            // Runs after each edit. An empty query rebuilds the full tree from mlist and shows the
            // list again; any other text goes to OnSearch.
            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.i("jordan：map大小：" + xhHashMap.size());
                LogUtils.i("jordan:列表大小：" + mlist.size());
                LogUtils.i("jordan:搜索列表大小：" + mlistBfSearch.size());
                if (s.toString().equals("")) {
                    // The adapter's current nodes, which may be a search result, are cleared
                    // before mlist is loaded again.
                    myTreeAdapter.getAllNodes().clear();
                    myTreeAdapter.notifyDataSetChanged();
                    mlistSearchResultData.clear();
                    listView.setVisibility(View.VISIBLE);
                    no_data_tv.setVisibility(View.GONE);
                    no_data_tv.setText("暂无联系人");
                    myTreeAdapter.addDataAll(mlist, 0);
                    myTreeAdapter.notifyDataSetChanged();
                } else {
                    OnSearch(s.toString());
                }
            }
        });
        listView = (ListView) findViewById(R.id.lv_tree);
        listView.requestFocus();
        listView.setFocusableInTouchMode(true);
        listView.requestFocusFromTouch();
        // Expand level 0, with arrows_bottom for expanded nodes and arrows_right for collapsed
        // ones. mlist is still empty here and is filled only when the request returns.
        myTreeAdapter = new MyClassTreeAdapter(listView, this, mlist, 0, R.drawable.arrows_bottom, R.drawable.arrows_right);
        listView.setAdapter(myTreeAdapter);
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
    }

    /**
     * Rebuilds the adapter's contents from the nodes in mlistBfSearch that match s, keeping their
     * original order. Group and student nodes are both tested. Because a group's name ends with
     * its student count, a group shown as "Class 1  （3）" matches the query "3".
     */
    private void OnSearch(String s) {
        myTreeAdapter.getAllNodes().clear();
        mlistSearchResultData.clear();
        for (int i = 0; i < mlistBfSearch.size(); i++) {
            // The match works both ways. A query inside a name or phone matches, and so does a
            // query that contains the whole name or phone. Empty names and phones are not matched,
            // and neither is the "-1" phone that group nodes carry.
            if (mlistBfSearch.get(i).getName().contains(s) || (!TextUtils.isEmpty(mlistBfSearch.get(i).getName()) && s.contains(mlistBfSearch.get(i).getName())) || (!mlistBfSearch.get(i).isParent && mlistBfSearch.get(i).getPhone().contains(s)) || (!mlistBfSearch.get(i).isParent && !TextUtils.isEmpty(mlistBfSearch.get(i).getPhone()) && s.contains(mlistBfSearch.get(i).getPhone()))) {
                mlistSearchResultData.add(mlistBfSearch.get(i));
            }
        }
        // With no match, the list is hidden and the no-data text shows the no-match message. The
        // adapter is still notified, so the rows cleared above disappear.
        if (mlistSearchResultData.size() == 0) {
            no_data_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            no_data_tv.setText("没有匹配到数据");
            myTreeAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.VISIBLE);
            no_data_tv.setVisibility(View.GONE);
            no_data_tv.setText("暂无联系人");
            myTreeAdapter.addDataAllAndSearchData(mlistSearchResultData, 0);
            myTreeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {

    }

    /**
     * Starts loading by handing reqSimpleRunnable to RESTUtil's executeTask. reqSimple only
     * enqueues the call, and the data arrives later in the callback.
     */
    @Override
    public void setData() {
        RESTUtil.getRest().executeTask(new reqSimpleRunnable());
    }

    private void reqSimple() {
        // Only the access token of the cached login response is used. When there is no cached
        // login, nothing is requested.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Returns early when showNetError reports true, before the login check.
        if (showNetError()) {
            return;
        }
        if (mLoginResp == null) {
            return;
        }
        // Service for the "uc" module; new_getclassStudent takes the access token and returns the
        // class groups with their students.
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<HttpResultBase<ArrayList<ClassSimpleInfo>>> mCall;
        mCall = mRestService.new_getclassStudent(mLoginResp.getAccessToken());
        mCall.enqueue(new retrofit.Callback<HttpResultBase<ArrayList<ClassSimpleInfo>>>() {
            @Override
            public void onResponse(Response<HttpResultBase<ArrayList<ClassSimpleInfo>>> response, Retrofit retrofit) {
                // Every path through the callback ends in hideWaiting. A successful response with
                // null or empty data shows the no-data view, and so does an unsuccessful response,
                // which also passes its error body to ErrorParseHelper.
                if (response.isSuccess()) {
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        disposeListData(response.body().getData());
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
            public void onFailure(Throwable t) {
                // A failed call shows the same no-data view, without parsing any error message.
                hideWaiting();
                showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
            }
        });
    }

    /**
     * Flattens the groups into mlist in display order, each group node followed directly by its
     * students. A group node has id groupId, pid "-1", the group name with its student count
     * appended, and phone "-1". For a group G1 with two students, mlist gets the G1 node and then
     * one node per student with id G1 plus that student's account id. Afterwards, mlistBfSearch
     * receives the same nodes, xhHashMap records each id's index, and the adapter is loaded with
     * mlist.
     */
    private void disposeListData(ArrayList<ClassSimpleInfo> httpData) {
        for (int i = 0; i < httpData.size(); i++) {
            List<ClassSimpleInfo.GroupUserInfo> groupUserInfo = httpData.get(i).getStudents();
            mlist.add(new Node(httpData.get(i).getGroupId(), "-1", httpData.get(i).getName() + "  （" + groupUserInfo.size() + "）", "-1", true));
            for (int j = 0; j < groupUserInfo.size(); j++) {
                // The child id is the group id joined to the account id, so a student listed in
                // two groups gets two different ids. The pid of groupId links the child under its
                // group node. An empty account id is replaced by "-" and the student's position,
                // so the id never equals the group id.
                String accountId = groupUserInfo.get(j).getAccountId();
                // The student bean is kept on the node; getConvertView casts it back to
                // GroupUserInfo for every non-root row.
                mlist.add(new Node(httpData.get(i).getGroupId() + (TextUtils.isEmpty(accountId) ? "-" + j : accountId), httpData.get(i).getGroupId(), groupUserInfo.get(j).getName(), groupUserInfo.get(j).getPhone(), false, groupUserInfo.get(j)));
            }
        }
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).isParent) {
                mlistSearchSumNode.add(mlist.get(i));
            }
        }
        // addAll copies references, so mlist and mlistBfSearch start out holding the same Node
        // objects at the same indices.
        mlistBfSearch.addAll(mlist);
        for (int i = 0; i < mlistBfSearch.size(); i++) {
            // Ids are stored as strings. If two nodes share an id, the later put replaces the
            // earlier index, so the last position wins.
            xhHashMap.put(mlistBfSearch.get(i).getId()+"", i);
            LogUtils.i("jordan:map存储的数据：" + mlistBfSearch.get(i).getName() + ", " + mlistBfSearch.get(i).getId() + ",位置为：" + i);
        }
        LogUtils.i("jordan:map存储大小：" + xhHashMap.size());
        myTreeAdapter.addDataAll(mlist, 0);
        myTreeAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps reqSimple so setData can pass it to RESTUtil's executeTask.
     */
    private class reqSimpleRunnable implements Runnable {

        @Override
        public void run() {
            reqSimple();
        }
    }

    /**
     * Draws rows for the tree that TreeListViewAdapter manages. Group rows show a coloured circle
     * with the first Chinese character of the name. Student rows show the web avatar, the name, a
     * sex icon, a head-teacher label, and call and message buttons.
     */
    public class MyClassTreeAdapter extends TreeListViewAdapter {

        public MyClassTreeAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel, int iconExpand, int iconNoExpand) {
            super(mTree, context, datas, defaultExpandLevel, iconExpand, iconNoExpand);
        }

        public MyClassTreeAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel) {
            super(mTree, context, datas, defaultExpandLevel);
        }

        /**
         * Recycled rows reuse their ViewHolder, so every view whose state differs between group
         * and student rows is set on both paths. Otherwise a recycled row would keep the previous
         * row's visibility and listeners.
         */
        @Override
        public View getConvertView(final Node node, int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_test_layout, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                viewHolder.item_click_tv = (TextView) convertView.findViewById(R.id.item_click_tv);
                viewHolder.usericonImg = (CircleTextView) convertView.findViewById(R.id.user_icon);
                viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.cb = (CheckBox) convertView.findViewById(R.id.cb_select_tree);
                viewHolder.sum_usericonImg = (CircleImageView) convertView.findViewById(R.id.sum_user_icon);
                viewHolder.sum_show_layout_one = (LinearLayout) convertView.findViewById(R.id.sum_show_layout_one);
                viewHolder.user_desc = (TextView) convertView.findViewById(R.id.user_desc);
                viewHolder.user_sex = (ImageView) convertView.findViewById(R.id.user_sex);
                viewHolder.user_headteacher = (TextView) convertView.findViewById(R.id.user_headteacher);
                viewHolder.sum_show_layout_two = (LinearLayout) convertView.findViewById(R.id.sum_show_layout_two);
                viewHolder.iv_phone = (ImageView) convertView.findViewById(R.id.iv_phone);
                viewHolder.iv_msg = (ImageView) convertView.findViewById(R.id.iv_msg);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            if (node.isRoot()) {
                viewHolder.usericonImg.setCircleColor(CONTACT_ICON_COLOR[position % CONTACT_ICON_COLOR.length]);
                viewHolder.usericonImg.setText(StringUtil.getFirstChinese(node.getName()));
                viewHolder.label.setText(node.getName());
                if (!isSelectOp) {
                    // Clearing the listener stops a recycled student row's detail-page tap from
                    // firing on a group row.
                    viewHolder.item_click_tv.setOnClickListener(null);
                }
            } else {
                final ClassSimpleInfo.GroupUserInfo simpleInfo = (ClassSimpleInfo.GroupUserInfo) node.getBean();
                EaseUserUtils.setUserWebAvatar(NewTeacherContactStudentActivity.this.getContext(), simpleInfo.getPhoto(), viewHolder.sum_usericonImg);
                viewHolder.label.setText("");
                viewHolder.user_desc.setText(simpleInfo.getName());
                if (!isSelectOp) {
                    viewHolder.item_click_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Opens the contact details page with the student's account id and IM
                            // id as the extras userId and imId.
                            skipToActivity(LinkmanDetailsActivity.class, new String[]{"userId", "imId"}, new String[]{simpleInfo.getAccountId(), simpleInfo.getImId()});
                        }
                    });
                }
            }

            // An icon of -1 means the node has no expand arrow. INVISIBLE keeps the arrow's space,
            // so labels stay in the same column.
            if (node.getIcon() == -1) {
                viewHolder.icon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(node.getIcon());
            }

            if (node.isRoot()) {
                viewHolder.usericonImg.setVisibility(View.VISIBLE);
                viewHolder.sum_usericonImg.setVisibility(View.GONE);
                viewHolder.cb.setVisibility(View.GONE);
                viewHolder.sum_show_layout_one.setVisibility(View.INVISIBLE);
                viewHolder.sum_show_layout_two.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.usericonImg.setVisibility(View.GONE);
                viewHolder.sum_usericonImg.setVisibility(View.VISIBLE);
                if (isSelectOp) {
                    viewHolder.cb.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.cb.setVisibility(View.GONE);
                }
                viewHolder.sum_show_layout_one.setVisibility(View.VISIBLE);
                viewHolder.sum_show_layout_two.setVisibility(View.VISIBLE);
            }
            final ViewHolder finalViewHolder = viewHolder;
            // The checkbox passes its new state, together with the whole node, to the adapter's
            // setChecked.
            viewHolder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(node, finalViewHolder.cb.isChecked());
                }
            });
            // Writes the node being drawn back into mlist and mlistBfSearch at the index stored
            // for its id. Both lists then hold the object the adapter renders, with its check
            // state, for later reloads and searches.
            if (node.isChecked()) {
                viewHolder.cb.setChecked(true);
                if (mlistSearchResultData.size() > 0) {
                    mlistBfSearch.set(xhHashMap.get(node.getId()), node);
                    mlist.set(xhHashMap.get(node.getId()), node);
                } else {
                    mlist.set(xhHashMap.get(node.getId()), node);
                    mlistBfSearch.set(xhHashMap.get(node.getId()), node);
                }
            } else {
                viewHolder.cb.setChecked(false);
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
                // Any sex value other than "男" shows the ease_sex_formale icon.
                if (sumInfo.getSex().equals("男")) {
                    viewHolder.user_sex.setImageDrawable(NewTeacherContactStudentActivity.this.getResources().getDrawable(R.drawable.ease_sex_male));
                } else {
                    viewHolder.user_sex.setImageDrawable(NewTeacherContactStudentActivity.this.getResources().getDrawable(R.drawable.ease_sex_formale));
                }
                // The label is hidden for other students, so a recycled row does not keep it.
                if (sumInfo.isLeader()) {
                    viewHolder.user_headteacher.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.user_headteacher.setVisibility(View.GONE);
                }
                viewHolder.iv_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens a chat with the student's IM id, titled with the student's name.
                        skipToActivity(IMChatActivity.class, new String[]{"IMID", "TITLE"}, new String[]{sumInfo.getImId(), sumInfo.getName()});
                    }
                });
                viewHolder.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //直接调启拔号
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sumInfo.getPhone()));
                        // The tel: URI is built from the student's phone, and AppUtil.startCall
                        // starts the intent from this activity.
                        AppUtil.startCall(NewTeacherContactStudentActivity.this, intent);
                    }
                });
            }
            return convertView;
        }

        /**
         * Holds the row's child views on the row through setTag, so findViewById runs only when a
         * row is first inflated.
         */
        private final class ViewHolder {
            public LinearLayout item_layout;//item布局
            public TextView item_click_tv;//item点击

            public CheckBox cb;//勾选框

            public TextView user_desc;
            public TextView user_headteacher;//班主任
            public ImageView user_sex;

            public LinearLayout sum_show_layout_one;
            public LinearLayout sum_show_layout_two;
            public ImageView icon;//中间代表小图标的、
            public CircleImageView sum_usericonImg;//总体布局中的icon
            public CircleTextView usericonImg;
            public ImageView iv_phone;
            public ImageView iv_msg;


            public TextView label;//标题
        }
    }

}
