package com.velvatra.common.utils;

import android.content.Context;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

/**
 * AMap (高德) positioning: starts a high-accuracy fix with address on creation and reports every
 * successful fix to the listener until stopLocation / destroyLocation.
 */
public class GDLocationManager {

    private static final String TAG = "GDLocationManager";
    private static final long INTERVAL = 2000;

    private AMapLocationClient mLocationClient;
    private GDLocationChangedListener mGDLocationChangedListener;

    public interface GDLocationChangedListener {
        void GDLocationChanged(double longitude, double latitude);

        void GDAddressChanged(AMapLocation amapLocation);
    }

    public GDLocationManager(Context context) {
        mLocationClient = new AMapLocationClient(context.getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);//高精度模式
        option.setNeedAddress(true);
        option.setMockEnable(false);
        option.setInterval(INTERVAL);
        mLocationClient.setLocationOption(option);
        mLocationClient.setLocationListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation amapLocation) {
                if (amapLocation == null) {
                    return;
                }
                if (amapLocation.getErrorCode() != 0) {
                    LogUtils.e(TAG, "定位失败：" + amapLocation.getErrorCode() + "," + amapLocation.getErrorInfo());
                    return;
                }
                if (mGDLocationChangedListener != null) {
                    mGDLocationChangedListener.GDLocationChanged(amapLocation.getLongitude(), amapLocation.getLatitude());
                    mGDLocationChangedListener.GDAddressChanged(amapLocation);
                }
            }
        });
        mLocationClient.startLocation();
    }

    public void setmGDLocationChangedListener(GDLocationChangedListener listener) {
        this.mGDLocationChangedListener = listener;
    }

    public void stopLocation() {
        if (mLocationClient != null) {
            mLocationClient.stopLocation();
        }
    }

    public void destroyLocation() {
        if (mLocationClient != null) {
            mLocationClient.onDestroy();
            mLocationClient = null;
        }
        mGDLocationChangedListener = null;
    }
}
