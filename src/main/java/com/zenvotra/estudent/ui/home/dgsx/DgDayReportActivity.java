/*
 * Lets the user write a day, week or month report with text and pictures, or edit an existing one,
 * and submits it through the report REST service. initParams chooses the mode: a KEY_TITLE extra
 * starts a new report of that kind, while its absence loads a DgReportInfo, prefills text and
 * pictures, and later updates that report by id. Tapping the date row opens a picker for the
 * current kind; a confirmed choice is written to beginTime and endTime, which rightClick turns
 * into start and end times. Pictures arrive through EventBus from the picture picker and are
 * tracked in allSelectedPicture, with pictureMap tagging each one as remote or local. On submit,
 * any local pictures are uploaded first, then prePicture is joined into imgUrls and the report is
 * sent.
 */
package com.zenvotra.estudent.ui.home.dgsx;

import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.model.dgsx.DgReportInfo;
import com.velvatra.common.http.model.dgsx.DgSubReportInfo;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.TimeParser;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.UploadImagesUtil;
import com.velvatra.common.widget.wheelview.DateChoosePopu;
import com.velvatra.common.widget.wheelview.OnWheelChangedListener;
import com.velvatra.common.widget.wheelview.WheelView;
import com.velvatra.common.widget.wheelview.wheeladapter.ArrayWheelAdapter;
import com.velvatra.commonlib.applib.imageselector.zone.activity.ImagesStringsDetailActivity;
import com.velvatra.commonlib.applib.imageselector.zone.utils.NoScrollGridView;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow;
import com.zenvotra.estudent.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class DgDayReportActivity extends BaseTitleActivity {

    private NoScrollGridView gridview;
    private LinearLayout dg_report_date;
    private TextView dg_report_time;
    private EditText dg_report_edit;
    private GridAdapter gridAdapter;
    /**
     * Holds remote URLs and local file paths in display order; the grid shows one tile for each
     * entry plus a trailing add tile.
     */
    private List<String> allSelectedPicture = new ArrayList<String>(); // 选择的所有图片
    /**
     * Local paths collected at submit time for upload; it is cleared and rebuilt on each submit.
     */
    private List<String> upPicture = new ArrayList<>();
    /**
     * Tags every picture entry as "http" (remote, or already uploaded) or "file" (local, not yet
     * uploaded). Submit uploads only the "file" entries.
     */
    private Map<String, String> pictureMap = new HashMap<>();
    /**
     * Remote URLs that become the report's imgUrls; the upload callback replaces this list with
     * the one it returns.
     */
    private List<String> prePicture = new ArrayList<>();
    private boolean isPicsCantionWebp = false; // 是否包含webp格式

    /**
     * Week label text; while it is empty, opening the week picker shows the current week in the
     * label.
     */
    private String time;
    private String setTime;
    /**
     * Staged picker choice, copied into beginTime and endTime only when the picker is confirmed.
     */
    private String mbeginTime;
    private String mendTime;
    private int year;
    private int month;

    /**
     * Kind of report, compared against CODE_DAY, CODE_WEEK and CODE_MONTH; initParams sets it when
     * the title is one of the three known titles.
     */
    private String code = "day";
    private String CODE_DAY = "0";
    private String CODE_WEEK = "1";
    private String CODE_MONTH = "2";
    private SimpleDateFormat df;
    private int operateNums = 0;
    private String beginTime;
    private String endTime;

    /**
     * preYear and preMonth are the confirmed month used for the month's last day; nowYear and
     * nowMonth hold the month picker's staged choice.
     */
    private int preYear, preMonth, nowYear, nowMonth;
    private String urls = "";

    /**
     * "0" creates a new report and "1" edits mDgReportInfo; submitReport picks the service call
     * from this value.
     */
    private String inCode = "0";
    private DgReportInfo mDgReportInfo;

    private DgSubReportInfo subInfo;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {

        // A fresh DgSubReportInfo is built on every tap, so nothing from an earlier failed attempt
        // carries over except the picture state.
        subInfo = new DgSubReportInfo();
        String content = dg_report_edit.getText().toString().trim();
        subInfo.setContent(content);

        // Submission is blocked only when there is neither text nor a picture. This check uses the
        // trimmed text, so input of just spaces counts as no text.
        if (TextUtils.isEmpty(content)) {
            if (allSelectedPicture.isEmpty()) {
                ToastManager.getInstance(getContext()).show("请先填写日报内容");
                return;
            }
        }
        // Each kind formats beginTime and endTime differently: a day gets a full-day time range, a
        // week sends its two dates as they are, and a month expands "yyyy-MM" to its first and
        // last day.
        String name = "";
        if (code.equals(CODE_DAY)) {
            subInfo.setType(1);
            subInfo.setStartTime(beginTime + " 00:00:00");
            subInfo.setEndTime(beginTime + " 23:59:59");
            name = "日报";
        } else if (code.equals(CODE_WEEK)) {
            subInfo.setType(2);
            subInfo.setStartTime(beginTime);
            subInfo.setEndTime(endTime);
            name = "周报";
        } else {
            // For month 4 getMonthLastDay returns 30, so the end becomes "…-04-30" and the start
            // "…-04-01".
            int dayCount = getMonthLastDay(preYear, preMonth);
            subInfo.setType(3);
            subInfo.setStartTime(beginTime + "-01");
            subInfo.setEndTime(endTime + "-" + dayCount);
            name = "月报";
        }
        // The name is built from the visible label, with dashes turned into slashes and the kind's
        // name appended.
        subInfo.setReportName(dg_report_time.getText().toString().trim().replaceAll("-", "/") + name);
        submitReportInfo();
    }


    @Override
    public int centerLayoutId() {
        return R.layout.activity_dg_day_repot_layout;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        showRightBtn();
        // Registration lets onEventMainThread receive the picture picker's results; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        dg_report_date = (LinearLayout) findViewById(R.id.dg_report_date);
        dg_report_time = (TextView) findViewById(R.id.dg_report_time);
        dg_report_edit = (EditText) findViewById(R.id.dg_report_edit);
        gridview = (NoScrollGridView) findViewById(R.id.gridview_add);
        gridAdapter = new GridAdapter();
        gridview.setAdapter(gridAdapter);

        // The global ImageLoader must be initialised before the grid shows local pictures, because
        // getView displays non-http entries through it.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO).build();
        ImageLoader.getInstance().init(config);
    }

    @Override
    public void setListener() {
        // Every branch dims the window to half opacity; each picker's cancel, confirm and dismiss
        // handlers restore full opacity.
        dg_report_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (code.equals(CODE_DAY)) {
                    initPopuDataDay();
                    backgroundAlpha(0.5f);
                } else if (code.equals(CODE_WEEK)) {
                    initPopuWindowData();
                    backgroundAlpha(0.5f);
                } else if (code.equals(CODE_MONTH)) {
                    initPopuData();
                    backgroundAlpha(0.5f);
                }
            }
        });

    }

    @Override
    public void initParams() {
        // initParams uses views found in onCenterViewCreated, so it needs that method to have run
        // first.
        String title = getIntent().getStringExtra("KEY_TITLE");
        if (title == null) {
            inCode = "1";
            // Edit mode: the report kind comes from getType(), where 1 is day, 2 is week and any
            // other value is month.
            mDgReportInfo = (DgReportInfo) getIntent().getSerializableExtra("KSY_DATA");
            if (mDgReportInfo.getType() == 1) {
                title = "写日报";
                dg_report_edit.setHint("请输入日报内容...");
            } else if (mDgReportInfo.getType() == 2) {
                title = "写周报";
                dg_report_edit.setHint("请输入周报内容...");
            } else {
                title = "写月报";
                dg_report_edit.setHint("请输入月报内容...");
            }

            // Stored URLs are comma-separated; empty pieces, such as the one produced by splitting
            // an empty string, are skipped. Each URL is added to both lists and tagged "http".
            String[] arr = mDgReportInfo.getImgUrls().split(",");
            for (String str : arr) {
                if (!"".equals(str)) {
                    allSelectedPicture.add(str);
                    prePicture.add(str);
                    pictureMap.put(str, "http");
                }
            }
            initUi();
        }
        if ("写日报".equals(title)) {
            code = CODE_DAY;
            if ("0".equals(inCode)) {
                beginTime = TimeParser.getDateOnly();
            } else {
                // Keeps only the date part of a start time such as "yyyy-MM-dd HH:mm:ss".
                beginTime = mDgReportInfo.getStartTime().split(" ")[0];
            }
            // beginTime is split on "-" into year, month and day parts for the label.
            String[] arr = beginTime.split("-");
            dg_report_time.setText(arr[0] + "年" + arr[1] + "月" + arr[2] + "日");
            dg_report_edit.setHint("请输入日报内容...");
        }
        if ("写周报".equals(title)) {
            code = CODE_WEEK;
            operateNums = 0;
            // df must be set before operateDates or operateDates1 runs, and both are reached only
            // in week mode.
            df = new SimpleDateFormat("yyyy-MM-dd");
            if ("0".equals(inCode)) {
                operateDates();
            } else {
                beginTime = mDgReportInfo.getStartTime().split(" ")[0];
                endTime = mDgReportInfo.getEndTime().split(" ")[0];
                time = beginTime + "至" + endTime;
                dg_report_time.setText(time);
            }
            dg_report_edit.setHint("请输入周报内容...");
        }
        if ("写月报".equals(title)) {
            code = CODE_MONTH;
            if ("0".equals(inCode)) {
                // Calendar.MONTH is zero-based, hence the +1; beginTime is zero-padded to
                // "yyyy-MM", while the label shows the unpadded month.
                Calendar c = Calendar.getInstance();
                year = c.get(Calendar.YEAR);
                month = c.get(Calendar.MONTH) + 1;
                if (month < 10) {
                    beginTime = year + "-" + "0" + month;
                } else {
                    beginTime = year + "-" + month;
                }
                endTime = beginTime;
                preYear = year;
                preMonth = month;
                dg_report_time.setText(year + "年" + month + "月");
            } else {
                // Cutting at the last "-" drops the day: a start of "YYYY-04-01 00:00:00" becomes
                // "YYYY-04".
                beginTime = mDgReportInfo.getStartTime().substring(0, mDgReportInfo.getStartTime().lastIndexOf("-"));
                endTime = beginTime;
                String[] arr = beginTime.split("-");
                preYear = Integer.parseInt(arr[0]);
                preMonth = Integer.parseInt(arr[1]);
                dg_report_time.setText(arr[0] + "年" + arr[1] + "月");
            }
            dg_report_edit.setHint("请输入月报内容...");
        }
        setMiddleTxt(title);
        setRightBtnTxt("提交");
    }

    @Override
    public void setData() {

    }

    private void initUi() {
        gridview.setAdapter(gridAdapter);
        dg_report_edit.setText(mDgReportInfo.getContent());
    }


    @Override
    public void onOtherClick(View v) {

    }

    public void showRight() {
        showRightImg();
    }

    /*************************************************************************
     * 日报、月报、周报
     ************************************************************************/

    public void initPopuDataDay() {
        // Staging starts from the current values, so confirming without a new pick keeps the
        // current day.
        mbeginTime = beginTime;
        mendTime = endTime;
        DateChoosePopu mPopu = new DateChoosePopu();
        // The DateChoosePopu reports picks through lastTime; onchanged is left empty.
        mPopu.showPop(dg_report_date, this, 5)
                .setOnchangedListener(new DateChoosePopu.OnChangedLister() {
                    @Override
                    public void onchanged(int n_year, int n_month, int n_day, int n_hour, int n_min) {

                    }
                }).setOnResultClickListener(
                new DateChoosePopu.OnResultClickLisener() {
            @Override
            public void onNagetive(PopupWindow popu) {
                popu.dismiss();
                backgroundAlpha(1);
            }

            @Override
            public void onPositive(PopupWindow popu) {
                beginTime = mbeginTime;
                endTime = mendTime;
                String[] arr = beginTime.split("-");
                dg_report_time.setText(arr[0] + "年" + arr[1] + "月" + arr[2] + "日");
                popu.dismiss();

                backgroundAlpha(1);
            }

            @Override
            public void lastTime(int n_year, int n_month, int n_day,
                                 int n_hour, int n_min) {

                // Day picks are staged in mbeginTime and mendTime, and they and the label change
                // only on confirm.
                mbeginTime = n_year + "-" + (n_month < 10 ? "0" : "") + n_month + "-" + (n_day < 10 ? "0" : "") + n_day;
                mendTime = n_year + "-" + (n_month < 10 ? "0" : "") + n_month + "-" + (n_day < 10 ? "0" : "") + n_day;
            }
        });
        final PopupWindow popuwindow = mPopu.getPopupWindow();

        // Restores opacity when the popup closes by any route other than the cancel or confirm
        // buttons.
        popuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                popuwindow.dismiss();
                backgroundAlpha(1);
            }
        });
    }

    /**
     * 初始化周报
     */
    private void initPopuWindowData() {
        // Builds the week picker by hand: a single wheel listing weeks, shown at the bottom of the
        // screen at two fifths of the screen height.
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_pop_popu_data, null);

        TextView nagetive_class = (TextView) view.findViewById(R.id.nagetive_class);
        TextView positive_class = (TextView) view.findViewById(R.id.positive_class);
        LinearLayout showDialogLin = (LinearLayout) view.findViewById(R.id.show_lin);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) showDialogLin.getLayoutParams();
        layoutParams.height = getScreenHeight() / 5 * 2;
        showDialogLin.setLayoutParams(layoutParams);
        boolean layoutIsDismiss = false;
        final WheelView wheelp1 = (WheelView) view.findViewById(R.id.wheelp1);
        wheelp1.setCurrentItem(5);
        wheelp1.setCyclic(false);
        final WheelView wheelp2 = (WheelView) view.findViewById(R.id.wheelp2);
        wheelp2.setCurrentItem(5);
        wheelp2.setCyclic(true);
        final WheelView wheelp3 = (WheelView) view.findViewById(R.id.wheelp3);
        wheelp3.setCurrentItem(5);
        wheelp3.setCyclic(true);
        // Only the first wheel is used for weeks; the other two are hidden.
        wheelp2.setVisibility(View.GONE);
        wheelp3.setVisibility(View.GONE);
        final List<String> list1 = new ArrayList<>();
        operateNums = 0;
        // Builds 50 entries, from the current week (offset 0) back to 49 weeks earlier. Index 0 is
        // the current week and index 1 the week before. operateNums ends at -50.
        for (int i = 0; i < 50; i++) {
            list1.add(operateDates1());
            operateNums--;
        }
        // The label falls back to the current week only when no week has been built, loaded or
        // chosen yet. beginTime and endTime keep their loaded values until a choice
        // is confirmed.
        if (TextUtils.isEmpty(time)) {
            dg_report_time.setText(list1.get(0));
        }

        final ArrayWheelAdapter wheelp1Adapter1 = new ArrayWheelAdapter(this,
                list1);
        wheelp1.setViewAdapter(wheelp1Adapter1);
        wheelp1.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {

            }
        });

        // The popup fills the screen width and height; the transparent background lets the dimmed
        // activity show through.
        final PopupWindow popupWindow = new PopupWindow(view, getScreenWidth(), WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();
        // This later call overrides the earlier true, so touches outside do not dismiss. Because
        // layoutIsDismiss is false, the noshow_layout handler below is not attached.
        popupWindow.setOutsideTouchable(layoutIsDismiss);
        popupWindow.showAtLocation(dg_report_date, Gravity.BOTTOM, 0, 0);
        nagetive_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                backgroundAlpha(1);
            }
        });
        positive_class.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Entries look like "A 至 B": the start ends where " 至" begins, and the end starts
                // two characters after "至 ", which skips the mark and the space.
                String selectedWeek = list1.get(wheelp1.getCurrentItem());
                mbeginTime = selectedWeek.substring(0, list1.get(wheelp1.getCurrentItem()).indexOf(" 至"));
                mendTime = selectedWeek.substring(list1.get(wheelp1.getCurrentItem()).indexOf("至 ") + 2);
                beginTime = mbeginTime;
                endTime = mendTime;
                // A non-empty time stops the next opening of the picker from resetting the label.
                time = beginTime + "至" + endTime;
                dg_report_time.setText(time);

                popupWindow.dismiss();
                backgroundAlpha(1);
            }
        });
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                backgroundAlpha(1);
            }
        });
        if (layoutIsDismiss) {
            TextView noshow_layout = (TextView) view.findViewById(R.id.noshow_layout);
            noshow_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * 初始化月报
     */
    public void initPopuData() {
        // Same popup as the day picker but with days hidden, so a choice is only a year and a
        // month.
        DateChoosePopu mPopu = new DateChoosePopu();
        mPopu.showPop(dg_report_date, this, 5)
                .showDays(false)
                .setOnchangedListener(new DateChoosePopu.OnChangedLister() {
                    @Override
                    public void onchanged(int n_year, int n_month, int n_day, int n_hour, int n_min) {

                    }
                }).setOnResultClickListener(
                new DateChoosePopu.OnResultClickLisener() {
                    @Override
                    public void onNagetive(PopupWindow popu) {
                        popu.dismiss();
                        backgroundAlpha(1);
                    }

                    @Override
                    public void onPositive(PopupWindow popu) {
                        beginTime = mbeginTime;
                        endTime = mendTime;
                        // The confirmed month also feeds getMonthLastDay in rightClick.
                        preYear = nowYear;
                        preMonth = nowMonth;
                        String[] arr = beginTime.split("-");
                        dg_report_time.setText(arr[0] + "年" + arr[1] + "月");
                        popu.dismiss();

                        backgroundAlpha(1);
                    }

                    @Override
                    public void lastTime(int n_year, int n_month, int n_day,
                                         int n_hour, int n_min) {
                        // The staged year and month are kept as numbers for the last-day
                        // computation; the staged strings are zero-padded "yyyy-MM".
                        nowYear = n_year;
                        nowMonth = n_month;
                        mbeginTime = n_year + "-" + (n_month < 10 ? "0" : "") + n_month;
                        mendTime = n_year + "-" + (n_month < 10 ? "0" : "") + n_month;
                    }
                });
        final PopupWindow popuwindow = mPopu.getPopupWindow();

        popuwindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            public void onDismiss() {
                popuwindow.dismiss();
                backgroundAlpha(1);
            }
        });
    }

    /**
     * 初始化周起始时间
     */
    private void operateDates() {
        // Sets beginTime, endTime, time and the label for the week at offset operateNums from the
        // current week, formatted with df.
        Calendar mCalendar = Calendar.getInstance();//当前时间
        mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);//获取本周一的日期
        mCalendar.add(Calendar.WEEK_OF_YEAR, operateNums);//按operateNums偏移周数
        beginTime = df.format(mCalendar.getTime());//获取本周一的日期
        // The week is taken as Monday-first whatever the locale, and the Sunday that closes it
        // is six days after its Monday.
        mCalendar.add(Calendar.DATE, 6);
        endTime = df.format(mCalendar.getTime());//获取本周日的日期
        time = beginTime + " 至 " + endTime;
        dg_report_time.setText(time);
    }

    /**
     * Same week computation as operateDates, but it returns "start 至 end" without touching fields,
     * so building the picker list leaves the current selection alone.
     */
    private String operateDates1() {
        Calendar mCalendar = Calendar.getInstance();//当前时间
        mCalendar.setFirstDayOfWeek(Calendar.MONDAY);
        mCalendar.set(Calendar.DAY_OF_WEEK, Calendar.MONDAY);//获取本周一的日期
        mCalendar.add(Calendar.WEEK_OF_YEAR, operateNums);//按operateNums偏移周数
        String mbeginTime = df.format(mCalendar.getTime());//获取本周一的日期
        mCalendar.add(Calendar.DATE, 6);
        String mendTime = df.format(mCalendar.getTime());//获取本周日的日期
        return mbeginTime + " 至 " + mendTime;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Opens the picture picker, limited to 6 pictures in total given how many are already chosen;
     * its results come back through EventBus.
     */
    private void selectClick() {
        ZoneSelectPicturePopupWindow popupWindow = new ZoneSelectPicturePopupWindow(getContext());
        popupWindow.show(getWindow().getDecorView());
        popupWindow.setNum(6, allSelectedPicture.size());
    }

    @Subscribe
    public <T> void onEventMainThread(List<String> selectedPics) {
        if (selectedPics == null || selectedPics.isEmpty()) {
            return;
        }
        for (int i = 0; i < selectedPics.size(); i++) {
            if (selectedPics.get(i) != null
                    && selectedPics.get(i).endsWith(".webp")) {
                isPicsCantionWebp = true;
            } else {
                allSelectedPicture.add(selectedPics.get(i));
                pictureMap.put(selectedPics.get(i), "file");
            }
        }
        if (!allSelectedPicture.containsAll(selectedPics)) {
            showToast("所选图片包含“.webp”格式，暂不支持，已经清除！");
            isPicsCantionWebp = false;
        }
        // Setting the adapter again redraws the grid with the new entries.
        gridview.setAdapter(gridAdapter);
    }

    class GridAdapter extends BaseAdapter {

        public LayoutInflater layoutInflater;

        public GridAdapter() {
            layoutInflater = LayoutInflater.from(getContext());
        }

        @Override
        public int getCount() {
            // The extra item is the add tile, which always sits at the last position.
            return allSelectedPicture.size() + 1;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView,
                            ViewGroup parent) {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = layoutInflater.inflate(
                        R.layout.item_childgrid_layout, null);
                holder.image = (ImageView) convertView
                        .findViewById(R.id.child_iv);
                holder.btn = (Button) convertView
                        .findViewById(R.id.child_delete);
                holder.image.setScaleType(ImageView.ScaleType.CENTER_CROP);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The add tile position reuses a recycled view, so the delete button is hidden
            // explicitly here.
            if (position == allSelectedPicture.size()) {
                holder.image.setImageBitmap(BitmapFactory.decodeResource(
                        getContext().getResources(), R.drawable.zone_add_new_photo));
                holder.btn.setVisibility(View.GONE);
                holder.image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        System.gc();
                        selectClick();
                    }
                });
                // With 6 pictures the add tile is hidden, which matches the picker's limit of 6.
                if (position == 6) {
                    holder.image.setVisibility(View.GONE);
                }
            } else {
                holder.image.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The detail screen receives the whole picture list and the tapped index.
                        if (!isNetworkConnected(getContext())) {
                            ToastManager.getInstance(getContext()).show("当前无网络");
                            return;
                        }
                        Intent intent = new Intent(getContext(), ImagesStringsDetailActivity.class);
                        intent.putExtra("KEY_IMG_URL", (Serializable) allSelectedPicture);
                        intent.putExtra("KEY_ID", position);
                        getContext().startActivity(intent);
                    }
                });
                if (allSelectedPicture.get(position).startsWith("http")) {
                    PicassoUtil.getPicasso(getContext())
                            .loadIconUrl(allSelectedPicture.get(position), holder.image);
                } else {
                    ImageLoader.getInstance().displayImage("file://" + allSelectedPicture.get(position), holder.image);
                }
                holder.btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removing from prePicture by the same index relies on remote and uploaded
                        // pictures sitting at the front of allSelectedPicture, in the same order as
                        // in prePicture. initParams loads them first, and local picks are appended
                        // after them.
                        if ("http".equals(pictureMap.get(allSelectedPicture.get(position)))) {
                            prePicture.remove(position);
                        }
                        allSelectedPicture.remove(position);
                        if (allSelectedPicture != null) {
                            int count = allSelectedPicture.size();
                        }
                        gridview.setAdapter(gridAdapter);
                    }
                });
            }
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public Button btn;
        }
    }


    /**
     * Shows the waiting indicator before any work; each exit path below either hides it or hands
     * off to submitReport, whose callbacks hide it.
     */
    private void submitReportInfo() {
        showWaiting("");
        LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);
        if (mLoginResp == null) {
            hideWaiting();
            return;
        }

        // Without pictures the report goes straight out; otherwise only entries tagged "file" need
        // uploading.
        if (allSelectedPicture.isEmpty()) {
            submitReport(code);
        } else {
            upPicture.clear();
            for (int i = 0; i < allSelectedPicture.size(); i++) {
                if (DataConvertUtils.StringIsNullConvert(pictureMap.get(allSelectedPicture.get(i)), "").equals("file"))
                    upPicture.add(allSelectedPicture.get(i));
            }
            if (upPicture.size() > 0) {
                // Uploads the local paths together with the current prePicture; on success the
                // returned list becomes the new prePicture.
                UploadImagesUtil.getInstance().upLoadImages(getContext(), upPicture, prePicture, new UploadImagesUtil.UploadListener() {
                    @Override
                    public void onFailure() {
                        hideWaiting();
                        ToastManager.getInstance(getContext()).show("图片上传失败，请重试");
                    }

                    @Override
                    public void onResponse(List<String> mprePicture) {

                        prePicture = mprePicture;
                        // Retagging the uploaded paths as "http" stops a retry after a failed
                        // submit from uploading them again.
                        for (int j = 0; j < upPicture.size(); j++) {
                            pictureMap.put(upPicture.get(j), "http");
                        }
                        submitReport(code);
                    }
                });
            } else {
                submitReport(code);
            }
        }
    }

    /**
     * Joins prePicture with commas into imgUrls; an empty list gives an empty string, and a single
     * URL gives just that URL.
     */
    private void setPicPictrues() {

        urls = "";
        for (String item : prePicture) {
            if ("".equals(urls)) {
                urls += item;
            } else {
                urls = urls + "," + item;
            }
        }
        subInfo.setImgUrls(urls);
    }

    /**
     * Returns the number of days in a month, where month runs from 1 to 12.
     */
    public static int getMonthLastDay(int year, int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.YEAR, year);
        calendar.set(Calendar.MONTH, month - 1);
        calendar.set(Calendar.DATE, 1);
        // roll, unlike add, wraps within the month without changing it, so stepping back one day
        // from the 1st lands on the last day; for month 2 this gives 28 or 29 depending on the
        // year.
        calendar.roll(Calendar.DATE, -1);
        return calendar.get(Calendar.DATE);
    }

    /**
     * Reads the cached login again for its access token, then chooses between creating a report
     * and updating the loaded one by its id.
     */
    private void submitReport(String code) {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        if (mLoginResp == null) {
            return;
        }
        setPicPictrues();
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("company");
        Call<ResultResp> mCall = null;
        if ("0".equals(inCode)) {
            mCall = mRestService.submitReport(mLoginResp.getAccessToken(), subInfo);
        } else {
            subInfo.setId(mDgReportInfo.getId());
            mCall = mRestService.putReport(mLoginResp.getAccessToken(), subInfo);
        }
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                hideWaiting();
                // Only a successful response records the analytics event and closes the screen;
                // otherwise the error body is parsed and shown, and the form stays open for a
                // retry.
                if (response.isSuccess()) {
                    ToastManager.getInstance(getContext()).show("提交成功");
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MODULE_DGSX_RZ_COMMIT.name(), UMengDataDistribution.ES_MODULE_DGSX_RZ_COMMIT.value());
                    finish();
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                ToastManager.getInstance(getContext()).show("提交失败，请检查网络后重试");
            }
        });
    }

}
