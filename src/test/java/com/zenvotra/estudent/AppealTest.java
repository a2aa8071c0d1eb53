/*
 * Drives an appeal of a late attendance record from form to detail screen. The appeal form starts
 * directly from a record parsed from JSON. Its two refusals, for a missing reason and a missing
 * approver, are checked. A teacher is then picked on the selection screen, and that screen's
 * result is handed back to the form by hand. The submitted appeal is read from the server store's
 * appeals array and finally reopened from the appeal list and its details screen. It relies on the
 * account that LoginTest logs in.
 */
package com.zenvotra.estudent;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.velvatra.common.bean.KaoQinTongJIListDetailsEntity;
import com.velvatra.common.nativepage.common.SelectTeacherActivity;
import com.velvatra.common.nativepage.errorkaoqin.AddErrorKaoQinActivity;
import com.velvatra.common.nativepage.errorkaoqin.ErrorKaoQinDetailsActivity;
import com.velvatra.common.nativepage.errorkaoqin.ErrorKaoQinListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Appealing an attendance record, with choosing the teacher it goes to. The screens' callers are on the
 * teacher branch, so they are started by the intents those callers build.
 */
@RunWith(RobolectricTestRunner.class)
public class AppealTest extends AppTestBase {

    @Test
    public void appealOfALateRecordGoesToTheChosenTeacherAndIsListed() {
        LoginTest.logIn();
        // Clears the queue of started activities, so that the screens opened below are not mixed
        // up with those queued while logging in.
        shadowOf(app()).clearNextStartedActivities();
        // the late record of 2026-11-03 as the leaveAnalyse details list gives it
        KaoQinTongJIListDetailsEntity late = new Gson().fromJson("{\"id\":\"2026-11-03-1-2\",\"className\":\"高等数学\","
                + "\"classStartTime\":\"08:00\",\"classEndTime\":\"09:40\",\"ayalyseType\":\"迟到\",\"status\":\"迟到\"}",
                KaoQinTongJIListDetailsEntity.class);
        // The form takes its record from the KSY_DATA extra. The record's id, class name and times
        // all show up later in the header and in the stored appeal.
        AddErrorKaoQinActivity add = start(AddErrorKaoQinActivity.class, new Intent().putExtra("KSY_DATA", late));
        // The header joins className with classStartTime and classEndTime in full-width brackets:
        // 高等数学 with 08:00 and 09:40 gives the expected text.
        assertEquals("高等数学（08:00-09:40）", ((TextView) add.findViewById(R.id.tv_aekq_bc)).getText().toString());

        // no reason yet
        LeaveTest.tap(add.findViewById(R.id.bt_arkq_qr));
        // The reason is checked before the approver, so with both missing only the reason's toast
        // appears.
        assertEquals("请填写申诉理由~", ShadowToast.getTextOfLatestToast());
        String reason = "当天校车晚点，已在班级群报备";
        ((EditText) add.findViewById(R.id.ed_arkq_ssly)).setText(reason);
        // no approver yet
        LeaveTest.tap(add.findViewById(R.id.bt_arkq_qr));
        assertEquals("请选择下一级审批人~", ShadowToast.getTextOfLatestToast());
        // Neither refused tap reached the server.
        assertEquals(0, server.store.getAsJsonArray("appeals").size());

        LeaveTest.tap(add.findViewById(R.id.seleter_lin_one));
        ActivityController<SelectTeacherActivity> teachers = openScreen(SelectTeacherActivity.class);
        LeaveTest.tapRow(teachers.get(), "陈静");
        assertTrue(teachers.get().isFinishing());
        // Robolectric does not pass a finished activity's result back by itself, so the selection
        // screen's result code and intent are delivered to the form by hand.
        shadowOf(add).receiveResult(new Intent(add, SelectTeacherActivity.class), shadowOf(teachers.get()).getResultCode(),
                shadowOf(teachers.get()).getResultIntent());
        destroy(teachers);
        // Lets the work queued by the delivered result run before the third tap submits.
        advance(0);
        LeaveTest.tap(add.findViewById(R.id.bt_arkq_qr));
        // Submitting is asynchronous, so the test waits for the success toast instead of asserting
        // at once.
        waitUntil("the appeal handed in", new Check() {
            @Override
            public boolean holds() {
                return "提交成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        JsonArray appeals = server.store.getAsJsonArray("appeals");
        assertEquals(1, appeals.size());
        JsonObject appeal = appeals.get(0).getAsJsonObject();
        // The stored appeal carries the record's id as bizId, the typed reason as comments and
        // actionType 1. The account and approver ids come from the server's seed data.
        assertEquals("2026-11-03-1-2", appeal.get("bizId").getAsString());
        assertEquals("10001", appeal.get("accountId").getAsString());
        assertEquals("20001", appeal.get("approverId").getAsString());
        assertEquals(reason, appeal.get("comments").getAsString());
        assertEquals(1, appeal.get("actionType").getAsInt());
        assertTrue(add.isFinishing());
        destroy(add);

        // The list screen takes its title from the KEY_TITLE extra.
        final ErrorKaoQinListActivity list = start(ErrorKaoQinListActivity.class, new Intent().putExtra("KEY_TITLE", "申诉记录"));
        LeaveTest.tapRow(list, "高等数学（08:00-09:40）");
        // A freshly submitted appeal shows as pending in the list.
        assertTrue(texts(list).contains("待处理"));
        final ErrorKaoQinDetailsActivity details = open(ErrorKaoQinDetailsActivity.class);
        final ViewGroup steps = (ViewGroup) details.findViewById(R.id.askfor_handle_state_container);
        // The steps container is filled after its own request, so the test waits for exactly two
        // step views.
        waitUntil("the appeal's steps", new Check() {
            @Override
            public boolean holds() {
                return steps.getChildCount() == 2;
            }
        });
        assertEquals(reason, ((EditText) details.findViewById(R.id.ed_arkq_ssly)).getText().toString());
        assertEquals("迟到时间：", ((TextView) details.findViewById(R.id.tv_aekq_timename)).getText().toString());
        assertTrue(texts(details).contains("陈静"));
        assertTrue(texts(details).contains("待审核"));
        destroy(details);
        destroy(list);
    }
}
