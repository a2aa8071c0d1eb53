/*
 * Stand-in for the JPush client SDK (not served by any registry): the push service the app
 * (re)starts to keep push alive. There is no push connection to hold, so it only runs.
 */
package cn.jpush.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
