/*
 * Builds a category browser: a scrolling column of category tabs beside a ViewPager that holds one
 * ClassifyItemFragment per category. initWidget prepares the pager and adapter and submits the
 * category request to the REST executor. When the response holds a non-empty list, showToolsView
 * inflates one tab per category, highlights the first one and only then attaches the adapter. Tab
 * clicks and swipes both end in onPageSelected, which recolors the tabs and scrolls the column so
 * the chosen tab sits near its middle. toolsList is shared by the tabs and the adapter, so a tab
 * index and a pager position always name the same category.
 */
package com.velvatra.veducloud.main.ui.frgment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.velvatra.common.app.adapter.BaseFragmentPagerAdapter;
import com.velvatra.common.base.fragment.BaseDataFragment;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.VeduCategoryClassify;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.widget.viewpager.MainViewPager;
import com.zenvotra.veducloud.R;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class VeduCouldClassifyFragment extends BaseDataFragment implements ViewPager.OnPageChangeListener {

    private LayoutInflater inflater;
    private MainViewPager mViewPager;

    /**
     * Holds the loaded categories; a tab's view id, its index in the arrays and its pager position
     * all refer to the same entry here.
     */
    private List<VeduCategoryClassify> toolsList;
    private TextView[] toolsTextViews;
    private ScrollView scrollView;
    /**
     * The last selected position; it starts at 0, which matches the first tab being highlighted
     * when the tabs are built.
     */
    private int mCurrIndex;
    private View[] views;
    /**
     * Measured lazily and cached; 0 means the value has not yet been read.
     */
    private int scrollViewHeight = 0, scrollViewMiddle = 0;

    private ClassifyAdapter classifyAdapter;
    /**
     * Kept so that tryLoadDataAgin can pass the same root view, which showToolsView searches for
     * the tab container.
     */
    View view;

    @Override
    protected int initLayoutId() {
        return R.layout.fragment_classify;
    }

    @Override
    protected void initParams() {

    }

    @Override
    protected void initWidget(View view, Bundle savedInstanceState) {

        mViewPager = (MainViewPager) view.findViewById(R.id.viewPager);
        scrollView = (ScrollView) view.findViewById(R.id.tools_scrlllview);
        mViewPager.setScrollEnabled(true);
        mViewPager.setOnPageChangeListener(this);
        mViewPager.setCurrentItem(mCurrIndex);
        inflater = LayoutInflater.from(getContext());
        classifyAdapter = new ClassifyAdapter(getChildFragmentManager(), getContext());
        this.view = view;
        RESTUtil.getRest().executeTask(new mVeduCloudRunnable(view));
    }

    @Override
    protected void setListener() {

    }

    @Override
    public void tryLoadDataAgin() {
        RESTUtil.getRest().executeTask(new mVeduCloudRunnable(view));
    }

    @Override
    protected void loadData() {
    }

    private class mVeduCloudRunnable implements Runnable {
        private View view;

        private mVeduCloudRunnable(View view) {
            this.view = view;
        }

        @Override
        public void run() {
            reqVeduCloudList(view);
        }
    }

    private void reqVeduCloudList(final View view) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        // Network state is checked before the login cache; if either check fails, nothing is
        // requested.
        if (showNetError()) return;
        if (mLoginResp == null) return;

        RESTService mRestService = RESTUtil.getRest().getVeduService("learn");
        final Call<List<VeduCategoryClassify>> mCall = mRestService.getVeduCloudClassify(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<List<VeduCategoryClassify>>() {
            @Override
            public void onResponse(Response<List<VeduCategoryClassify>> response, Retrofit retrofit) {
                // An error response leaves this as an empty list, so no tabs are built, and a
                // successful null body also skips them.
                toolsList = new ArrayList<>();
                if (response.isSuccess()) {
                    toolsList = response.body();

                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                if ((toolsList != null) && (!toolsList.isEmpty())) {
                    showToolsView(view);
                }
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                // The context check avoids showing the network error on a fragment that is no
                // longer attached.
                if (getContext() != null)
                    showNetWorkOut();
                hideWaiting();
            }
        });

    }

    private void showToolsView(View mainView) {
        LinearLayout toolsLayout = (LinearLayout) mainView.findViewById(R.id.tools);
        toolsTextViews = new TextView[toolsList.size()];
        views = new View[toolsList.size()];
        for (int i = 0; i < toolsList.size(); i++) {
            View tabView = inflater.inflate(R.layout.item_b_top_nav_layout, null);
            // The id is the index, which toolsItemListener passes straight to setCurrentItem.
            tabView.setId(i);
            tabView.setOnClickListener(toolsItemListener);
            TextView textView = (TextView) tabView.findViewById(R.id.text);
            textView.setText(toolsList.get(i).getName());
            toolsLayout.addView(tabView);
            toolsTextViews[i] = textView;
            views[i] = tabView;
        }
        // The first tab is highlighted before the adapter is set, matching mCurrIndex starting at
        // 0.
        changeTextColor(0);
        mViewPager.setAdapter(classifyAdapter);
        // Keeps every category page in memory, so switching tabs does not rebuild a page.
        mViewPager.setOffscreenPageLimit(toolsList.size());
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {

        // Keeps the pager in sync when this method is reached for a position other than the
        // current item.
        if (mViewPager.getCurrentItem() != position) {
            mViewPager.setCurrentItem(position);
        }
        // When the position equals mCurrIndex, the recolor and scroll are skipped because that tab
        // is already the selected one.
        if (mCurrIndex != position) {
            changeTextColor(position);
            changeTextLocation(position);
        }
        mCurrIndex = position;
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }


    private View.OnClickListener toolsItemListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            mViewPager.setCurrentItem(v.getId());
        }
    };

    private class ClassifyAdapter extends BaseFragmentPagerAdapter {


        public ClassifyAdapter(FragmentManager fm, Context mContext) {
            super(fm, mContext);

        }

        @Override
        public Fragment getItem(int position) {

            // Each page gets its category under KEY_RESULT, and the cast requires the list element
            // to be Serializable.
            Fragment fragment = new ClassifyItemFragment();
            Bundle bundle = new Bundle();
            bundle.putSerializable("KEY_RESULT", (Serializable) toolsList.get(position));
            fragment.setArguments(bundle);
            return fragment;

        }

        @Override
        public int getCount() {
            // This reads toolsList directly, which is why the adapter is attached only after the
            // list has loaded.
            return toolsList.size();

        }
    }


    /**
     * Needs showToolsView to have filled toolsTextViews, and id must be a valid index. Unselected
     * tabs get a light background and the normal text color, while the selected tab gets a gray
     * background and green text for students or blue text otherwise.
     */
    private void changeTextColor(int id) {
        for (int i = 0; i < toolsTextViews.length; i++) {
            if (i != id) {
                toolsTextViews[i].setBackgroundResource(R.color.color_eee);
                if (getContext() != null)
                    toolsTextViews[i].setTextColor(ContextCompat.getColor(getActivity(), R.color.text_color_02));
            }
        }
        toolsTextViews[id].setBackgroundResource(R.color.gray);
        // With no attached activity, the selected tab still gets its gray background but keeps its
        // old text color.
        if (getActivity() == null) return;
        boolean isStudent = AppUtil.getClientType(getActivity()).equals(ClientType.STUDENT);
        toolsTextViews[id].setTextColor(ContextCompat.getColor(isStudent ? getActivity() : getContext(),
                isStudent ? R.color.student_style_green : R.color.zone_bule));
    }

    private void changeTextLocation(int clickPosition) {
        // Centers the tab in the scroll view; for example, with top 300, tab height 60 and a
        // middle of 200, x = 300 - 200 + 30 = 130.
        int x = views[clickPosition].getTop() - getScrollViewMiddle()
                + getViewheight(views[clickPosition]) / 2;
        scrollView.smoothScrollTo(0, x);
    }

    private int getScrollViewMiddle() {
        // Half the scroll view's height; if the first read gives 0, the value is read again on the
        // next call.
        if (scrollViewMiddle == 0)
            scrollViewMiddle = getScrollViewheight() / 2;
        return scrollViewMiddle;
    }

    private int getScrollViewheight() {
        // The height (bottom minus top) is cached the same way.
        if (scrollViewHeight == 0)
            scrollViewHeight = scrollView.getBottom() - scrollView.getTop();
        return scrollViewHeight;
    }

    private int getViewheight(View view) {
        // Measures the view's height from its current layout bounds.
        return view.getBottom() - view.getTop();
    }

}
