/*
 * Handles JPush broadcasts for the student app. Custom messages and received notifications are
 * parsed from the EXTRA JSON into PushResp, and the action is mapped to an app-wide "..._CHANGED"
 * broadcast so that open pages can refresh their lists. On Android O and later, a received
 * notification is also rebuilt on a fixed channel by disposeOnpushMsg, which passes its builder to
 * openJump so that tapping it opens the target page. When a notification is opened, openJump
 * starts that page directly. openANNOop and openXZXX build the intents for two of the actions, and
 * printBundle formats the extras for logging.
 */
package com.zenvotra.estudent.ui;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.velvatra.common.app.activity.DetailWebActivity;
import com.velvatra.common.app.activity.MyBaseWebViewActivity;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.PushResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.SharedUtil;
import com.zenvotra.estudent.R;
import com.zenvotra.estudent.ui.askfor.AskForDetailActivity;
import com.zenvotra.estudent.ui.home.GradeStudentDataActivity;
import com.zenvotra.estudent.ui.home.PrincipalMailboxListActivity;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class MyJPushReciver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        LogUtils.i("学生端,推送onReceive -" + intent.getAction() + ", extras:  " + printBundle(bundle));
        // Stays null until an action matches; while it is null, no broadcast is sent.
        Intent i = null;
        // Registration, rich-push callback and connection events fall into empty branches and are
        // ignored.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            System.out.println("学生端,推送onReceive -收到了自定义消息。消息内容是：" +
                    bundle.getString("cn.jpush.android.MESSAGE"));

            PushResp pushResp = JsonUtil.jsonToBean(bundle.getString("cn.jpush.android.EXTRA"), PushResp.class);

            // When jsonToBean returns null, the message is dropped without any broadcast.
            if(pushResp == null){
                return;
            }

            String action = pushResp.getAction();

            // Only SHARE_SPACE, JOB and MAIL map to broadcasts; any other action leaves i null.
            if ("SHARE_SPACE".equals(action)) {
                //共享空间推送
                i = new Intent("SHARE_SPACE_CHANGED");
            } else if ("JOB".equals(action)) {
                //作业推送
                i = new Intent("JOB_CHANGED");
            } else if ("MAIL".equals(action)) {
                //校长邮箱推送
                i = new Intent("MAIL_CHANGED");
            }

            if (i != null) {
                //发送广播通知页面更新列表
                context.sendBroadcast(i);
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            // On O and later the notification is reposted with its own channel and tap target; i
            // is still null at this point, so openJump builds the intent itself.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // 通知ID
                int notifactionId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
                disposeOnpushMsg(context, bundle, notifactionId, i);
            }

            // EXTRA is parsed again here, separately from the parse inside openJump, because this
            // branch only decides which refresh broadcast to send.
            PushResp pushResp = JsonUtil.jsonToBean(bundle.getString("cn.jpush.android.EXTRA"), PushResp.class);
            if(pushResp == null){
                return;
            }
            String action = pushResp.getAction();
            // ANNO and LEAVE_TIP arrive as notifications, whereas SHARE_SPACE, JOB and MAIL arrive
            // as custom messages.
            if ("ANNO".equals(action)) {
                //通告推送
                i = new Intent("ANNO_CHANGED");
            } else if ("LEAVE_TIP".equals(action)) {
                //请假推送
                i = new Intent("LEAVE_TIP_CHANGED");
            }

            if (i != null) {
                //发送广播通知页面更新列表
                context.sendBroadcast(i);
            }

        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            //当点击通知时，打开对应的页面
            openJump(context, bundle, i, null);

        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {

        } else if("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {

        }
    }

    /**
     * Maps the PushResp action to a target activity intent. Each matched branch overwrites i; if
     * no branch matches, the caller's i is used. With a builder on O and later, the intent becomes
     * the notification's tap action; otherwise it is started at once.
     */
    private void openJump(Context context, Bundle bundle, Intent i, Notification.Builder builder) {
        PushResp pushResp = JsonUtil.jsonToBean(bundle.getString("cn.jpush.android.EXTRA"), PushResp.class);
        if(pushResp == null){
            return;
        }
        // While the KEY_HUAWEI_STU flag is true, no page is opened and no tap target is attached.
        if (!SharedUtil.getBoolean(context, "KEY_HUAWEI_STU", false)){
            String action = pushResp.getAction();
            if ("ANNO".equals(action)) {//通告
                i = openANNOop(context, pushResp);
            } else if ("LEAVE_TIP".equals(action)) {//处理回馈
                i = new Intent(context, AskForDetailActivity.class);
                i.putExtra("KEY_LEAVE_ID", pushResp.getKEY_LEAVE_ID());
                i.putExtra("KEY_QUERY_TYPE", pushResp.getKEY_LEAVE_TYPE());
            } else if ("EXAM_SCORE".equals(action)) {//考试回馈
                i = new Intent(context, GradeStudentDataActivity.class);
                i.putExtra("KEY_TITLE", "成绩查询");
            } else if ("ATTENDANCE_STATUS".equals(action)) {//点名推送
                // The attendance URL needs the token and the first school's id, so the tap does
                // nothing without a cached login and a non-empty school list; for example, URL u
                // with token t and school s becomes u?accessToken=t&schoolId=s.
                LoginResp loginResp = AppUtil.getCacheResp(context, LoginResp.class);
                if (loginResp == null || loginResp.getSchoolInfo() == null || loginResp.getSchoolInfo().isEmpty()) {
                    return;
                }
                i = new Intent(context, DetailWebActivity.class);
                i.putExtra("KEY_TITLE", "【课堂点名】考勤明细");
                i.putExtra("KEY_URL", pushResp.getKEY_URL()+"?accessToken="+loginResp.getAccessToken()+"&schoolId="+loginResp.getSchoolInfo().get(0).getSchoolId());
            } else if ("MESSAGE_CENTER".equals(action)) {//通用的消息中心
                LoginResp loginResp = AppUtil.getCacheResp(context, LoginResp.class);
                if (loginResp == null) {
                    return;
                }
                i = new Intent(context, DetailWebActivity.class);
                i.putExtra("KEY_TITLE", "消息中心");
                // Unlike the other URLs, the access token is sent here as the userId parameter,
                // and the role is fixed to student.
                i.putExtra("KEY_URL", loginResp.getMessageCenterUrl()+"?userId="+loginResp.getAccessToken()+"&userRole=student");
            } else if ("XZXX".equals(action)) {
                i = openXZXX(context, pushResp);
            }
            if (i != null) {
                // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP
                // clears any activities above an existing instance of the target.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                // 有通知构建器时设置点击跳转，否则直接打开页面
                if (builder != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    // The notification id doubles as the request code, so each notification gets
                    // its own PendingIntent, and FLAG_CANCEL_CURRENT replaces any earlier one with
                    // the same id.
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, bundle.getInt("cn.jpush.android.NOTIFICATION_ID"), i, PendingIntent.FLAG_CANCEL_CURRENT);
                    builder.setContentIntent(pendingIntent);
                } else {
                    context.startActivity(i);
                }
            }
        }
    }

    // 打印所有的 intent extra 数据
    private String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Known int and boolean keys are read with typed getters; all other keys go through
            // bundle.get.
            if (key.equals("cn.jpush.android.NOTIFICATION_ID")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if(key.equals("cn.jpush.android.CONNECTION_CHANGE")) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals("cn.jpush.android.EXTRA")) {
                // An empty EXTRA is skipped; otherwise each JSON field is appended on its own line
                // under the EXTRA key, and a parse error only logs and leaves those fields out.
                if (TextUtils.isEmpty(bundle.getString("cn.jpush.android.EXTRA"))) {
                    LogUtils.i("This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString("cn.jpush.android.EXTRA"));
                    Iterator<String> it =  json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next();
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    LogUtils.i("Get message extra JSON error!");
                }

            } else {
                sb.append("\nkey:" + key + ", value:" + bundle.get(key));
            }
        }
        return sb.toString();
    }

    /**
     * Builds a web page intent from the push title and URL. When KEY_MARK is non-empty,
     * accessToken and schoolId are appended to the URL, and flowDetail URLs also get accountId;
     * each later putExtra overwrites KEY_URL. Returns null when that login data is missing.
     */
    private Intent openANNOop(Context context, PushResp pushResp){
        Intent i = new Intent(context, MyBaseWebViewActivity.class);
        i.putExtra("KEY_TITLE", pushResp.getKEY_TITLE());
        i.putExtra("KEY_URL", pushResp.getKEY_URL());
        if(pushResp.getPOP_MARK() != null && !pushResp.getPOP_MARK().equals("")){
            i.putExtra("PUSH_WEB_BAR_INFO", pushResp.getPOP_MARK());
        }

        if (pushResp.getKEY_MARK() != null && !pushResp.getKEY_MARK().equals("")) {
            LoginResp loginResp = AppUtil.getCacheResp(context, LoginResp.class);
            if (loginResp == null || loginResp.getSchoolInfo() == null || loginResp.getSchoolInfo().isEmpty()) {
                return null;
            }
            i.putExtra("KEY_URL", pushResp.getKEY_URL()+"?accessToken="+loginResp.getAccessToken()+"&schoolId="+loginResp.getSchoolInfo().get(0).getSchoolId());
            // If the URL already has a query, the parameters are joined with & instead; for
            // example, a.html?x=1 becomes a.html?x=1&accessToken=t&schoolId=s.
            if (pushResp.getKEY_URL().indexOf("?") != -1) {
                i.putExtra("KEY_URL", pushResp.getKEY_URL()+"&accessToken="+loginResp.getAccessToken()+"&schoolId="+loginResp.getSchoolInfo().get(0).getSchoolId());
            }
            if (pushResp.getKEY_URL().indexOf("flowDetail") != -1) {
                // For example, .../flowDetail with token t, school s and account c becomes
                // .../flowDetail?accessToken=t&schoolId=s&accountId=c.
                i.putExtra("KEY_URL", DataConvertUtils.StringIsNullConvert(pushResp.getKEY_URL(), "")+"?accessToken="+loginResp.getAccessToken()+"&schoolId="+loginResp.getSchoolInfo().get(0).getSchoolId()+"&accountId="+loginResp.getAccountId());
                if (DataConvertUtils.StringIsNullConvert(pushResp.getKEY_URL(), "").indexOf("?") != -1) {
                    i.putExtra("KEY_URL", pushResp.getKEY_URL()+"&accessToken="+loginResp.getAccessToken()+"&schoolId="+loginResp.getSchoolInfo().get(0).getSchoolId()+"&accountId="+loginResp.getAccountId());
                }
            }
        }
        return i;
    }

    /**
     * pushResp is not read; the intent always opens the principal mailbox list with a fixed title.
     */
    private Intent openXZXX(Context context, PushResp pushResp) {
        Intent i = new Intent();
        i.setClass(context, PrincipalMailboxListActivity.class);
        i.putExtra("KEY_TITLE", "校长信箱");
        return i;
    }

    /**
     * Builds a notification on a fixed channel id, using the push alert as its text and the push
     * title, or a fallback app name when the title is null or empty. It then lets openJump attach
     * the tap target and posts the notification under the push's notification id.
     */
    @TargetApi(Build.VERSION_CODES.O)
    private void disposeOnpushMsg(Context context, Bundle bundle, int notifactionId, Intent i) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // 通知标题
        String title = bundle.getString("cn.jpush.android.TITLE");

        // 通知内容
        String message = bundle.getString("cn.jpush.android.ALERT");

        String channelId = "ezedu_student_nf_push_channer";
        Notification.Builder builder = new Notification.Builder(context, channelId);
        builder.setSmallIcon(R.drawable.appicon);
        builder.setAutoCancel(true);
        builder.setContentText("" + DataConvertUtils.StringIsNullConvert(message, ""));
        if (DataConvertUtils.StringIsNullConvert(title, "").equals("")) {
            builder.setContentTitle("e智教学生端");
        } else {
            builder.setContentTitle("" + title);
        }
        //点击打开
        openJump(context, bundle, i, builder);

        // Raises JPush's limit on the number of its notifications kept on screen to
        // Integer.MAX_VALUE.
        JPushInterface.setLatestNotificationNumber(context, Integer.MAX_VALUE);
        // Uses the same id that openJump used as the PendingIntent request code, which keeps the
        // notification and its tap target paired.
        notificationManager.notify(notifactionId, builder.build());
    }
}
