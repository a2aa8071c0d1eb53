/*
 * Keeps LocalService and RemoteService running by having each bind to the other. LocalService
 * binds RemoteService when created. When that connection drops, it starts RemoteService again and
 * rebinds, unless the exit flag read from AppBuildConfig is true. On Android O and later it runs
 * in the foreground. On each start it registers a receiver for screen on, off and unlock, and
 * starts the JPush PushService if that is not running. On destroy it sends the exit flag to
 * RemoteService through setServiceIMData before unbinding, and RemoteService uses that flag to
 * decide whether to bring this service back.
 */
package com.zenvotra.estudent.aidl;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import androidx.annotation.Nullable;

import cn.jpush.android.service.PushService;

import com.velvatra.common.app.AppBuildConfig;
import com.velvatra.common.utils.AppUtil;
import com.velvatra.common.utils.LogUtils;
import com.zenvotra.estudent.keepalive.OnePixelReceiver;

/**
 * 创建本地service，用来监听接收远程service死亡事件。在LocalConn#onServiceDisconnected(…)里面，就是用来发现其另一端（被监听端）
 * service死亡之后的回调接口，然后就可以立即启动断开的服务（已经死亡的service），从而实现双向监听(就是双方相互关联拉起)。
 * 两边service都需要对对方死亡的监听（onServiceDisconnected实现），所以需要分别在两个端写各自的逻辑。
 */
public class LocalService extends Service {
	// 从UI传递消息，决定，退出app时，所有业务是否完全停止，以及服务是否在后台一直存在
	private AppBuildConfig appBuildConfig;
	/**
	 * Null means the receiver is not registered; onStart creates it at most once per service
	 * instance and onDestroy unregisters it.
	 */
	private OnePixelReceiver studentOnepxReceiver;
	/**
	 * Returned from onBind; it reports this service's name and the current exit flag to
	 * RemoteService, and setServiceIMData calls on it have no effect.
	 */
	private ProcessService.Stub binder;
	/* 对端RemoteService的代理对象 */
	private ProcessService remoteService;
	/* 所绑定的目标进程服务对象* */
	private LocalConn conn;

	private final String TAG = "LocalService";

	/**
	 * RemoteService uses the same channel id, so both foreground notifications share one channel.
	 */
	public static final String CHANNEL_ID_STRING = "ezedu002";

	@Nullable
	@Override
	public IBinder onBind(Intent intent) {
		// onCreate always runs before onBind, so binder is already set here.
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		appBuildConfig = new AppBuildConfig(this);
		binder = new ProcessService.Stub() {
			@Override
			public String getServiceName() throws RemoteException {
				return "LocalService";
			}

			@Override
			public boolean getServiceIMData() throws RemoteException {
				return appBuildConfig.getBuildConfigAppSBackEexit();
			}

			@Override
			public void setServiceIMData(boolean imBool) throws RemoteException {

			}
		};
		// The same conn object is used for every bind, so the single unbindService in
		// disposeUnbindServiceOp releases the current binding.
		if (conn == null) {
			conn = new LocalConn();
		}
		// 链接对面进程的服务
		bindService(new Intent(LocalService.this, RemoteService.class), conn, Context.BIND_IMPORTANT);
		Log.e(TAG, TAG + " killed onCreate--bindService 执行了启动--------");
		// 填加前台服务
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		// A service started through startForegroundService, which is how RemoteService restarts
		// this one on O and later, must call startForeground soon after; an empty notification on
		// a low-importance channel with vibration off meets that.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			NotificationChannel mChannel = new NotificationChannel(CHANNEL_ID_STRING, "e职教学生端",
                    NotificationManager.IMPORTANCE_LOW);
			mChannel.enableVibration(false);
			notificationManager.createNotificationChannel(mChannel);
			Notification notification = new Notification.Builder(getApplicationContext(), CHANNEL_ID_STRING).build();
			startForeground(2, notification);
		}
	}

	/**
	 * The default onStartCommand calls this for every start request, so the null check keeps the
	 * screen receiver from being registered twice.
	 */
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		// 注册一像素广播接收器
		if (studentOnepxReceiver == null) {
			LogUtils.i("=======学生端， 像素广播没有被注册,执行注册操作");
			studentOnepxReceiver = new OnePixelReceiver();
			IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
			intentFilter.addAction(Intent.ACTION_SCREEN_ON);
			intentFilter.addAction(Intent.ACTION_USER_PRESENT);
			registerReceiver(studentOnepxReceiver, intentFilter);
		}

		// 代码动态启动 极光实质上的Service
		boolean isServiceRunning = AppUtil.isServiceWork(this, "cn.jpush.android.service.PushService");
		// The push service is started only when AppUtil reports that a service with that class
		// name is not running.
		if (!isServiceRunning) {
			Intent jpushIntent = new Intent(this, PushService.class);
			startService(jpushIntent);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.e(TAG, TAG + " killed onDestroy方法执行--------");
		if (studentOnepxReceiver != null){
			LogUtils.i("=======学生端，像素广播注册了,执行注销操作");
			unregisterReceiver(studentOnepxReceiver);
		}
		// 根据退出设置解绑对端服务
		if (appBuildConfig.getBuildConfigAppSBackEexit()) {
			disposeUnbindServiceOp(true);
		} else {
			disposeUnbindServiceOp(false);
		}
	}

	/**
	 * Tracks the binding to RemoteService; it keeps remoteService current and restarts the peer
	 * after it dies.
	 */
	class LocalConn implements ServiceConnection {

		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			Log.e(TAG, "学生端，LocalServiec 类中的ServiceConnection killed Local连接远程服务成功 --------");
			remoteService = ProcessService.Stub.asInterface(service);
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			Log.e(TAG, "学生端，LocalServiec类中 RemoteService killed--------");
			// This callback fires when the peer's process dies, not on a normal unbind, so the
			// stale proxy is cleared before any restart.
			remoteService = null;
			Log.e(TAG, "学生端, LocalServiec类中 RemoteService killed 获取的值--------" + appBuildConfig.getBuildConfigAppSBackEexit());
			// 由【AppBuildConfig】设置参数决定，后台是否拉起另一端服务
			if (!appBuildConfig.getBuildConfigAppSBackEexit()) {
				// 重新拉取RemoteService服务
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
					// From Android O a service may be started while the app is in the background
					// only as a foreground service; RemoteService calls startForeground in its own
					// onCreate.
					startForegroundService(new Intent(LocalService.this, RemoteService.class));
				} else {
					startService(new Intent(LocalService.this, RemoteService.class));
				}
				// 与对面进行再次绑定连接
				bindService(new Intent(LocalService.this, RemoteService.class), conn, Context.BIND_IMPORTANT);
				Log.e(TAG, TAG + " onServiceDisconnected killed 执行了启动--------");
			}
		}
	}

	/**
	 * 解绑服务与另一个相关进程的服务
	 * 
	 * @param imBool
	 *            退出设置的值
	 */
	private void disposeUnbindServiceOp(boolean imBool) {
		// The flag goes to RemoteService before unbinding; its binder stores it in the static
		// imDataBool, which its onDestroy and disconnect handler read. A RemoteException is only
		// printed, and unbinding still happens.
		if (conn != null) {
			try {
				if (remoteService != null) {
					remoteService.setServiceIMData(imBool);
				}
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			unbindService(conn);
			Log.e(TAG, TAG + " killed onDestroy方法执行,获取的值---------" + appBuildConfig.getBuildConfigAppSBackEexit());
		}
	}
}
