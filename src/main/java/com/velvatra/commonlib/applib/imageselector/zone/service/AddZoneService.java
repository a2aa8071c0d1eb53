/*
 * Publishes one saved zone post in the background. onCreate reads the last ZonePublish draft from
 * the database and its local image paths. onStartCommand queues publishNewZone, which posts at
 * once when there are no images or otherwise fetches an upload token and starts one Qiniu upload
 * per image. Each upload's completion handler fills its slot in pathList, and the last one to
 * complete triggers sendZone. Progress and outcome go out as broadcasts: ZONE_ADD_IMGCHANGR for
 * each uploaded image, then ZONE_ADD_SUCCESS or ZONE_ADD_FAIL, after either of which the service
 * stops itself, while a ZONE_ADD_DELETE broadcast stops it and suppresses the final post.
 */
package com.velvatra.commonlib.applib.imageselector.zone.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;
import android.text.TextUtils;

import com.velvatra.common.db.DBManager;
import com.velvatra.common.db.bean.ZonePublish;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.IdResp;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.zone.AddZone;
import com.velvatra.common.http.zone.ImageUploadToken;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.JsonUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.zenvotra.veducloud.R;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

public class AddZoneService extends Service {
    private UploadManager uploadManager;
    /**
     * Number of images whose upload has succeeded; publishing starts once it reaches the size of
     * allSelectedPicture.
     */
    private int mImageUploadedCount;
    /**
     * Image list sent with the post: it starts as the local paths and each entry is replaced in
     * place by its upload result, so the order of the user's selection is kept.
     */
    private List<Object> pathList;
    /**
     * Non-empty local image paths taken from the draft in onCreate.
     */
    private List<String> allSelectedPicture=new ArrayList<>();
    /**
     * Draft record being published; it is deleted from the database only after the server accepts
     * the post.
     */
    private ZonePublish zonePublish;
    private boolean isDelete;
    /**
     * On ZONE_ADD_DELETE it stops the service and sets isDelete, so a later sendZone returns
     * before making the request.
     */
    BroadcastReceiver  mBroadcastReceiver=new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent.getAction().equals("ZONE_ADD_DELETE")){
                stopSelf();
                isDelete = true;
            }
        }
    };
    @Override
    public void onCreate() {
        super.onCreate();
        // Registered here and unregistered in onDestroy, so a delete broadcast can reach the
        // service for its whole lifetime.
        AppUtil.registBroadcast(getBaseContext(),mBroadcastReceiver,"ZONE_ADD_DELETE");
        pathList = new ArrayList<>();
        List<ZonePublish> list= DBManager.initialized(getApplicationContext()).findAll(ZonePublish.class);
        if(list!=null){

            // The last record returned by findAll is taken as the draft; its imgLocations is a
            // comma-separated path list, e.g. "a,,b" gives [a, b], while ",a" adds nothing because
            // an empty first entry skips the whole list.
            zonePublish=list.get(list.size()-1);
            String[] imgs=zonePublish.getImgLocations().split(",");
            if(imgs.length>0&&!TextUtils.isEmpty(imgs[0])){
                for (int i=0;i<imgs.length;i++){
                    if(!TextUtils.isEmpty(imgs[i])){
                        allSelectedPicture.add(imgs[i]);
                    }
                }
            }
            isDelete=false;
        }
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The publish runs on RESTUtil's executor rather than on the calling thread, and every
        // start command queues another run.
        RESTUtil.getRest().executeTask(maddNewZoneRunnable);
        return super.onStartCommand(intent, flags, startId);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        AppUtil.unregistBroadcast(getBaseContext(),mBroadcastReceiver);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    Runnable maddNewZoneRunnable=new Runnable() {
        @Override
        public void run() {
            publishNewZone();
        }
    };
    private void publishNewZone() {
        // The cached login supplies the access token for both requests; without it the method
        // returns without broadcasting anything.
        LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(),LoginResp.class);
        if(mLoginResp == null){
            return;
        }
        //如果上传的图片list为空
        if (allSelectedPicture.isEmpty()) {
            // pathList is still empty at this point, so the post goes out with an empty image
            // list.
            sendZone(pathList);
        } else {
            //调用封装的上传
            RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
            // An upload token is fetched first; an empty token, an error response or a network
            // failure each broadcast ZONE_ADD_FAIL and stop the service.
            Call<ImageUploadToken> call = mRestService.getZoneImageUploadPermission(mLoginResp.getAccessToken());
            call.enqueue(new Callback<ImageUploadToken>() {
                @Override
                public void onResponse(Response<ImageUploadToken> response, Retrofit retrofit) {
                    if (response.isSuccess()) {
                        ImageUploadToken imageUploadToken = response.body();
                        if (TextUtils.isEmpty(imageUploadToken.getToken())) {
                            Intent intent=new Intent("ZONE_ADD_FAIL");
                            getBaseContext().sendBroadcast(intent);
                            stopSelf();
                        } else {
                            uploadSelectedImageList(imageUploadToken.getToken());
                        }
                    } else {
                        ErrorParseHelper.parseErrorMsg(getBaseContext(), response.errorBody());
                        Intent intent=new Intent("ZONE_ADD_FAIL");
                        getBaseContext().sendBroadcast(intent);
                        stopSelf();
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    LogUtils.e("onFailure "+throwable.getLocalizedMessage());
                    Intent intent=new Intent("ZONE_ADD_FAIL");
                    getBaseContext().sendBroadcast(intent);
                    stopSelf();
                }
            });
        }
    }
    // 提交所有Images的异步上传任务,返回的列表本身为空
    private List<Object> uploadSelectedImageList(String uploadToken) {
        if (uploadManager == null) {
            uploadManager = new UploadManager();
        }
        List<Object> imageInfoList = new ArrayList<>(allSelectedPicture.size());
        // 提交上传Image的任务
        asyncUploadAllImages(uploadToken);

        return imageInfoList;
    }
    private void sendZone(List<Object> infoList) {
        AddZone req = new AddZone();
        req.setContent(zonePublish.getZoneContent());
        req.setAnonymous(zonePublish.getAnonymous());
        req.setZan(zonePublish.getZan());
        req.setComment(zonePublish.getComment());
        req.setImages(infoList);
        req.setType(((infoList == null ? 1 : 2)));
        // The request is built first but is not sent once a delete broadcast has arrived, and in
        // that case no result broadcast follows.
        if(isDelete){
            return;
        }
        LoginResp mLoginResp = AppUtil.getCacheResp(getBaseContext(), LoginResp.class);

        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<IdResp> mCall = mRestService.addNewZone(req, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<IdResp>() {
            @Override
            public void onResponse(Response<IdResp> response, Retrofit retrofit) {
                if(response.isSuccess()){
                    ToastManager.getInstance(getBaseContext()).show(getString(R.string.zoneadded));
                    // Removing the draft only after success means a failed publish leaves it in
                    // the database.
                    DBManager.initialized(getApplicationContext()).delete(zonePublish);
                    Intent intent=new Intent("ZONE_ADD_SUCCESS");
                    getBaseContext().sendBroadcast(intent);
                    stopSelf();
                }else{
                        ErrorParseHelper.parseErrorMsg(getBaseContext(), response.errorBody());
                        // A rejected post resets upload progress by clearing pathList and zeroing
                        // the counter before reporting failure.
                        pathList.clear();
                        mImageUploadedCount=0;
                        Intent intent=new Intent("ZONE_ADD_FAIL");
                        getBaseContext().sendBroadcast(intent);
                        stopSelf();
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                LogUtils.e("onFailure "+throwable.getLocalizedMessage());
                Intent intent=new Intent("ZONE_ADD_FAIL");
                getBaseContext().sendBroadcast(intent);
                stopSelf();
            }
        });
    }
    // 异步请求器,将图片上传完毕后回调函数添加进上传队列pathset中
    private class UploadAsyncTask extends AsyncTask<Object, Void, JSONObject> {
        private JSONObject mResponseObject;
        @Override
        protected JSONObject doInBackground(Object... params) {
            // params holds the local path, the upload token and the Integer index, in the order
            // asyncUploadAllImages passes them; the index is cast back in the completion handler.
            File imageFile = new File(params[0].toString());
            // 保存的文件名为年月日时分秒加当前时间的毫秒数
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss");
            // The key is the formatted time, an underscore, epoch milliseconds, an underscore, then
            // the image index, so uploads started in the same millisecond still get different keys.
            final String key = sdf.format(new Date()) + "_"
                    + Calendar.getInstance().getTimeInMillis() + "_" + params[2];
            UploadManager uploadManager = new UploadManager();
            // 创建上传对象
            uploadManager.put(imageFile, key,
                    params[1].toString(), new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info,
                                             JSONObject response) {
                            // On success the response JSON is serialized and read back into
                            // ResponseObject, and only its nameValuePairs value is stored as this
                            // image's entry.
                            if (info.isOK()) {
                                String imageStr = JsonUtil.objectToJson(response);
                                ResponseObject imageObj = JsonUtil
                                        .jsonToBean(imageStr,
                                                ResponseObject.class);
                                // 将返回的url添加进array中
                                addUploadedImageToArrayList(
                                        (Integer) params[2],
                                        imageObj.getNameValuePairs());
                            } else {
                                // A failed upload reports ZONE_ADD_FAIL and stops the service; the
                                // other uploads are not cancelled here.
                                mResponseObject = null;

                                //停止提交
                                Intent intent=new Intent("ZONE_ADD_FAIL");
                                getBaseContext().sendBroadcast(intent);
                                stopSelf();

                            }
                        }
                    }, null);
            return mResponseObject;
        }

    }

    /**
     * 提交所有图片上传
     */
    private boolean asyncUploadAllImages(String uploadToken) {
        // 将录入到用户选择List中去
        if (!allSelectedPicture.isEmpty()) {
            // Filling pathList with the local paths first gives every index a slot before
            // completion handlers replace entries by position; set on a shorter list would throw.
            pathList.addAll(allSelectedPicture);
        }
        // 记录上传的Image指针;
        int index = 0;
        for (String imagePath : allSelectedPicture) {
            if (TextUtils.isEmpty(imagePath)) {
                continue;
            } else {
                UploadAsyncTask uploadTask = new UploadAsyncTask();
                // The index advances only for non-empty paths, and since onCreate already drops
                // empty ones, it matches each path's position in allSelectedPicture and pathList.
                uploadTask.execute(imagePath, uploadToken, index++);
            }
        }
        return true;
    }

    /**
     * 七牛云回调函数，将对应的图片添加到本地pathset中
     */
    public void addUploadedImageToArrayList(int index, Object imageUrl) {
        if(pathList!=null){
            // Uploads finish in any order, e.g. with three images the second may complete first,
            // giving [path0, result1, path2] with the count at 1.
            pathList.set(index, imageUrl);
            mImageUploadedCount++;
            // The running count is saved on the draft after each image and broadcast together with
            // the slot index as "Addnum".
            zonePublish.setImgLoadNum(mImageUploadedCount);
            //上传成功一张更新一次数据库。
            DBManager.initialized(getApplicationContext()).saveOrUpdate(zonePublish);
            Intent intent=new Intent("ZONE_ADD_IMGCHANGR");
            intent.putExtra("Addnum",index);
            getBaseContext().sendBroadcast(intent);
            //result!=保存的图片，则表明图片没有上传完，因为图片上传都是异步（无序）上传的，而index是有序变量
            if (mImageUploadedCount >= allSelectedPicture.size()) {
                // With three images the third completion brings the count to 3 and posts the list,
                // which by then holds only upload results.
                sendZone(pathList);
            }
        }
    }
    // 内部转换json用类
    class ResponseObject {
        /**
         * Value read from the upload response JSON and passed on as the image entry in pathList.
         */
        Object nameValuePairs;

        public Object getNameValuePairs() {
            return nameValuePairs;
        }

        public void setNameValuePairs(Object nameValuePairs) {
            this.nameValuePairs = nameValuePairs;
        }

    }
}
