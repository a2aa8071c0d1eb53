/*
 * Lazily loads and shows the sub-categories of one category on a pager page. onCreate reads the
 * category from the "KEY_RESULT" argument and sets isFirstLoad; the first time the page is
 * visible, from onCreateView or setUserVisibleHint, onVisable runs onLazyload, which queues
 * mVeduCloudRunnable on RESTUtil's executor. Its reqVeduCloudList call stores the reply in the
 * classifies field and shows the no-data text when there is nothing to show. Otherwise GetTypeList
 * sorts the list by each entry's sort value and adds one VeduClassifyItemView row per entry to the
 * vedu_classify_items layout.
 */
package com.velvatra.veducloud.main.ui.frgment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.VeduCategoryClassify;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.veducloud.diyview.VeduClassifyItemView;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 课程分类
 */
public class ClassifyItemFragment extends Fragment {

    /**
     * Parent category whose id and type select what the request returns.
     */
    private VeduCategoryClassify classify;
    private LinearLayout mVeduTypeItemLayout;
    /**
     * True until the page has been visible once; it is set only in onCreate, so each fragment
     * instance loads once.
     */
    private boolean isFirstLoad;

    private TextView layout_nodata_tv;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFirstLoad = true;
        // Arguments must be present with a VeduCategoryClassify under "KEY_RESULT", otherwise this
        // line throws.
        classify = (VeduCategoryClassify) getArguments().getSerializable("KEY_RESULT");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pro_type, null);
        mVeduTypeItemLayout = (LinearLayout) view.findViewById(R.id.vedu_classify_items);
        layout_nodata_tv = (TextView) view.findViewById(R.id.layout_nodata_tv);
        // The pager shows its first page before the page's onCreate, so that page loads here.
        if (getUserVisibleHint()) {
            onVisable();
        }
        return view;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Called by the pager on each visibility change; onVisable decides whether this one starts
        // the load.
        if (getUserVisibleHint()) {
            onVisable();
        }
    }

    protected void onVisable() {
        // Only the first visible call loads; the flag is cleared afterwards either way, so
        // returning to the page keeps the rows already added.
        if (isFirstLoad) {
            onLazyload();
        }
        isFirstLoad = false;
    }

    protected void onLazyload() {
        layout_nodata_tv.setVisibility(View.GONE);
        // The no-data text is hidden while the request runs and shown again only if the reply is
        // empty or fails.
        RESTUtil.getRest().executeTask(new mVeduCloudRunnable(classify.getCategoryId(), classify.getType()));
    }

    private void addVeduTypeItems(String typeName, List<VeduCategoryClassify> typeListItem, String id, int type) {
        // Each row gets its title, a child list, and the id and type it passes on.
        VeduClassifyItemView mVeduTypeItemView = new VeduClassifyItemView(getActivity());
        mVeduTypeItemView.setVeduType(typeName);
        mVeduTypeItemView.setData(typeListItem);
        mVeduTypeItemView.setIdAndType(id, type);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // One-pixel bottom margin leaves a thin gap between stacked rows.
        params.bottomMargin = 1;
        mVeduTypeItemLayout.addView(mVeduTypeItemView, params);
        ((VeduClassifyItemView) mVeduTypeItemLayout.getChildAt(1)).setFirstItemVisible();
    }

    /**
     * 云课堂分类
     */
    private void reqVeduCloudList(final String categoryId, final int type) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login no request is made and the no-data text stays hidden.
        if (mLoginResp == null) {
            return;
        }
        final RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        final Call<List<VeduCategoryClassify>> mCall = mRestService.getVeduCloudClassify(mLoginResp.getAccessToken(), categoryId, type);
        mCall.enqueue(new Callback<List<VeduCategoryClassify>>() {
            @Override
            public void onResponse(Response<List<VeduCategoryClassify>> response, Retrofit retrofitInstance) {
                // Starts from an empty list so an error reply, which keeps it empty, falls into
                // the no-data branch below.
                classifies = new ArrayList<>();
                //结果状态
                if (response.isSuccess()) {
                    classifies = response.body();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // A null body on success is treated the same as an empty list.
                if (classifies == null || classifies.isEmpty()) {
                    layout_nodata_tv.setVisibility(View.VISIBLE);
                    return;
                }
                layout_nodata_tv.setVisibility(View.GONE);

                // Reads the classifies field set above, which is why the reply is stored in a
                // field rather than a local.
                GetTypeList();
            }

            @Override
            public void onFailure(Throwable throwable) {
                // A network or parse failure only shows the no-data text.
                layout_nodata_tv.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Latest category list from reqVeduCloudList, read afterwards by GetTypeList.
     */
    private List<VeduCategoryClassify> classifies;

    /**
     * @param categoryId 分类id
     * @param type       类型
     */
    private class mVeduCloudRunnable implements Runnable {
        private String categoryId;
        private int type;

        private mVeduCloudRunnable(String categoryId, int type) {
            this.categoryId = categoryId;
            this.type = type;
        }

        @Override
        public void run() {
            reqVeduCloudList(categoryId, type);
        }
    }

    private void reqVeduCloudListItem(final String categoryId, final int type, final String title) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        final RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        final Call<List<VeduCategoryClassify>> mCall = mRestService.getVeduCloudClassify(mLoginResp.getAccessToken(), categoryId, type);
        mCall.enqueue(new Callback<List<VeduCategoryClassify>>() {
            @Override
            public void onResponse(Response<List<VeduCategoryClassify>> response, Retrofit retrofitInstance) {
                List<VeduCategoryClassify> classifies = new ArrayList<>();
                //结果状态
                if (response.isSuccess()) {
                    classifies = response.body();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
            }
        });
    }

    /**
     * @param categoryId 分类id
     * @param type       类型
     */
    private class mVeduCloudItemRunnable implements Runnable {
        private String categoryId;
        private int type;
        private String title;

        private mVeduCloudItemRunnable(String categoryId, int type, String title) {
            this.categoryId = categoryId;
            this.type = type;
            this.title = title;
        }

        @Override
        public void run() {
            reqVeduCloudListItem(categoryId, type, title);
        }
    }

    private void GetTypeList() {
        // Nothing is added for an empty list, so the layout keeps its current rows.
        if (classifies.isEmpty()) return;
        // Sorts in place ascending by sort value: entries with sort 3, 1, 2 become rows in the
        // order 1, 2, 3.
        Collections.sort(classifies, new PriceComparator());
        for (int i = 0; i < classifies.size(); i++) {
            // Each category becomes one row with its name, an empty child list, its id and its
            // type, in sorted order.
            addVeduTypeItems(classifies.get(i).getName(), new ArrayList<VeduCategoryClassify>(), classifies.get(i).getCategoryId(), classifies.get(i).getType());
        }
    }

    /**
     * Raw Comparator ordering VeduCategoryClassify entries by getSort ascending; any other element
     * type fails the cast with ClassCastException.
     */
    static class PriceComparator implements Comparator {
        public int compare(Object object1, Object object2) {// 实现接口中的方法
            VeduCategoryClassify p1 = (VeduCategoryClassify) object1; // 强制转换
            VeduCategoryClassify p2 = (VeduCategoryClassify) object2;
            // Boxing both sort values into Long lets compareTo return negative, zero or positive
            // for ascending order.
            return new Long(p1.getSort()).compareTo(new Long(p2.getSort()));
        }
    }
}
