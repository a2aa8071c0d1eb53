/*
 * Stand-in for the phone's position as AMap's location client (com.amap.api.location, 高德定位)
 * reports it: AMap can't get a fix here (no satellites, no network location service), so this
 * Robolectric shadow of AMapLocationClient gives the position a test sets. A started client with a
 * listener gets the position on the main looper, once when it starts and again whenever the
 * position is moved; a stopped or destroyed client gets nothing. Only the members the app calls.
 */
package stub.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(value = AMapLocationClient.class, isInAndroidSdk = false)
public class ShadowAMapLocationClient {

    private static final List<ShadowAMapLocationClient> STARTED = new CopyOnWriteArrayList<ShadowAMapLocationClient>();
    private static AMapLocation position;

    private AMapLocationListener listener;

    /** Puts the phone at a place, with the address AMap would give for it. */
    public static void setPosition(double latitude, double longitude, String province, String city, String district, String street) {
        AMapLocation location = new AMapLocation("gps");
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setProvince(province);
        location.setCity(city);
        location.setDistrict(district);
        location.setStreet(street);
        location.setAddress(province + city + district + street);
        position = location;
        for (ShadowAMapLocationClient client : STARTED) {
            client.deliver();
        }
    }

    @Resetter
    public static void reset() {
        position = null;
        STARTED.clear();
    }

    @Implementation
    protected void __constructor__(Context context) {
    }

    @Implementation
    protected void setLocationOption(AMapLocationClientOption option) {
        // one fix, whatever the mode or interval
    }

    @Implementation
    protected void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    @Implementation
    protected void startLocation() {
        if (!STARTED.contains(this)) {
            STARTED.add(this);
        }
        deliver();
    }

    @Implementation
    protected void stopLocation() {
        STARTED.remove(this);
    }

    @Implementation
    protected void onDestroy() {
        STARTED.remove(this);
        listener = null;
    }

    private void deliver() {
        final AMapLocation fix = position;
        if (fix == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null && STARTED.contains(ShadowAMapLocationClient.this)) {
                    listener.onLocationChanged(fix);
                }
            }
        });
    }
}
