/*
 * Shows a paged list of attendance records for one account. The category comes from clickIndex (0
 * late, 1 early leave, 2 absence, 3 leave) and the row layout from the role label typeFlag; both
 * are read from the fragment arguments. initParams reads the arguments, shows a loading dialog and
 * queues the first page. Later pages go through loadDataAsync, which queues mTabGetDataRunnable,
 * which calls reqTabGetData. reqTabGetData picks one of four service calls by clickIndex, numbers
 * the returned rows with a running counter and hands them to the adapter, where fillAdapterData
 * renders each row. For the 教师 role each row gets an appeal button, and onActivityResult marks the
 * clicked row as appealed when the appeal form returns with code 1912.
 */
package com.velvatra.common.nativepage.kaoqintongji;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.velvatra.common.base.adapter.ViewHolder;
import com.velvatra.common.base.fragment.BaseXListViewFragment;
import com.velvatra.common.bean.KaoQinTongJIListDetailsEntity;
import com.velvatra.common.bean.KaoQinTongJIListEntity;
import com.velvatra.common.bean.KaoQinTongJIListPostEntity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.ListResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.nativepage.errorkaoqin.AddErrorKaoQinActivity;
import com.velvatra.common.nativepage.errorkaoqin.ErrorKaoQinDetailsActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.NoDoubleClickUtils;
import com.velvatra.common.utils.TimeTampUtils;
import com.zenvotra.veducloud.R;

import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 考勤统计列表
 */
public class KaoQinTongJiListFragment extends BaseXListViewFragment<KaoQinTongJIListDetailsEntity> {
    /**
     * Start and end of the query window, copied from queryEntity in initParams and sent unchanged
     * with every page request; both stay 0 when no query object was passed.
     */
    private long postStartTime;
    private long postEndTime;
    /**
     * Name filter taken from queryEntity.getEd_Name() and sent with each request; it stays null
     * when no query object was passed.
     */
    private String postName;
    /**
     * Rows of the most recent non-empty response page; each such response replaces it before the
     * rows are numbered and added to the adapter.
     */
    private List<KaoQinTongJIListDetailsEntity> listData;
    /**
     * Shared across pages: it is reset to 0 only on refresh and incremented once per row, so a
     * page continues where the last one stopped (10 rows on page 1 make page 2 start at 11).
     */
    private int listIndex = 0;//下面列表序号
    /**
     * Only its account id is used, passed as the first argument of every page request.
     */
    private KaoQinTongJIListEntity listItemEntity;//列表数据对象
    /**
     * Read from the arguments and may be null, in which case postStartTime, postEndTime and
     * postName keep their defaults.
     */
    private KaoQinTongJIListPostEntity queryEntity;//查询对象
    /**
     * Written by the appeal button click and read back in onActivityResult to update that row
     * after a successful submit.
     */
    private KaoQinTongJIListDetailsEntity clickItem;//当前点击的item
    /**
     * Derived as the row's serial number minus one, so it matches the adapter position only while
     * serials start at 1 and follow adapter order, as reqTabGetData assigns them.
     */
    private int clickItemLocation = 0;//当前点击的item 下标
    /**
     * fillAdapterData compares this to exact strings; a value matching none of 校领导, 班主任, 教师 or 学生
     * leaves each row with only its serial number set.
     */
    private String typeFlag = "";//点击item的 身份标签
    /**
     * Created and shown in initParams, and dismissed at the end of each response or failure
     * callback if it is still showing.
     */
    private Dialog loadingDlg;
    /**
     * Values used by the code: 0 late, 1 early leave, 2 absence, 3 leave; it selects both the
     * service endpoint in reqTabGetData and the labels in fillAdapterData.
     */
    private int clickIndex = 0;//当前点击的是第几项



    @Override
    public boolean enablePullRefresh() {
        return true;
    }


    /**
     * Load-more is enabled here; whether another page is actually requested is decided in
     * loadDataAsync from mTotal.
     */
    @Override
    public boolean enablePullLoad() {
        return true;
    }

    /**
     * Row layout whose view ids fillAdapterData fills and shows or hides per role and category.
     */
    @Override
    public int adapterLayoutId() {
        return R.layout.item_kaoqingtongjilist_details_layout;
    }

    //填充Adapter中的数据
    @Override
    public void fillAdapterData(final ViewHolder viewHolder, final KaoQinTongJIListDetailsEntity item, final boolean isScrolling) {
        // The serial number set by reqTabGetData is followed by "、"; a missing serial shows just
        // "、". Each branch below sets the visibility of every section it uses, because a bound row
        // may still carry the visibility left by a different category or role.
        viewHolder.setText(R.id.item_kqtjd_xh, DataConvertUtils.StringIsNullConvert(item.getXuHao(), "") + "、");
        // Both roles share one layout whose first row is the person's name, because these lists
        // cover several people; the leave case switches to the separate h-layout block.
        if (typeFlag.equals("校领导") || typeFlag.equals("班主任")) {
            //如果是 班主任 跟 校领导的话
            if (clickIndex == 0) {
                //迟到
                viewHolder.setText(R.id.item_kqtjd_text_one, "姓名：");
                // A missing name falls back to "--", as do the other fields in this method.
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getAccountName(), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_two, "班次：");
                // Shift text is built as name（start-end）, with each missing part replaced by "--",
                // for example "早班（08:00-12:00）" or "--（--）-" style fallbacks when data is absent.
                viewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--") + "（" + DataConvertUtils.StringIsNullConvert(item.getClassStartTime(), "--") + "-" + DataConvertUtils.StringIsNullConvert(item.getClassEndTime(), "--") + "）");

                viewHolder.setText(R.id.item_kqtjd_text_insertOne, "迟到时间：");
                // The action timestamp is turned into text by TimeTampUtils; a null result shows
                // "--".
                viewHolder.setText(R.id.item_kqtjd_text_insertOne_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_insertTwo, "迟到时长：");
                // disposeTimeShow turns the minute count into days, hours and minutes and writes
                // it into the given view.
                disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_insertTwo_show, item.getAbsentLen());
                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.VISIBLE);
                // The h-layout block is used only by the leave case, so it is hidden for late,
                // early leave and absence.
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);

            } else if (clickIndex == 1) {
                //早退
                viewHolder.setText(R.id.item_kqtjd_text_one, "姓名：");
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getAccountName(), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_two, "班次：");
                viewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--") + "（" + DataConvertUtils.StringIsNullConvert(item.getClassStartTime(), "--") + "-" + DataConvertUtils.StringIsNullConvert(item.getClassEndTime(), "--") + "）");

                viewHolder.setText(R.id.item_kqtjd_text_insertOne, "早退时间：");
                viewHolder.setText(R.id.item_kqtjd_text_insertOne_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_insertTwo, "早退时长：");
                disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_insertTwo_show, item.getAbsentLen());
                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);
            } else if (clickIndex == 3) {
                //请假
                viewHolder.setText(R.id.item_kqtjd_text_one, "请假日期：");
                // For leave the date takes the first row, while the name and duration go into the
                // h-layout block further down.
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_h_one, "姓名：");
                viewHolder.setText(R.id.item_kqtjd_text_h_one_show, DataConvertUtils.StringIsNullConvert(item.getAccountName(), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_h_two, "请假时长：");
                disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_h_two_show, item.getAbsentLen());
                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                // Only the first row and the h-layout block are visible in this case; the shift
                // and insert rows are hidden.
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.VISIBLE);
            } else if (clickIndex == 2) {
                //旷工
                viewHolder.setText(R.id.item_kqtjd_text_one, "姓名：");
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getAccountName(), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_two, "班次：");
                viewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--") + "（" + DataConvertUtils.StringIsNullConvert(item.getClassStartTime(), "--") + "-" + DataConvertUtils.StringIsNullConvert(item.getClassEndTime(), "--") + "）");
                // Within absence, 班主任 rows use 旷课 labels and 校领导 rows use 旷工 labels; the values
                // filled in are the same in both.
                if (typeFlag.equals("班主任")) {
                    //班主任的话(旷课时间)
                    viewHolder.setText(R.id.item_kqtjd_text_insertOne, "旷课时间：");
                    viewHolder.setText(R.id.item_kqtjd_text_insertOne_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                    viewHolder.setText(R.id.item_kqtjd_text_insertTwo, "旷课时长：");
                    disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_insertTwo_show, item.getAbsentLen());
                } else {
                    //不是班主任的话（旷工时间）
                    viewHolder.setText(R.id.item_kqtjd_text_insertOne, "旷工时间：");
                    viewHolder.setText(R.id.item_kqtjd_text_insertOne_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                    viewHolder.setText(R.id.item_kqtjd_text_insertTwo, "旷工时长：");
                    disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_insertTwo_show, item.getAbsentLen());
                }

                // A null analysis type counts as "0", so the "无进出记录" remark row appears only when
                // the value is exactly "1".
                if (DataConvertUtils.StringIsNullConvert(item.getAyalyseType(), "0").equals("1")) {
                    //是无进出记录就显示备注
                    viewHolder.setText(R.id.item_kqtjd_text_insertThreee, "备注：");
                    viewHolder.setText(R.id.item_kqtjd_text_insertThreee_show, "无进出记录");
                    viewHolder.getView(R.id.item_kqtjd_text_insertThreeeLayout).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.item_kqtjd_text_insertThreeeLayout).setVisibility(View.GONE);
                }

                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);
            }
        } else if (typeFlag.equals("教师")) {
            //如果是 老师身份时
            if (clickIndex == 0) {
                //迟到
                viewHolder.setText(R.id.item_kqtjd_text_one, "班次：");
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--") + "（" + DataConvertUtils.StringIsNullConvert(item.getClassStartTime(), "--") + "-" + DataConvertUtils.StringIsNullConvert(item.getClassEndTime(), "--") + "）");

                viewHolder.setText(R.id.item_kqtjd_text_two, "迟到时间：");
                viewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_insertOne, "迟到时长：");
                disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_insertOne_show, item.getAbsentLen());
                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.VISIBLE);
                // The second insert row is not used in the teacher layout, so it is hidden for
                // every teacher category.
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);

            } else if (clickIndex == 1) {
                //早退
                viewHolder.setText(R.id.item_kqtjd_text_one, "班次：");
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--") + "（" + DataConvertUtils.StringIsNullConvert(item.getClassStartTime(), "--") + "-" + DataConvertUtils.StringIsNullConvert(item.getClassEndTime(), "--") + "）");

                viewHolder.setText(R.id.item_kqtjd_text_two, "早退时间：");
                viewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_insertOne, "早退时长：");
                disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_insertOne_show, item.getAbsentLen());
                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);

            } else if (clickIndex == 3) {
                //请假
                viewHolder.setText(R.id.item_kqtjd_text_one, "请假日期：");
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                // Leave shows only a date and a duration, so both insert rows and the h-layout
                // block are hidden.
                viewHolder.setText(R.id.item_kqtjd_text_two, "请假时长：");
                disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_two_show, item.getAbsentLen());
                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);
            } else if (clickIndex == 2) {
                //旷工
                viewHolder.setText(R.id.item_kqtjd_text_one, "班次：");
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--") + "（" + DataConvertUtils.StringIsNullConvert(item.getClassStartTime(), "--") + "-" + DataConvertUtils.StringIsNullConvert(item.getClassEndTime(), "--") + "）");

                viewHolder.setText(R.id.item_kqtjd_text_two, "旷工时间：");
                viewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_insertOne, "旷工时长：");
                disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_insertOne_show, item.getAbsentLen());

                if (DataConvertUtils.StringIsNullConvert(item.getAyalyseType(), "0").equals("1")) {
                    //是无进出记录就显示备注
                    viewHolder.setText(R.id.item_kqtjd_text_insertThreee, "备注：");
                    viewHolder.setText(R.id.item_kqtjd_text_insertThreee_show, "无进出记录");
                    viewHolder.getView(R.id.item_kqtjd_text_insertThreeeLayout).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.item_kqtjd_text_insertThreeeLayout).setVisibility(View.GONE);
                }

                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);
            }
            //申诉部分的显示
            if (clickIndex == 3) {
                //如果是请假的话就隐藏
                viewHolder.getView(R.id.item_kqtjd_text_ssop_layout).setVisibility(View.GONE);
            } else {
                // The appeal area is hidden only for leave (clickIndex 3); late, early leave and
                // absence rows show it.
                viewHolder.getView(R.id.item_kqtjd_text_ssop_layout).setVisibility(View.VISIBLE);
            }
            // Declared final so the click listener can read the label it carries when it is
            // tapped.
            final TextView opText = (TextView) viewHolder.getView(R.id.item_kqtjd_text_ssop);
            // A null status counts as "0". Status "0" shows 申诉; any other value shows 查看申诉.
            // onActivityResult sets "1" after a submit, which switches the label on the next bind.
            if (DataConvertUtils.StringIsNullConvert(item.getStatus(), "0").equals("0")) {
                opText.setText("申诉");
            } else {
                opText.setText("查看申诉");
            }
            // The listener is set again on every bind so it captures the item currently shown in
            // this recycled row.
            opText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //申诉点击按钮
                    clickItem = item;
                    // The serial number is stored as text; for example "3" gives adapter position
                    // 2, which onActivityResult later replaces.
                    clickItemLocation = DataConvertUtils.IntIsNullConvert(item.getXuHao(), 0) - 1;
                    // The action is chosen from the button's displayed text, so the status check
                    // above decides whether the form or the details screen opens.
                    if (opText.getText().toString().equals("申诉")) {
                        // NoDoubleClickUtils filters rapid repeat taps so only one screen is
                        // opened.
                        if (!NoDoubleClickUtils.isDoubleClick()) {
                            //提交  申诉信息 的界面
                            Intent intent = new Intent(getActivity(), AddErrorKaoQinActivity.class);
                            intent.putExtra("KSY_DATA", item);
                            // Request code 1912 is the one onActivityResult waits for, together
                            // with result code 1912.
                            startActivityForResult(intent, 1912);
                        }
                    } else if (opText.getText().toString().equals("查看申诉")) {
                        //查看申诉详情
                        if (!NoDoubleClickUtils.isDoubleClick()) {
                            // The details screen is opened without a request code, so returning
                            // from it does not change the row.
                            skipToActivity(ErrorKaoQinDetailsActivity.class, "KSY_DATA", item);
                        }
                    }
                }
            });
        } else if (typeFlag.equals("学生")) {
            //如果是 学生身份时
            if (clickIndex == 0) {
                //迟到
                viewHolder.setText(R.id.item_kqtjd_text_one, "班次：");
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--") + "（" + DataConvertUtils.StringIsNullConvert(item.getClassStartTime(), "--") + "-" + DataConvertUtils.StringIsNullConvert(item.getClassEndTime(), "--") + "）");

                viewHolder.setText(R.id.item_kqtjd_text_two, "迟到时间：");
                viewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_insertOne, "迟到时长：");
                disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_insertOne_show, item.getAbsentLen());
                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);

            } else if (clickIndex == 1) {
                //早退
                viewHolder.setText(R.id.item_kqtjd_text_one, "班次：");
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--") + "（" + DataConvertUtils.StringIsNullConvert(item.getClassStartTime(), "--") + "-" + DataConvertUtils.StringIsNullConvert(item.getClassEndTime(), "--") + "）");

                viewHolder.setText(R.id.item_kqtjd_text_two, "早退时间：");
                viewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_insertOne, "早退时长：");
                disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_insertOne_show, item.getAbsentLen());
                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);

            } else if (clickIndex == 3) {
                //请假
                viewHolder.setText(R.id.item_kqtjd_text_one, "请假日期：");
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_two, "请假时长：");
                disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_two_show, item.getAbsentLen());
                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);
            } else if (clickIndex == 2) {
                //旷课
                viewHolder.setText(R.id.item_kqtjd_text_one, "班次：");
                viewHolder.setText(R.id.item_kqtjd_text_one_show, DataConvertUtils.StringIsNullConvert(item.getClassName(), "--") + "（" + DataConvertUtils.StringIsNullConvert(item.getClassStartTime(), "--") + "-" + DataConvertUtils.StringIsNullConvert(item.getClassEndTime(), "--") + "）");

                viewHolder.setText(R.id.item_kqtjd_text_two, "旷课时间：");
                viewHolder.setText(R.id.item_kqtjd_text_two_show, DataConvertUtils.StringIsNullConvert(TimeTampUtils.getLongToStirngTime(item.getActionTimeLong()), "--"));

                viewHolder.setText(R.id.item_kqtjd_text_insertOne, "旷课时长：");
                disposeTimeShow(viewHolder, item, R.id.item_kqtjd_text_insertOne_show, item.getAbsentLen());

                // As in the other absence branches, the remark row appears only for analysis type
                // "1".
                if (DataConvertUtils.StringIsNullConvert(item.getAyalyseType(), "0").equals("1")) {
                    //是无进出记录就显示备注
                    viewHolder.setText(R.id.item_kqtjd_text_insertThreee, "备注：");
                    viewHolder.setText(R.id.item_kqtjd_text_insertThreee_show, "无进出记录");
                    viewHolder.getView(R.id.item_kqtjd_text_insertThreeeLayout).setVisibility(View.VISIBLE);
                } else {
                    viewHolder.getView(R.id.item_kqtjd_text_insertThreeeLayout).setVisibility(View.GONE);
                }

                viewHolder.getView(R.id.item_kqtjd_text_oneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_twoLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertOneLayout).setVisibility(View.VISIBLE);
                viewHolder.getView(R.id.item_kqtjd_text_insertTwoLayout).setVisibility(View.GONE);
                viewHolder.getView(R.id.item_kqtjd_text_hLayout).setVisibility(View.GONE);
            }
        }

    }


    /**
     * 分钟数 转换成 几天 几小时 几分钟
     *
     * @param viewHolder 抽象holder
     * @param id         textView的id
     * @param timeLong   分钟数
     */
    public void disposeTimeShow(ViewHolder viewHolder, KaoQinTongJIListDetailsEntity item, int id, String timeLong) {
        // Anything that converts below 60, including the 0 default, takes this branch. That branch
        // prints timeLong as received, with a missing value shown as 0.
        if (DataConvertUtils.IntIsNullConvert(timeLong, 0) < 60) {
            //不满60分钟
            viewHolder.setText(id, DataConvertUtils.StringIsNullConvert(timeLong, "0") + "分钟");
        } else {
            //每满1440分钟算1天，剩余每满60分钟算1小时
            int times = DataConvertUtils.IntIsNullConvert(timeLong, 0);
            // For 1500 minutes: 1500 / 1440 = 1 day, (1500 − 1440) / 60 = 1 hour, 0 minutes left,
            // shown as "1天1小时0分钟（1500分钟）".
            int days = times / 1440;
            int hours = (times - days * 1440) / 60;
            int minutes = times - days * 1440 - hours * 60;
            // A zero day count drops the day part: 90 minutes gives 0 days, 1 hour and 30 minutes
            // and shows "1小时30分钟（90分钟）". The bracket repeats timeLong exactly as received.
            if (days != 0) {
                viewHolder.setText(id, days + "天" + hours + "小时" + minutes + "分钟" + "（" + timeLong + "分钟）");
            } else {
                viewHolder.setText(id, hours + "小时" + minutes + "分钟" + "（" + timeLong + "分钟）");
            }
        }
    }


    /**
     * Row taps do nothing; the only row action is the appeal button wired in fillAdapterData.
     */
    @Override
    public void onItemClick(KaoQinTongJIListDetailsEntity item) {

    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void initParams() {
        // Expects getArguments() to be non-null and to carry the list entity under
        // KEY_KAOQINGTONGJI_ITEM, since reqTabGetData reads its account id.
        super.initParams();
        Bundle mBundle = getArguments();
        listItemEntity = (KaoQinTongJIListEntity) mBundle.getSerializable("KEY_KAOQINGTONGJI_ITEM");
        // If KEY_TYPE is missing, the previous value "" is kept as the default.
        typeFlag = mBundle.getString("KEY_TYPE", typeFlag);
        // A missing KEY_CLICK_ITEM reads as 0, which selects the late category.
        clickIndex = mBundle.getInt("KEY_CLICK_ITEM");
        queryEntity = (KaoQinTongJIListPostEntity) mBundle.getSerializable("KEY_KAOQINGTONGJI_POST_DATA");
        if (queryEntity != null) {
            postStartTime = queryEntity.getPostStartTime();
            postEndTime = queryEntity.getPostEndTime();
            postName = queryEntity.getEd_Name();
        }
        // The dialog is shown before the first request and dismissed in whichever callback
        // finishes it.
        loadingDlg = LoadingDialogUtils.createLoadingDialog(getContext(), "请稍等...", false);

        if (null != loadingDlg && !loadingDlg.isShowing()) {
            loadingDlg.show();
        }
        // The first page (page 1, size 10) is queued directly here rather than through
        // loadDataAsync.
        RESTUtil.getRest().executeTask(new mTabGetDataRunnable(1, 10));

    }


    @Override
    public void loadDataAsync(int nextPage, int pageSize) {
        // Page 1 is always requested. Later pages are requested only while earlier pages have not
        // covered mTotal. With mTotal 25 and size 10, page 3 is requested (25 > 20) but page 4 is
        // not (25 > 30 fails). That case marks the list fully loaded and passes null to
        // addDataToAdapter.
        if (1 == nextPage || mTotal > ((nextPage - 1) * pageSize)) {
            RESTUtil.getRest().executeTask(new mTabGetDataRunnable(nextPage, pageSize));
        } else {
            setLoadAllData(true);
            addDataToAdapter(null);
        }
    }

    //切换请求
    private class mTabGetDataRunnable implements Runnable {
        /**
         * Page number and size captured when the task is created and passed to reqTabGetData
         * unchanged when executeTask runs it.
         */
        private int nextPage;
        private int pageSize;

        public mTabGetDataRunnable(int nextPage, int pageSize) {
            this.nextPage = nextPage;
            this.pageSize = pageSize;
        }

        @Override
        public void run() {
            reqTabGetData(nextPage, pageSize);
        }
    }

    private void reqTabGetData(final int nextPage, int pageSize) {
        // The cached login response supplies the access token that is sent as the last argument of
        // each request.
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // If the network check reports an error or no login is cached, the method returns without
        // sending a request.
        if (showNetError()) return;
        if (mLoginResp == null) return;

        RESTService mRestService = RESTUtil.getRest().getKaoQingService();
        Call<ListResp<KaoQinTongJIListDetailsEntity>> mCall = null;
        // All four endpoints take the same arguments: account id, name filter, time window, page,
        // page size and token. Only the category decides which one is called.
        if (clickIndex == 0) {
            //迟到
            mCall = mRestService.getTandSListData_cd_Data(listItemEntity.getAccountId(), postName, postStartTime, postEndTime, nextPage, pageSize, mLoginResp.getAccessToken());
        } else if (clickIndex == 1) {
            //早退
            mCall = mRestService.getTandSListData_zt_Data(listItemEntity.getAccountId(), postName, postStartTime, postEndTime, nextPage, pageSize, mLoginResp.getAccessToken());
        } else if (clickIndex == 2) {
            //旷工      或        旷课
            mCall = mRestService.getTandSListData_kg_and_kk_Data(listItemEntity.getAccountId(), postName, postStartTime, postEndTime, nextPage, pageSize, mLoginResp.getAccessToken());
        } else if (clickIndex == 3) {
            //请假
            mCall = mRestService.getTandSListData_qj_Data(listItemEntity.getAccountId(), postName, postStartTime, postEndTime, nextPage, pageSize, mLoginResp.getAccessToken());
        }
        // Retrofit enqueue sends the request asynchronously; every callback path below ends by
        // hiding the waiting view and dismissing the loading dialog.
        mCall.enqueue(new Callback<ListResp<KaoQinTongJIListDetailsEntity>>() {
            @Override
            public void onResponse(Response<ListResp<KaoQinTongJIListDetailsEntity>> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    ListResp<KaoQinTongJIListDetailsEntity> mListResp = response.body();
                    if (null != mListResp) {
                        // The server's total is kept in mTotal so loadDataAsync can decide whether
                        // another page exists.
                        mTotal = mListResp.getTotal();
                        // Marks the end early when this page reaches the total. With total 25,
                        // page 3 and size 10, 25 < 30 ends loading. With total 20 on page 2, 20 <
                        // 20 is false, and the next load-more is stopped by loadDataAsync instead.
                        if (mTotal < nextPage * getPageSize()) {
                            setLoadAllData(true);
                        }
                        if (null != mListResp && null != mListResp.getRows() && mListResp.getRows().size() > 0) {
                            listData = mListResp.getRows();
                            // A refresh restarts numbering so the first row of the new first page
                            // gets serial 1.
                            if (isOnRefresh()) {
                                listIndex = 0;
                            }
                            // Each row gets the next counter value as its serial. With the counter
                            // at 10, four rows become "11" to "14", which later gives
                            // clickItemLocation.
                            for (int mIndex = 0; mIndex < listData.size(); mIndex++) {
                                listIndex++;
                                listData.get(mIndex).setXuHao("" + listIndex);
                            }

                            if (null != listData && listData.size() > 0) {
                                addDataToAdapter(listData);
                            } else {
                                showNoData();
                            }
                        } else {
                            // A missing or empty row list shows the no-data view.
                            showNoData();
                        }
                    }
                    // Runs after every successful response, including one with a null body.
                    hideWaiting();

                    if (null != loadingDlg && loadingDlg.isShowing()) {
                        loadingDlg.dismiss();
                    }
                } else {
                    hideWaiting();
                    showNoData();

                    // A failed HTTP response shows the no-data view and lets ErrorParseHelper
                    // report the error body.
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    if (null != loadingDlg && loadingDlg.isShowing()) {
                        loadingDlg.dismiss();
                    }
                }
            }

            @Override
            public void onFailure(Throwable t) {
                hideWaiting();
                // A transport failure is logged and shown as no data, and the loading dialog is
                // closed as in the other paths.
                LogUtils.e(t.getLocalizedMessage());
                showNoData();
                if (null != loadingDlg && loadingDlg.isShowing()) {
                    loadingDlg.dismiss();
                }
            }
        });
    }

    /**
     * Total record count from the last successful response body; it is 0 until a response arrives
     * and is compared against pages already covered in loadDataAsync.
     */
    private int mTotal;

    private void showNoData() {
        // Shows the no_data string with the no-data image through the base class's custom empty
        // view.
        showCustomNoData(getString(R.string.no_data), 2, R.drawable.ic_nodata_img);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The row is updated only when both the request code and the result code are 1912 and an
        // appeal button was tapped beforehand.
        if (requestCode == 1912 && resultCode == 1912 && clickItem != null) {
            LogUtils.i("申述提交成功：列表当前item 列表项刷新");
            // Status "1" makes the next bind label the button 查看申诉, so tapping it opens the
            // details screen instead of the form.
            clickItem.setStatus("1");
            if (getAdapter() != null) {
                // The row is written back at the position derived from its serial number, and
                // notifyDataSetChanged rebinds the visible rows so the new label appears.
                getAdapter().getAllData().set(clickItemLocation, clickItem);
                getAdapter().notifyDataSetChanged();
            }
        }
    }
}
