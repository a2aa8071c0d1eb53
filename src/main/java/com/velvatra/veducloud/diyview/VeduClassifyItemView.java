/*
 * A collapsible category block made of a title, an arrow and a grid of sub-categories. Tapping the
 * arrow shows or hides the grid. Once `setIdAndType` has run, tapping the title also requests the
 * sub-category list from the "learn" REST service and shows a waiting dialog until the reply.
 * `setFirstItemVisible` sends the same request and opens the grid, reading the id and type stored
 * by `setIdAndType`, so it must be called after it. Non-empty results go to `setData`, which
 * installs a new adapter, updates a no-data label and makes each cell open VeduCloudMoreActivity.
 */
package com.velvatra.veducloud.diyview;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.VeduCategoryClassify;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.commonlib.applib.imageselector.zone.utils.NoScrollGridView;
import com.velvatra.veducloud.main.adapter.ItemAdapter;
import com.velvatra.veducloud.main.ui.activity.VeduCloudMoreActivity;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class VeduClassifyItemView extends RelativeLayout {
    private ItemAdapter adapter;
    private LinearLayout arrowLayout;
    private ImageView imageView;
    private NoScrollGridView gridView;
    private  String categoryId;
    private int type;
    private Dialog waitingDialog;
    private TextView item_list_nodata_tv;


    public VeduClassifyItemView(Context context) {
        super(context);
        init();
    }

    public VeduClassifyItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VeduClassifyItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        // Inflates into this view with attach set to true. This must happen before `onViewCreated`
        // looks up the children.
        LayoutInflater.from(getContext()).inflate(R.layout.layout_classify_gridview_item, this, true);

        setClickable(true);

        // Child views cannot take focus, so focus and clicks go to the block itself.
        setDescendantFocusability(ViewGroup.FOCUS_BLOCK_DESCENDANTS);

        onViewCreated();
    }

    private void onViewCreated() {


        gridView = (NoScrollGridView) findViewById(R.id.listView);
        item_list_nodata_tv = (TextView) findViewById(R.id.item_list_nodata_tv);
        imageView = (ImageView) findViewById(R.id.vedu_classify_arrow);
        arrowLayout = (LinearLayout) findViewById(R.id.classify_item_arrow);
        arrowLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The arrow tracks the grid: the bottom arrow while the grid is hidden, the top
                // arrow while it is shown.
                if (gridView.getVisibility() == VISIBLE) {
                    gridView.setVisibility(GONE);
                    imageView.setImageResource(R.drawable.arrows_bottom);


                } else {
                    gridView.setVisibility(VISIBLE);
                    imageView.setImageResource(R.drawable.arrows_top);
                }


            }
        });


    }

    public void setVeduType(String typename) {
        TextView textView = (TextView) findViewById(R.id.toptype);
        textView.setText(typename);
    }

    public void setIdAndType(final String categoryId, final int type) {
        this.categoryId = categoryId;
        this.type = type;

        TextView textView = (TextView) findViewById(R.id.toptype);
        textView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The request is only queued, and the grid toggles at once without waiting for the
                // reply. A later non-empty reply makes the grid visible again even if this tap
                // collapsed it.
                RESTUtil.getRest().executeTask(new mVeduCloudItemRunnable(categoryId, type));
                showWaiting();

                if (gridView.getVisibility() == VISIBLE) {
                    gridView.setVisibility(GONE);
                    imageView.setImageResource(R.drawable.arrows_bottom);

                } else {
                    gridView.setVisibility(VISIBLE);
                    imageView.setImageResource(R.drawable.arrows_top);
                }
            }
        });

    }

    public void setFirstItemVisible() {

        // Uses the `categoryId` and `type` fields stored by `setIdAndType`. No waiting dialog is
        // shown on this path.
        RESTUtil.getRest().executeTask(new mVeduCloudItemRunnable(categoryId, type));

        gridView.setVisibility(VISIBLE);
        imageView.setImageResource(R.drawable.arrows_top);


    }

    /**
     * Takes its own copy of the id and type when built, so later changes to the view's fields do
     * not affect a queued request.
     */
    private class mVeduCloudItemRunnable implements Runnable {
        private String categoryId;
        private int type;

        private mVeduCloudItemRunnable(String categoryId, int type) {
            this.categoryId = categoryId;
            this.type = type;
        }

        @Override
        public void run() {
            reqVeduCloudListItem(categoryId, type);
        }
    }

    public void setData(final List<VeduCategoryClassify> classifies) {


        // A new adapter is made on every call instead of updating the old one.
        adapter = new ItemAdapter(getContext(), classifies);

        gridView.setAdapter(adapter);


        // The click listener is installed only for a non-empty list. After an empty list, a
        // listener from an earlier call stays in place.
        if (!classifies.isEmpty()) {
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), VeduCloudMoreActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("KEY_TITLE", classifies.get(position).getName());
                    bundle.putString("KEY_ID", classifies.get(position).getCategoryId());
                    // The title and id come from the tapped cell; the third value is always 0.
                    bundle.putInt("KEY_LEAVE_ID", 0);
                    intent.putExtras(bundle);
                    getContext().startActivity(intent);
                }
            });

        }
        // The no-data label is shown exactly when the list is empty.
        if (!(classifies == null || classifies.isEmpty())) {
            item_list_nodata_tv.setVisibility(GONE);
        } else {
            item_list_nodata_tv.setVisibility(VISIBLE);
        }

    }


    private void reqVeduCloudListItem(String categoryId, int type) {
        final LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login, no request is sent and the method returns at once.
        if (mLoginResp == null)
            return;
        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        // Passes the cached access token along with the category id and type.
        Call<List<VeduCategoryClassify>> mCall = mRestService.getVeduCloudClassify(mLoginResp.getAccessToken(), categoryId, type);
        mCall.enqueue(new Callback<List<VeduCategoryClassify>>() {
            @Override
            public void onResponse(Response<List<VeduCategoryClassify>> response, Retrofit retrofit) {
                // Starts as an empty list, so an error response falls through to the empty check
                // below.
                List<VeduCategoryClassify> classifies = new ArrayList<VeduCategoryClassify>();
            /*检查应答信息*/

                if (response.isSuccess()) {

                    classifies = response.body();

                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Only a non-empty result replaces the grid content, so an empty or failed reply
                // leaves the old content and no-data label unchanged.
                if (classifies.isEmpty() != true) {
                    setData(classifies);
                    gridView.setVisibility(VISIBLE);
                    adapter.notifyDataSetChanged();
                }
                // The dialog is closed after both success and error responses, and also in
                // `onFailure`.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
            }

        });

    }

    protected void showWaiting() {
        // Only one dialog exists at a time; calling again while one is open does nothing.
        if (waitingDialog == null) {
            waitingDialog = new Dialog(getContext(), R.style.progress_dialog);
            waitingDialog.setContentView(R.layout.dialog_common_waiting);
            waitingDialog.setCancelable(true);
            ((TextView) waitingDialog.findViewById(R.id.id_tv_loadingmsg)).setText("正在加载中...");
            waitingDialog.show();
        }
    }

    protected void hideWaiting() {
        if (waitingDialog != null) {
            waitingDialog.cancel();
            // Clearing the field lets the next `showWaiting` build and show a fresh dialog.
            waitingDialog = null;
        }
    }
}
