/*
 * Shows a one-to-one chat with the peer whose id arrives in the "IMID" intent extra, titled from
 * the "TITLE" extra. On creation it registers on EventBus, wires the input bar and queues a
 * background task that loads the peer's profile with the cached login token. Only when that
 * request succeeds does it set the left avatar and load the conversation history. Every later
 * change (a text sent, an image sent, or an IMEvent carrying a received message) refetches the
 * whole history through getMessageData, which refills the shared list in place and scrolls to the
 * newest item. Picked pictures arrive as a List<String> event, are uploaded, and each uploaded URL
 * is rebuilt on the image host before it is sent.
 */
package com.velvatra.common.im.ui;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.UserInfo;
import com.velvatra.common.im.bus.IMEvent;
import com.velvatra.common.im.controller.Controller;
import com.velvatra.common.im.response.GetTalksResp;
import com.velvatra.common.im.response.ReceiveTalkResp;
import com.velvatra.common.im.response.SendTalkResp;
import com.velvatra.common.im.ui.adapter.MessageRVAdapter;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LoadingDialogUtils;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.UploadImagesUtil;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow;
import com.zenvotra.veducloud.R;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

/**
 * 类描述：与对方交谈框
 */
public class IMChatActivity extends FragmentActivity {

    private ImageButton ibtnBack;
    private TextView tvName;
    private RecyclerView rvMessage;
    private EditText etInput;
    private ImageButton ibtnExtra;
    private LinearLayout llExtra;
    private ImageButton ibtnTakePhoto;
    private ImageButton ibtnSelectPic;
    private Button btnSend;
    /**
     * The adapter is built on the same list instance, and getMessageData clears and refills that
     * instance, so the list field must not be reassigned after initViews.
     */
    private MessageRVAdapter adapter;
    private List<GetTalksResp.ObjectsOfPage> list;

    /**
     * Peer id read from the intent; it is used for the profile request, the history request and
     * every outgoing message.
     */
    private String imId;
    private UserInfo mUserInfo;
    /**
     * Loading dialog shown while pictures upload; it is dismissed on upload failure or when the
     * following history refresh returns.
     */
    private Dialog upDialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_im_chat_layout);
        // Registered here and unregistered in onDestroy; while registered, the activity receives
        // IMEvent and List<String> events.
        EventBus.getDefault().register(this);
        //初始化
        initViews();
    }

    private void initViews() {
        ibtnBack = (ImageButton)findViewById(R.id.ibtn_back);
        tvName = (TextView)findViewById(R.id.tv_name);
        rvMessage = (RecyclerView)findViewById(R.id.rv_message);
        etInput = (EditText)findViewById(R.id.et_input);
        ibtnExtra = (ImageButton)findViewById(R.id.ibtn_extra);
        llExtra = (LinearLayout)findViewById(R.id.ll_extra);
        ibtnTakePhoto = (ImageButton)findViewById(R.id.ibtn_take_photo);
        ibtnSelectPic = (ImageButton)findViewById(R.id.ibtn_select_pic);
        btnSend = (Button) findViewById(R.id.btn_send);

        ibtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });


        // Student clients get green accents on the back arrow and the send button; other client
        // types keep the layout defaults.
        ClientType clientType = AppUtil.getClientType(this);
        if (clientType==ClientType.STUDENT){
            ibtnBack.setImageResource(R.drawable.arrow_left_green);
            btnSend.setBackgroundColor(getResources().getColor(R.color.student_style_green));
        }

        Intent intent = getIntent();
        imId = intent.getStringExtra("IMID");
        String title = intent.getStringExtra("TITLE");
        tvName.setText(title);

        etInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is visible only while the input holds text, yet the click
                // handler still rejects empty content.
                if (s.toString().isEmpty()){
                    btnSend.setVisibility(View.GONE);
                }else {
                    btnSend.setVisibility(View.VISIBLE);
                }
            }
        });

        ibtnExtra.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra panel is only opened here; tapping the input closes it, and opening it
                // also hides the keyboard.
                if (llExtra.getVisibility()== View.GONE){

                    llExtra.setVisibility(View.VISIBLE);
                    AppUtil.hideKeyBoard(IMChatActivity.this, etInput);
                }

            }
        });


        etInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (llExtra.getVisibility()==View.VISIBLE){
                    llExtra.setVisibility(View.GONE);
                }
            }
        });

        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = etInput.getText().toString();
                if (content.isEmpty()){
                    return;
                }
                // The UI work is posted with runOnUiThread so it runs on the main thread whatever
                // thread calls the ack. On success the input is cleared and the full history is
                // refetched rather than the message being appended; on failure the typed text is
                // kept.
                Controller.getInstance().sendTextMessage(imId, content, new Controller.IMAck<SendTalkResp>() {
                    @Override
                    public void response(final SendTalkResp response) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (response.isResult()){
                                    etInput.setText("");
                                    getMessageData();
                                }else
                                    ToastManager.getInstance(IMChatActivity.this).show("消息发送失败");
                            }
                        });

                    }
                });
              }
        });

        etInput.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Every layout change of the input re-scrolls to the last message.
                rvMessage.scrollToPosition(list.size() - 1);
            }
        });

        ibtnSelectPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ZoneSelectPicturePopupWindow popupWindow = new ZoneSelectPicturePopupWindow(IMChatActivity.this);
                popupWindow.show(getWindow().getDecorView());
                popupWindow.setNum(8);
            }
        });
        rvMessage.setLayoutManager(new LinearLayoutManager(this));

        // The list is created only after the listeners above, which read it later when they fire.
        list = new ArrayList<>();
        adapter = new MessageRVAdapter(list, this);

        rvMessage.setAdapter(adapter);

        // History is loaded only after this profile request succeeds, so with no cached login or a
        // failed request the chat stays empty.
        RESTUtil.getRest().executeTask(new userinfoRunnable(imId));

        EventUtil.setMobclickAgentEvent(this, UMengDataDistribution.ES_FRIEND_TAB_CHAT.name(),UMengDataDistribution.ES_FRIEND_TAB_CHAT.value());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 获取消息内容
     */
    private void getMessageData() {
        // On success the list contents are replaced with the server's page; if the body is null
        // the old items are kept but still redrawn. The upload dialog is dismissed on the success,
        // error and failure paths alike, so an image send's dialog closes when this refresh
        // finishes.
        Controller.getInstance().getTalks(imId, new retrofit.Callback<GetTalksResp>() {
            @Override
            public void onResponse(Response<GetTalksResp> response, Retrofit retrofit) {
                if (response.isSuccess()){
                    GetTalksResp body = response.body();
                    List<GetTalksResp.ObjectsOfPage> objectsOfPage;
                    if (body!=null){
                        objectsOfPage = body.getObjectsOfPage();
                        list.clear();
                        list.addAll(objectsOfPage);
                    }
                    adapter.notifyDataSetChanged();
                    rvMessage.scrollToPosition(list.size() - 1);
                }else {
                    ErrorParseHelper.parseErrorMsg(IMChatActivity.this, response.errorBody());
                }
                // 加载框消失

                if (upDialog != null && upDialog.isShowing()) {
                    upDialog.dismiss();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(IMChatActivity.this).show("获取历史消息失败");
                // 加载框消失
                if (upDialog != null && upDialog.isShowing()) {
                    upDialog.dismiss();
                }
            }
        });
    }

    /**
     * 接收新的消息通知
     */
    @Subscribe
    public void onIMReceiveEvent(IMEvent event){
        // Events without a response are ignored; any other event triggers a full history reload
        // rather than an insert.
        ReceiveTalkResp receiveTalkResp = event.getResp();
        if (receiveTalkResp!=null){
            getMessageData();
        }
    }

    /**
     * 接收发图片的返回事件
     */
    @Subscribe
    public <T> void onEventMainThread(List<String> picturePaths) {
        // Null or empty lists do nothing, so no dialog appears unless there are paths to upload.
        if (picturePaths != null && !picturePaths.isEmpty()) {
            upDialog = LoadingDialogUtils.createLoadingDialog(this,
                    "正在发送，请稍等...", false);
            upDialog.show();

            // 上传图片
            UploadImagesUtil.getInstance().upLoadImages(this, picturePaths, picturePaths, new UploadImagesUtil.UploadListener() {
                @Override
                public void onFailure() {
                    ToastManager.getInstance(IMChatActivity.this).show("发送图片失败");
                    if (upDialog != null && upDialog.isShowing()) {
                        upDialog.dismiss();
                    }
                }

                @Override
                public void onResponse(List<String> mprePicture) {
                    // One ack serves every uploaded image, so sending three pictures triggers
                    // three history refreshes. A failed send still refreshes after its toast.
                    final Controller.IMAck<SendTalkResp> ack = new Controller.IMAck<SendTalkResp>() {
                        @Override
                        public void response(SendTalkResp response) {
                            if (!response.isResult()){
                                ToastManager.getInstance(IMChatActivity.this).show("发送图片失败");
                            }
                            getMessageData();
                        }
                    };
                    for (String imgUrl : mprePicture) {
                        StringBuilder sb = new StringBuilder();
                        if (imgUrl.startsWith("http")) {
                            String[] split = imgUrl.split("/");
                            sb.append(RESTUtil.hostOf("http://images.example/"));
                            sb.append(split[split.length - 1]);
                            Controller.getInstance().sendImgMessage(imId, sb.toString(), ack);
                        }
                    }
                }
            });
        }
    }

    /**
     * Carries the peer id into reqUserinfo so the request can run on the executor passed through
     * RESTUtil.
     */
    private class userinfoRunnable implements Runnable {

        private String imId;

        private userinfoRunnable(String imId) {
            this.imId = imId;
        }

        @Override
        public void run() {
            reqUserinfo(imId);
        }
    }

    private void reqUserinfo(String id) {
        // Without a cached login response the method returns silently, and no avatar or history is
        // loaded.
        LoginResp mLoginResp = AppUtil.getCacheResp(this, LoginResp.class);
        if (mLoginResp == null)
            return;
        // 获取service接口
        RESTService mRestService = RESTUtil.getRest().getService("uc");
        // 获取Call对象
        Call<UserInfo> mCall = mRestService.userInfo(
                id,
                mLoginResp.getAccessToken());
        // 异步请求网络数据
        mCall.enqueue(new retrofit.Callback<UserInfo>() {
            @Override
            public void onResponse(Response<UserInfo> response, Retrofit retrofit) {
                if (response.isSuccess()){
                    mUserInfo = response.body();
                    if (mUserInfo!=null){
                        // The avatar is set before the history is fetched, so the first list
                        // render can already use it.
                        adapter.setImLeftAvatar(mUserInfo.getUserInfo().getPhoto());
                        getMessageData();
                    }
                }else {
                    ErrorParseHelper.parseErrorMsg(IMChatActivity.this, response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                // 请求失败
                LogUtils.d("请求失败...");
            }
        });
    }
}
