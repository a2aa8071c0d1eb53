/*
 * Robolectric tests of the leave module and of the home page's QR scanner, which act through taps
 * and check the records in server.store ("leaves", "cusAttnRecords" and "follows"). leaveList logs
 * in and waits for the list's two requests. Before each synthetic tap, tap and debounced reset
 * both click-debounce clocks, while choose and pickTime drive the app's list popup and wheel date
 * picker. scan feeds zxing-drawn QR frames to the shadow camera, shrinking the code until
 * NewCaptureActivity finishes, and reads the activity's private mCamera and mDecoding by
 * reflection. Tests rely on seed leaves 501, 502 and 504 and on a new request being stored as 505.
 */
package com.zenvotra.estudent;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.velvatra.commonlib.applib.imageselector.MediaChooseMode;
import com.velvatra.commonlib.applib.timedialog.views.WheelView;
import com.velvatra.commonlib.applib.zxing.activity.NewCaptureActivity;
import com.zenvotra.estudent.ui.NewMainActivity;
import com.zenvotra.estudent.ui.askfor.AskForApplyActivity;
import com.zenvotra.estudent.ui.askfor.AskForDetailActivity;
import com.zenvotra.estudent.ui.askfor.AskForScanResultActivity;
import com.zenvotra.estudent.ui.home.AskforOnlineListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My leave requests, applying for leave, viewing, revoking and attaching a photo, the gate and dorm scans, the home page's scan. */
@RunWith(RobolectricTestRunner.class)
public class LeaveTest extends AppTestBase {

    /** From the home grid to the list of my leave requests. */
    static AskforOnlineListActivity leaveList() {
        // The seed account 20210101 is the default, and applicationNeeds... logs in with another
        // account.
        return leaveList("20210101");
    }

    /** As leaveList, logged in with a seed account. */
    static AskforOnlineListActivity leaveList(String account) {
        // MainTest.home(account) logs in as that account before 我的请假 is tapped in the home grid.
        NewMainActivity main = MainTest.home(account);
        MainTest.tapFunction(main, "我的请假");
        final AskforOnlineListActivity list = open(AskforOnlineListActivity.class);
        waitUntil("the waiting list", new Check() {
            @Override
            public boolean holds() {
                // Both requests must have been made, the waiting page's records and the totals, so
                // a test reads the list only after it has asked for its data.
                return server.requests.contains("GET /bpm/api/leave/v0.1/mine/wait/records")
                        && server.requests.contains("GET /bpm/api/leave/v0.1/mine/totals");
            }
        });
        return list;
    }

    /** A tap a person makes, more than the debounce time after the last one. */
    static void tap(View view) {
        // Both debounce clocks are reset first, so the click is never dropped as a double tap.
        debounced();
        view.performClick();
        advance(0);
    }

    /** A person's taps are more than the debounce time apart. */
    static void debounced() {
        try {
            // BtnClickUtils keeps its last click time in a static long field, so setLong is given
            // a null target.
            java.lang.reflect.Field last = com.velvatra.common.utils.BtnClickUtils.class.getDeclaredField("mLastClickTime");
            last.setAccessible(true);
            // Zero makes the time since the last click as large as possible, so the next click
            // passes.
            last.setLong(null, 0L);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field fails the test rather than letting taps be dropped
            // without notice.
            throw new AssertionError(e);
        }
        // NoDoubleClickUtils has its own clock, which is reset through its own method.
        com.velvatra.common.utils.NoDoubleClickUtils.initLastClickTime();
    }

    /** Picks an item of the ListViewDialog that the latest popup shows. */
    static void choose(String label) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        // The popup's listView holds the labels, and each is compared with equals, so the
        // adapter's items must be the label strings themselves.
        ListView list = (ListView) popup.getContentView().findViewById(R.id.listView);
        for (int i = 0; i < list.getCount(); i++) {
            if (label.equals(list.getItemAtPosition(i))) {
                debounced();
                // getChildAt(i) is used as the item's view, which matches position i only while
                // the list is unscrolled; the id passed is the position.
                list.performItemClick(list.getChildAt(i), i, i);
                advance(0);
                return;
            }
        }
        throw new AssertionError(label + " not offered");
    }

    /** Picks a time on the date-time picker the field opens: the same day next year, at hour:minute. */
    static void pickTime(View field, int hour, int minute) {
        // Tapping the field opens the picker as the latest dialog.
        tap(field);
        Dialog picker = ShadowDialog.getLatestDialog();
        List<WheelView> wheels = new ArrayList<WheelView>();
        // WheelViews are collected in depth-first layout order, and this helper uses index 0 as
        // the year, 3 as the hour and 4 as the minute.
        wheels(picker.getWindow().getDecorView(), wheels);
        // Choosing next year keeps the picked times in the future whatever today is.
        String nextYear = String.valueOf(java.util.Calendar.getInstance().get(java.util.Calendar.YEAR) + 1);
        for (int i = 0; i < wheels.get(0).getAdapter().getItemsCount(); i++) {
            // The year wheel is matched by its item text; if no item matches, the wheel stays
            // where it was.
            if (nextYear.equals(wheels.get(0).getAdapter().getItem(i))) {
                wheels.get(0).setCurrentItem(i);
            }
        }
        // Hour and minute are set by index, so hour 8 is item 8, which the stored 08:00:00
        // confirms.
        wheels.get(3).setCurrentItem(hour);
        wheels.get(4).setCurrentItem(minute);
        // 确定 is found by its text in the dialog's decor view, and the click hands the time to the
        // field.
        StartTest.findText(picker.getWindow().getDecorView(), "确定").performClick();
        advance(0);
    }

    private static void wheels(View view, List<WheelView> out) {
        // A WheelView's own children are not searched, so nested wheels are not counted twice.
        if (view instanceof WheelView) {
            out.add((WheelView) view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                wheels(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    static JsonObject leave(String leaveId) {
        // The search is linear over leaves by the string leaveId, and it returns null when none
        // matches, so tests can poll until a request appears.
        for (com.google.gson.JsonElement e : server.store.getAsJsonArray("leaves")) {
            if (e.getAsJsonObject().get("leaveId").getAsString().equals(leaveId)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    @Test
    public void applicationAppearsInTheWaitingList() {
        final AskforOnlineListActivity list = leaveList();
        waitUntil("the seed's waiting request", new Check() {
            @Override
            public boolean holds() {
                // The seed's waiting request must show before a new one is added, so the reload
                // after the send can be told apart.
                return texts(list).contains("开始时间：2026-12-25 17:00");
            }
        });
        tap(list.findViewById(R.id.title_right_img));
        ActivityController<AskForApplyActivity> form = openScreen(AskForApplyActivity.class);
        AskForApplyActivity apply = form.get();
        // askfor_apply_tps picks where the student is, and askfor_apply_type picks the kind of
        // leave.
        tap(apply.findViewById(R.id.askfor_apply_tps));
        choose("我在校外");
        tap(apply.findViewById(R.id.askfor_apply_type));
        choose("病假");
        // Choosing 我在校外 sets the outside field to 是 without a tap of its own.
        assertEquals("是", ((TextView) apply.findViewById(R.id.askfor_apply_outside)).getText().toString());
        pickTime(apply.findViewById(R.id.askfor_apply_start), 8, 0);
        pickTime(apply.findViewById(R.id.askfor_apply_end), 17, 30);
        // 08:00 to 17:30 on the same day gives 9 hours 30 minutes.
        assertEquals("9小时30分钟", ((TextView) apply.findViewById(R.id.askfor_apply_duration)).getText().toString());
        ((EditText) apply.findViewById(R.id.askfor_apply_reason)).setText("牙疼去医院看牙");
        tap(apply.findViewById(R.id.title_right_btn));
        waitUntil("the request stored", new Check() {
            @Override
            public boolean holds() {
                return leave("505") != null;
            }
        });
        JsonObject stored = leave("505");
        // The stored codes: type 1 for 病假, leaveLocation 2 for 我在校外, and isOutSchool 1 for 是.
        assertEquals(1, stored.get("type").getAsInt());
        assertEquals(2, stored.get("leaveLocation").getAsInt());
        assertEquals(1, stored.get("isOutSchool").getAsInt());
        assertEquals("牙疼去医院看牙", stored.get("reason").getAsString());
        assertTrue(stored.get("startTime").getAsString().endsWith(" 08:00:00"));
        assertTrue(stored.get("endTime").getAsString().endsWith(" 17:30:00"));
        // The first 16 characters, yyyy-MM-dd HH:mm, are the form in which the list rows show a
        // start.
        final String start = stored.get("startTime").getAsString().substring(0, 16);
        waitUntil("the form closed and the list reloaded", new Check() {
            @Override
            public boolean holds() {
                return texts(list).contains("开始时间：" + start);
            }
        });
        // The form must have closed by itself after the send.
        assertTrue(apply.isFinishing());
        destroy(form);
    }

    /** Taps the row of the list that shows the text, on the page the list's pager shows. */
    static void tapRow(final Activity screen, final String text) {
        // The text may arrive with a response, so the wait comes before the search.
        waitUntil("the row " + text, new Check() {
            @Override
            public boolean holds() {
                return texts(screen).contains(text);
            }
        });
        // Only visible views are searched, so a row on a pager page that is not shown is passed
        // over.
        View row = visibleText(screen.getWindow().getDecorView(), text);
        // The climb stops at the direct child of the AdapterView, which is the row view that
        // performItemClick needs.
        while (!(row.getParent() instanceof android.widget.AdapterView)) {
            row = (View) row.getParent();
        }
        android.widget.AdapterView<?> list = (android.widget.AdapterView<?>) row.getParent();
        // getPositionForView maps the row to its adapter position even when the list is scrolled.
        int position = list.getPositionForView(row);
        // The list's item click listener is reached through the same debounced path that taps use.
        debounced();
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        advance(0);
    }

    private static View visibleText(View view, String text) {
        // A view that is not VISIBLE prunes its whole subtree, since its children cannot be seen
        // either.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // The text is trimmed before the exact comparison, and the first match in depth-first
        // order is returned.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = visibleText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** From my leave requests to the detail of the waiting request 504. */
    static ActivityController<AskForDetailActivity> waitingDetail() {
        AskforOnlineListActivity list = leaveList();
        // Request 504 is the waiting row with this start time.
        tapRow(list, "开始时间：2026-12-25 17:00");
        final ActivityController<AskForDetailActivity> detail = openScreen(AskForDetailActivity.class);
        waitUntil("the detail", new Check() {
            @Override
            public boolean holds() {
                // The reason text shows that the detail's request has answered.
                return texts(detail.get()).contains("周末回家看望生病的奶奶");
            }
        });
        return detail;
    }

    @Test
    public void revokeMovesTheRequestToTheCompletedList() {
        ActivityController<AskForDetailActivity> controller = waitingDetail();
        AskForDetailActivity detail = controller.get();
        // the approvers: the head teacher has it, the office's turn is to come
        assertTrue(texts(detail).contains("班主任审批"));
        assertTrue(texts(detail).contains("（陈静）"));
        assertTrue(texts(detail).contains("审批中"));
        // The action button reads 撤销 while the request is waiting.
        Button action = (Button) detail.findViewById(R.id.askfor_action);
        assertEquals("撤销", action.getText().toString());
        tap(action);
        PopupWindow confirm = shadowOf(app()).getLatestPopupWindow();
        // dialog_update_ensure confirms the revoke in the popup that the action opened.
        tap(confirm.getContentView().findViewById(R.id.dialog_update_ensure));
        waitUntil("the revoke", new Check() {
            @Override
            public boolean holds() {
                return "撤销成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // finalResult 4 is the stored state after a revoke, and the action button is then hidden.
        assertEquals(4, leave("504").get("finalResult").getAsInt());
        assertEquals(View.GONE, action.getVisibility());
        // The title's back arrow closes the detail.
        tap(detail.findViewById(R.id.title_left_img));
        assertTrue(detail.isFinishing());
        destroy(controller);
    }

    @Test
    public void photoAttachesToTheRequest() throws Exception {
        ActivityController<AskForDetailActivity> controller = waitingDetail();
        AskForDetailActivity detail = controller.get();
        // tv_add_img opens the popup of photo sources.
        tap(detail.findViewById(R.id.tv_add_img));
        PopupWindow choices = shadowOf(app()).getLatestPopupWindow();
        tap(choices.getContentView().findViewById(R.id.btn_pick_photo));
        ActivityController<MediaChooseMode> chooser = openScreen(MediaChooseMode.class);
        // The gallery intent that the chooser started is kept, so the result can be answered
        // against it.
        Intent gallery = shadowOf(app()).getNextStartedActivity();
        assertNotNull(gallery);
        // the person picks a photo of the doctor's note in the gallery
        java.io.File photo = new java.io.File(app().getCacheDir(), "note.png");
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(8, 8, android.graphics.Bitmap.Config.ARGB_8888);
        // The PNG is written from a blank 8x8 bitmap, and its bytes are compared with the upload
        // below.
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(photo)) {
            bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent picked = new Intent();
        picked.putStringArrayListExtra("data", new ArrayList<String>(java.util.Collections.singletonList(photo.getAbsolutePath())));
        // The result carries the photo's absolute path in the data list extra, as the gallery
        // would.
        shadowOf(chooser.get()).receiveResult(gallery, Activity.RESULT_OK, picked);
        advance(0);
        waitUntil("the photo attached", new Check() {
            @Override
            public boolean holds() {
                return "图片上传成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        String attachment = leave("504").get("attachment").getAsString();
        // The attachment is a URL under the server's public path, and its last segment is the
        // upload id.
        assertTrue(attachment, attachment.startsWith("http://" + server.host() + "/cs/api/cs/v0.1/public/"));
        String id = attachment.substring(attachment.lastIndexOf('/') + 1);
        // The uploaded bytes must equal the file's bytes, so the photo is sent unchanged.
        assertTrue(java.util.Arrays.equals(java.nio.file.Files.readAllBytes(photo.toPath()), server.uploads.get(id)));
        destroy(chooser);
        destroy(controller);
    }

    /** The QR code of the text as zxing draws it, centred in width x height modules' pixels. */
    static com.google.zxing.common.BitMatrix qrCode(String text, int width, int height) throws Exception {
        // The UTF-8 hint lets Chinese text be encoded. QRCodeWriter scales the code up to the size
        // asked for, but never below the code's own size with its margin, so for too small a side
        // the matrix comes out wider than asked, which the callers' assertions catch.
        return new com.google.zxing.qrcode.QRCodeWriter().encode(text, com.google.zxing.BarcodeFormat.QR_CODE, width, height,
                java.util.Collections.singletonMap(com.google.zxing.EncodeHintType.CHARACTER_SET, "UTF-8"));
    }

    /**
     * The scanner the app opened reads the code with the back camera, which under Robolectric is its
     * ShadowCamera: once the preview's surface is made, the camera delivers preview frames of the
     * code (NV21 of the preview size the scanner set: the code as the Y plane, grey chroma), the code
     * a little smaller in each as the phone is moved, until the scanner has read one (at most down to
     * one pixel a module). zxing passes over a few codes drawn at one size, as it does a blurred
     * frame.
     */
    static void scan(String text) throws Exception {
        // A back-facing camera with orientation 90 is declared as camera 0 before the scanner
        // opens; scannerWithoutACamera... declares none.
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        ShadowCamera.addCameraInfo(0, back);
        final ActivityController<NewCaptureActivity> scanner = openScreen(NewCaptureActivity.class);
        SurfaceView preview = (SurfaceView) scanner.get().findViewById(R.id.capture_preview);
        // No surface is made under Robolectric, so each callback's surfaceCreated is called by
        // hand, and the scanner opens the camera and starts its preview there.
        for (SurfaceHolder.Callback callback : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(preview.getHolder());
        }
        // The private mCamera gives the camera the scanner opened, whose preview size sets the
        // frame layout.
        java.lang.reflect.Field opened = NewCaptureActivity.class.getDeclaredField("mCamera");
        opened.setAccessible(true);
        Camera camera = (Camera) opened.get(scanner.get());
        assertTrue(shadowOf(camera).isPreviewing());
        final Camera.Size size = camera.getParameters().getPreviewSize();
        final java.lang.reflect.Field decoding = NewCaptureActivity.class.getDeclaredField("mDecoding");
        decoding.setAccessible(true);
        // The side starts at the preview height and shrinks by 20 each frame until the scanner
        // finishes, for example 480, 460, 440 for a preview 480 high.
        for (int side = size.height; !scanner.get().isFinishing(); side -= 20) {
            com.google.zxing.common.BitMatrix code = qrCode(text, side, side);
            // A matrix wider than side means the code no longer fits, so the test fails instead of
            // feeding cropped frames.
            assertEquals("no frame of the code was read", side, code.getWidth());
            // An NV21 frame is a Y plane of width*height bytes followed by width*height/2 bytes of
            // chroma; for 640x480 that is 307200 + 153600 = 460800 bytes.
            byte[] frame = new byte[size.width * size.height * 3 / 2];
            java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) 255);
            // A chroma of 128 is neutral, so the frame is grey apart from its Y plane.
            java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    // The code is centred: with width 640, height 480 and side 440, pixel (0, 0)
                    // lands at row 20, column 100. Dark modules are 0 and light ones 255.
                    frame[(y + (size.height - side) / 2) * size.width + x + (size.width - side) / 2] = code.get(x, y) ? 0 : (byte) 255;
                }
            }
            // invokePreviewCallback delivers the frame to the callback that the scanner registered
            // with the camera.
            shadowOf(camera).invokePreviewCallback(frame);
            waitUntil("the frame decoded", new Check() {
                @Override
                public boolean holds() {
                    try {
                        // mDecoding false means the decoder is done with this frame, read or not,
                        // and the loop then checks whether the scanner finished.
                        return !decoding.getBoolean(scanner.get());
                    } catch (IllegalAccessException e) {
                        throw new AssertionError(e);
                    }
                }
            });
        }
        // The scanner must release its camera when destroyed.
        destroy(scanner);
        assertTrue(shadowOf(camera).isReleased());
        advance(0);
    }

    /** From my leave requests' completed page to a request's detail, by the start the row shows. */
    static ActivityController<AskForDetailActivity> completedDetail(String start) {
        AskforOnlineListActivity list = leaveList();
        // The tab's text is matched with its trailing space, as the indicator shows it.
        tap(StartTest.findText(list.findViewById(R.id.tab_indicator), "完成 "));
        tapRow(list, "开始时间：" + start);
        final ActivityController<AskForDetailActivity> detail = openScreen(AskForDetailActivity.class);
        waitUntil("the detail", new Check() {
            @Override
            public boolean holds() {
                // title_right_img becomes visible once the detail has loaded, and it is also the
                // scan entry that the gate and dorm tests tap.
                return detail.get().findViewById(R.id.title_right_img).getVisibility() == View.VISIBLE;
            }
        });
        return detail;
    }

    @Test
    public void gateCodeRecordsLeavingSchool() throws Exception {
        ActivityController<AskForDetailActivity> controller = completedDetail("2026-12-05 08:00");
        tap(controller.get().findViewById(R.id.title_right_img));
        // The gate code is scanned from request 501's detail, which then opens the scan result
        // screen.
        scan("GATE7F3A9C");
        waitForNextScreen();
        ActivityController<AskForScanResultActivity> result = openScreen(AskForScanResultActivity.class);
        assertTrue(texts(result.get()).contains("同意离校"));
        // finalResult 6 records leaving school, and the first scan entry names the gate.
        assertEquals(6, leave("501").get("finalResult").getAsInt());
        assertEquals("南门离校", leave("501").getAsJsonArray("scans").get(0).getAsJsonObject().get("what").getAsString());
        // scan_btn closes the result screen.
        tap(result.get().findViewById(R.id.scan_btn));
        assertTrue(result.get().isFinishing());
        destroy(result);
        destroy(controller);
    }

    @Test
    public void backToTheDormNeedsTheDormTeachersCode() throws Exception {
        ActivityController<AskForDetailActivity> controller = completedDetail("2026-11-20 08:00");
        // the gate's code is not a dorm teacher's: refused before anything is sent
        tap(controller.get().findViewById(R.id.title_right_img));
        scan("GATE7F3A9C");
        // The refusal is only a toast, so the wait polls for its text.
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                return "二维码非法".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // No dorm request may have been made for the gate's code.
        assertFalse(server.requests.toString().contains("/leave/v0.1/dorm/"));
        // a code the dorm teacher's app showed, then withdrawn
        tap(controller.get().findViewById(R.id.title_right_img));
        scan("{\"qrVal\":\"D3X0000\",\"teacherId\":\"20002\"}");
        waitUntil("the refusal", new Check() {
            @Override
            public boolean holds() {
                // This text is the refusal of the withdrawn dorm code, and the valid code is
                // scanned next from the same detail.
                return "二维码已失效，请重新扫描".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        tap(controller.get().findViewById(R.id.title_right_img));
        scan("{\"qrVal\":\"D3X8F2A61\",\"teacherId\":\"20002\"}");
        waitForNextScreen();
        ActivityController<AskForScanResultActivity> result = openScreen(AskForScanResultActivity.class);
        // The result screen shows 已归寝 for request 502.
        assertTrue(texts(result.get()).contains("已归寝"));
        // the leave ended at noon of 2026-11-20: back late
        assertEquals(12, leave("502").get("finalResult").getAsInt());
        destroy(result);
        destroy(controller);
    }

    /** The scan icon in the home page's title. */
    static View homeScanIcon(NewMainActivity main) {
        for (androidx.fragment.app.Fragment f : main.getSupportFragmentManager().getFragments()) {
            // The scan icon lives in MainHomeNewFragment's view, so the fragment is searched for
            // rather than the activity.
            if (f instanceof com.zenvotra.estudent.ui.fragment.MainHomeNewFragment) {
                return f.getView().findViewById(R.id.my_user_code);
            }
        }
        throw new AssertionError("no home page");
    }

    /** What a teacher's app shows for a roll call: the attendance payload inside the app's own QR format. */
    static String rollCallCode(String rid, long made) {
        JsonObject payload = new JsonObject();
        // The roll-call id, service URL, type, name and place make up the payload a teacher's code
        // carries.
        payload.addProperty("rid", rid);
        payload.addProperty("url", "http://api.service.example/eschool/api/cusAttn/v0.1/scan");
        payload.addProperty("type", 1);
        payload.addProperty("name", "晚自习考勤");
        payload.addProperty("address", "3号教学楼201");
        // The timestamp is the made time in milliseconds, as a string, which the expiry test sets
        // an hour back.
        payload.addProperty("timestamp", String.valueOf(made));
        // QrHelpEntity wraps the payload with the ATTENDANCE type, and its toString is the text
        // put in the QR code.
        return new com.velvatra.common.bean.QrHelpEntity(com.velvatra.common.bean.QrHelpEntity.QrType.ATTENDANCE, payload.toString()).toString();
    }

    @Test
    public void homeScanChecksInToARollCall() throws Exception {
        NewMainActivity main = MainTest.home();
        tap(homeScanIcon(main));
        // A current timestamp keeps the first code fresh.
        scan(rollCallCode("R701B", System.currentTimeMillis()));
        waitUntil("the check-in", new Check() {
            @Override
            public boolean holds() {
                return "扫码成功".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Index 3 assumes three records before this check-in, and the record's userId is the
        // logged-in account.
        JsonObject record = server.store.getAsJsonArray("cusAttnRecords").get(3).getAsJsonObject();
        assertEquals("R701B", record.get("rid").getAsString());
        assertEquals("10001", record.get("userId").getAsString());
        // the same roll call again, and a code shown too long ago
        tap(homeScanIcon(main));
        // Scanning the same roll call twice is refused, and no second record is made.
        scan(rollCallCode("R701B", System.currentTimeMillis()));
        waitUntil("the second scan refused", new Check() {
            @Override
            public boolean holds() {
                return "已签到，请勿重复扫码".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        tap(homeScanIcon(main));
        // 3600000 ms is one hour, long enough for the code to be refused as expired.
        scan(rollCallCode("R702A", System.currentTimeMillis() - 3600000L));
        waitUntil("the old code refused", new Check() {
            @Override
            public boolean holds() {
                return "二维码已过期，请刷新后重新扫描".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // a code naming another server gets neither the check-in nor the token
        tap(homeScanIcon(main));
        // Only the host in the payload's URL is changed, and the code is refused outright.
        scan(rollCallCode("R701B", System.currentTimeMillis()).replace("api.service.example", "elsewhere.example"));
        waitUntil("the foreign code refused", new Check() {
            @Override
            public boolean holds() {
                return "无法识别二维码".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // Four records means only the first scan of this test was stored.
        assertEquals(4, server.store.getAsJsonArray("cusAttnRecords").size());
    }

    @Test
    public void homeScanOpensAnAddressAndRefusesOtherText() throws Exception {
        NewMainActivity main = MainTest.home();
        tap(homeScanIcon(main));
        // An http address scanned from the home page opens MyBaseWebViewActivity with the address
        // as KEY_URL.
        scan("http://" + server.host() + "/pages/service.html");
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(com.velvatra.common.app.activity.MyBaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://" + server.host() + "/pages/service.html", web.getStringExtra("KEY_URL"));
        tap(homeScanIcon(main));
        scan("GATE7F3A9C");
        // Text that is neither an address nor the app's own format is refused with a toast at
        // once, with no wait.
        assertEquals("此二维码无效，请重新扫描!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void scannerWithoutACameraReadsAPictureFromTheAlbum() throws Exception {
        NewMainActivity main = MainTest.home();
        tap(homeScanIcon(main));
        // no camera declared: the scanner says so, and 相册 reads the code from a picture
        ActivityController<NewCaptureActivity> scanner = openScreen(NewCaptureActivity.class);
        // With no camera declared, the scanner says so in a toast as it opens.
        assertEquals("未找到后置摄像头，可从相册选择二维码图片", ShadowToast.getTextOfLatestToast());
        tap(scanner.get().findViewById(R.id.capture_album));
        // capture_album starts a picker, whose intent is kept to answer with each picture.
        Intent pick = shadowOf(scanner.get()).getNextStartedActivity();
        // a picture zxing passes over ("未识别到二维码") is followed by another, of another size
        for (int side = 300; !scanner.get().isFinishing(); side -= 20) {
            com.google.zxing.common.BitMatrix code = qrCode("http://" + server.host() + "/pages/service.html", side, side);
            assertEquals("no picture of the code was read", side, code.getWidth());
            java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(side, side, java.awt.image.BufferedImage.TYPE_INT_RGB);
            for (int y = 0; y < side; y++) {
                for (int x = 0; x < side; x++) {
                    image.setRGB(x, y, code.get(x, y) ? 0x000000 : 0xffffff);
                }
            }
            java.io.File picture = java.io.File.createTempFile("code", ".png", app().getCacheDir());
            // The picture is drawn with java.awt and written as a PNG in the cache directory.
            javax.imageio.ImageIO.write(image, "png", picture);
            // The toast is reset so that the wait sees this picture's refusal, not the one before.
            ShadowToast.reset();
            shadowOf(scanner.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(picture)));
            final Activity reading = scanner.get();
            waitUntil("the picture read", new Check() {
                @Override
                public boolean holds() {
                    // The wait ends when the picture was read and the scanner finished, or when it
                    // was refused and another size is tried.
                    return reading.isFinishing() || "未识别到二维码".equals(ShadowToast.getTextOfLatestToast());
                }
            });
        }
        destroy(scanner);
        // A read picture starts the web view for the address, as a camera scan does.
        Intent web = shadowOf(app()).getNextStartedActivity();
        assertEquals(com.velvatra.common.app.activity.MyBaseWebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://" + server.host() + "/pages/service.html", web.getStringExtra("KEY_URL"));
    }

    /** Taps the button of the prompt the app shows last. */
    static void answerPrompt(String button) {
        android.app.Dialog prompt = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertNotNull("no prompt", prompt);
        // The button is found by its text in the prompt's decor view and tapped with the debounce
        // reset.
        tap(StartTest.findText(prompt.getWindow().getDecorView(), button));
    }

    @Test
    public void homeScanOfAContactsCodeAsksToBeFriends() throws Exception {
        NewMainActivity main = MainTest.home();
        // the code a person's own page shows (MyQRCodeActivity)
        String code = new com.velvatra.common.bean.QrHelpEntity(com.velvatra.common.bean.QrHelpEntity.QrType.ADD_FRIEND, "im20001").toString();
        tap(homeScanIcon(main));
        // The contact code is scanned twice: first cancelled, then confirmed.
        scan(code);
        answerPrompt("取消");
        advance(500);
        // After 取消 the follows count stays at its earlier 2, so nothing was sent.
        assertEquals(2, server.store.getAsJsonArray("follows").size());
        tap(homeScanIcon(main));
        scan(code);
        answerPrompt("确定");
        waitUntil("the request", new Check() {
            @Override
            public boolean holds() {
                return "扫码成功，已发送好友申请".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // The new follow is at index 2, from the logged-in student's IM id to the contact's, with
        // followType 1.
        JsonObject follow = server.store.getAsJsonArray("follows").get(2).getAsJsonObject();
        assertEquals("im10001", follow.get("from").getAsString());
        assertEquals("im20001", follow.get("to").getAsString());
        assertEquals(1, follow.get("followType").getAsInt());
    }

    @Test
    public void applicationNeedsAnEndAfterTheStartAndAReasonAndGoesToTheHeadTeacherOfTheClass() {
        // 周琳 of 计算机应用2102班, whose head teacher is 何平
        AskforOnlineListActivity list = leaveList("20210201");
        tap(list.findViewById(R.id.title_right_img));
        // The apply form is taken with open, since this test keeps the activity rather than its
        // controller.
        AskForApplyActivity apply = open(AskForApplyActivity.class);
        tap(apply.findViewById(R.id.askfor_apply_tps));
        choose("我在校内");
        tap(apply.findViewById(R.id.askfor_apply_type));
        choose("事假");
        tap(apply.findViewById(R.id.askfor_apply_outside));
        // The outside field is set by hand here, as 否.
        choose("否");
        pickTime(apply.findViewById(R.id.askfor_apply_start), 17, 30);
        pickTime(apply.findViewById(R.id.askfor_apply_end), 8, 0);
        // An end before the start is refused, and the end field is cleared.
        assertEquals("结束时间不能早于开始时间", ShadowToast.getTextOfLatestToast());
        assertEquals("", ((TextView) apply.findViewById(R.id.askfor_apply_end)).getText().toString());
        pickTime(apply.findViewById(R.id.askfor_apply_end), 21, 0);
        // 17:30 to 21:00 gives 3 hours 30 minutes.
        assertEquals("3小时30分钟", ((TextView) apply.findViewById(R.id.askfor_apply_duration)).getText().toString());
        tap(apply.findViewById(R.id.title_right_btn));
        // An empty reason is refused with a toast, and no POST is made.
        assertEquals("请输入请假原因（必填）", ShadowToast.getTextOfLatestToast());
        advance(500);
        assertFalse(server.requests.contains("POST /bpm/api/leave/v0.1/request"));
        assertFalse(apply.isFinishing());
        ((EditText) apply.findViewById(R.id.askfor_apply_reason)).setText("参加计算机等级考试");
        tap(apply.findViewById(R.id.title_right_btn));
        // This time the form must close once the request is sent.
        waitUntilFinished("the request sent", apply);
        // The first approval node of the stored request is the class's head teacher, with that
        // teacher's uId.
        JsonObject head = leave("505").getAsJsonArray("approvalNodes").get(0).getAsJsonObject();
        assertEquals("何平", head.get("name").getAsString());
        assertEquals("20006", head.get("uId").getAsString());
        destroy(apply);
    }
}
