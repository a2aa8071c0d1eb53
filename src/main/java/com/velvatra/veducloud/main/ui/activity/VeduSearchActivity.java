/*
 * Runs a search screen that loads saved keywords from private preferences into a history list.
 * When the user taps an entry or submits text with the keyboard's search action, it hides the
 * history panel, shows the result panel and puts a new VeduSearchFragment into the container with
 * the keyword as its argument. A submitted keyword moves to the front of the history, and the
 * whole list is saved again as one JSON array string. The fragment reports its result count
 * through searchNum, which fills the count label. The close button first steps back from results
 * to history, and only then hides the keyboard and finishes.
 */
package com.velvatra.veducloud.main.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.velvatra.common.base.BaseActivity;
import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.veducloud.main.ui.frgment.VeduSearchFragment;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 搜索页
 */
public class VeduSearchActivity extends BaseActivity implements View.OnClickListener, VeduSearchFragment.OnSearchListener {
    /**
     * Static, so it is shared by every instance of this screen and can be read by the static
     * closeBoard; onDestroy clears it only when it still points at this instance's view.
     */
    private static EditText vedu_search_editview;
    private TextView tv_search_close, tv_search_number;
    private ListView lv_vedu_search_history;
    private SearchAdapter mSearchAdapter;
    private Button btn_clear_history;
    /**
     * Holds the last keyword submitted through the keyboard action, not keywords picked from the
     * history list.
     */
    private String search;
    /**
     * llyt_search_history and llyt_search_content are always toggled opposite each other, while
     * llyt_vedu_search_content is the container the result fragment is placed into.
     */
    private LinearLayout llyt_vedu_search_content, llyt_search_history, llyt_search_content;

    @Override
    public int topLayoutId() {
        return 0;
    }

    @Override
    public int topCenterLayoutId() {
        return 0;
    }

    @Override
    public int centerLayoutId() {
        return R.layout.vedu_search_activity;
    }

    @Override
    public void onTopViewCreated(View rootView) {

    }

    @Override
    public void onTopCenterViewCreated(View rootView) {

    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // onActivityCreated and onClick use these fields without null checks, so this lookup must
        // have run before them.
        vedu_search_editview = findViewById(R.id.vedu_search_editview);
        tv_search_close = findViewById(R.id.tv_search_close);
        tv_search_number = findViewById(R.id.tv_search_number);
        lv_vedu_search_history = findViewById(R.id.lv_vedu_search_history);
        btn_clear_history = findViewById(R.id.btn_clear_history);
        llyt_vedu_search_content = findViewById(R.id.llyt_vedu_search_content);
        llyt_search_history = findViewById(R.id.llyt_search_history);
        llyt_search_content = findViewById(R.id.llyt_search_content);
    }


    /**
     * 存取搜索记录
     */
    public static void saveHistoryArray(Context context, List<String> history) {
        // The preferences file and the key share one name, and each save overwrites the previous
        // list with one JSON string, e.g. history [java, math] is stored as ["java","math"].
        SharedPreferences prefs = context.getSharedPreferences("veduhistory", Context.MODE_PRIVATE);
        JSONArray jsonArray = new JSONArray();
        for (String str : history) {
            jsonArray.put(str);
        }
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("veduhistory", jsonArray.toString());
        // commit writes synchronously, so the saved list is in place before the method returns;
        // its boolean result is not checked.
        editor.commit();
    }

    /**
     * 获取本地搜索记录
     */
    public static List<String> getHistoryArray(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("veduhistory", Context.MODE_PRIVATE);
        List<String> resArray = new ArrayList<>();
        try {
            // The "[]" default makes a first run yield an empty list. A parse failure is printed
            // and whatever entries were added before it are returned, so the result is never null.
            JSONArray arr = new JSONArray(prefs.getString("veduhistory", "[]"));
            for (int i = 0; i < arr.length(); i++) {
                resArray.add(arr.getString(i));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return resArray;
    }

    @Override
    public void onActivityCreated() {
        List<String> veduhistory = getHistoryArray(getActivity());
        mSearchAdapter = new SearchAdapter(lv_vedu_search_history, R.layout.item_search_history);
        lv_vedu_search_history.setAdapter(mSearchAdapter);
        // The history panel is shown only when at least one saved keyword exists.
        if (veduhistory != null && !veduhistory.isEmpty()) {
            llyt_search_history.setVisibility(View.VISIBLE);
            mSearchAdapter.setData(veduhistory);
        } else {
            llyt_search_history.setVisibility(View.GONE);
        }
        lv_vedu_search_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Entries come from the adapter's data, and an empty entry is ignored without
                // changing any panel.
                String item = (String) parent.getItemAtPosition(position);
                if (TextUtils.isEmpty(item)) {
                    return;
                }
                // Unlike a keyboard search, a tapped entry is not moved to the front or saved
                // again.
                vedu_search_editview.setText(item);
                llyt_search_history.setVisibility(View.GONE);
                llyt_search_content.setVisibility(View.VISIBLE);
                // A new fragment is built for every search, and registering this activity as its
                // listener lets the fragment call searchNum back.
                VeduSearchFragment veduSearchFragment = new VeduSearchFragment();
                veduSearchFragment.setSearchListener(VeduSearchActivity.this);
                fragmentReplace(item, veduSearchFragment);
            }
        });
        tv_search_close.setOnClickListener(this);
        btn_clear_history.setOnClickListener(this);
        vedu_search_editview.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled and consumed with true; any other action
                // returns false so the editor keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    AppUtil.hideKeyBoard(getContext(), getWindow().getDecorView());
                    search = vedu_search_editview.getText().toString();
                    // TextUtils.isEmpty treats only null or zero-length text as empty, so a
                    // keyword of spaces passes and is saved.
                    if (!TextUtils.isEmpty(search)) {
                        // Removing any equal entry before adding the keyword at the front keeps
                        // each keyword once and moves a repeated one forward, e.g. [a, b, c] and a
                        // search for b give [b, a, c]; matching is exact and case-sensitive.
                        mSearchAdapter.getAllData().remove(search);
                        mSearchAdapter.addDataToFirst(search);
                        saveHistoryArray(getActivity(), mSearchAdapter.getAllData());
                        llyt_search_history.setVisibility(View.GONE);
                        llyt_search_content.setVisibility(View.VISIBLE);
                        VeduSearchFragment veduSearchFragment = new VeduSearchFragment();
                        veduSearchFragment.setSearchListener(VeduSearchActivity.this);
                        fragmentReplace(search, veduSearchFragment);
                    } else {
                        ToastManager.getInstance(getActivity()).show("请输入搜索关键字");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * 切换fragment
     */
    private void fragmentReplace(String keyword, VeduSearchFragment veduSearchFragment) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        // The fragment must read the keyword under this same "ease_search" key.
        bundle.putString("ease_search", keyword);
        veduSearchFragment.setArguments(bundle);
        // replace removes whatever fragment the container held, so only the latest search's
        // results stay.
        fragmentTransaction.replace(R.id.llyt_vedu_search_content, veduSearchFragment);
        fragmentTransaction.commit();
    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.tv_search_close) {
            // While results are showing, close only returns to the history panel; a second press
            // finishes the screen.
            if (llyt_search_content.getVisibility() == View.VISIBLE) {
                llyt_search_history.setVisibility(View.VISIBLE);
                llyt_search_content.setVisibility(View.GONE);
            } else {
                closeBoard(getContext());
                finish();
            }

        } else if (id == R.id.btn_clear_history) {
            ToastManager.getInstance(this).show("清空");
            llyt_search_history.setVisibility(View.GONE);
            // The emptied list is then saved, which stores "[]" so the next launch also starts
            // with no history.
            mSearchAdapter.getAllData().clear();
            mSearchAdapter.notifyDataSetChanged();
            saveHistoryArray(getActivity(), mSearchAdapter.getAllData());
        }
    }

    @Override
    public void searchNum(int num) {
        // A zero or negative count shows the no-data text; a count of 5, for example, is placed
        // between the fixed prefix and suffix.
        if (num <= 0) {
            tv_search_number.setText("暂无相关数据");
        } else {
            tv_search_number.setText("共" + num + "门相关课程！");
        }
    }

    @Override
    protected void onDestroy() {
        // Clearing only a reference to this instance's own view keeps a newer search screen's
        // field intact if this one is destroyed later.
        if (vedu_search_editview != null && vedu_search_editview == findViewById(R.id.vedu_search_editview)) {
            vedu_search_editview = null;
        }
        super.onDestroy();
    }

    /**
     * Binds each history keyword to the history_search_txt view of item_search_history rows.
     */
    private class SearchAdapter extends CommonAdapter<String> {
        public SearchAdapter(AbsListView view, int itemLayoutResId) {
            super(view, itemLayoutResId);
        }

        @Override
        public void convert(ViewHolder mHolder, String item, boolean isScrolling) {
            mHolder.setText(R.id.history_search_txt, item);
        }

    }

    //隐藏软键盘
    public static void closeBoard(Context mcontext) {

        // Does nothing when the input method is inactive or the static editor field has already
        // been cleared.
        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (imm.isActive() && vedu_search_editview != null) {
            imm.hideSoftInputFromWindow(vedu_search_editview.getWindowToken(), 0);
        }

    }


}
