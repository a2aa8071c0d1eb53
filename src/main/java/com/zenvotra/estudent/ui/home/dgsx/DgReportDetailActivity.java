/*
 * Displays one submitted report passed in as the serializable "KSY_DATA" extra: the student's
 * photo, name, times, text and image grid, plus a list of teacher evaluations fetched from the
 * "company" REST service. onCenterViewCreated binds the views and creates the evaluation adapter
 * with no data. initParams then reads the report, starts the asynchronous evaluation request,
 * picks the title from the report type and fills the static views. The image grid and the
 * full-screen viewer share allSelectedPicture, and the evaluation list is filled later by the
 * request callback.
 */
package com.zenvotra.estudent.ui.home.dgsx;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.dgsx.DgReportInfo;
import com.velvatra.common.http.model.dgsx.TeacherInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.ListForScrollview;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.CircleImageView;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ImagesStringsDetailActivity;
import com.velvatra.commonlib.applib.imageselector.zone.utils.NoScrollGridView;
import com.zenvotra.estudent.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class DgReportDetailActivity extends BaseTitleActivity {

    /**
     * Image URLs split from the report's comma-separated imgUrls. It backs GridAdapter and is
     * passed whole to the image viewer.
     */
    private List<String> allSelectedPicture = new ArrayList<>();
    private NoScrollGridView gridview;
    private CircleImageView log_item_header;
    private TextView log_item_name;
    private TextView log_item_time;
    private TextView log_item_time1;
    private TextView log_item_content;
    private ListForScrollview mylistView;
    /**
     * Starts as "day" and becomes "0", "1" or "2" in initParams for report types 1, 2 and 3.
     */
    private String code = "day";
    private String CODE_DAY = "0";
    private String CODE_WEEK = "1";
    private String CODE_MONTH = "2";
    private XListViewAdapter adapter;
    private GridAdapter gridAdapter;
    private DgReportInfo item;
    private String title;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

    }

    @Override
    public int centerLayoutId() {
        return R.layout.activity_dg_repot_detail_layout;
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        // These lookups must run before initParams, because initUi writes into these views and
        // XListViewAdapter's constructor passes mylistView to its base class.
        log_item_header = (CircleImageView) findViewById(R.id.log_item_header);
        log_item_name = (TextView) findViewById(R.id.log_item_name);
        log_item_time = (TextView) findViewById(R.id.log_item_time);
        log_item_time1 = (TextView) findViewById(R.id.log_item_time1);
        log_item_content = (TextView) findViewById(R.id.log_item_content);
        mylistView = (ListForScrollview) findViewById(R.id.report_detail_pingjia);
        gridview = (NoScrollGridView) findViewById(R.id.item_gridview);
        // Created empty. reqTeacherList's callback supplies the rows later.
        adapter = new XListViewAdapter(R.layout.item_report_pingjia, null);
        mylistView.setAdapter(adapter);

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {
        // The report must be read first, because reqTeacherList sends its id.
        item = (DgReportInfo) getIntent().getSerializableExtra("KSY_DATA");
        // A single page of up to 1000 evaluations is requested, so no paging is done.
        reqTeacherList(1,1000);
        // For any type other than 1, 2 or 3, code keeps "day" and title stays null when passed to
        // setMiddleTxt.
        if (1 == item.getType()) {
            code = CODE_DAY;
            title = "日报详情";
        }
        if (2 == item.getType()) {
            code = CODE_WEEK;
            title = "周报详情";
        }
        if (3 == item.getType()) {
            code = CODE_MONTH;
            title = "月报详情";
        }
        setMiddleTxt(title);
        initUi();
    }

    @Override
    public void setData() {

    }

    /**
     * Without a cached login, no request is made and the evaluation list stays empty. On success,
     * the returned rows replace the adapter's data. A successful response with a null body leaves
     * the list unchanged.
     */
    private void reqTeacherList(int pageIndex,int pageSize) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        //创建服务
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("company");
        Call<ListResp<TeacherInfo>> mCall = mRestService.getTeacherPJList(mLoginResp.getAccessToken(),item.getId(), pageIndex,pageSize);
        //提交异步请求
        mCall.enqueue(new retrofit.Callback<ListResp<TeacherInfo>>() {
            @Override
            public void onResponse(Response<ListResp<TeacherInfo>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<TeacherInfo> mListResp = response.body();
                    if (mListResp != null) {
                        List<TeacherInfo>  mAskForTeacherInfos = mListResp.getRows();
                        adapter.setData(mAskForTeacherInfos);
                    }
                } else {
                    // On an HTTP error, the adapter keeps its previous data and only the parsed
                    // error message is reported.
                    ErrorParseHelper.parseErrorMsg(getContext(),response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A transport failure clears the list and logs the message.
                adapter.setData(null);
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    private void initUi() {
        PicassoUtil.getPicasso(getContext()).loadHeaderIconUrl(item.getStudentPhoto(), log_item_header);
        log_item_name.setText(item.getStudentName());
        // Drops everything up to and including the first hyphen, then turns the remaining hyphens
        // into slashes, so "yyyy-MM-dd HH:mm" becomes "MM/dd HH:mm". If there is no hyphen,
        // indexOf gives -1, the substring starts at 0, and the whole string is kept.
        log_item_time.setText(item.getCreateTime().substring(item.getCreateTime().indexOf("-")+1).replace("-","/"));
        log_item_time1.setText(item.getReportName().replace("-","/"));
        log_item_content.setText(item.getContent());
        // An empty or null imgUrls leaves the list empty, so the grid shows no cells. Otherwise
        // each comma-separated piece becomes one cell.
        if (!TextUtils.isEmpty(item.getImgUrls())){
            String[] arr=item.getImgUrls().split(",");
            for (String s:arr){
                allSelectedPicture.add(s);
            }
        }
        // Built after allSelectedPicture is filled. getCount reads the list directly, so the
        // adapter itself holds no copy.
        gridAdapter = new GridAdapter();
        gridview.setAdapter(gridAdapter);
    }

    public void showRight() {
        showRightImg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    class GridAdapter extends BaseAdapter {
        public LayoutInflater layoutInflater = LayoutInflater
                .from(getContext());

        @Override
        public int getCount() {
            return allSelectedPicture.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position rather than the URL. Views look up the URL in
            // allSelectedPicture by that position.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final GridAdapter.ViewHolder holder;
            // A new cell inflates the layout once and stores its views in a tag. Recycled cells
            // reuse them from the tag.
            if (convertView == null) {
                holder = new GridAdapter.ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.item_childgrid_item3_layout, null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.child_iv);
                holder.btn = (Button) convertView
                        .findViewById(R.id.child_delete);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            } else {
                holder = (GridAdapter.ViewHolder) convertView
                        .getTag();
            }
            // The delete button from the shared cell layout is hidden on every bind, because
            // images here can only be viewed.
            holder.btn.setVisibility(View.GONE);

            PicassoUtil.getPicasso(getContext()).loadIconUrl(allSelectedPicture.get(position), holder.image);
            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Without a network connection the viewer is not opened and a toast is shown
                    // instead.
                    if (!isNetworkConnected(getContext())) {
                        ToastManager.getInstance(getContext()).show("当前无网络");
                        return;
                    }
                    Intent intent = new Intent(getContext(), ImagesStringsDetailActivity.class);
                    // The viewer receives the whole URL list and the tapped position, which is
                    // used as its starting index.
                    intent.putExtra("KEY_IMG_URL", (Serializable) allSelectedPicture);
                    intent.putExtra("KEY_ID", position);
                    getContext().startActivity(intent);
                }

            });
            return convertView;
        }


        public class ViewHolder {
            public ImageView image;
            public Button btn;
        }
    }

    /**
     * Shows each teacher evaluation with photo, name, shortened time and text.
     */
    public class XListViewAdapter extends CommonAdapter<TeacherInfo> {

        public XListViewAdapter(int itemLayoutResId, List<TeacherInfo> mData) {
            super(mylistView, itemLayoutResId, mData);
        }

        @Override
        public void convert(com.velvatra.common.base.adapter.ViewHolder mHolder, TeacherInfo item, boolean isScrolling) {
            mHolder.loadHeaderIconUrl(R.id.item_techer_header, item.getUserPhoto());
            // The time is shortened the same way as the report time in initUi: the text up to the
            // first hyphen is dropped and the remaining hyphens become slashes.
            mHolder.setText(R.id.item_techer_name, item.getUserName()).
                    setText(R.id.item_techer_time, item.getCreateTime().substring(item.getCreateTime().indexOf("-")+1).replace("-","/"))
                    .setText(R.id.item_techer_content, item.getContent());
        }
    }
}
