/*
 * Lets a signed-in user write a titled message with optional images and send it to a mailbox
 * endpoint, with an option to send anonymously. When the view is built, the activity registers on
 * EventBus, limits the title's length and lines, blocks emoji-range characters in both fields and
 * sets up a horizontal image strip. Picked image paths arrive as EventBus List<String> events and
 * are appended to images. The send button checks the fields, uploads any images first and turns
 * the returned URLs into the comma-joined img string, then runs reqFeedback on the REST executor.
 * The result is posted as a DataChanged Bundle with KEY_TASK_RESULT before the screen closes.
 */
package com.zenvotra.estudent.ui.home;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velvatra.common.app.activity.ImageDetailActivity;
import com.velvatra.common.base.BaseTitleActivity;
import com.velvatra.common.bean.DataChanged;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.BtnClickUtils;
import com.velvatra.common.utils.DataConvertUtils;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.common.utils.UploadImagesUtil;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ZoneSelectPicturePopupWindow;
import com.zenvotra.estudent.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit.Call;
import retrofit.Response;
import retrofit.Retrofit;

public class PrincipalMailActivity extends BaseTitleActivity {

    private EditText edt_feed_title;
    private EditText edt_feed_content;
    private CheckBox cbx_anonymity;
    /**
     * Captured from the fields when send is pressed and read later by reqFeedback when the request
     * runs.
     */
    private String feedTitle;
    private String feedContent;

    private RecyclerView rvImgUpload;

    /**
     * Selected images: entries containing '/' are treated as local file paths, the rest as names
     * under the media host.
     */
    private List<String> images;
    private ImageSelectedRVAdapter imgAdapter;
    /**
     * Comma-separated image references sent with the mail; it stays null when no images are
     * chosen.
     */
    private String img;

    @Override
    public void leftClick(View v) {
        finish();
    }

    @Override
    public void rightClick(View v) {
        // Ignores rapid repeat taps so that one press sends at most one mail.
        if (!BtnClickUtils.isFastDoubleClick()) {
            feedTitle = edt_feed_title.getText().toString().trim();
            feedContent = edt_feed_content.getText().toString().trim();

            if (TextUtils.isEmpty(feedTitle)) {
                ToastManager.getInstance(getActivity()).show("标题不能为空!");
                return;
            }
            // Content must be at least 15 characters after trimming, so a 14-character message is
            // rejected.
            if (TextUtils.isEmpty(feedContent) || feedContent.length() < 15) {
                ToastManager.getInstance(getActivity()).show("字数不能小于15!");
                return;
            }

            if (!images.isEmpty()) {
                uploadImagsAndCommit(new UploadImagesSuccessCallback() {
                    @Override
                    public void onResponse(List<String> pictures) {
                        StringBuilder id = new StringBuilder();
                        for (String image :
                                pictures) {
                            // Only URLs are kept. Each one is cut to its last path segment and
                            // prefixed with the media host, so a URL ending in /a.jpg adds host +
                            // "a.jpg,".
                            if (image.startsWith("http")) {
                                String[] temp = image.split("/");
                                id.append(RESTUtil.hostOf("http://media.example/"));
                                id.append(temp[temp.length - 1]);
                                id.append(",");
                            }
                        }
                        // Removes the trailing comma left by the loop.
                        img = id.subSequence(0, id.length() - 1).toString();
                        showWaiting("正在处理您宝贵的建议");
                        // Both send paths run the same runnable, so feedTitle, feedContent and img
                        // must be set before it is queued.
                        RESTUtil.getRest().executeTask(mFeedBackRunnable);
                    }
                });
            } else {
                showWaiting("正在处理您宝贵的建议");
                RESTUtil.getRest().executeTask(mFeedBackRunnable);
            }
        }
    }

    /**
     * A single shared runnable that performs the request off the click handler.
     */
    Runnable mFeedBackRunnable = new Runnable() {
        @Override
        public void run() {
            reqFeedback();
        }
    };

    @Override
    public int centerLayoutId() {
        return R.layout.activity_principalmail_feed_layout;
    }

    @Override
    public void onCenterViewCreated(View rootView) {
        // Registration here pairs with unregistration in onDestroy, so picture events are received
        // only while this screen exists.
        EventBus.getDefault().register(this);
        edt_feed_title = (EditText) findViewById(R.id.edt_feed_title);
        edt_feed_title.setInputType(InputType.TYPE_TEXT_FLAG_IME_MULTI_LINE);
        edt_feed_title.setSingleLine(false);
        edt_feed_title.setLines(DataConvertUtils.IntIsNullConvert(2, 1));
        edt_feed_title.setGravity(Gravity.CENTER_VERTICAL);

        // Uses the same line limit as setLines above; going past it, or past 20 characters,
        // triggers trimming.
        final int MAX_INPUT_LINES = DataConvertUtils.IntIsNullConvert(2, 1);
        edt_feed_title.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //编辑框的行数
                int lineCount = edt_feed_title.getLineCount();
                if (lineCount > MAX_INPUT_LINES || s.length() > 20) {
                    // Each call removes one trailing character, and setText fires this watcher
                    // again, so the text keeps shrinking until both limits hold.
                    deleteExtra();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            /**
             * 删除多余的字符
             */
            private void deleteExtra() {
                String text = edt_feed_title.getText().toString();
                //从尾部开始删除
                text = text.substring(0, text.length() - 1);
                edt_feed_title.setText(text);
                // Moves the cursor back to the end, because setText resets the selection.
                edt_feed_title.setSelection(edt_feed_title.getText().length());

            }
        });

        edt_feed_content = (EditText) findViewById(R.id.edt_feed_content);

        // setFilters replaces any filters already on a field, so each field keeps only the emoji
        // filter.
        setEtFilter(edt_feed_title);
        setEtFilter(edt_feed_content);

        edt_feed_title.setMaxLines(20);

        cbx_anonymity = (CheckBox) findViewById(R.id.cbx_anonymity);
        rvImgUpload = (RecyclerView) findViewById(R.id.rv_img_upload);

        showRightBtn();
        setRightBtnTxt("发送");

        // The list starts empty, so the strip first shows only the add cell.
        images = new ArrayList<>();
        imgAdapter = new ImageSelectedRVAdapter();
        LinearLayoutManager layout = new LinearLayoutManager(this);
        layout.setOrientation(LinearLayoutManager.HORIZONTAL);
        rvImgUpload.setLayoutManager(layout);
        rvImgUpload.setAdapter(imgAdapter);
    }

    @Override
    public void onOtherClick(View v) {

    }

    @Override
    public void setListener() {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void setData() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 禁止输入表情符号
     *
     * @param et
     */
    public static void setEtFilter(EditText et) {
        // A null field is ignored.
        if (et == null) return;

        InputFilter f3 = new InputFilter() {
            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                //禁用表情
                Pattern emoji = Pattern.compile("[\ud83c\udc00-\ud83c\udfff]|[\ud83d\udc00-\ud83d\udfff]|[\u2600-\u27ff]",
                        Pattern.UNICODE_CASE | Pattern.CASE_INSENSITIVE);
                Matcher emojiMatcher = emoji.matcher(source);

                // Any match rejects the whole inserted chunk by returning an empty string, while
                // null keeps the input as typed. Pasting text that contains one emoji therefore
                // inserts nothing.
                if (emojiMatcher.find()) {
                    return "";
                }
                return null;
            }
        };

        et.setFilters(new InputFilter[]{f3});
    }

    private void reqFeedback() {
        LoginResp mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);

        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("other");
        // Anonymity is sent as 1 when the box is checked and 0 otherwise.
        Call<ResultResp> mCall = mRestService.mailbox(mLoginResp.getAccessToken(),
                feedTitle, feedContent, cbx_anonymity.isChecked() ? 1 : 0, img);
        mCall.enqueue(new retrofit.Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofitInstance) {
                if (response.isSuccess()) {
                    ResultResp mResultResp = response.body();
                    // Success with a body shows a toast, posts a true result and records the usage
                    // event. Success with an empty body does none of these but still closes the
                    // screen below.
                    if (mResultResp != null) {
                        ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_sucess));
                        EventBus.getDefault().post(initEventData(true));
                        //统计数据信息
                        EventUtil.setMobclickAgentEvent(getContext(),
                                UMengDataDistribution.ES_MODULE_XZXX_COMMIT.name(), UMengDataDistribution.ES_MODULE_XZXX_COMMIT.value());
                    }
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                    EventBus.getDefault().post(initEventData(false));
                }
                // The screen closes after any HTTP response, success or error; on a network
                // failure it stays open with the text intact.
                hideWaiting();
                finish();
            }

            @Override
            public void onFailure(Throwable throwable) {
                ToastManager.getInstance(getContext()).show(getResources().getString(R.string.feedback_failed));
                LogUtils.d(throwable.getLocalizedMessage());
                hideWaiting();
            }
        });
    }

    /**
     * Wraps the outcome under KEY_TASK_RESULT for DataChanged subscribers.
     */
    private DataChanged<Bundle> initEventData(boolean result) {
        Bundle mBundle = new Bundle();
        mBundle.putBoolean("KEY_TASK_RESULT", result);
        return new DataChanged<>(mBundle);
    }

    /**
     * Null or empty lists are ignored; otherwise the paths are appended and the strip is redrawn.
     */
    @Subscribe
    public <T> void onEventMainThread(List<String> picturePaths) {
        if (picturePaths != null && !picturePaths.isEmpty()) {
            images.addAll(picturePaths);
            imgAdapter.notifyDataSetChanged();
        }
    }

    private class ImageSelectedRVAdapter extends RecyclerView.Adapter<ImageSelectedRVAdapter.ViewHolder> {

        @Override
        public ImageSelectedRVAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_inform_img_upload, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ImageSelectedRVAdapter.ViewHolder holder, int position) {
            // The position after the last image is the add cell, drawn with a placeholder and a
            // hidden delete button.
            if (position < images.size()) {
                String path = images.get(position);
                PicassoUtil picasso = PicassoUtil.getPicasso(getContext());
                if (path.contains("/"))
                    picasso.loadPicUrl(new File(path), holder.ivImage);
                else
                    picasso.loadPicUrl(RESTUtil.hostOf("http://media.example/") + path, holder.ivImage);
                holder.ibtnDelete.setVisibility(View.VISIBLE);
            } else {
                holder.ibtnDelete.setVisibility(View.INVISIBLE);
                holder.ivImage.setImageResource(R.drawable.shape_guide_select_img);
            }
        }

        @Override
        public int getItemCount() {

            // Fewer than three images leaves one extra add cell, so 2 images give 3 cells. At
            // three or more there is no add cell, so 3 images give 3 cells.
            if (images.size() < 3)
                return images.size() + 1;
            else
                return images.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView ivImage;
            ImageButton ibtnDelete;

            ViewHolder(View itemView) {
                super(itemView);

                ivImage = (ImageView) itemView.findViewById(R.id.iv_image);
                ibtnDelete = (ImageButton) itemView.findViewById(R.id.ibtn_delete);

                ivImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentPosition = getAdapterPosition();
                        // An image cell opens a full-size view, using the media host for bare
                        // names; the add cell opens the picture picker instead.
                        if (currentPosition < images.size()) {
                            Intent intent = new Intent(getContext(), ImageDetailActivity.class);
                            String imagePath = images.get(currentPosition);
                            if (imagePath.contains("/"))
                                intent.putExtra("KEY_IMG_URL", imagePath);
                            else
                                intent.putExtra("KEY_IMG_URL", RESTUtil.hostOf("http://media.example/") + imagePath);
                            startActivity(intent);
                        } else {
                            ZoneSelectPicturePopupWindow popupWindow = new ZoneSelectPicturePopupWindow(getContext());
                            popupWindow.show(getWindow().getDecorView());
                            // The picker is given the current image count plus six.
                            popupWindow.setNum(images.size() + 6);
                        }
                    }
                });

                ibtnDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Removes the image at this holder's current position and redraws the
                        // whole strip.
                        images.remove(ViewHolder.this.getAdapterPosition());
                        ImageSelectedRVAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
    }

    private void uploadImagsAndCommit(final UploadImagesSuccessCallback callback) {

        // A non-cancelable dialog blocks the screen during upload and is dismissed on both
        // outcomes.
        final AlertDialog dialog = new AlertDialog.Builder(this).setCancelable(false).setMessage("正在上传图片").create();
        dialog.show();

        UploadImagesUtil instance = UploadImagesUtil.getInstance();
        Context context = getContext();
        // On failure only a toast is shown and no mail is sent. On success, the uploaded picture
        // list goes to the callback, which builds img and sends.
        instance.upLoadImages(context, images, images, new UploadImagesUtil.UploadListener() {
            @Override
            public void onFailure() {
                dialog.dismiss();
                ToastManager.getInstance(getContext()).show("上传图片失败");
            }

            @Override
            public void onResponse(List<String> pictures) {
                dialog.dismiss();
                callback.onResponse(pictures);
            }
        });
    }

    /**
     * Called only after a successful upload, with the list of uploaded picture references.
     */
    interface UploadImagesSuccessCallback {
        void onResponse(List<String> pictures);
    }


}
