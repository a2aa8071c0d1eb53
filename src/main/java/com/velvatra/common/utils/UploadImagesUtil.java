/*
 * Uploads the local images among a user's picked pictures to Qiniu storage and hands back their
 * public URLs. upLoadImages resets the run state and fetches an upload token over Retrofit with
 * the cached login's access token. On success it starts one background task per local path. Each
 * completion stores its storage response in that path's slot of pathList, and once every slot is
 * filled the URLs are appended to the caller's prePicture list and passed to the listener. All run
 * state lives in the one shared instance, so a new call resets an upload still in progress.
 */
package com.velvatra.common.utils;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.ImageUploadToken;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.Configuration;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class UploadImagesUtil {

    private static UploadImagesUtil mUploadImagesUtil;
    /**选中可获取的图片初始地址**/
    private List<String> localPicture = new ArrayList<>();
    private List<String> allSelectedPicture;
    /**初始一个的图片数组**/
    private List<String> prePicture;
    /**七牛上传图片的集合 key【“文件名”】**/
    private List<Object> pathList = new ArrayList<>();
    private UploadListener mUploadListener;
    private Context mContext;
    private LoginResp mLoginResp;
    private UploadManager uploadManager;
    private ImageUploadToken qiNiuInfo;
    /**
     * Counts successful uploads in this run; completion is detected by comparing it with
     * localPicture's size.
     */
    private int mImageUploadedCount;
    public static UploadImagesUtil getInstance() {
        if (mUploadImagesUtil == null) {
            mUploadImagesUtil = new UploadImagesUtil();
        }
        return mUploadImagesUtil;
    }

    /**
     * 自动上传七牛云图片
     * @param context               上下文
     * @param selectedPicture       当前图片列表（包括图片初始连接 和 本地图片连接）
     * @param prePicture            图片初始连接
     */
    public void upLoadImages(final Context context, List<String> selectedPicture, final List<String> prePicture, UploadListener listener) {
        // prePicture is kept by reference and the new URLs are appended to it, so the caller sees
        // the same list grow.
        this.prePicture = prePicture;
        this.allSelectedPicture = selectedPicture;
        localPicture.clear();
        mImageUploadedCount = 0;
        pathList.clear();
        mContext = context;
        mUploadListener = listener;
        // Requires a cached LoginResp; its access token authorises the upload-token request.
        mLoginResp = AppUtil.getCacheResp(mContext.getApplicationContext(), LoginResp.class);
        RESTService mRestService = RESTUtil.getRest().getServiceAt8083("cms/qiniu");
        Call<ImageUploadToken> call = mRestService.getQiNiuImageUploadPermission(mLoginResp.getAccessToken());
        call.enqueue(new Callback<ImageUploadToken>() {
            @Override
            public void onResponse(Response<ImageUploadToken> response, Retrofit retrofit) {
                if (response.isSuccess()) {
                    qiNiuInfo = response.body();
                    // An empty upload token is reported as failure before any file is sent.
                    if (TextUtils.isEmpty(qiNiuInfo.getUptoken())) {
                        mUploadListener.onFailure();
                        return;
                    }
                    uploadSelectedImageList(qiNiuInfo.getUptoken());
                } else {
                    mUploadListener.onFailure();
                    ErrorParseHelper.parseErrorMsg(mContext.getApplicationContext(), response.errorBody());
                    return;
                }
            }

            @Override
            public void onFailure(Throwable t) {

                mUploadListener.onFailure();
                return;
            }
        });
    }
    /**
     * 上传所有选择的文件.
     */
    private List<Object> uploadSelectedImageList(String uploadToken) {
        if (null == uploadManager) {
            uploadManager = new UploadManager();
        }
        List<Object> imageInfoList = new ArrayList<Object>(allSelectedPicture.size());
        asyncUploadAllImages(uploadToken);
        return imageInfoList;
    }
    /**
     * 遍历图片文件列表，并单独开启线程上传图片.
     */
    private boolean asyncUploadAllImages(String uploadToken) {
        /**选中可获取的图片**/
        for (String image : allSelectedPicture) {
            /**过滤不能直接用地址获取**/
            if (!image.startsWith("http") && image.contains("/")) {
                // Reached only for entries that do not start with "http" and contain a slash; of
                // "http…/a.jpg", "/p/b.jpg" and "c", only "/p/b.jpg" is uploaded.
                localPicture.add(image);
            }
        }
        int i = 0;
        if(!localPicture.isEmpty()) {
            // pathList first holds the paths themselves, so every slot exists before any upload
            // finishes; a task's index names the slot its result replaces.
            pathList.addAll(localPicture);
            for (String path : localPicture) {
                // Every path here contains a slash, so none is empty and i stays equal to each
                // path's position in pathList.
                if (!TextUtils.isEmpty(path)) {
                    UploadAsyncTask uploadTask = new UploadAsyncTask();
                    uploadTask.execute(path, uploadToken, i++);
                }
            }
        } else {
            // With nothing local, prePicture is returned unchanged at once and no task starts.
            if (mUploadListener != null) {
                mUploadListener.onResponse(prePicture);
            }
        }
        return true;
    }
    /**
     * 记录上传完成的图片Info信息.
     * 全部上传完成后拼接图片地址并回调监听.
     */
    private void addUploadedImageToArrayList(int position, Object imageInfo) {
        if (pathList != null) {
            // Replaces the path string in this slot with the stored response value. The URL loop
            // below casts every slot to Map, and that holds only once every slot has been
            // replaced.
            pathList.set(position, imageInfo);
            mImageUploadedCount++;

            // URLs are appended in slot order, not completion order, e.g. base "b" and key "k"
            // give "b/k". A failed upload is never counted; it reports onFailure instead.
            if (mImageUploadedCount >= localPicture.size()) {
                for (int i = 0; i < pathList.size(); i++) {
                    /**pathList.get(0)正确格式是 include key and hash   只取key**/
                    prePicture.add(qiNiuInfo.getBaseUrl() + "/" + ((Map)pathList.get(i)).get("key"));
                }
                if (mUploadListener != null) {
                    mUploadListener.onResponse(prePicture);
                }
                Log.e("上传", "addUploadedImageToArrayList: " + pathList.toString() );
            }
        }

    }

    /**
     * 图片上传结果监听
     */
    public interface UploadListener {

        void onFailure();

        void onResponse(List<String> prePicture);
    }
    /**
     * 图片上传AsyncTask，在后台上传图片到七牛
     */
    private class UploadAsyncTask extends AsyncTask<Object, Void, JSONObject> {

        private JSONObject mResponseObject;

        /**
         * params carries the local path, the upload token and the Integer slot index, in that
         * order.
         */
        @Override
        protected JSONObject doInBackground(final Object... params) {
            final File imageFile = new File(params[0].toString());
            UpCompletionHandler handler = new UpCompletionHandler() {
                @Override
                public void complete(String key, ResponseInfo info, org.json.JSONObject response) {
                    // On success the JSON response is serialised and read back as ResponseObject,
                    // and its nameValuePairs value fills this task's slot; on failure the
                    // listener's onFailure runs, once for each failed file.
                    if (info.isOK()) {
                        String mImageStr = JsonUtil.objectToJson((response));
                        ResponseObject mImageObj = JsonUtil.jsonToBean(mImageStr, ResponseObject.class);
                        addUploadedImageToArrayList((Integer) params[2], mImageObj.getNameValuePairs());
                    } else {
                        mResponseObject = null;
                        if (mUploadListener != null) {
                            mUploadListener.onFailure();
                        }
                    }
                }
            };
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            // The object key joins the time formatted to the second, the epoch millis and the slot index.
            String key = sdf.format(new Date()) + "_" + Calendar.getInstance().getTimeInMillis() + "_" + params[2];
            /**连接10 秒，传输30秒配置七牛上传图片**/
            Configuration config = new Configuration.Builder()
                    /**连接时间**/
                    .connectTimeout(10)
                    /**传输超时时间**/
                    .responseTimeout(30).build();
            UploadManager uploadManager = new UploadManager(config);
            // put takes the file, the generated key and the token, and reports through the handler
            // above.
            uploadManager.put(imageFile, key, params[1].toString(), handler, null);
            return mResponseObject;
        }
    }
    /**
     * Holds whatever the serialised response had under a nameValuePairs member;
     * addUploadedImageToArrayList later reads it as a Map with a key entry.
     */
    class ResponseObject {
        Object nameValuePairs;

        public Object getNameValuePairs() {
            return nameValuePairs;
        }

        public void setNameValuePairs(Object nameValuePairs) {
            this.nameValuePairs = nameValuePairs;
        }
    }
}
