/*
 * Edits the user's nickname and saves it to the zone service. The field starts with the text from
 * the KEY_RESULT extra. A text watcher keeps canSet false while the text is longer than 8
 * characters, and the right Save button either shows a length warning or schedules the request. On
 * a positive server result the screen hides the keyboard and posts the new nickname on EventBus
 * under RE_NICK. It then closes, shows a toast and logs an analytics event.
 */
package com.velvatra.commonlib.applib.imageselector.zone.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.widget.ClearEditText;
import com.zenvotra.veducloud.R;

import org.greenrobot.eventbus.EventBus;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * [更新昵称界面]
 */

public class UpdateNickNameActivity extends BaseTitleActivity {

    /**
     * Assigned in onCenterViewCreated and used by setListener, initParams, the request and
     * closeBoard.
     */
    private ClearEditText editText;
    /**
     * Text captured when the request is sent; initEventData reads it later in the response
     * callback, so the posted event carries the submitted value.
     */
    private String content;
    /**
     * Starts true so an unchanged prefilled name can be saved; only onTextChanged changes it.
     */
    private boolean canSet =true;

    @Override
    public int centerLayoutId() {
        return R.layout.activity_nickname_update_layout;
    }


    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // When showNetErrorToast returns true, the click ends here and neither the length check
        // nor the request runs.
        if(showNetErrorToast()) return;
        if (canSet){
            // An empty name passes this check; emptiness is caught inside UpdateNickName.
            RESTUtil.getRest().executeTask(mNickRunnable);
        }else {
            ToastManager.getInstance(getContext()).show("昵称不能超过八个字！");
        }

    }

    @Override
    public void onOtherClick(View v) {

    }


    @Override
    public void onCenterViewCreated(View rootView) {
        hideRight();
        showRightBtn();
        setRightBtnTxt("保存");
        editText = (ClearEditText) findViewById(R.id.cet_nickname);
    }

    @Override
    public void setListener() {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // length() counts UTF-16 chars, so 8 Chinese characters pass while a ninth sets
                // canSet false; a character outside the Basic Multilingual Plane counts as two.
                if (charSequence.length() > 8) {
                    canSet = false;
                } else {
                    canSet = true;
                }


            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    @Override
    public void initParams() {
        // Prefills the current nickname from the intent; a null extra gives an empty field.
        editText.setText(getIntent().getStringExtra("KEY_RESULT"));
    }

    @Override
    public void setData() {

    }


    Runnable mNickRunnable = new Runnable() {
        @Override
        public void run() {
            UpdateNickName();
        }
    };

    /**
     * 更改昵称请求
     */
    private void UpdateNickName(){
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Without a cached login the method returns silently, with no toast.
        if (mLoginResp==null) return;

        content = editText.getText().toString();

        // Only emptiness is checked here; length was already enforced through canSet in
        // rightClick.
        if (TextUtils.isEmpty(content)) {
            ToastManager.getInstance(getContext()).show("请输入你的昵称");
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ResultResp> mCall = mRestService.Updatenickname(content,mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofitInstance) {
                // A null body counts as a failed call, and its error body is parsed for a message.
                ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    // A body whose result is false gets no toast or event; only the waiting
                    // indicator is hidden.
                    if (mResultResp.isResult()){
                        closeBoard(getContext());
                        // Subscribers receive the new name as a DataChanged<Bundle> built by
                        // initEventData from the content field.
                        EventBus.getDefault().post(initEventData());
                        finish();
                        ToastManager.getInstance(getContext()).show("修改成功");
                        if(AppUtil.getClientType(getContext()).equals(ClientType.STUDENT)){
                            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_MINE_NICK.name(), UMengDataDistribution.ES_STU_MINE_NICK.value());
                        }else{
                            EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_MINE_NICK.name(), UMengDataDistribution.ES_MINE_NICK.value());
                        }
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
                // Reached for every response, so the waiting indicator is cleared whether or not
                // the update succeeded.
                hideWaiting();
            }

            @Override
            public void onFailure(Throwable throwable) {
                hideWaiting();
                // A network failure is only logged; the user sees no message.
                LogUtils.e("onFailure " + throwable.getLocalizedMessage());
            }
        });
    }

    /**
     * 昵称更改的事件
     * @return
     */
    private DataChanged<Bundle> initEventData() {
        // Subscribers must read the name under the RE_NICK key of the Bundle.
        Bundle mBundle = new Bundle();
        mBundle.putString("RE_NICK", content);
        return new DataChanged<>(mBundle);
    }

    /** 隐藏键盘 */
    public void closeBoard(Context mcontext) {
        InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm.isActive()) {
            // Uses the edit text's window token, so it closes the keyboard attached to this
            // screen's window.
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
