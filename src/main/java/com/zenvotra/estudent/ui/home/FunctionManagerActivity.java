/*
 * Routes taps on home-screen function tiles to the matching screens and checks the cached access
 * token each time the screen resumes. Tile clicks arrive as a display name plus a string code, and
 * most branches open an activity with the name passed as the KEY_TITLE extra. On resume, a
 * Runnable is handed to RESTUtil's executeTask, which asks the "uc" REST service whether the
 * cached token is still valid and logs or parses the result. The waiting indicator is hidden on
 * every outcome of both the token check and the wifi login.
 */
package com.zenvotra.estudent.ui.home;

import android.content.Intent;

import com.melmevex.gwifi.library.base.app.GBApplication;
import com.melmevex.gwifi.library.base.gbInterface.InitCallBack;
import com.melmevex.gwifi.library.functions.loading.GBMainActivity;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.AllClassResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.nativepage.classkaohe.KaoHeClassListActivity;
import com.velvatra.common.nativepage.kaoqintongji.KaoQinTongJIListActivity;
import com.velvatra.common.nativepage.studentspay.StudentPayCostDetailsActivity;
import com.velvatra.common.nativepage.studentsqiandao.StudentsQianDaoActivity;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.estudent.ui.home.attendance.AttendanceCheckActivity;
import com.zenvotra.estudent.ui.home.dgsx.DgHomeActivity;
import com.zenvotra.estudent.ui.home.jljc.ClassAllSelectActivity;
import com.zenvotra.estudent.ui.home.jljc.JilvTypeListActivity;
import com.zenvotra.estudent.ui.home.kaoqing.AttenceActivity;
import com.zenvotra.estudent.ui.home.mail.NewPrincipalMailboxListActivity;
import com.zenvotra.estudent.ui.home.teachingevaluation.EvaluateTeacherListActivity;
import com.zenvotra.estudent.ui.set.NewESStudentFunctionManagerActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class FunctionManagerActivity extends NewESStudentFunctionManagerActivity {

    /**
     * Built once per activity instance and reused on every resume, so executeTask always receives
     * the same Runnable.
     */
    Runnable getTokenValidity=new Runnable() {
        @Override
        public void run() {
            getTokenValidityOp();
        }
    };
    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the foreground, not just on creation, so the token is checked
        // again after the user comes back to this screen.
        RESTUtil.getRest().executeTask(getTokenValidity);
    }

    @Override
    protected void onHomeFunctionClicked(String name, String code) {
        if("1".equalsIgnoreCase(code)){
            skipToActivity(NewPersonalSpaceUserListActivity.class,new String[]{"KEY_TITLE"},new String[]{name});
        }else if("2".equalsIgnoreCase(code)){
            skipToActivity(AttendanceCheckActivity.class);
        }else if("3".equalsIgnoreCase(code)){
            // no page for this code
        }else if("4".equalsIgnoreCase(code)){
            // no page for this code
        }else if("5".equalsIgnoreCase(code)){
            // no page for this code
        }else if("6".equalsIgnoreCase(code)){
            skipToActivity(TakeOfferListActivity.class,new String[]{"KEY_TITLE"},new String[]{name});
        }else if("7".equalsIgnoreCase(code)){
            skipToActivity(NewPrincipalMailboxListActivity.class,new String[]{"KEY_TITLE"},new String[]{name});
        }else if("8".equalsIgnoreCase(code)){
            // no page for this code
        }else if("9".equalsIgnoreCase(code)){
            skipToActivity(AskforOnlineListActivity.class,new String[]{"KEY_TITLE"},new String[]{name});
        }else if("10".equalsIgnoreCase(code)){
            skipToActivity(CollegeCenterActivity.class,new String[]{"KEY_TITLE"},new String[]{name});
        }else if("11".equalsIgnoreCase(code)||"12".equalsIgnoreCase(code)||"13".equalsIgnoreCase(code)||
                "14".equalsIgnoreCase(code)||"15".equalsIgnoreCase(code)){
            // no page for these codes
        }else if("20".equalsIgnoreCase(code)){//欢迎新同学
            skipToActivity(WelcomeStudentActivity.class);
        }else if("22".equalsIgnoreCase(code)){
            skipToActivity(GradeStudentDataActivity.class,new String[]{"KEY_TITLE"},new String[]{name});
        }else if("24".equalsIgnoreCase(code)){//学生签到
            skipToActivity(SignStudentDetailActivity.class,new String[]{"KEY_TITLE"},new String[]{name});
        }else if("27".equalsIgnoreCase(code)){//考勤
            skipToActivity(com.zenvotra.estudent.ui.home.kaoqing.AttenceActivity.class);
        }else if("31".equalsIgnoreCase(code)){//互联网Wifi
            // Without a cached login this returns before showWaiting, so no indicator is left on
            // screen.
            LoginResp mLoginResp=AppUtil.getCacheResp(getContext(),LoginResp.class);
            if(mLoginResp==null)
                return;
            String token= mLoginResp.getAccessToken();
            // Shown before the asynchronous login; each of the two callbacks below hides it again.
            showWaiting("");
            GBApplication.getInstance().login(getContext(), "YOUR_GWIFI_APP_ID", "YOUR_GWIFI_APP_KEY",
                    token, DataConvertUtils.LongIsNullConvert(mLoginResp.getAccountId(), 111L), new InitCallBack() {
                        @Override
                        public void onInitFinish() {
                            // Opens the library's main screen only after its initialisation
                            // reports success.
                            Intent i = new Intent(getContext(), GBMainActivity.class);
                            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            startActivity(i);
                            hideWaiting();
                        }

                        @Override
                        public void onInitFailed() {
                            ToastManager.getInstance(getContext()).show("请检查网络");
                            hideWaiting();
                        }
            });
        }else if("35".equals(code)){
            skipToActivity(JilvTypeListActivity.class);
        }else if("34".equals(code)){
            // Passes an empty list under KEY_COURSE_DETAIL. The Serializable cast compiles and
            // holds because ArrayList implements Serializable. The target also gets query type
            // "apply" and the code "CODE_SCHOOL_LIVE".
            List<AllClassResp> classDatas=new ArrayList<>();
            Intent intent=new Intent(getContext(),ClassAllSelectActivity.class);
            intent.putExtra("KEY_COURSE_DETAIL", (Serializable) classDatas);
            intent.putExtra("KEY_QUERY_TYPE","apply");
            intent.putExtra("code", "CODE_SCHOOL_LIVE");
            startActivity(intent);
        }else if("36".equals(code)){
            skipToActivity(DgHomeActivity.class,new String[]{"KEY_TITLE"},new String[]{name});
        }else if("42".equals(code)){ //教学评价
            skipToActivity(EvaluateTeacherListActivity.class);
        }else if("60".equals(code)) {
            skipToActivity(KaoHeClassListActivity.class, new String[]{"KEY_TITLE"}, new String[]{name});
        }else if("64".equals(code)){
            // This is the only branch that forwards the code itself. For a tap on "64" the target
            // receives KEY_TITLE=name, KEY_TYPE_CODE="64" and KEY_TYPE set to the fixed Chinese
            // label.
            skipToActivity(KaoQinTongJIListActivity.class,new String[]{"KEY_TITLE","KEY_TYPE_CODE","KEY_TYPE"},new String[]{name,code,"学生"});
        }else if("72".equals(code)){
                skipToActivity(StudentPayCostDetailsActivity.class,new String[]{"KEY_TITLE"},new String[]{name});
        }else if("73".equals(code)){
                skipToActivity(StudentsQianDaoActivity.class,new String[]{"KEY_TITLE"},new String[]{name});
        }
    }

    @Override
    protected void onHomeFunctionShopClicked(String name, String code, String url) {
        if("29".equals(code)){//商城学生版
            if (showNetErrorToast())
                return;
            skipToActivity(ShopWebStudentActivity.class,new String[]{"KEY_TITLE", "KEY_URL"},
                    new String[]{name , url});
        }
    }

    /**
     * The network check runs before the null check on the cached login, so with no network it
     * returns even when a login is cached. With no cached login, no request is made.
     */
    private void getTokenValidityOp() {
        final LoginResp mLoginResp= AppUtil.getCacheResp(getContext(),LoginResp.class);
        if(showNetError())
            return;
        if(mLoginResp==null)
            return;
        // The service is looked up by the key "uc", and the cached access token is the only
        // argument of the validity call.
        RESTService mRestService= RESTUtil.getRest().getService("uc");
        Call<ResultResp> mCall=mRestService.accessTokensValidity(mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                // A success response whose body is null or whose result is false is silently
                // ignored. Only non-success HTTP responses go to ErrorParseHelper with the error
                // body.
                if(response.isSuccess()){
                    ResultResp mResultResp=response.body();
                    if(mResultResp!=null&&mResultResp.isResult()){
                        LogUtils.i("验证有效...");
                    }
                }else{
                    ErrorParseHelper.parseErrorMsg(getContext(),response.errorBody());
                }
                // Called on every response path and on failure, even though this check never calls
                // showWaiting itself.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable t) {
                // Failures are only logged at debug level; the user sees no message.
                LogUtils.d(t.getLocalizedMessage());
                hideWaiting();
            }
        });
    }
}
