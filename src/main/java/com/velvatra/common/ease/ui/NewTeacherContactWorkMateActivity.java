/*
 * Loads the signed-in user's colleague groups from the "uc" REST service and shows them as a
 * two-level tree of groups and their members, with a search box that filters by name or phone. The
 * flow starts in setData, which runs reqSimple. reqSimple sends the cached access token, and on
 * success disposeListData flattens the groups into mlist. That list is copied into mlistBfSearch,
 * which is the search source, and indexed in xhHashMap. The search box either rebuilds the adapter
 * from mlist or fills it with OnSearch's hits. Each time a row is bound, getConvertView uses
 * xhHashMap to write that row's node back into both lists at the same index.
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
import com.velvatra.common.bean.GroupUserInfo;
import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.bean.NewGroupSimpleInfo;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.im.ui.IMChatActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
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
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class NewTeacherContactWorkMateActivity extends BaseTitleActivity {

    private ListView listView;
    private EditText search_ed;
    private MyClassTreeAdapter myTreeAdapter;
    /**
     * Nodes that matched the current query; getConvertView looks at its size to choose between its
     * two write-back branches.
     */
    private List<Node> mlistSearchResultData = new ArrayList<>();
    /**
     * Group (parent) nodes collected in disposeListData.
     */
    private List<Node> mlistSearchSumNode = new ArrayList<>();
    /**
     * Maps a node id (as a string) to its index in mlistBfSearch, which is also its index in
     * mlist. Hashtable rejects null keys, which is why the id is turned into a string with +""
     * before it is stored.
     */
    private Hashtable<String,Integer> xhHashMap = new Hashtable<String,Integer>();
    /**
     * The full flattened list in server order: each group node is followed directly by its
     * members.
     */
    private List<Node> mlist = new ArrayList<>();
    /**
     * Copy of mlist that OnSearch scans, so matching still sees every node after the adapter's own
     * list has been cleared.
     */
    private List<Node> mlistBfSearch = new ArrayList<>();
    private TextView no_data_tv;
    /**
     * Circle colours for group avatars, picked by row position modulo 4; position 5, for example,
     * gives index 1, "#9bd4b8".
     */
    private static final String[] CONTACT_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};

    /**
     * When false, checkboxes stay hidden and member rows open the details screen on click. No code
     * in this class assigns it, so it stays false.
     */
    private boolean isSelectOp = false;//是否是选择操作

    @Override
    public int centerLayoutId() {
        return R.layout.activity_newteachercontact_workmate_layout;
    }

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void onOtherClick(View v) {

    }

    /**
     * Joins the names of checked member (non-parent) nodes, each followed by a comma, and drops
     * the last comma before showing a toast. Checked members A and B give "A,B," and then "A,B".
     * If none are checked, no toast is shown.
     */
    @Override
    public void rightClick(View v) {
        StringBuilder sb = new StringBuilder();
        List<Node> allNodes = myTreeAdapter.getAllNodes();
        for (int i = 0; i < allNodes.size(); i++) {
            if(allNodes.get(i).isChecked() && !allNodes.get(i).isParent){
                sb.append(allNodes.get(i).getName()+",");
            }
        }
        String strNodesName = sb.toString();
        if (!TextUtils.isEmpty(strNodesName))
            Toast.makeText(this, strNodesName.substring(0,strNodesName.length()-1), Toast.LENGTH_SHORT).show();

    }

    /**
     * The search listener is attached before listView and myTreeAdapter are assigned. It only
     * reads them when the text changes, which happens after this method has returned.
     */
    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        setMiddleTxt("我的同事");
        search_ed = ((EditText) rootView.findViewById(R.id.search_ed));
        search_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.i("tester：map大小："+xhHashMap.size());
                LogUtils.i("tester:列表大小："+mlist.size());
                LogUtils.i("tester:搜索列表大小："+mlistBfSearch.size());

                // An empty query restores the full tree. The adapter's node list is cleared first
                // so that addDataAll does not add the nodes a second time, and the placeholder
                // text goes back to its default.
                if (s.toString().equals("")) {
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
        myTreeAdapter = new MyClassTreeAdapter(listView, this,mlist, 0,R.drawable.arrows_bottom,R.drawable.arrows_right);
        listView.setAdapter(myTreeAdapter);
        no_data_tv = (TextView) findViewById(R.id.no_data_tv);

    }

    /**
     * Clears the adapter's nodes and the previous hits, then collects every node in mlistBfSearch
     * that matches the query and passes them to the adapter.
     */
    private void OnSearch(String s) {
        myTreeAdapter.getAllNodes().clear();
        mlistSearchResultData.clear();

        for (int i = 0; i < mlistBfSearch.size(); i++) {
            // Matching runs both ways. A query of "张三丰" matches the member "张三", and "张" matches
            // them too. Empty names and phones are not matched, and neither is the "-1" phone
            // that group nodes carry.
            if(mlistBfSearch.get(i).getName().contains(s)
                    || (!TextUtils.isEmpty(mlistBfSearch.get(i).getName()) && s.contains(mlistBfSearch.get(i).getName()))
                    || (!mlistBfSearch.get(i).isParent && mlistBfSearch.get(i).getPhone().contains(s))
                    || (!mlistBfSearch.get(i).isParent && !TextUtils.isEmpty(mlistBfSearch.get(i).getPhone()) && s.contains(mlistBfSearch.get(i).getPhone()))){
                mlistSearchResultData.add(mlistBfSearch.get(i));
            }
        }
        // With no hits, the list is hidden and the message is shown. notifyDataSetChanged still
        // runs so the list drops the rows that were just cleared.
        if (mlistSearchResultData.size() == 0) {
            no_data_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            no_data_tv.setText("没有匹配到数据");
            myTreeAdapter.notifyDataSetChanged();
        }else {
            listView.setVisibility(View.VISIBLE);
            no_data_tv.setVisibility(View.GONE);
            no_data_tv.setText("暂无联系人");
            myTreeAdapter.addDataAllAndSearchData(mlistSearchResultData, 0);
            myTreeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {

    }

    /**
     * Hands reqSimple to the REST helper's executor; the network call inside it is itself queued
     * asynchronously by Retrofit.
     */
    @Override
    public void setData() {
        RESTUtil.getRest().executeTask(new reqSimpleRunnable());
    }

    /**
     * Does nothing if showNetError() reports a problem or no LoginResp is cached; in either case
     * no request is sent.
     */
    private void reqSimple() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if(showNetError()){
            return;
        }
        if(mLoginResp==null){
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<HttpResultBase<ArrayList<NewGroupSimpleInfo>>> mCall = mRestService.new_getsimple(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<HttpResultBase<ArrayList<NewGroupSimpleInfo>>>() {
            @Override
            public void onResponse(Response<HttpResultBase<ArrayList<NewGroupSimpleInfo>>> response, Retrofit retrofit) {
                // A success with a non-empty list builds the tree. An empty list or an error body
                // shows the no-data view instead, and an error body is also passed to
                // ErrorParseHelper. hideWaiting runs on every response path and on failure.
                if (response.isSuccess()) {
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        disposeListData(response.body().getData());
                    } else {
                        showCustomNoData("暂无相关数据哦～～",2, R.drawable.ic_nodata_img);
                    }
                } else {
                    showCustomNoData("暂无相关数据哦～～", 2,R.drawable.ic_nodata_img);
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                showCustomNoData("暂无相关数据哦～～",2,R.drawable.ic_nodata_img);
            }
        });
    }

    /**
     * Appends one parent node per group, each followed by one child node per non-null member, then
     * builds the search copy and the index map. Nothing here clears mlist beforehand.
     */
    private void disposeListData(ArrayList<NewGroupSimpleInfo> httpData) {
        for (int i = 0; i < httpData.size(); i++) {
            List<GroupUserInfo> groupUserInfo = httpData.get(i).getGroupUserInfo();

            // A group node gets id groupId, parent id "-1", phone "-1" and isParent true. Its
            // label adds the list size, so a group of 3 entries reads "name  （3）". That count
            // includes null entries, which get no child node.
            mlist.add(new Node(httpData.get(i).getGroupId(),"-1",
                    httpData.get(i).getName()+"  （"+groupUserInfo.size()+"）","-1",true));

            for (int j = 0; j < groupUserInfo.size(); j++) {
                if(groupUserInfo.get(j)!=null) {
                    // A member id is groupId + accountId, so the same account in two groups gives
                    // two distinct ids and two separate xhHashMap keys. Null fields become ""
                    // here. An empty accountId is replaced by "-" and the member's position, so
                    // the id never equals the group id.
                    String accountId = DataConvertUtils.StringIsNullConvert(groupUserInfo.get(j).getAccountId(),"");
                    mlist.add(new Node(httpData.get(i).getGroupId()+ (TextUtils.isEmpty(accountId) ? "-" + j : accountId), DataConvertUtils.StringIsNullConvert(httpData.get(i).getGroupId(), ""), DataConvertUtils.StringIsNullConvert(groupUserInfo.get(j).getName(), ""), DataConvertUtils.StringIsNullConvert(groupUserInfo.get(j).getPhone(), ""),false, groupUserInfo.get(j)));
                }
            }
        }


        for (int i = 0; i < mlist.size(); i++) {
            if(mlist.get(i).isParent){
                mlistSearchSumNode.add(mlist.get(i));
            }
        }

        // Must run after mlist is complete, because the index map below relies on both lists
        // having the same order.
        mlistBfSearch.addAll(mlist);

        // A duplicate id overwrites the earlier key, so the later index wins.
        for (int i = 0; i < mlistBfSearch.size(); i++) {
            xhHashMap.put(mlistBfSearch.get(i).getId()+"",i);
            LogUtils.i("tester:map存储的数据："+mlistBfSearch.get(i).getName()+", "+mlistBfSearch.get(i).getId()+",位置为："+i);
        }

        LogUtils.i("tester:map存储大小："+xhHashMap.size());

        myTreeAdapter.addDataAll(mlist, 0);
        myTreeAdapter.notifyDataSetChanged();

    }

    /**
     * Wraps reqSimple so it can be passed to executeTask.
     */
    private class reqSimpleRunnable implements Runnable {
        @Override
        public void run() {
            reqSimple();
        }
    }

    /**
     * Binds Node objects to rows. Group rows show a coloured initial circle; member rows show a
     * web avatar, sex icon, leader tag, message and call buttons.
     */
    public class MyClassTreeAdapter extends TreeListViewAdapter {

        public MyClassTreeAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel, int iconExpand, int iconNoExpand) {
            super(mTree, context, datas, defaultExpandLevel,iconExpand,iconNoExpand);
        }

        public MyClassTreeAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel) {
        super(mTree, context, datas, defaultExpandLevel);
    }

        /**
         * Uses the ViewHolder pattern. Because rows are recycled, every branch sets the visibility
         * and listeners of both row kinds again.
         */
        @Override
        public View getConvertView(final Node node, final int position, View convertView, ViewGroup parent) {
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

            if(node.isRoot()){
                viewHolder.usericonImg.setCircleColor(CONTACT_ICON_COLOR[position % CONTACT_ICON_COLOR.length]);
                viewHolder.usericonImg.setText(StringUtil.getFirstChinese(node.getName()));
                viewHolder.label.setText(node.getName());
                if(!isSelectOp){
                    // Removes any details listener left over from a recycled member row, so
                    // tapping a group row opens nothing.
                    viewHolder.item_click_tv.setOnClickListener(null);
                }
            }else {
                // Member nodes are built in disposeListData with their GroupUserInfo as the bean,
                // which is what makes this cast hold.
                final GroupUserInfo simpleInfo = (GroupUserInfo) node.getBean();
                EaseUserUtils.setUserWebAvatar(getContext(),simpleInfo.getPhoto(),viewHolder.sum_usericonImg);
                viewHolder.label.setText("");
                viewHolder.user_desc.setText(simpleInfo.getName());
                if(!isSelectOp){
                    viewHolder.item_click_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            skipToActivity(LinkmanDetailsActivity.class,new String[]{"userId","imId"},new String[]{simpleInfo.getAccountId(),simpleInfo.getImId()});
                        }
                    });
                }
            }
            // An icon of -1 means there is no expand arrow. INVISIBLE rather than GONE keeps the
            // space, so labels stay aligned.
            if (node.getIcon() == -1) {
                viewHolder.icon.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(node.getIcon());
            }

            if(node.isRoot()){
                viewHolder.usericonImg.setVisibility(View.VISIBLE);
                viewHolder.sum_usericonImg.setVisibility(View.GONE);
                viewHolder.cb.setVisibility(View.GONE);
                viewHolder.sum_show_layout_one.setVisibility(View.INVISIBLE);
                viewHolder.sum_show_layout_two.setVisibility(View.INVISIBLE);
            }else{
                viewHolder.usericonImg.setVisibility(View.GONE);
                viewHolder.sum_usericonImg.setVisibility(View.VISIBLE);
                if(isSelectOp){
                    viewHolder.cb.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.cb.setVisibility(View.GONE);
                }
                viewHolder.sum_show_layout_one.setVisibility(View.VISIBLE);
                viewHolder.sum_show_layout_two.setVisibility(View.VISIBLE);
            }

            final ViewHolder holder = viewHolder;
            // Set again on every bind so the checkbox toggles the node currently shown in this
            // row, not the one the recycled view held before.
            viewHolder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChecked(node,holder.cb.isChecked());
                }

            });

            // Writes the bound node back into mlist and mlistBfSearch at its indexed position.
            // Every node shown must have an id present in xhHashMap; otherwise get returns null
            // and unboxing it throws NullPointerException.
            if (node.isChecked()) {
                viewHolder.cb.setChecked(true);

                if(mlistSearchResultData.size()>0){
                    mlistBfSearch.set(xhHashMap.get(node.getId()),node);
                    mlist.set(xhHashMap.get(node.getId()),node);
                }else {
                    mlist.set(xhHashMap.get(node.getId()),node);
                    mlistBfSearch.set(xhHashMap.get(node.getId()),node);
                }

            } else {
                viewHolder.cb.setChecked(false);
                if(mlistSearchResultData.size()>0){
                    mlistBfSearch.set(xhHashMap.get(node.getId()),node);
                    mlist.set(xhHashMap.get(node.getId()),node);
                }else {
                    mlist.set(xhHashMap.get(node.getId()),node);
                    mlistBfSearch.set(xhHashMap.get(node.getId()),node);
                }
            }

            if(!node.isRoot()){
                final GroupUserInfo sumInfo = (GroupUserInfo) node.getBean();
                // A sex of 1 shows the male icon; any other value shows the other icon.
                if(sumInfo.getSex()==1){
                    viewHolder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_male));
                }else {
                    viewHolder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_formale));
                }

                if(sumInfo.isLeader()){
                    viewHolder.user_headteacher.setVisibility(View.VISIBLE);
                }else {
                    viewHolder.user_headteacher.setVisibility(View.GONE);
                }

                viewHolder.iv_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        skipToActivity(IMChatActivity.class,new String[]{"IMID","TITLE"},new String[]{sumInfo.getImId(),sumInfo.getName()});
                    }
                });

                viewHolder.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a direct-dial tel: intent for the member's phone and lets
                        // AppUtil.startCall launch it.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+sumInfo.getPhone()));
                        AppUtil.startCall(NewTeacherContactWorkMateActivity.this, intent);
                    }
                });
            }


            return convertView;
        }

        /**
         * Holds the row's child views, which are looked up once when the row is inflated and kept
         * as the view's tag.
         */
        private final class ViewHolder {
            public CircleTextView usericonImg;
            public ImageView icon;
            public TextView label;
            public CheckBox cb;
            public CircleImageView sum_usericonImg;


            public LinearLayout sum_show_layout_one;
            public LinearLayout sum_show_layout_two;
            public LinearLayout item_layout;
            public TextView user_desc;
            public ImageView user_sex;
            public TextView user_headteacher;
            public ImageView iv_msg;
            public ImageView iv_phone;
            public TextView item_click_tv;
        }

    }
}
