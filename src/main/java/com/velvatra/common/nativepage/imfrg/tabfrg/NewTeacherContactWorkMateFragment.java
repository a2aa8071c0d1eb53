/*
 * Shows the user's colleagues as a two-level tree of groups and their members, with text search,
 * profile, chat and call actions. onCreateView inflates the layout once, binds an adapter to the
 * still-empty mlist, and calls loadData. loadData hands a runnable to the RESTUtil executor, and
 * that runnable enqueues the group request. On success, disposeListData flattens the groups into
 * nodes, fills mlist, its copy mlistBfSearch and the id-to-index map, then gives mlist to the
 * adapter. Typing filters mlistBfSearch into the adapter, and getConvertView writes each drawn
 * node back into both lists at its mapped index, so check state is kept across searches.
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
import com.velvatra.common.bean.GroupUserInfo;
import com.velvatra.common.bean.HttpResultBase;
import com.velvatra.common.bean.NewGroupSimpleInfo;
import com.velvatra.common.ease.ui.LinkmanDetailsActivity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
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
 * Holds the full node list, a same-order copy used for searching, and an id-to-index map shared by
 * both. The inflated view is cached, so views, adapter and data are built only on the first
 * onCreateView.
 */
public class NewTeacherContactWorkMateFragment extends BaseFragment {
    /**
     * showWaiting returns at once while this is false. It starts true.
     */
    public boolean isActivityShow = true;
    private Dialog waitingDialog;
    /**
     * Set only by the two-argument showWaiting and read by every later call, so a cancelable
     * request stays in force for the one-argument overload too.
     */
    private boolean dialogCancelable = false;
    /**
     * Once set, onCreateView returns this same view and skips inflating, adapter setup and the
     * network load.
     */
    private View mFragmetnView;
    private ListView listView;
    private MyClassTreeAdapter myTreeAdapter;
    private TextView no_data_tv;
    private EditText search_ed;
    private List<Node> mlistSearchResultData = new ArrayList<>();//该集合用于存储搜索结果对象
    private List<Node> mlistSearchSumNode = new ArrayList<>();//用于存储父节点
    /**
     * Keys are the node ids. Values are valid positions in both mlist and mlistBfSearch because
     * the second is filled by addAll from the first.
     */
    private Hashtable<String, Integer> xhHashMap = new Hashtable<>(); //用于记录某个节点在总集合中的索引位置
    private List<Node> mlist = new ArrayList<>();//该集合用于存储所有节点对象
    private List<Node> mlistBfSearch = new ArrayList<>();//该集合用于存储最开始所有的节点

    /**
     * In browse mode, member rows open the profile screen on click and checkboxes are hidden. In
     * select mode, checkboxes show and row click listeners are left unchanged.
     */
    private boolean isSelectOp = false;// true为选择，false为浏览

    /**
     * Group badge colors are chosen by row position modulo the array length, e.g. position 5 gives
     * index 1, "#9bd4b8".
     */
    private static final String[] CONTACT_ICON_COLOR = {"#8dd0f2", "#9bd4b8", "#e9c89d", "#bdcbf4"};

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The guard keeps the single data load from running twice when the fragment's view is
        // requested again.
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
        search_ed.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                LogUtils.i("im：map大小：" + xhHashMap.size());
                LogUtils.i("im:列表大小：" + mlist.size());
                LogUtils.i("im:搜索列表大小：" + mlistBfSearch.size());
                // Empty text restores the full list. Nodes are cleared and the adapter refreshed
                // before mlist is added back from level 0.
                if (s.toString().equals("")) {
                    myTreeAdapter.getAllNodes().clear();
                    myTreeAdapter.notifyDataSetChanged();

                    mlistSearchResultData.clear();
                    listView.setVisibility(View.VISIBLE);
                    no_data_tv.setVisibility(View.GONE);
                    no_data_tv.setText("暂无联系人");
                    // mlist holds node states written back by getConvertView, so checks made while
                    // filtering show up again here.
                    myTreeAdapter.addDataAll(mlist, 0);
                    myTreeAdapter.notifyDataSetChanged();

                } else {
                    // Runs on every edit, and each call rescans the whole snapshot.
                    OnSearch(s.toString());
                }
            }
        });
        listView = (ListView) view.findViewById(R.id.lv_tree);
        // Focus moves to the list at startup instead of staying in the search box.
        listView.requestFocus();
        listView.setFocusableInTouchMode(true);
        listView.requestFocusFromTouch();

        // Built over mlist while it is still empty, with expand level 0 and the down and right
        // arrows as expanded and collapsed icons. Rows appear only once disposeListData adds data.
        myTreeAdapter = new MyClassTreeAdapter(listView, getActivity(), mlist, 0, R.drawable.arrows_bottom, R.drawable.arrows_right);
        listView.setAdapter(myTreeAdapter);
        no_data_tv = (TextView) view.findViewById(R.id.no_data_tv);

        // Analytics event for opening the colleagues tab, sent once per created view.
        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_TEACHER_FRIEND_TAB_COLLEAGUES.name(), UMengDataDistribution.ES_TEACHER_FRIEND_TAB_COLLEAGUES.value());
    }

    /**
     * 搜索方法：模糊匹配节点的名称和电话
     */
    private void OnSearch(String searchstr)
    {
        // Both the adapter's nodes and the previous results are cleared first, so results never
        // build up between keystrokes.
        myTreeAdapter.getAllNodes().clear();
        mlistSearchResultData.clear();

        // Group rows and member rows are both candidates. For example, query "138" matches a
        // member whose phone contains "138", and query "Li Ming" matches a node named "Li" because
        // the query contains the name.
        for (int i = 0; i < mlistBfSearch.size(); i++) {
            // A node matches when the query and its name or phone contain each other either way.
            // The "-1" phone that group rows carry is not matched. An empty name or phone is not
            // looked for in the query.
            if (mlistBfSearch.get(i).getName().contains(searchstr) || (!mlistBfSearch.get(i).getName().isEmpty() && searchstr.contains(mlistBfSearch.get(i).getName())) || (!mlistBfSearch.get(i).isParent && mlistBfSearch.get(i).getPhone().contains(searchstr))|| (!mlistBfSearch.get(i).isParent && !mlistBfSearch.get(i).getPhone().isEmpty() && searchstr.contains(mlistBfSearch.get(i).getPhone()))) {
                mlistSearchResultData.add(mlistBfSearch.get(i));
            }
        }

        // With no match, the list is hidden and the message shown. The adapter is still notified
        // so its cleared node list is redrawn.
        if (mlistSearchResultData.size() == 0) {
            no_data_tv.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);

            no_data_tv.setText("没有匹配到数据");
            myTreeAdapter.notifyDataSetChanged();
        } else {
            listView.setVisibility(View.VISIBLE);
            no_data_tv.setVisibility(View.GONE);

            no_data_tv.setText("暂无联系人");
            // Matches are handed over as a flat list starting at level 0.
            myTreeAdapter.addDataAllAndSearchData(mlistSearchResultData, 0);
            myTreeAdapter.notifyDataSetChanged();

        }
    }

    private void initParams() {

    }

    /**
     * The runnable only enqueues the call, and the response callback carries on the work.
     */
    private void loadData() {
        RESTUtil.getRest().executeTask(new reqSimpleRunnable());

    }

    /**
     * Reuses one dialog until hideWaiting drops it. The message falls back to the loading string
     * when null or empty, and the dialog is shown only while the hosting Activity is neither
     * destroyed nor finishing.
     */
    protected void showWaiting(String msg) {
        if (!isActivityShow) {
            return;
        }
        if (waitingDialog == null) {
            waitingDialog = new Dialog(getActivity(), R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);
        }
        // Applied on every call, so a reused dialog picks up the latest cancelable setting.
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

    protected void showWaiting(String msg, boolean cancelable) {
        dialogCancelable = cancelable;
        showWaiting(msg);
    }

    protected void hideWaiting() {
        if (waitingDialog != null && getActivity() != null && !getActivity().isDestroyed()) {
            // The reference is dropped after cancel, so the next showWaiting builds a fresh
            // dialog. If the Activity is gone or destroyed, the dialog is kept.
            waitingDialog.cancel();
            waitingDialog = null;
        }
    }

    /**
     * c must be an Activity or null. Null gives false, and any other Context type fails the cast
     * with ClassCastException.
     */
    public boolean isValidContext(Context c) {
        Activity a = (Activity) c;

        if (a != null) {
            if (!a.isDestroyed() && !a.isFinishing()) {
                return true;
            } else {
                Log.i("hellowithinfo:", "Activity is invalid. isDestoryed-->" + a.isDestroyed() + " isFinishing-->" + a.isFinishing());
            }
        }
        return false;
    }

    @Override
    protected void lazyLoad() {

    }

    /**
     * Without a cached login response, nothing is requested and no message is shown. The token
     * goes to the "uc" service's new_getsimple call.
     */
    private void reqSimple() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) return;
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        Call<HttpResultBase<ArrayList<NewGroupSimpleInfo>>> mCall = mRestService.new_getsimple(mLoginResp.getAccessToken());

        mCall.enqueue(new Callback<HttpResultBase<ArrayList<NewGroupSimpleInfo>>>() {
            @Override
            public void onResponse(Response<HttpResultBase<ArrayList<NewGroupSimpleInfo>>> response, Retrofit retrofit) {
                // isSuccess covers 2xx responses. Other codes show the empty-data message and pass
                // the error body to ErrorParseHelper.
                if (response.isSuccess()) {
                    //如果获取到的数据要是大于0则展示数据
                    if (response.body().getData() != null && response.body().getData().size() > 0) {
                        // A null or empty group list is shown as the empty-data message instead of
                        // being processed.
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
                // Dismissed on every response path, and also in onFailure.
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
     * Appends to mlist without clearing it. Groups whose member list is null or empty are skipped
     * entirely, so they get no row. Each kept group gets a parent node with parent id "-1", phone
     * "-1" and a count label, e.g. 3 members give "3人". Its member nodes follow it and carry the
     * group id as parent id and the GroupUserInfo as bean.
     */
    private void disposeListData(ArrayList<NewGroupSimpleInfo> httpData) {
        for (int i = 0; i < httpData.size(); i++) {
            List<GroupUserInfo> groupUserInfo = httpData.get(i).getGroupUserInfo();
            if (groupUserInfo != null && groupUserInfo.size() > 0) {
                mlist.add(new Node(httpData.get(i).getGroupId(), "-1", httpData.get(i).getName(), "-1", groupUserInfo.size() + "人",true));
            } else {
                continue;
            }
            for (int j = 0; j < groupUserInfo.size(); j++) {
                if (groupUserInfo.get(j) != null) {
                    // Member id is the group id followed by the accountId, e.g. group "g1" and
                    // account "42" give "g142". An empty accountId is replaced by "-" and the
                    // member's position, so the id never equals the group id. Null entries get no
                    // row but still count toward the group's "N人" label.
                    String accountId = DataConvertUtils.StringIsNullConvert(groupUserInfo.get(j).getAccountId(), "");
                    mlist.add(new Node(httpData.get(i).getGroupId()+ (TextUtils.isEmpty(accountId) ? "-" + j : accountId), httpData.get(i).getGroupId(), groupUserInfo.get(j).getName(), groupUserInfo.get(j).getPhone(),false,groupUserInfo.get(j)));
                }
            }
        }

        // Collects the group nodes into their own list.
        for (int i = 0; i < mlist.size(); i++) {
            if (mlist.get(i).isParent) {
                mlistSearchSumNode.add(mlist.get(i));
            }
        }
        // The copy is taken after all nodes are built, so both lists share order and the map below
        // indexes either one.
        mlistBfSearch.addAll(mlist);
        //记住每一个节点对应于其list集合中的索引位置
        for (int i = 0; i < mlistBfSearch.size(); i++) {
            // Records each node's position. A repeated id would keep only the later position.
            xhHashMap.put(mlistBfSearch.get(i).getId() + "", i);
        }

        // The adapter gets the full list from level 0, and the refresh draws the tree.
        myTreeAdapter.addDataAll(mlist, 0);
        myTreeAdapter.notifyDataSetChanged();
    }

    /**
     * Wraps reqSimple so it can be passed to RESTUtil's executor.
     */
    private class reqSimpleRunnable implements Runnable {
        @Override
        public void run() {
            reqSimple();
        }
    }

    /**
     * Draws group rows and member rows into one reusable layout, switching which parts are shown.
     * A ViewHolder cached in the view's tag avoids repeated findViewById calls.
     */
    public class MyClassTreeAdapter extends TreeListViewAdapter {
        public MyClassTreeAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel, int iconExpand, int iconNoExpand) {
            super(mTree, context, datas, defaultExpandLevel, iconExpand, iconNoExpand);
        }

        public MyClassTreeAdapter(ListView mTree, Context context, List<Node> datas, int defaultExpandLevel) {
            super(mTree, context, datas, defaultExpandLevel);
        }

        @Override
        public View getConvertView(Node node, final int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder = null;
            if (convertView == null) {
                convertView = mInflater.inflate(R.layout.fragment_list_teacher_item, parent, false);
                viewHolder = new ViewHolder();
                viewHolder.item_layout = (LinearLayout) convertView.findViewById(R.id.item_layout);
                viewHolder.item_click_tv = (TextView) convertView.findViewById(R.id.item_click_tv);
                viewHolder.usericonImg = (CircleTextView) convertView.findViewById(R.id.user_icon);
                viewHolder.label = (TextView) convertView.findViewById(R.id.id_treenode_label);
                viewHolder.icon = (ImageView) convertView.findViewById(R.id.icon);
                viewHolder.icon_num_tv = (TextView) convertView.findViewById(R.id.icon_num_tv);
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

            //判断是否为父目录，父目录动态赋值并设置颜色
            if (node.isRoot()) {
                viewHolder.usericonImg.setCircleColor(CONTACT_ICON_COLOR[position % CONTACT_ICON_COLOR.length]);
                viewHolder.usericonImg.setText(StringUtil.getFirstChinese(node.getName()));
                viewHolder.label.setText(node.getName());
                viewHolder.label.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                viewHolder.icon_num_tv.setText(node.getShowNum());
                if (!isSelectOp) {
                    // Clears any listener left from a member row when a recycled view is reused
                    // for a group.
                    viewHolder.item_click_tv.setOnClickListener(null); //点击无效果
                }
            } else {
                //非父节点数据展示
                final GroupUserInfo simpleInfo = (GroupUserInfo) node.getBean();
                EaseUserUtils.setUserWebAvatar(getContext(), simpleInfo.getPhoto(), viewHolder.sum_usericonImg);
                // Blanks text a recycled group row may have left behind.
                viewHolder.label.setText("");
                viewHolder.icon_num_tv.setText("");
                viewHolder.user_desc.setText(simpleInfo.getName());
                if (!isSelectOp) {
                    viewHolder.item_click_tv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Null account or IM ids are passed as empty strings.
                            skipToActivity(LinkmanDetailsActivity.class,
                                    new String[]{"userId", "imId"},
                                    new String[]{DataConvertUtils.StringIsNullConvert(simpleInfo.getAccountId(), ""),
                                            DataConvertUtils.StringIsNullConvert(simpleInfo.getImId(), "")});
                        }
                    });
                }

            }

            // An icon of -1 hides both the arrow and the count. INVISIBLE keeps their space so
            // rows stay aligned.
            if (node.getIcon() == -1) {
                viewHolder.icon.setVisibility(View.INVISIBLE);
                viewHolder.icon_num_tv.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.icon.setVisibility(View.VISIBLE);
                viewHolder.icon_num_tv.setVisibility(View.VISIBLE);
                viewHolder.icon.setImageResource(node.getIcon());
            }


            //判断父目录和子目录，分别设置不同的展示
            if (node.isRoot()) {
                viewHolder.usericonImg.setVisibility(View.GONE);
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
            // Effectively-final copy so the click listener can reach the holder.
            ViewHolder finalViewHolder = viewHolder;
            viewHolder.cb.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Passes the checkbox's new state to the base adapter's setChecked.
                    setChecked(node, finalViewHolder.cb.isChecked()); //通知节点选中状态的改变
                }
            });

            //根据返回的选中状态进行界面选中赋值
            if (node.isChecked()) {
                viewHolder.cb.setChecked(true);
                //将节点状态写回总集合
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
                GroupUserInfo sumInfo = (GroupUserInfo) node.getBean();
                // Sex code 1 shows the male icon, and any other value shows the female one.
                if (sumInfo.getSex() == 1) {//性别 1男
                    viewHolder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_male));
                } else {
                    viewHolder.user_sex.setImageDrawable(getResources().getDrawable(R.drawable.ease_sex_formale));
                }
                // The badge shows only for members marked as leader.
                if (sumInfo.isLeader()) {
                    viewHolder.user_headteacher.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.user_headteacher.setVisibility(View.GONE);
                }

                viewHolder.iv_msg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens chat with the member's IM id and name as title, then logs an
                        // analytics event.
                        skipToActivity(IMChatActivity.class,
                                new String[]{"IMID", "TITLE"},
                                new String[]{sumInfo.getImId(), sumInfo.getName()});
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_TSCHAT.name(), UMengDataDistribution.ES_CHAT_TSCHAT.value());
                    }
                });
                viewHolder.iv_phone.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // ACTION_CALL dials without confirmation and needs the CALL_PHONE
                        // permission granted. Without it the dialer opens with the number instead.
                        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + sumInfo.getPhone())); //直接拨号
                        // Routed through AppUtil.startCall, and a call analytics event follows.
                        AppUtil.startCall(getActivity(), intent);
                        EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_CHAT_TSCALL.name(), UMengDataDistribution.ES_CHAT_TSCALL.value());
                    }
                });
            }
            return convertView;
        }

        /**
         * Row view references looked up once per inflated row.
         */
        private final class ViewHolder {
            public TextView label;
            public ImageView icon;
            public TextView icon_num_tv;
            public CircleTextView usericonImg;
            public CheckBox cb;
            public CircleImageView sum_usericonImg;
            public TextView user_desc;
            public TextView user_headteacher;
            public ImageView user_sex;
            public TextView item_click_tv;
            public LinearLayout item_layout;
            public LinearLayout sum_show_layout_one;
            public LinearLayout sum_show_layout_two;
            public ImageView iv_phone;
            public ImageView iv_msg;
        }
    }
}
