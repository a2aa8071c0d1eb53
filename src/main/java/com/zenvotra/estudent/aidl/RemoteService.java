/*
 * Mirrors LocalService. When created, it binds LocalService and, on Android O and later, runs in
 * the foreground. On each start it launches the JPush PushService if that is not running. When the
 * LocalService connection drops, it takes the exit flag from the peer if the peer still answers,
 * or else keeps the value LocalService sent earlier through setServiceIMData. It restarts and
 * rebinds LocalService when that flag is not set. The static imDataBool is the shared state: the
 * binder writes it, and onDestroy and the connection callback read it.
 */
package com.zenvotra.estudent.aidl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.jpush.android.service.PushService;

import com.velvatra.common.utils.AppUtil;

/**
 * 远程服务 <br/>
 * 与LocalService相互监听对方的死亡（onServiceDisconnected实现）并将其拉起
 */
public class RemoteService extends Service {
	private RemoteConn myConn;

	/**
	 * Static, so the value outlives individual service instances in this process; false means
	 * LocalService should be restarted.
	 */
	protected static boolean imDataBool = false;

	private final String SERVCIE_NAME = "RemoteService";

	private RemoteBinder binder;

	/**
	 * Proxy to LocalService's binder, set on connect and not cleared on disconnect.
	 */
	protected ProcessService localBinder = null;

	public static final String CHANNEL_ID_STRING = "ezedu002";

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		binder = new RemoteBinder();
		if (myConn == null) {
			myConn = new RemoteConn();
		}
		bindService(new Intent(RemoteService.this, LocalService.class), myConn, Context.BIND_IMPORTANT);

		// 填加前台服务
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_STRING, "e职教学生端",
                    NotificationManager.IMPORTANCE_LOW);
			mChannel.enableVibration(false);
			notificationManager.createNotificationChannel(mChannel);
			Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
			startForeground(2, notification);
		}
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 代码动态启动 极光实质上的Service
		if (!AppUtil.isServiceWork(this, "cn.jpush.android.service.PushService")) {
			Intent jpushIntent = new Intent(this, PushService.class);
			startService(jpushIntent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The binding is released only when the exit flag is set; if LocalService already sent
		// true, the || short-circuits and no remote call is made.
		try {
			// 当 eStudent Studet 客户端，退出时才终止
			if (imDataBool || (localBinder != null && localBinder.getServiceIMData())) {
				// 正常解除绑定
				if (myConn != null) {
					Log.e(SERVCIE_NAME, SERVCIE_NAME + " killed onDestroy方法执行,获取的值---------" + imDataBool);
					unbindService(myConn);
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 通过 binder实现了 IBinder接口
	 *
	 */
	class RemoteBinder extends ProcessService.Stub {

		@Override
		public String getServiceName() throws RemoteException {
			return SERVCIE_NAME;
		}

		@Override
		public boolean getServiceIMData() throws RemoteException {
			// This service always reports false as its own exit flag.
			return false;
		}

		@Override
		public void setServiceIMData(boolean imBool) throws RemoteException {
			// LocalService.disposeUnbindServiceOp calls this just before it unbinds, so the flag
			// is stored before the disconnect callback runs.
			RemoteService.imDataBool = imBool;
			Log.e(SERVCIE_NAME, SERVCIE_NAME + "类中 LocalService killed 获取的imDataBool值--------" + imBool);
		}
	}

	class RemoteConn implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(SERVCIE_NAME, "killed LocalService连接成功--------");
			// 保存对端的binder
			localBinder = ProcessService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e(SERVCIE_NAME, SERVCIE_NAME + "类中 LocalService killed--------");
			try {
				try {
					// When the peer still answers, its current flag replaces the stored value.
					RemoteService.imDataBool = localBinder.getServiceIMData();
				} catch (RemoteException e) {
					// 对端进程已死亡时保留 setServiceIMData 记录的值
					e.printStackTrace();
				}
				// 对端未设置退出时，重新拉起并绑定LocalService
				if (!imDataBool || !localBinder.getServiceIMData()) {
					// A restart happens when either flag is false. With imDataBool true, the live
					// call runs again, and a RemoteException from it jumps to the outer catch, so
					// there is no restart.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
						startForegroundService(new Intent(RemoteService.this, LocalService.class));
					} else {
						startService(new Intent(RemoteService.this, LocalService.class));
					}
					// Rebinding with the same myConn lets onDestroy's unbindService release this
					// newest binding.
					bindService(new Intent(RemoteService.this, LocalService.class), myConn, Context.BIND_IMPORTANT);
					Log.e(SERVCIE_NAME, SERVCIE_NAME + " onServiceDisconnected killed 执行了启动--------");
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
}
