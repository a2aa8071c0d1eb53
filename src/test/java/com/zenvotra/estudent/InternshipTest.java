package com.zenvotra.estudent;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.home.dgsx.DgHomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import stub.location.ShadowAMapLocationClient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 16, the internship (顶岗实习): J27 sign-in, J28 reports, J29 placements, plans and training. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAMapLocationClient.class)
public class InternshipTest extends AppTestBase {

    /** Opens a module that is not on the home page through 更多, as a person does. */
    static void openModule(NewMainActivity main, String name) {
        MainTest.tapFunction(main, "更多");
        final PopupWindow more = shadowOf(app()).getLatestPopupWindow();
        assertNotNull(more);
        final AdapterView<?> all = (AdapterView<?>) more.getContentView().findViewById(R.id.all_func_gridview);
        final String wanted = name;
        waitUntil("every module", new Check() {
            @Override
            public boolean holds() {
                return all.getChildCount() > 0 && StartTest.findText(all, wanted) != null;
            }
        });
        for (int i = 0; i < all.getChildCount(); i++) {
            if (StartTest.findText(all.getChildAt(i), name) != null) {
                com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
                all.performItemClick(all.getChildAt(i), i, all.getItemIdAtPosition(i));
                advance(0);
                return;
            }
        }
        throw new AssertionError(name + " not among the modules");
    }

    static DgHomeActivity internship() {
        NewMainActivity main = MainTest.home();
        openModule(main, "顶岗实习");
        return open(DgHomeActivity.class);
    }

    /** The latest dialog's field, then its 确定. */
    static void confirm(String remark) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        if (remark != null) {
            ((TextView) dialog.findViewById(R.id.dia_edit)).setText(remark);
        }
        dialog.findViewById(R.id.positive).performClick();
    }

    /** Whether the calendar's cell of a day of its month is marked as signed (cells drawn by its adapter). */
    static boolean signedOnCalendar(Activity dg, int day) {
        AdapterView<?> grid = (AdapterView<?>) dg.findViewById(R.id.gridview);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (String.valueOf(day).equals(((TextView) cell.findViewById(R.id.item_tv)).getText().toString())) {
                return cell.findViewById(R.id.bg_small).getVisibility() == View.VISIBLE;
            }
        }
        throw new AssertionError("no day " + day + " on the calendar");
    }

    @Test
    public void signInMarksTodayOnTheCalendar() {
        ShadowAMapLocationClient.setPosition(30.2799, 120.1312, "浙江省", "杭州市", "西湖区", "文三路");
        final DgHomeActivity dg = internship();
        final String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        final int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        waitUntil("today's placement", new Check() {
            @Override
            public boolean holds() {
                return texts(dg).contains("华信软件有限公司") && texts(dg).contains("当天还没有签到记录");
            }
        });
        assertFalse(signedOnCalendar(dg, day));
        dg.findViewById(R.id.detail_sgin_btn).performClick();
        assertEquals("浙江省杭州市西湖区文三路", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dia_content)).getText().toString());
        confirm("到岗");
        waitUntil("the sign in the day's list", new Check() {
            @Override
            public boolean holds() {
                return texts(dg).contains("到岗");
            }
        });
        // the calendar reads the month's signed days when it turns to a month: back and forth
        ViewGroup title = (ViewGroup) ((ViewGroup) dg.findViewById(R.id.main_dp)).getChildAt(0);
        title.getChildAt(2).performClick();
        title.getChildAt(3).performClick();
        waitUntil("today marked on the calendar", new Check() {
            @Override
            public boolean holds() {
                return signedOnCalendar(dg, day);
            }
        });
        JsonObject sign = server.store.getAsJsonArray("dgSigns").get(1).getAsJsonObject();
        assertEquals("浙江省杭州市西湖区文三路", sign.get("address").getAsString());
        assertEquals("c101", sign.get("companyId").getAsString());
        assertTrue(sign.get("signTime").getAsString().startsWith(today));
    }
}
