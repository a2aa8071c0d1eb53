/*
 * Displays one image in a zoomable PhotoView, where the image is given as a single string that is
 * either a web URL or a local file path. newInstance puts that string into the arguments bundle.
 * onCreate reads it back, along with the cached login response and whether the client is a
 * student, and onCreateView builds the view from it. The like count and like button from the
 * layout are hidden, so the only action is the download button, which saves the image and records
 * an analytics event chosen by client type.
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
import com.velvatra.common.http.model.LoginResp;
import com.velvatra.common.task.SaveImgTask;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.EventUtil;
import com.velvatra.common.utils.PicassoUtil;
import com.velvatra.commonlib.applib.imageselector.zone.utils.ImageFetcher;
import com.zenvotra.veducloud.R;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

import uk.co.senab.photoview.PhotoView;

public class ImageDetailFragment extends Fragment {
    private PhotoView image;
    private ImageFetcher mImageFetcher;

    private String imageDatas;

    private ImageView mDownLoadIv;

    private LoginResp mLoginResp;

    private TextView mNumTv;
    private ImageView mLikeIv;

    private boolean isStudentType;

    /**
     * Storing the string in the arguments bundle under "KEY_RESULT" lets onCreate recover it even
     * after the system rebuilds the fragment.
     */
    public static ImageDetailFragment newInstance(String mInfos) {
        final ImageDetailFragment f = new ImageDetailFragment();

        final Bundle args = new Bundle();
        args.putSerializable("KEY_RESULT", mInfos);
        f.setArguments(args);

        return f;
    }

    /**
     * 空的构造函数，片段管理器需要一个空的构造函数当它要重新创建这个片段。
     * 片段应该有空构造函数和一个单个捆绑参数。
     */
    public ImageDetailFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Reads back what newInstance stored; without arguments imageDatas stays null, and
            // onCreateView needs it to be set.
            imageDatas = (String) getArguments().getSerializable("KEY_RESULT");
        }
        mLoginResp = AppUtil.getCacheResp(getContext(), LoginResp.class);
        // Only the download handler uses this flag, to pick between the student and the
        // non-student download event.
        isStudentType = AppUtil.getClientType(getContext()).equals(ClientType.STUDENT);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View v = inflater.inflate(R.layout.fragment_image, container, false);
        image = (PhotoView) v.findViewById(R.id.image);
        mNumTv = (TextView) v.findViewById(R.id.image_zan_num_tv);
        mLikeIv = (ImageView) v.findViewById(R.id.image_zan_iv);
        // These like controls come from fragment_image, the layout ImageFragment also inflates;
        // this view offers no like action, so both are hidden.
        mNumTv.setVisibility(View.GONE);
        mLikeIv.setVisibility(View.GONE);
        mDownLoadIv = (ImageView) v.findViewById(R.id.image_download_iv);

        // Configures the shared ImageLoader: loader threads run at NORM_PRIORITY - 2, the memory
        // cache keeps one size per image, disk cache files are named by an MD5 hash, and LIFO
        // order makes the most recently requested image load first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(getContext())
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .build();
        ImageLoader.getInstance().init(config);
        // Any path starting with "http" is loaded from the web through Picasso, with pic_moren as the
        // placeholder; everything else is taken as a file path.
        if (imageDatas.startsWith("http")) {
            PicassoUtil.getPicasso(getContext()).loadUrl(imageDatas, R.drawable.pic_moren, image);
        } else {
            ImageLoader.getInstance().displayImage("file://" + imageDatas, image);
        }

        mDownLoadIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is disabled and re-enabled 2000 ms later by a Handler on the UI
                // thread, so taps within two seconds do not start repeated saves.
                mDownLoadIv.setEnabled(false);
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDownLoadIv.setEnabled(true);
                    }
                }, 2000);

                // The raw string, whether URL or file path, is passed unchanged to SaveImgTask.
                SaveImgTask.start(getContext(), imageDatas);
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

}
