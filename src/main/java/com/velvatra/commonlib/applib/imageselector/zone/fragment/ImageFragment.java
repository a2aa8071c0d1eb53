/*
 * Displays one zone image from a ZoneSchoolList.zoneImages record in a zoomable PhotoView, with a
 * like toggle and a download button. newInstance stores the record in the arguments, and onCreate
 * restores it and copies its liked flag into isZan. onCreateView loads the picture from the
 * record's base URL and draws the like icon and count from that state. A like tap sends either Zan
 * or DeleteZan to the "sday" zone service with the cached access token, and only a response with a
 * body changes the count, icon, isZan and the record itself. Both buttons lock themselves for two
 * seconds after each tap.
 */
package com.velvatra.commonlib.applib.imageselector.zone.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.UMengDataDistribution;
import com.velvatra.common.http.RESTUtil;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.http.model.ResultResp;
import com.velvatra.common.http.zone.ZoneSchoolList;
import com.velvatra.common.http.zone.ZoneZanResp;
import com.velvatra.common.task.SaveImgTask;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.ErrorParseHelper;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.LogUtils;
import com.velvatra.common.utils.ToastManager;
import com.velvatra.commonlib.applib.easelib.easeui.utils.EaseUserUtils;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.zenvotra.veducloud.R;

import retrofit.Call;
import retrofit.Callback;
import retrofit.Response;
import retrofit.Retrofit;

import uk.co.senab.photoview.PhotoView;

public class ImageFragment extends Fragment {
    private PhotoView image;
    private ImageFetcher mImageFetcher;

    private ZoneSchoolList.zoneImages imageDatas;

    private ImageView mDownLoadIv;

    private LoginResp mLoginResp;

    /**
     * Current like state; it picks the icon and which request the like button sends, and after
     * onCreate only the request callbacks change it.
     */
    private boolean isZan;

    private TextView mNumTv;
    private ImageView mLikeIv;

    private boolean isStudentType;

    /**
     * The record is put in the arguments under "KEY_RESULT" so onCreate can recover it after the
     * fragment is rebuilt.
     */
    public static ImageFragment newInstance(ZoneSchoolList.zoneImages mInfos) {
        final ImageFragment f = new ImageFragment();

        final Bundle args = new Bundle();
        args.putSerializable("KEY_RESULT", mInfos);
        f.setArguments(args);

        return f;
    }

    /**
     * 空的构造函数，片段管理器需要一个空的构造函数当它要重新创建这个片段。
     * 片段应该有空构造函数和一个单个捆绑参数。
     */
    public ImageFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            imageDatas = (ZoneSchoolList.zoneImages) getArguments().getSerializable("KEY_RESULT");
        }
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Reads the record directly, so the fragment must be created with arguments holding a
        // record, as newInstance does.
        isZan = imageDatas.isTouchZan();
        isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_image, container, false);
        image = (PhotoView) v.findViewById(R.id.image);
        mNumTv = (TextView) v.findViewById(R.id.image_zan_num_tv);
        mLikeIv = (ImageView) v.findViewById(R.id.image_zan_iv);
        mDownLoadIv = (ImageView) v.findViewById(R.id.image_download_iv);

        // Loads the picture from the record's base URL, with pic_moren as the placeholder image.
        EaseUserUtils.setWebPictrue(getContext(), imageDatas.getBaseUrl(), image, R.drawable.pic_moren);

        if (isZan) {
            mLikeIv.setImageResource(R.drawable.image_zan_press);
        } else {
            mLikeIv.setImageResource(R.drawable.image_zan_normal);
        }
        // The count text is shown as stored; the callbacks only do arithmetic on it when it
        // contains no '+'.
        mNumTv.setText(imageDatas.getZanNum());

        mLikeIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disables the like button for 2000 ms so fast repeated taps do not send several
                // requests.
                mLikeIv.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLikeIv.setEnabled(true);
                    }
                }, 2000);

                // Toggle: an already liked image is unliked by timeline id and resource id;
                // otherwise a ZoneZanResp with type 2 and the same two ids is posted.
                if (isZan) {
                    DeleteZan(imageDatas.getTimelineId(), imageDatas.getResId());
                } else {
                    ZoneZanResp parms = new ZoneZanResp();
                    parms.setType(2);
                    parms.setResId(imageDatas.getResId());
                    parms.setTimelineId(imageDatas.getTimelineId());
                    // The timeline id goes both as the call's id argument and inside the body.
                    Zan(imageDatas.getTimelineId(), parms);
                }
                // The analytics event is logged on every tap, before any reply and whether or not
                // the request later succeeds.
                if (isStudentType) {
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_IMAGEPRAISE.name(), UMengDataDistribution.ES_STU_SDAY_IMAGEPRAISE.value());
                } else {
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_IMAGEPRAISE.name(), UMengDataDistribution.ES_SDAY_IMAGEPRAISE.value());
                }
            }
        });

        mDownLoadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same two-second lock as the like button, so quick repeated taps do not start
                // duplicate saves.
                mDownLoadIv.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDownLoadIv.setEnabled(true);
                    }
                }, 2000);

                // Downloads from the base URL, the same address the picture was loaded from.
                SaveImgTask.start(getContext(), imageDatas.getBaseUrl());
                if (isStudentType) {
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_STU_SDAY_DOWNLOAD.name(), UMengDataDistribution.ES_STU_SDAY_DOWNLOAD.value());
                } else {
                    EventUtil.setMobclickAgentEvent(getContext(), UMengDataDistribution.ES_SDAY_DOWNLOAD.name(), UMengDataDistribution.ES_SDAY_DOWNLOAD.value());
                }
            }
        });
        return v;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Sends a like for the given timeline. Without a cached login there is no access token, so
     * nothing is sent and the view stays unchanged. The call is enqueued, and Retrofit delivers
     * the callback on the Android main thread, which lets it update views directly.
     */
    private void Zan(String id, ZoneZanResp parms) {
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ResultResp> mCall = mRestService.Zan(id, parms, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                // A non-null body counts as success; otherwise the error body is handed to
                // ErrorParseHelper to report.
                if (mResultResp != null) {
                    // Adds one only when the text has no '+': "12" becomes "13", while text
                    // containing '+' is left as it is.
                    if (mNumTv.getText().toString().indexOf("+") == -1) {
                        mNumTv.setText("" + (Integer.parseInt(mNumTv.getText().toString()) + 1));
                    }
                    mLikeIv.setImageResource(R.drawable.image_zan_press);
                    // isZan and the record are updated together, so the next tap unlikes and a
                    // rebuilt view shows the new icon and count.
                    isZan = true;
                    imageDatas.setTouchZan(true);
                    imageDatas.setZanNum(mNumTv.getText().toString());
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                // On failure nothing on screen changes besides the toast, so the user can retry
                // once the lock ends.
                ToastManager.getInstance(getContext()).show("点赞失败");
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }

    /**
     * Mirror of Zan that removes the like for a timeline id and resource id; it also needs a
     * cached login to send anything.
     */
    private void DeleteZan(String id, String resId) {
        if (mLoginResp == null) {
            return;
        }
        RESTService mRestService = RESTUtil.getRest().getZoneService("sday");
        Call<ResultResp> mCall = mRestService.DeleteZan(id, resId, mLoginResp.getAccessToken());
        mCall.enqueue(new Callback<ResultResp>() {
            @Override
            public void onResponse(Response<ResultResp> response, Retrofit retrofit) {
                ResultResp mResultResp = response.body();
                if (mResultResp != null) {
                    if (mNumTv.getText().toString().indexOf("+") == -1) {
                        // Subtracts one under the same '+' rule: "13" becomes "12".
                        mNumTv.setText("" + (Integer.parseInt(mNumTv.getText().toString()) - 1));
                    }
                    // Resets the icon and the state so the next tap sends a like again.
                    mLikeIv.setImageResource(R.drawable.image_zan_normal);
                    isZan = false;
                    imageDatas.setTouchZan(false);
                    imageDatas.setZanNum(mNumTv.getText().toString());
                } else {
                    ErrorParseHelper.parseErrorMsg(getContext(), response.errorBody());
                }
            }

            @Override
            public void onFailure(Throwable t) {
                ToastManager.getInstance(getContext()).show("取消点赞失败");
                LogUtils.e("onFailure " + t.getLocalizedMessage());
            }
        });
    }
}
