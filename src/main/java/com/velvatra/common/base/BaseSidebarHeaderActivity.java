/*
 * A base screen for picking a lesson period and then showing a searchable, letter-sorted list for
 * that period. Subclasses supply the row layout, row binding, data loading and flags that decide
 * which optional parts are inflated or hidden. The caller's current period (currentNum) and the
 * free periods passed to setNum drive three time-slot labels and four period buttons. Together
 * these set timeSlot and childNum, which combine into getClassNum(). Loaded data reaches the list
 * through addDataToAdapter, which sorts it on the main thread. The inner adapter keeps a full copy
 * so the search box can filter and restore it.
 */
package com.velvatra.common.base;

import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.velvatra.common.base.adapter.CommonAdapter;
import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.bean.FilterData;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.commonlib.applib.easelib.easeui.widget.EaseSidebar;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 抽取输入过滤功能
 */
public abstract class BaseSidebarHeaderActivity extends BaseTitleActivity implements AdapterView.OnItemClickListener, View.OnTouchListener, TextWatcher{

    private Handler mHandler;
    private ListView mListView;
    private DataFilterAdapter<FilterData> mFilterAdapter;
    private TextView tv_refer_content,tv_mor,tv_aft,tv_nig;
    private RadioButton rb_one,rb_two,rb_three,rb_four;
    /**
     * Period numbers that can be chosen. Each is matched against button labels in the form "第N节".
     */
    private int[] nums;
    /**
     * One of 1, 2 or 3, each covering four periods.
     */
    private int timeSlot=1;//1代表上午，2代表下午，3代表晚上
    /**
     * Button index 1 to 4 within the slot. It is 0 when no period in the slot is free, or when
     * currentNum is negative.
     */
    private int childNum=1;
    /**
     * Period from the caller (1 to 12) that seeds the slot and button on the first setNum call.
     */
    public int currentNum=1;
    /**
     * Set to true after the first non-null setNum call. From then on, setNum picks the first free
     * button instead of using currentNum, and leaves the slot labels' enabled state alone.
     */
    boolean istimeSlotNameInit=false;

    private String TV_MOR="tv_mor";
    private String TV_AFT="tv_aft";
    private String TV_NIG="tv_nig";
    int colorBlue;
    /**
     * Holds the three slot labels so exChengedTvBtnColor can recolour them in one loop.
     */
    TextView[]views=new TextView[3];

    public void seCurrentNum(int curentNum){
        this.currentNum=curentNum;
    }
    public ListView getListView(){

        return mListView;
    }

    protected abstract int adapterLayoutId();

    protected abstract void loadData();

    protected abstract <T extends FilterData> void fillAdapterData(ViewHolder mHolder, T item, boolean isScrolling);
    protected abstract void fillLetterHeader(ViewHolder mHolder, String aboveLetter, String letter);

    protected abstract <T extends FilterData>void onItemClick(T item);

    protected abstract boolean showSearchView();
    protected abstract boolean showCourseRadioGroup();
    protected abstract boolean showTimeFrame();
    protected abstract boolean showSideBarView();

    protected boolean showClassCase(){return true;}

    @Override
    public int centerLayoutId() {
        return R.layout.activity_base_sidebar_header;
    }

    @Override
    public void onCenterViewCreated(View viewRoot) {
        // The stubs must be inflated and the list found before listeners or the adapter touch
        // these views.
        initChildStub();
        showRightBtn();
        setRightBtnTxt("提交");

        tv_refer_content=(TextView) findViewById(R.id.tv_refer_content);
        tv_mor=(TextView) findViewById(R.id.tv_mor);//第一排tv标识时序
        tv_aft=(TextView) findViewById(R.id.tv_aft);
        tv_nig=(TextView) findViewById(R.id.tv_nig);

        rb_one=(RadioButton) findViewById(R.id.rb_one);//第二排rb标识节次，默认第一节
        rb_two=(RadioButton) findViewById(R.id.rb_two);
        rb_three=(RadioButton) findViewById(R.id.rb_three);
        rb_four=(RadioButton) findViewById(R.id.rb_four);

        colorBlue = Color.parseColor("#5AB8E9");
        tv_mor.setTextColor(colorBlue);//默认上午，rb1
        // The array is filled only here, so exChengedTvBtnColor depends on onCenterViewCreated
        // having run.
        views[0]=tv_mor;
        views[1]=tv_aft;
        views[2]=tv_nig;

        initDataOnlyComeIn();
    }
    protected void initDataOnlyComeIn(){};
    private void initChildStub() {
        // Each optional part is inflated only when its flag is true. Hidden parts are set to GONE
        // rather than removed, so the lookups by id still succeed.
        if(showSearchView()) {
            ViewStub mSearchStub = (ViewStub) findViewById(R.id.search_stub);
            EditText mSearchView = (EditText) setChildLayout(mSearchStub, R.layout.layout_search_view).findViewById(R.id.search_editview);
            mSearchView.addTextChangedListener(this);
        }

        mListView = (ListView) findViewById(R.id.listview);

        if(showSideBarView()) {
            ViewStub mSidebarStub = (ViewStub) findViewById(R.id.sidebar_stub);
            ViewStub mFloatingStub = (ViewStub) findViewById(R.id.floating_stub);
            EaseSidebar mSidebarView = (EaseSidebar) setChildLayout(mSidebarStub, R.layout.layout_sidebar);
            setChildLayout(mFloatingStub, R.layout.layout_floatingview);
            // Lets the sidebar move the list to a letter's section through the adapter's
            // SectionIndexer.
            mSidebarView.setListView(mListView);
        }
        if(!showTimeFrame()){
            LinearLayout llyt_timeframe = (LinearLayout) findViewById(R.id.llyt_timeframe);
            llyt_timeframe.setVisibility(View.GONE);
        }
        if(!showCourseRadioGroup()){
            RadioGroup rg_course =(RadioGroup) findViewById(R.id.rg_course);
            rg_course.setVisibility(View.GONE);
        }
        if (!showClassCase()){
            final LinearLayout llyt_classcase = (LinearLayout) findViewById(R.id.llyt_classcase);
            llyt_classcase.setVisibility(View.GONE);
        }

    }

    /**
     * Returns null when layoutId is 0. A ViewStub can be inflated only once, so each stub is used
     * a single time here.
     */
    private View setChildLayout(ViewStub mStub, int layoutId) {
        View mInflatedView = null;
        if(layoutId != 0) {
            mStub.setLayoutResource(layoutId);
            mInflatedView = mStub.inflate();
        }
        return mInflatedView;
    }
    /**
     * Flattens slot and button into an overall period number. For example, timeSlot 2 with
     * childNum 3 gives 4 + 3 = 7.
     */
    public int getClassNum(){
        return (timeSlot - 1) * 4 + childNum;
    }

    //根据课室实际占用情况显示可点击课节
    public void setNum(int[] nums){
        // The steps run in a fixed order. First childNum is chosen and its button checked. Then
        // every button is disabled and greyed, and only the buttons whose label matches a free
        // period are re-enabled and coloured (white if checked, black otherwise).
        this.nums=nums;
        if(nums!=null){
            if(!istimeSlotNameInit){
                initCurrentClassNum();
            }else{
                initFirstClassNum();
            }
            // Checking the chosen button first means exChangedBtnStatus shows it white once it is
            // re-enabled.
            setCheckedClass();//显示/不显示rbTrue/False
            rb_one.setEnabled(false);
            rb_one.setTextColor(Color.GRAY);
            rb_two.setEnabled(false);
            rb_two.setTextColor(Color.GRAY);
            rb_three.setEnabled(false);
            rb_three.setTextColor(Color.GRAY);
            rb_four.setEnabled(false);
            rb_four.setTextColor(Color.GRAY);
            if(!istimeSlotNameInit) {//不按时段切换而按用户点击tv切换
                tv_mor.setEnabled(false);
                tv_mor.setTextColor(Color.GRAY);
                tv_aft.setEnabled(false);
                tv_aft.setTextColor(Color.GRAY);
                tv_nig.setEnabled(false);
                tv_nig.setTextColor(Color.GRAY);
            }
            for(int i=0;i<nums.length;i++){
                if(rb_one.getText().equals("第"+nums[i]+"节")){
                    rb_one.setEnabled(true);
                    exChangedBtnStatus(rb_one);
                }else if(rb_two.getText().equals("第"+nums[i]+"节")){
                    rb_two.setEnabled(true);
                    exChangedBtnStatus(rb_two);
                }else if(rb_three.getText().equals("第"+nums[i]+"节")){
                    rb_three.setEnabled(true);
                    exChangedBtnStatus(rb_three);
                }else if(rb_four.getText().equals("第"+nums[i]+"节")){
                    rb_four.setEnabled(true);
                    exChangedBtnStatus(rb_four);
                }
                // Only on the first call are the slot labels enabled by the ranges of the free
                // periods. Periods 1 to 4 enable morning, 5 to 8 afternoon, and 9 and up evening.
                if (!istimeSlotNameInit) {
                    if (nums[i] < 5) {
                        tv_mor.setEnabled(true);
                    }
                    if (5 <= nums[i] && nums[i] < 9) {
                        tv_aft.setEnabled(true);
                        tv_aft.setTextColor(Color.BLACK);
                    }
                    if (9 <= nums[i]) {
                        tv_nig.setEnabled(true);
                        tv_nig.setTextColor(Color.BLACK);
                    }
                }
            }
            if(!istimeSlotNameInit){
                initTvBtnColor(colorBlue);
                istimeSlotNameInit=true;
            }
        }else {
            // A null list is replaced by {1}, and the buttons and labels stay as they were.
            this.nums = new int[]{1};
        }
    }
    /**
     * Highlights the first enabled slot that currentNum fits under. For example, with currentNum
     * 2, morning disabled and afternoon enabled, the afternoon label turns blue.
     */
    private void initTvBtnColor(int color){
        if (tv_mor.isEnabled() && (currentNum < 5)){
            tv_mor.setTextColor(color);
        } else if (tv_aft.isEnabled() && (currentNum) < 9){
            tv_aft.setTextColor(color);
        } else if (tv_nig.isEnabled()) {
            tv_nig.setTextColor(color);
        }
    }

    //动态控制按钮选中和未选中的颜色
    private void exChangedBtnStatus(RadioButton view) {
            // Disabled buttons keep the grey set in setNum.
            if (view.isChecked() && view.isEnabled()) {
                view.setTextColor(Color.WHITE);


            } else if (!view.isChecked() && view.isEnabled()) {
                view.setTextColor(Color.BLACK);

            }
    }
    private void exChengedBtnStatusAll(){
        exChangedBtnStatus(rb_one);
        exChangedBtnStatus(rb_two);
        exChangedBtnStatus(rb_three);
        exChangedBtnStatus(rb_four);
    }
    //初始化当前课室占用状态
    private void initCurrentClassNum(){
        // Maps currentNum to its position in the slot. For example, 6 % 4 = 2 gives childNum 2
        // and, since 6 < 9, the afternoon slot with labels 5 to 8. A value of 0 gives childNum 4
        // in the morning slot.
        childNum=0;
        if( currentNum%4==1){
            childNum=1;
        }
        if( currentNum%4==2){
            childNum=2;
        }
        if(currentNum%4==3){
            childNum=3;
        }
        if(currentNum%4==0){
            childNum=4;
        }
        if (currentNum<5){
            setChildsText(TV_MOR);
            timeSlot=1;
        }else if (currentNum<9){
            setChildsText(TV_AFT);
            timeSlot=2;
        }else{
            setChildsText(TV_NIG);
            timeSlot=3;
        }
        // Reloads the list for the period just derived.
        changeData();

    }

    //初始化用户点击某时段后第一节状态
    private void initFirstClassNum(){
        // childNum stays 0 if no free period matches the current labels.
        int i = 0;
        childNum=i;
        // Follows the order of nums, not the button order. For example, nums {7, 6} in the
        // afternoon slot picks the button labelled 7, so childNum is 3.
        for(i=0;i<nums.length;i++){
            if(rb_one.getText().equals("第"+nums[i]+"节")){
                childNum=1;
                break;
            }else if(rb_two.getText().equals("第"+nums[i]+"节")){
                childNum=2;
                break;
            }else if(rb_three.getText().equals("第"+nums[i]+"节")){
                childNum=3;
                break;
            }else if(rb_four.getText().equals("第"+nums[i]+"节")){
                childNum=4;
                break;
            }
        }
    }
    public void setContentTxt(String content){
        tv_refer_content.setText(content);
    }

    @Override
    public void initParams() {
        // Posts go to the main looper so addDataToAdapter can be called from any thread. This
        // handler must exist before that call.
        mHandler = new Handler(getMainLooper());
    }


    @Override
    public void setData() {
        // Starts with no rows. The adapter's copy list is created empty and fills on the first
        // data change.
        mFilterAdapter = new DataFilterAdapter<>(adapterLayoutId(), null);
        mListView.setAdapter(mFilterAdapter);
        showWaiting(null);
        showNoData("");
        baseLoadData();
    }
    public void baseLoadData(){
        // Data loads only when showNetError() returns false.
        if(!showNetError())loadData();
    }

    public void notifiDataSetChange(){

        // Also refreshes the adapter's full copy when that copy is empty (see the adapter's
        // notifyDataSetChanged).
        if(mFilterAdapter!=null)mFilterAdapter.notifyDataSetChanged();
    }
    /**
     * The list is refreshed before loadData, and the waiting view is shown after the load is
     * started.
     */
    public void  changeData(){
        notifiDataSetChange();
        loadData();
        showWaiting("加载数据中……");
    }

    @Override
    public void setListener() {
        mListView.setOnItemClickListener(this);
        mListView.setOnTouchListener(this);
        tv_mor.setOnClickListener(this);
        tv_aft.setOnClickListener(this);
        tv_nig.setOnClickListener(this);
        rb_one.setOnClickListener(this);
        rb_two.setOnClickListener(this);
        rb_three.setOnClickListener(this);
        rb_four.setOnClickListener(this);
    }

    @Override
    public void leftClick(View v) {
        this.finish();
    }

    @Override
    public void rightClick(View v) {

    }
    /**
     * setNum is run again with the stored periods. Because the first call has already happened, it
     * takes the first free button in the new slot, replacing the childNum of 1 set by the click.
     */
    private void getClassView(){
        setNum(nums);
        if(childNum!=0){
            changeData();
        }else{
            initFirstClassNum();
            // When the slot has no free period, both the shown rows and the full copy are emptied
            // instead of loading. The empty copy is then refilled on the next data change.
            mFilterAdapter.getAllData().clear();
            mFilterAdapter.copyData.clear();
            notifiDataSetChange();
        }
    }

    private void setCheckedClass(){
            if(childNum==1){
                rb_one.setChecked(true);
            }else if(childNum==2){
                rb_two.setChecked(true);
            }else if(childNum==3){
                rb_three.setChecked(true);
            }else if(childNum==4){
                rb_four.setChecked(true);
            }
    }

    public void setChildsText(String time){
            // These compare references, so callers must pass the TV_MOR, TV_AFT or TV_NIG fields
            // themselves.
            if(time==TV_MOR){
                rb_one.setText("第1节");
                rb_two.setText("第2节");
                rb_three.setText("第3节");
                rb_four.setText("第4节");
            }
            if(time==TV_AFT){
                rb_one.setText("第5节");
                rb_two.setText("第6节");
                rb_three.setText("第7节");
                rb_four.setText("第8节");
            }
            if(time==TV_NIG){
                rb_one.setText("第9节");
                rb_two.setText("第10节");
                rb_three.setText("第11节");
                rb_four.setText("第12节");
            }

    }

    @Override
    public void onOtherClick(View v) {
        int id = v.getId();
        if (id == tv_mor.getId()) {//上午
            // A slot click recolours the labels, relabels the buttons 1 to 4, 5 to 8 or 9 to 12,
            // and then lets getClassView pick a free period.
            exChengedTvBtnColor(id);
            setChildsText(TV_MOR);
            timeSlot=1;
            childNum=1;
            getClassView();
        } else if (id == tv_aft.getId()) {//下午
            exChengedTvBtnColor(id);
            setChildsText(TV_AFT);
            timeSlot=2;
            childNum=1;
            getClassView();
        } else if (id == tv_nig.getId()) {//晚上
            exChengedTvBtnColor(id);
            setChildsText(TV_NIG);
            timeSlot=3;
            childNum=1;
            getClassView();
        } else if(id==rb_one.getId()){ //第一节
                // A button click only changes the period within the current slot and reloads.
                childNum=1;
                exChengedBtnStatusAll();
                changeData();

        } else if(id==rb_two.getId()){ //第二节
                childNum=2;
                exChengedBtnStatusAll();
                changeData();

        } else if(id==rb_three.getId()){ //第三节
                childNum=3;
                exChengedBtnStatusAll();
                changeData();

        } else if(id==rb_four.getId()){ //第四节
                childNum=4;
                exChengedBtnStatusAll();
                changeData();

        }
    }

    /**
     * The clicked label turns blue and the other enabled labels turn black. Disabled labels keep
     * their grey.
     */
    private void exChengedTvBtnColor(int id){
        for (int i = 0; i < views.length; i++) {
            if (id == views[i].getId() && views[i].isEnabled()) {
                views[i].setTextColor(colorBlue);
            } else if (views[i].isEnabled()) {
                views[i].setTextColor(Color.BLACK);
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Passes the row's data object to the subclass, not its position.
        if(null != mFilterAdapter)onItemClick(mFilterAdapter.getItem(position));
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns false so the list still scrolls and handles clicks after the keyboard is hidden.
        AppUtil.hideKeyBoard(getContext(), this.getWindow().getDecorView());
        return false;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Refilters on every text change, working from the adapter's full copy.
        mFilterAdapter.getFilter().filter(s);
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    public DataFilterAdapter<FilterData> getAdapter(){
        return mFilterAdapter;
    }

    /**
     * The list is captured and added later on the main thread, so the caller must not change it
     * afterwards.
     */
    public <T extends FilterData> void addDataToAdapter(final List<T> mDatas){
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                addToAdapter(mDatas);
            }
        });
    }
    private <T extends FilterData> void addToAdapter(List<T> mDatas){
        // Null or empty input shows the no-data view and adds an empty list, so the waiting view
        // is still hidden.
        if(mDatas == null || mDatas.isEmpty()){
            mDatas = new ArrayList<>();
            showCustomNoData("暂无相关数据哦～～", 2, R.drawable.ic_nodata_img);
        }else{
            hideNoData();
        }
        hideWaiting();
        sortData(mDatas);
        mFilterAdapter.addData((List<FilterData>) (List) mDatas);
    }

    /**
     * Sorting is skipped unless search or the sidebar is shown, because only those depend on
     * letter order.
     */
    private <T extends FilterData> void sortData(List<T> mDatas){
        if(!showSearchView() && !showSideBarView())return;
        // Rows are ordered by letter, then by header string, with "#" last. For example, letters
        // B, #, A sort to A, B, #.
        Collections.sort(mDatas, new Comparator<FilterData>() {
            @Override
            public int compare(FilterData lhs, FilterData rhs) {
                if (lhs.getLetter().equals(rhs.getLetter())) {
                    return lhs.getHeaderString().compareTo(rhs.getHeaderString());
                } else {
                    if ("#".equals(lhs.getLetter())) {
                        return 1;
                    } else if ("#".equals(rhs.getLetter())) {
                        return -1;
                    } else {
                        return lhs.getLetter().compareTo(rhs.getLetter());
                    }
                }
            }
        });
    }

    /**
     * Wraps the row data with letter sections for the sidebar, and with a filter that reads from
     * copyData (the full list) while the adapter shows a filtered subset.
     */
    protected class DataFilterAdapter<T extends FilterData> extends CommonAdapter<T> implements SectionIndexer, Filterable {
        private DataFilter mDataFilter;
        private SparseIntArray positionOfSection;
        private SparseIntArray sectionOfPosition;
        private List<T> copyData;

        public DataFilterAdapter(int itemLayoutResId, List<T> mData) {
            super(mListView, itemLayoutResId, mData);
            // When a list is passed in, it is shared rather than copied.
            copyData = mData == null ? new ArrayList<T>() : mData;
        }

        @Override
        public Object[] getSections() {
            // The section maps are rebuilt on every call. Section 0 is the search header pinned to
            // position 0.
            positionOfSection = new SparseIntArray();
            sectionOfPosition = new SparseIntArray();
            int count = getCount();
            List<String> list = new ArrayList<>();
            list.add(BaseSidebarHeaderActivity.this.getContext().getString(R.string.search_header));
            positionOfSection.put(0, 0);
            sectionOfPosition.put(0, 0);
            // A new section starts wherever a row's letter differs from the last section added.
            // Letters A, A, B give sections header, A at row 0 and B at row 2.
            for (int i = 0; i < count; i++) {
                String letter = ((FilterData) getItem(i)).getLetter();

                // Each row is compared with the last section label added. A new section is opened
                // only when that label is non-empty.
                int section = list.size() - 1;
                String previousLetter = list.get(section);
                if (!TextUtils.isEmpty(previousLetter) && !previousLetter.equals(letter)) {
                    list.add(letter);
                    section++;
                    positionOfSection.put(section, i);
                }
                sectionOfPosition.put(i, section);
            }
            return list.toArray(new String[list.size()]);
        }

        @Override
        public int getPositionForSection(int sectionIndex) {
            // SparseIntArray returns 0 for an unknown key, so an unbuilt or out-of-range section
            // maps to row 0. getSections must run first for these maps to exist.
            return positionOfSection.get(sectionIndex);
        }

        @Override
        public int getSectionForPosition(int position) {
            return sectionOfPosition.get(position);
        }

        @Override
        public Filter getFilter() {
            return mDataFilter == null ? (mDataFilter = new DataFilter()) : mDataFilter;
        }

        @Override
        public void convert(ViewHolder mHolder, T item,  boolean isScrolling) {
            int position = mHolder.getPosition();
            String aboveLetter;
            // The first row gets an empty letter above it, so the subclass can always draw a
            // header there.
            if (position == 0) {
                aboveLetter = "";
            } else {
                aboveLetter = ((FilterData) getItem(position - 1)).getLetter();
            }
            String letter = item.getLetter();
            fillLetterHeader(mHolder, aboveLetter, letter);
            fillAdapterData(mHolder, item, isScrolling);
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
            // copyData is refilled from the shown rows only while it is empty. The first load
            // therefore fills it, and later filtered results do not replace the full list.
            if (copyData != null && copyData.isEmpty()) {
                copyData.clear();
                copyData.addAll(getAllData());
            }
        }


        protected class DataFilter extends Filter {
            @Override
            protected synchronized FilterResults performFiltering(CharSequence prefix) {
                FilterResults results = new FilterResults();
                if (TextUtils.isEmpty(prefix)) {
                    // An empty query restores the full list itself.
                    results.values = copyData;
                    results.count = copyData.size();
                } else {
                    // Query and header are both trimmed, stripped of spaces and lowercased. For
                    // example, "Li M" becomes "lim" and matches a header "Li Ming", since "liming"
                    // contains it.
                    String prefixString = prefix.toString().trim().replace(" ", "").toLowerCase();
                    int count = copyData.size();
                    List<FilterData> newValues = new ArrayList<>();
                    FilterData mFilterData;
                    String headerString;
                    for (int i = 0; i < count; i++) {
                        mFilterData = copyData.get(i);
                        headerString = mFilterData.getHeaderString().trim().replace(" ", "").toLowerCase();
                        if (headerString.startsWith(prefixString)) {
                            newValues.add(mFilterData);
                        } else if (headerString.contains(prefixString)) {
                            newValues.add(mFilterData);
                        }
                    }
                    results.values = newValues;
                    results.count = newValues.size();
                }
                return results;
            }

            @Override
            protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
                // The shown rows are replaced by the results before the list is refreshed.
                getAllData().clear();
                getAllData().addAll((List) results.values);
                notifyDataSetChanged();
            }
        }
    }
}
