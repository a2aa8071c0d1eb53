/*
 * Lets the user pick colleagues from a group-by-group contact tree and hands the chosen ones back
 * over EventBus. initParams reads the query type and any already chosen nodes from the launching
 * Intent, and setData fetches groups with their members over the network. disposeListData flattens
 * that reply into mlist, copies it to mlistBfSearch and records each node id's index in xhHashMap,
 * so the tree, the search results and the horizontal strip of chosen people can all find the same
 * entry by id. Ticking a checkbox rebuilds mDatas from mlist, tapping a chip in the strip unticks
 * it in the tree, and the confirm button posts the selection and closes the screen. Views must be
 * bound in onCenterViewCreated before initParams touches AddpeopleTv.
 */
package com.velvatra.common.ease.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.bean.GroupUserInfo;
import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.bean.NewGroupSimpleInfo;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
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

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * Overrides the title-bar and lifecycle hooks of BaseTitleActivity; the fields below are state
 * that the search watcher, both adapters and the network callback all read and write.
 */
public class NewAddWorkMateActivity extends BaseTitleActivity {

    private EditText search_ed;//搜索输入框
    private ListView listView;//树形列表
    private RecyclerView mRecyclerView;//水平列表控件
    /**
     * Confirm button; its label shows the selection count as 确定(n) and is rewritten after every
     * change to mDatas.
     */
    private TextView AddpeopleTv;//确定按钮
    private MyClassTreeAdapter myTreeAdapter;//树适配器
    private TextView no_data_tv;//无数据提示
    private GalleryAdapter galleryAdapter;//水平列表适配器

    /**
     * Read from KEY_QUERY_TYPE and returned unchanged in the event bundle; the value "add" picks
     * the approver title.
     */
    private String type;//查询类型

    /**
     * Chosen members; the same list object is handed to GalleryAdapter, so adding to or removing
     * from it here changes the strip once it is notified.
     */
    private List<Node> mDatas;//已选中数据
    private List<Node> mlistSearchResultData = new ArrayList<Node>();//搜索结果
    private List<Node> mlistSearchSumNode = new ArrayList<Node>();//分类
    /**
     * Maps a node id to its index in mlist and mlistBfSearch, which share indexes because
     * mlistBfSearch is copied from mlist right before the map is filled; with duplicate ids the
     * later index wins.
     */
    private Hashtable<String, Integer> xhHashMap = new Hashtable<String,Integer>();//节点id与列表位置的对应
    /**
     * Full flattened tree: each group node followed by its members, in the order the server
     * returned them.
     */
    private List<Node> mlist = new ArrayList<Node>();
    /**
     * Unfiltered copy that OnSearch scans; it is kept in step with mlist whenever a node is
     * ticked, unticked or redrawn.
     */
    private List<Node> mlistBfSearch = new ArrayList<Node>();//mlist 未搜索前数据
    /**
     * Background colours for the group-initial circles, picked by row position modulo four.
     */
    private static final String CONTACT_ICON_COLOR[] = new String[]{"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};
    /**
     * Starts true, so member rows show checkboxes and the tap-for-details listeners are not
     * attached.
     */
    private boolean isSelectOp = true;//false标示隐藏CheckBox，true标示显示

    @Override
    public void leftClick(View paramView) {
        finish();
    }

    @Override
    public void rightClick(View paramView) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_newaddworkmate_layout;
    }

    @Override
    public void onOtherClick(View paramView) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        search_ed = (EditText) rootView.findViewById(R.id.search_ed);
        //搜索事件查询
        search_ed.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            // Runs after every edit. Clearing the box rebuilds the tree from mlist at expand level
            // 0, so expanded groups collapse again; any other text goes to OnSearch. The result
            // list is emptied on the clear path because other methods treat a non-empty
            // mlistSearchResultData as a search being shown.
            @Override
            public void afterTextChanged(Editable editable) {
                LogUtils.i("devlog：map大小：" + xhHashMap.size());
                LogUtils.i("devlog:列表大小：" + mlist.size());
                LogUtils.i("devlog:搜索列表大小：" + mlistBfSearch.size());
                if (editable.toString().equals("")) {
                    myTreeAdapter.getAllNodes().clear();
                    myTreeAdapter.notifyDataSetChanged();
                    mlistSearchResultData.clear();//因为做操作，需清空数据

                    listView.setVisibility(View.VISIBLE);
                    no_data_tv.setVisibility(View.GONE);
                    // Resets the placeholder text that OnSearch may have switched to the no-match
                    // message.
                    no_data_tv.setText("暂无联系人");
                    myTreeAdapter.addDataAll(mlist, 0);//默认关闭所有节点
                    myTreeAdapter.notifyDataSetChanged();

                } else {
                    OnSearch(editable.toString());
                }
            }
        });

        // Focus is moved onto the tree list so the search box does not hold it when the screen
        // opens.
        listView = (ListView) findViewById(R.id.lv_tree);
        listView.requestFocus();
        listView.setFocusableInTouchMode(true);
        listView.requestFocusFromTouch();
        // Created over mlist while it is still empty; rows arrive later through addDataAll once
        // the network reply is processed.
        myTreeAdapter = new MyClassTreeAdapter(listView, this, mlist, 0, R.drawable.arrows_bottom, R.drawable.arrows_right);
        listView.setAdapter(myTreeAdapter);

        no_data_tv = (TextView) findViewById(R.id.no_data_tv);
        //水平控件
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_horizontal_addpeople);
        AddpeopleTv = (TextView) findViewById(R.id.tv_addpeople_submit);
    }

    /**
     * Linear scan of mlistBfSearch. A node matches when its name contains the text, or the text
     * contains its non-empty name; members, not groups, also match on phone in the same two ways.
     * Example: member "Wang Li", phone "13800001111": "Wang" matches forward, "Wang Li please"
     * matches in reverse, "0000" matches the phone. The emptiness checks matter because any string
     * contains "", which would otherwise match every node.
     */
    private void OnSearch(String strTxt) {
        // The adapter's node list is cleared before filtering; with no match it stays empty.
        myTreeAdapter.getAllNodes().clear();
        mlistSearchResultData.clear();//因为做操作，需清空数据
        for (int i = 0; i < mlistBfSearch.size(); i++) {
            //正向查找，输入信息是否包含在联系人或电话号码中，
            //逆向查找，在输入信息中，是否包含联系人或电话号码
            if (mlistBfSearch.get(i).getName().contains(strTxt) || (!mlistBfSearch.get(i).getName().isEmpty() && strTxt.contains(mlistBfSearch.get(i).getName()))
                    || (!mlistBfSearch.get(i).isParent && mlistBfSearch.get(i).getPhone().contains(strTxt))
                    || (!mlistBfSearch.get(i).isParent && !mlistBfSearch.get(i).getPhone().isEmpty() && strTxt.contains(mlistBfSearch.get(i).getPhone()))) {
                mlistSearchResultData.add(mlistBfSearch.get(i));
            }
        }
        // No matches: the message shows and the list hides; since mlistSearchResultData is empty,
        // the rest of the class then behaves as if no search were active.
        if (mlistSearchResultData.size() == 0) {
            no_data_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            no_data_tv.setText("没有匹配到数据");
            myTreeAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.VISIBLE);
            no_data_tv.setVisibility(View.GONE);
            no_data_tv.setText("暂无联系人");
            // Only the matches go to the adapter, at expand level 0.
            myTreeAdapter.addDataAllAndSearchData(mlistSearchResultData, 0);//默认关闭所有节点
            myTreeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        // Without extras, type, mDatas, the title and the strip adapter stay unset; EventBus
        // registration still happens.
        if (getIntent().getExtras() != null) {
            Bundle bundle = getIntent().getExtras();
            type = bundle.getString("KEY_QUERY_TYPE");
            // A missing selection becomes an empty list so the count label and GalleryAdapter get
            // a non-null list. Example: two preselected people give the label 确定(2).
            if ((List<Node>) bundle.getSerializable("KEY_DATE") != null) {
                mDatas = (List<Node>) bundle.getSerializable("KEY_DATE");
            } else {
                mDatas = new ArrayList<>();
            }
            AddpeopleTv.setText("确定(" + mDatas.size() + ")");//初始显示
            // "add" shows the choose-approver title; any other value shows the choose-CC title.
            // type must be non-null here.
            setMiddleTxt(type.equals("add") ? "选择审批人" : "选择抄送人");
            disposeBListShow();
        }

        //注册EventBus
        EventBus.getDefault().register(this);
    }

    /**
     * Sets up the horizontal strip of chosen people and the confirm button; it runs after mDatas
     * is set because the adapter keeps that same list.
     */
    private void disposeBListShow() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        galleryAdapter = new GalleryAdapter(this, mDatas);
        mRecyclerView.setAdapter(galleryAdapter);
        galleryAdapter.setOnItemClickLitener(new GalleryAdapter.OnGalleryItemClickLitener() {
            @Override
            public void onItemClick(View view, int position) {//水平列表的点击事件
                Node mBeanitem = mDatas.get(position);
                mBeanitem.setChecked(false);
                if (xhHashMap.get(mBeanitem.getId()) != null) {
                Node mtBeanitem = mlist.get(xhHashMap.get(mBeanitem.getId()));//根据在树形列表中唯一id取出对应的实体
                mtBeanitem.setChecked(false);//树形列表中的选中状态也移除
                // Both branches store the same node at the same index in both lists; they differ
                // only in order.
                if (mlistSearchResultData.size() > 0) {//搜索时的树形列表和真实树形列表都需要操作
                    mlistBfSearch.set(xhHashMap.get(mBeanitem.getId()), mtBeanitem);//更新选中状态
                    mlist.set(xhHashMap.get(mBeanitem.getId()), mtBeanitem);
                } else {
                    mlist.set(xhHashMap.get(mBeanitem.getId()), mtBeanitem);
                    mlistBfSearch.set(xhHashMap.get(mBeanitem.getId()), mtBeanitem);
                }
                myTreeAdapter.notifyDataSetChanged();
                }

                //移除选中状态
                mDatas.remove(position);
                galleryAdapter.notifyDataSetChanged();
                AddpeopleTv.setText("确定(" + mDatas.size() + ")");
            }
        });

        // Posts the DataChanged built by initEventData, then finishes; this screen stays
        // registered until onDestroy, so its own empty subscriber also receives the event.
        AddpeopleTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventBus.getDefault().post(initEventData());//发布我们自定义消息
                finish();
            }
        });
    }

    @Override
    public void setData() {
        //发送网络请求
        RESTUtil.getRest().executeTask(new reqSimpleRunnable());
    }

    /**
     * 网络请求新业务简单联系人列表
     */
    private void reqSimple() {
        // Read before the network check but used only after it; with no network or no cached login
        // the method returns without sending a request.
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (showNetError()) {
            return;
        }
        if (mLoginResp == null) {
            return;
        }
        // Uses the "uc" service, authenticated by the cached access token.
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<HttpResultBase<ArrayList<NewGroupSimpleInfo>>> mCall = mRestService.new_getsimple(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<HttpResultBase<ArrayList<NewGroupSimpleInfo>>>() {
            @Override
            public void onResponse(Response<HttpResultBase<ArrayList<NewGroupSimpleInfo>>> response, Retrofit retrofit) {

                // Every outcome except a non-empty data list shows the same no-data view; an HTTP
                // error also passes its error body to ErrorParseHelper. hideWaiting runs on both
                // the response and failure paths.
                if (response.isSuccess()) {
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        disposeListData(response.body().getData());
                    } else {
                        showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
                    }
                } else {
                    showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
                    ErrorParseHelper.parseErrorMsg(NewAddWorkMateActivity.this.getContext(), response.errorBody());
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
     * Each group becomes a node with parent "-1" and a name such as "Sales  （3）" for three
     * members, followed by its member nodes, each carrying its GroupUserInfo as bean. mlist is
     * then copied into mlistBfSearch, every id is indexed in xhHashMap, the tree is shown
     * collapsed and, if people were preselected, they are ticked and the tree is redisplayed at
     * expand level 1. getGroupUserInfo must be non-null for each group.
     */
    private void disposeListData(ArrayList<NewGroupSimpleInfo> httpData) {
        for (int i = 0; i < httpData.size(); i++) {
            List<GroupUserInfo> mlistGroupUserInfo = httpData.get(i).getGroupUserInfo();
            mlist.add(new Node(httpData.get(i).getGroupId(), "-1",
                    httpData.get(i).getName() + "  （"
                            + mlistGroupUserInfo.size() + "）", "-1"
                    , true));//分组节点
            for (int j = 0; j < mlistGroupUserInfo.size(); j++) {
                // A member's id is the group id with the account id appended, e.g. group "g1" and
                // account "42" give "g142". The same account listed in two groups therefore yields
                // two distinct nodes, and its parent id is the bare group id. An empty account id
                // is replaced by "-" and the member's position, so the id never equals the group id.
                String accountId = mlistGroupUserInfo.get(j).getAccountId();
                mlist.add(new Node(httpData.get(i).getGroupId() + (TextUtils.isEmpty(accountId) ? "-" + j : accountId)
                        , httpData.get(i).getGroupId(), mlistGroupUserInfo.get(j).getName(),
                        mlistGroupUserInfo.get(j).getPhone(), false, mlistGroupUserInfo.get(j)));
            }
        }

        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).isParent) {
                mlistSearchSumNode.add(mlist.get(i));
            }
        }
        // addAll copies references, so mlistBfSearch holds the same Node objects as mlist at the
        // same indexes and the id map serves both.
        mlistBfSearch.addAll(mlist);
        for (int i = 0; i < mlistBfSearch.size(); i++) {//储存id的关系
            // Example: group "g1" at index 0 with members "g142" and "g157" after it maps g1→0,
            // g142→1, g157→2.
            xhHashMap.put("" + mlistBfSearch.get(i).getId(), i);
            LogUtils.i("devlog:map存储的数据：" + mlistBfSearch.get(i).getName() + ", " + mlistBfSearch.get(i).getId() + ",位置为：" + (i));
        }
        LogUtils.i("devlog:map存储大小：" + xhHashMap.size());//这里的HashMap大小为树形列表大小
        // Level 0 here shows every group collapsed.
        myTreeAdapter.addDataAll(mlist, 0);//默认关闭所有节点
        myTreeAdapter.notifyDataSetChanged();
        // Each preselected node's own id and its parent (group) id must both be present in
        // xhHashMap.
        if (mDatas != null && mDatas.size() > 0) {
            for (int i = 0; i < mDatas.size(); i++) {
                Node mDAdapterNode = mDatas.get(i);
                // The else branch handles the normal case, where no search result is being shown.
                if (mlistSearchResultData.size() > 0) {
                    mlistBfSearch.set(xhHashMap.get(mDAdapterNode.getId()), mDAdapterNode);
                    mlist.set(xhHashMap.get(mDAdapterNode.getId()), mDAdapterNode);
                } else {
                    // The member's group is ticked, expanded and its level raised by one, then the
                    // member itself is ticked; each node is written back into both lists at its
                    // mapped index.
                    Node mPNode = mlist.get(xhHashMap.get(mDAdapterNode.getpId()));
                    mPNode.setChecked(true);
                    mPNode.setExpand(true);//选中后节点展开
                    mPNode.setLevel(mPNode.getLevel() + 1);
                    mlist.set(xhHashMap.get(mDAdapterNode.getpId()), mPNode);
                    mlistBfSearch.set(xhHashMap.get(mDAdapterNode.getpId()), mPNode);//先设置数据

                    Node mSNode = mlist.get(xhHashMap.get(mDAdapterNode.getId()));
                    mSNode.setChecked(true);
                    mlist.set(xhHashMap.get(mDAdapterNode.getId()), mSNode);
                    mlistBfSearch.set(xhHashMap.get(mDAdapterNode.getId()), mSNode);//先设置数据
                }
            }
            // Refilled at expand level 1 rather than 0, so groups open up when the screen starts
            // with a selection.
            myTreeAdapter.getAllNodes().clear();
            myTreeAdapter.notifyDataSetChanged();
            myTreeAdapter.addDataAll(mlist, 1);//界面跳转进来时，展开所有节点
            myTreeAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销EventBus
        EventBus.getDefault().unregister(this);
    }

    /**
     * 订阅消息事件总线
     */
    @Subscribe
    public void onEventMainThread(DataChanged<Bundle> dataChanged) {
        //当前页面不需接收结果
    }

    /**
     * 初始化事件总线传递数据
     */
    private DataChanged<Bundle> initEventData() {
        // The cast requires mDatas to be an ArrayList; the list built in initParams is one, and a
        // list from the Intent must be one too.
        ArrayList<Node> selected = (ArrayList<Node>) mDatas;//选中人的信息
        Bundle mBundle = new Bundle();
        mBundle.putString("KEY_QUERY_TYPE", type);
        mBundle.putSerializable("KEY_DATE", selected);
        return new DataChanged<Bundle>(mBundle);
    }

    /**
     * 水平列表适配器
     */
    static class GalleryAdapter extends RecyclerView.Adapter<GalleryAdapter.ViewHolder> {
        private LayoutInflater mInflater;
        private List<Node> mDatas;
        private Context context;

        public GalleryAdapter(Context context, List<Node> datats) {
            mInflater = LayoutInflater.from(context);
            this.mDatas = datats == null ? new ArrayList<>() : datats;
            this.context = context;
        }

        @Override
        public int getItemCount() {
            return mDatas.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = mInflater.inflate(R.layout.activity_index_gallery_item_layout, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            viewHolder.mImg = (ImageView) view.findViewById(R.id.id_index_gallery_item_image);
            viewHolder.mTxt = (TextView) view.findViewById(R.id.id_index_gallery_item_text);
            viewHolder.mStatus = (ImageView) view.findViewById(R.id.iv_read_status);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // Every chip's node must carry a GroupUserInfo bean; member nodes built in
            // disposeListData do. Leaders get the status icon.
            final GroupUserInfo simpleInfo = (GroupUserInfo) mDatas.get(position).getBean();
            EaseUserUtils.setUserWebAvatar(context, simpleInfo.getPhoto(),
                    holder.mImg);
            holder.mTxt.setText(mDatas.get(position).getName());
            if (simpleInfo.isLeader()) {
                holder.mStatus.setVisibility(View.VISIBLE);
            } else {
                holder.mStatus.setVisibility(View.GONE);
            }
            //如果设置了回调，则设置点击事件
            if (mOnItemClickLitener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        mOnItemClickLitener.onItemClick(holder.itemView, position);
                    }
                });
            }
        }

        /**
         * Holds the three views looked up once in onCreateViewHolder.
         */
        public static class ViewHolder extends RecyclerView.ViewHolder {
            ImageView mImg, mStatus;
            TextView mTxt;

            public ViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * 水平列表点击监听
         */
        public interface OnGalleryItemClickLitener {
            void onItemClick(View v, int position);
        }

        private OnGalleryItemClickLitener mOnItemClickLitener;

        public void setOnItemClickLitener(OnGalleryItemClickLitener onItemClickLitener) {
            this.mOnItemClickLitener = onItemClickLitener;
        }
    }

    /**
     * Inner rather than static, so rows can read and update the activity's lists, the strip
     * adapter and the count label; mInflater comes from TreeListViewAdapter.
     */
    public class MyClassTreeAdapter extends TreeListViewAdapter {

        public MyClassTreeAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel, int iconExpand, int iconNoExpand) {
            super(mTree, context, datas, defaultExpandLevel, iconExpand, iconNoExpand);
        }

        public MyClassTreeAdapter(ListView mTree, Context context,
                                  List<Node> datas, int defaultExpandLevel) {
            super(mTree, context, datas, defaultExpandLevel);
        }

        @Override
        public View getConvertView(final Node node, final int position, View convertView,
                                   ViewGroup parent) {

            // A row view is inflated only when none is recycled; its child views are looked up
            // once and kept in the tag.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.item_list_test_layout, parent, false);
                holder = new ViewHolder();
                holder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                holder.item_click_tv = (TextView) convertView.findViewById(R.id.item_click_tv);
                //当时做判断时，此ID可以起到作用，父节点item里面放上CircleTextView，子集点放入CircleImageView
                holder.usericonImg = (CircleTextView) convertView.findViewById(R.id.user_icon);
                holder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                holder.icon = (ImageView) convertView.findViewById(R.id.icon);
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

            // Group rows show a coloured circle with the first Chinese character of the name, e.g.
            // position 5 takes colour index 1 of 4. Member rows leave label empty and put the name
            // in user_desc beside a web avatar.
            if (node.isRoot()) {
                holder.usericonImg.setCircleColor(CONTACT_ICON_COLOR[position % CONTACT_ICON_COLOR.length]);
                holder.usericonImg.setText(StringUtil.getFirstChinese(node.getName()));
                holder.label.setText(node.getName());
                //隐藏看看按钮，不能让根节点可以点击
                if (!isSelectOp) {
                    holder.item_click_tv.setOnClickListener(null);
                }
            } else {
                final GroupUserInfo simpleInfo = (GroupUserInfo) node.getBean();
                EaseUserUtils.setUserWebAvatar(NewAddWorkMateActivity.this.getContext(), simpleInfo.getPhoto(),
                        holder.sum_usericonImg);
                holder.label.setText("");
                holder.user_desc.setText(simpleInfo.getName());

                //非选择模式下点击查看联系人详情
                if (!isSelectOp) {
                    holder.item_click_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View paramView) {
                            skipToActivity(LinkmanDetailsActivity.class
                                    , new String[]
                                            {
                                                    "userId",
                                                    "imId"
                                            }
                                    , new String[]
                                            {
                                                    simpleInfo.getAccountId(),
                                                    simpleInfo.getImId()
                                            });
                        }
                    });
                }
            }
            // A node icon of -1 hides the arrow slot; INVISIBLE rather than GONE keeps its space
            // in the row.
            if (node.getIcon() == -1) {
                holder.icon.setVisibility(View.INVISIBLE);
            } else {
                holder.icon.setVisibility(View.VISIBLE);
                holder.icon.setImageResource(node.getIcon());
            }
            //根据类型显示icon
            if (node.isRoot()) {
                holder.usericonImg.setVisibility(View.VISIBLE);
                holder.sum_usericonImg.setVisibility(View.GONE);
                holder.cb.setVisibility(View.GONE);
                //两个根显示布局的容器都隐藏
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
            final ViewHolder finalHolder = holder;
            // A new listener is attached on every bind because the row may be recycled for another
            // node. Ticking calls the base adapter's setChecked, then rebuilds mDatas by scanning
            // mlist for ticked non-group nodes, so the strip follows tree order, not tap order:
            // ticking index 5 then index 2 shows 2 before 5.
            holder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View paramView) {
                    setChecked(node, finalHolder.cb.isChecked());
                    mDatas.clear();
                    for (int i = 0; i < mlist.size(); i++) {
                        if (mlist.get(i).isChecked() && !mlist.get(i).isParent) {
                            mDatas.add(mlist.get(i));
                        }
                    }
                    galleryAdapter.notifyDataSetChanged();
                    AddpeopleTv.setText("确定(" + mDatas.size() + ")");
                }
            });

            // The checkbox mirrors node.isChecked(), and the node is stored back into mlist and
            // mlistBfSearch at its mapped index so both hold the object this row displays; all
            // four branches write the same thing, only in different order. Every displayed node's
            // id must be in xhHashMap.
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

            // Sex 1 shows the male icon and any other value the other icon; the leader badge
            // follows isLeader.
            if (!node.isRoot()) {
                final GroupUserInfo sumInfo = (GroupUserInfo) node.getBean();
                if (sumInfo.getSex() == 1) {
                    holder.user_sex.setImageDrawable(NewAddWorkMateActivity.this.getResources().getDrawable(R.drawable.ease_sex_male));
                } else {
                    holder.user_sex.setImageDrawable(NewAddWorkMateActivity.this.getResources().getDrawable(R.drawable.ease_sex_formale));
                }
                if (sumInfo.isLeader()) {
                    holder.user_headteacher.setVisibility(View.VISIBLE);
                } else {
                    holder.user_headteacher.setVisibility(View.GONE);
                }

                // Message opens IMChatActivity with the member's IM id and name; the phone icon
                // builds an ACTION_CALL tel: intent and hands it to AppUtil.startCall.
                holder.iv_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        skipToActivity(IMChatActivity.class
                                , new String[]
                                        {
                                                "IMID",
                                                "TITLE"
                                        }
                                , new String[]
                                        {
                                                sumInfo.getImId(),
                                                sumInfo.getName()
                                        });
                    }
                });
                holder.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View paramView) {
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sumInfo.getPhone()));
                        AppUtil.startCall(NewAddWorkMateActivity.this, intent);
                    }
                });
            }
            return convertView;
        }

        private final class ViewHolder {
            public CheckBox cb;
            public ImageView icon;
            public LinearLayout item_layout;
            public TextView label;
            public CircleTextView usericonImg;
            public CircleImageView sum_usericonImg;
            public TextView item_click_tv;
            public LinearLayout sum_show_layout_one;
            public TextView user_desc;
            public ImageView user_sex;
            public TextView user_headteacher;
            public LinearLayout sum_show_layout_two;
            public ImageView iv_phone;
            public ImageView iv_msg;
        }
    }

    /**
     * Wraps reqSimple so setData can pass it to RESTUtil.executeTask.
     */
    private class reqSimpleRunnable implements Runnable {

        @Override
        public void run() {
            reqSimple();
        }
    }
}
