/*
 * Static helpers shared across the app. Account, client and channel types are stored as ints in
 * preferences and default to tourist or common when nothing is stored. Objects are cached with
 * Java serialization in private app files named after a class: getCacheResp checks them through
 * isReadDataCache and readObject, and saveObject writes them. The three permission lookups each
 * rebuild the same name-plus-code map from the cached PermissionsEntity. Other helpers cover
 * network and screen queries, the keyboard, broadcast registration on the application context,
 * service and package checks, app restart, and clearing the files directory.
 */
package com.velvatra.common.utils;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvatra.common.app.AppBuildConfig;
import com.velvatra.common.app.activity.ESLoginActivity;
import com.velvatra.common.base.AppManager;
import com.velvatra.common.bean.AppResourcesEntity;
import com.velvatra.common.bean.PermissionsEntity;
import com.velvatra.common.enums.ChannelVersion;
import com.velvatra.common.enums.ClientType;
import com.velvatra.common.enums.NetWorkType;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AppUtil {
    /**
     * Fixed pool of 20 threads shared by every executeTask call: up to 20 tasks run at once and
     * the rest wait in its queue.
     */
    private static ExecutorService TASK_EXECUTOR_LIMITED = Executors.newFixedThreadPool(20);

    /**
     * @return 获取终端类型
     */
    public static ClientType getClientType(Context mContext) {
        // PRE_CLIENT_TYPE is a separate key from PRE_ACCOUNT_TYPE, which getAccountType reads. An
        // unset value maps to TOURIST.
        int mTerminal = SharedUtil.getInt(mContext, "PRE_CLIENT_TYPE", ClientType.TOURIST.value());
        return ClientType.valueOf(mTerminal);
    }

    public static ChannelVersion getChannelVersion(Context context) {
        int channelVersion = SharedUtil.getInt(context, "PRE_CHANNEL_VERSION", ChannelVersion.COMMON.value());
        return ChannelVersion.valueOf(channelVersion);
    }

    /**
     * @param mContext
     * @param serviceName
     * @return 返回当前服务是否正在工作
     */
    public static boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myManager = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the first 40 running services are examined, so a match further down the list
        // returns false. isServiceRunning asks for all of them instead.
        List<ActivityManager.RunningServiceInfo> myList = myManager.getRunningServices(40);
        if (myList.size() <= 0) {
            return false;
        }
        for (int i = 0; i < myList.size(); i++) {
            // The full class name must match exactly: "com.example.SyncService" matches, but
            // "SyncService" alone does not.
            String mName = myList.get(i).service.getClassName().toString();
            if (mName.equals(serviceName)) {
                isWork = true;
                break;
            }
        }
        return isWork;
    }

    /**
     * 账号是否游客模式
     *
     * @param mContext
     * @return
     */
    public static boolean isTouristMode(Context mContext) {
        // Reads PRE_ACCOUNT_TYPE, so a user whose account type was never set counts as a tourist.
        ClientType mTerminal = getAccountType(mContext);
        return ClientType.TOURIST == mTerminal;
    }

    /**
     * 获取登录账号类型
     *
     * @param mContext
     * @return
     */
    public static ClientType getAccountType(Context mContext) {
        int mTerminal = SharedUtil.getInt(mContext, "PRE_ACCOUNT_TYPE", ClientType.TOURIST.value());
        return ClientType.valueOf(mTerminal);
    }

    public static void setAccountType(Context mContext, String accountType) {
        // Maps the codes "1" to "4" to student, teacher, parent and tourist. Any other string,
        // including null, also stores tourist.
        if ("1".equals(accountType)) {
            setAccountType(mContext, ClientType.STUDENT);
        } else if ("2".equals(accountType)) {
            setAccountType(mContext, ClientType.TEACHER);
        } else if ("3".equals(accountType)) {
            setAccountType(mContext, ClientType.PARENT);
        } else if ("4".equals(accountType)) {
            setAccountType(mContext, ClientType.TOURIST);
        } else {
            setAccountType(mContext, ClientType.TOURIST);
        }
    }

    /**
     * 设置账号类型
     *
     * @param mContext
     * @param accountType
     */
    private static void setAccountType(Context mContext, ClientType accountType) {
        // Stores the enum's int under the key getAccountType reads back.
        SharedUtil.putInt(mContext, "PRE_ACCOUNT_TYPE", accountType.value());
    }

    public static boolean checkSDCard() {
        // Returns true only for a read-write mount. A read-only mount reports
        // MEDIA_MOUNTED_READ_ONLY and gives false.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 检测网络状态
     *
     * @param context
     * @return
     */
    public static boolean checkNetState(Context context) {
        return NetStateUtil.isNetworkAvailable(context);
    }

    /**
     * 返回网络类型
     *
     * @param context
     * @return
     */
    public static NetWorkType getNetWorkType(Context context) {
        // Turns NetStateUtil's int code into the enum that the network receiver compares between
        // broadcasts.
        int type = NetStateUtil.getNetWorkType(context);
        return NetWorkType.valueOf(type);
    }

    /**
     * 获取屏幕宽度
     *
     * @param context
     * @return
     */
    public static int getScreenWidth(Context context) {
        return getDisplayMetrics(context).widthPixels;
    }

    /**
     * 获取屏幕高度
     *
     * @param context
     * @return
     */
    public static int getScreenHeight(Context context) {
        return getDisplayMetrics(context).heightPixels;
    }

    private static DisplayMetrics getDisplayMetrics(Context context) {
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);
        return metrics;
    }

    /**
     * 隐藏软件盘
     *
     * @param context
     * @param v
     */
    public static void hideKeyBoard(Context context, View v) {
        // 隐藏软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 hides the keyboard however it was opened. The view's window token identifies
        // which window to act on.
        imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    /**
     * 显示软键盘
     *
     * @param context
     * @param v
     */
    public static void showKeyBoard(Context context, View v) {
        // 显示软键盘
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard open until it is hidden explicitly.
        imm.showSoftInput(v, InputMethodManager.SHOW_FORCED);
    }

    /**
     * 注册广播
     *
     * @param context
     * @param mReceiver
     * @param actions
     */
    public static void registBroadcast(Context context, BroadcastReceiver mReceiver, String... actions) {
        try {
            IntentFilter filter = new IntentFilter();
            for (String action : actions) {
                filter.addAction(action);
            }
            // The receiver is registered on the application context, so it outlives the passed
            // activity and must be removed through unregistBroadcast, which uses the same context.
            // Any exception is swallowed, and the caller gets no sign of failure.
            context.getApplicationContext().registerReceiver(mReceiver, filter);
        } catch (Exception e) {
        }
    }

    /**
     * 销毁广播
     *
     * @param context
     * @param mReceiver
     */
    public static void unregistBroadcast(Context context,
                                         BroadcastReceiver mReceiver) {
        try {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which is swallowed here, so a second call does no harm.
            context.getApplicationContext().unregisterReceiver(mReceiver);
        } catch (Exception e) {
        }
    }

    /**
     * 服务是否运行
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean isRunning = false;
        ActivityManager am = SystemServiceUtils.getActivityManager(context);
        List<ActivityManager.RunningServiceInfo> list = am
                .getRunningServices(Integer.MAX_VALUE);
        if (list == null || list.size() == 0)
            return isRunning;
        for (ActivityManager.RunningServiceInfo info : list) {
            // serviceName must be non-null, because equals is called on it.
            if (serviceName.equals(info.service.getClassName())) {
                isRunning = true;
                break;
            }
        }
        return isRunning;
    }

    /**
     * 返回入口Activity
     *
     * @param context
     * @return
     */
    public static Class<?> getActClass(Context context) {
        // The entry activity is picked by comparing the build-config app type with the literal
        // above. The class is loaded by name, so it must exist in the APK; otherwise stringToClass
        // returns null.
        if (new AppBuildConfig(context).getBuildConfigAppType().equals("教师")) {
            return stringToClass(context, "com.zenvotra.eschool.ui.NewMainActivity");
        } else {
            return stringToClass(context, "com.zenvotra.estudent.ui.NewMainActivity");
        }
    }

    private static Class<?> stringToClass(Context context, String className) {
        try {
            // A ClassNotFoundException is printed and gives null. The result passes through
            // ClassUtil.getAbsoluteClass together with the context.
            return ClassUtil.getAbsoluteClass(context, Class.forName(className));
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 返回登录界面
     *
     * @param context
     * @return
     */
    public static Class<?> getLoginClass(Context context) {
        return ClassUtil.getAbsoluteClass(context, ESLoginActivity.class);
    }

    /**
     * 获取当前app显示名称
     *
     * @param context
     * @return
     */
    public static String getCurrAppName(Context context) {
        String defaultAppName = "";
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            // Keeps the label text before the first "·": "Name·Extra" gives "Name", and a label
            // without it is returned whole. The result is an empty string if the package lookup
            // fails.
            defaultAppName = packageInfo.applicationInfo.loadLabel(context.getPackageManager()).toString().split("·")[0];
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return defaultAppName;
    }

    /**
     * 获取版本信息
     *
     * @param context
     * @return
     */
    public static String getCurrentVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            if (info.versionName != null) {
                return info.versionName;
            }
        } catch (final PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }
        // Falls back to "1.0.0" when versionName is null or the lookup throws.
        return "1.0.0";
    }

    /**
     * 安装apk
     *
     * @param context
     * @param apkFilePath
     */
    public static void installApk(Context context, String apkFilePath) {
        File apkfile = new File(apkFilePath);
        if (!apkfile.exists()) {
            return;
        }
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setDataAndType(Uri.parse("file://" + apkfile.toString()),
                "application/vnd.android.package-archive");
        context.startActivity(i);
    }

    /**
     * 检查包是否存在
     */
    public static boolean checkPackage(Context context, String packageName) {
        boolean isOK = false;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_ACTIVITIES);
            // Any exception, such as NameNotFoundException for an absent package, leaves the
            // result false.
            isOK = info != null;
        } catch (Exception e) {
        }
        return isOK;
    }

    /**
     * Synchronized on the AppUtil class, so concurrent callers submit their tasks one at a time.
     */
    public static synchronized void executeTask(AsyncTask<?, ?, ?> task) {
        // From API 11 tasks go to the shared 20-thread pool; older devices use AsyncTask's default
        // execute().
        if (isMethodsCompat(Build.VERSION_CODES.HONEYCOMB)) {
            // If run android 3.0 or more, open the parallel thread mode
            task.executeOnExecutor(TASK_EXECUTOR_LIMITED);
        } else {
            task.execute();
        }
    }

    /**
     * Compares the running SDK level with the argument: a device on 24 asked about 11 gives true.
     */
    public static boolean isMethodsCompat(int VersionCode) {
        int currentVersion = Build.VERSION.SDK_INT;
        return currentVersion >= VersionCode;
    }

    /**
     * 退出应用程序
     *
     * @param context
     */
    public static void exitApplication(Context context) {
        AppManager.getAppManager().exitApp(context);
    }

    /**
     * 暴力重启应用
     *
     * @param mContext
     */
    public static void restartApp(Context mContext) {
        Intent it = getSelfLauncher(mContext);
        // setFlags replaces the CLEAR_TOP set in getSelfLauncher with CLEAR_TOP plus NEW_TASK.
        // NEW_TASK lets a non-activity context start the launcher activity.
        it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_NEW_TASK); // 创建新的任务栈
        mContext.startActivity(it);
        // 杀死当前进程
        MobclickAgent.onKillProcess(mContext);
        // Killing the process ends the current process at once, so no code after this runs. The
        // launcher activity started above comes up in a new process.
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 获取启动类
     *
     * @param context
     * @return
     */
    private static Intent getSelfLauncher(Context context) {
        PackageManager packageManager = context.getPackageManager();
        // 构建Category为Launcher的Intent
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(
                resolveIntent, 0);
        // The list is sorted by display name and then reversed. The first entry belonging to this
        // package wins, so among several launcher activities of the app, the one whose label sorts
        // last is chosen.
        Collections.sort(resolveInfo, new ResolveInfo.DisplayNameComparator(
                packageManager));
        // 倒序排列
        Collections.reverse(resolveInfo);

        for (ResolveInfo ri : resolveInfo) {
            if (context.getPackageName().contentEquals(
                    ri.activityInfo.packageName)) {
                String clzzName = ri.activityInfo.name;
                String packageName = ri.activityInfo.packageName;
                Intent intent1 = new Intent(Intent.ACTION_MAIN);
                ComponentName cn = new ComponentName(packageName, clzzName);
                intent1.setComponent(cn);
                intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                return intent1;
            }
        }
        // Null is returned when no launcher activity of this package is found.
        return null;
    }

    /**
     * 获取缓存数据
     *
     * @param mContext
     * @return
     */
    public static <T> T getCacheResp(Context mContext, String cacheFileName) {
        try {
            if (TextUtils.isEmpty(cacheFileName)) {
                return null;
            }
            // isReadDataCache fully deserializes the file and readObject then reads it again, so a
            // valid cache is read twice. Any exception gives null.
            if (isReadDataCache(mContext, cacheFileName) == false) {
                return null; // 判断缓存数据是否可读
            }
            return readObject(mContext, cacheFileName);
        } catch (Exception e) {
            return null;
        }
    }

    public static <T> T getCacheResp(Context mContext, Class<T> cacheClass) {
        // The file name comes from StringUtil.getClassName, so it matches a file written by
        // saveObject with the same class.
        return getCacheResp(mContext, StringUtil.getClassName(cacheClass));
    }

    /**
     * 判断缓存数据是否可读
     *
     * @param context
     * @return
     */
    private static boolean isReadDataCache(Context context, String cacheFileName) {
        // Readable means the file exists and deserializes to a non-null object. An incompatible
        // file is deleted on the way, inside readObject.
        return readObject(context, cacheFileName) != null;
    }

    /**
     * 保存对象
     *
     * @param context
     * @param cacheClass
     */
    public static <T extends Serializable> boolean saveObject(Context context, T ser, Class<?> cacheClass) {
        return saveObject(context, ser, StringUtil.getClassName(cacheClass));
    }

    /**
     * 保存对象
     *
     * @param context
     * @param cacheFileName
     */
    public static <T extends Serializable> boolean saveObject(Context context, T ser, String cacheFileName) {
        FileOutputStream fos = null;
        ObjectOutputStream oos = null;
        try {
            // MODE_PRIVATE replaces any existing file with that name in the app's files directory.
            fos = context.openFileOutput(cacheFileName, Context.MODE_PRIVATE);
            oos = new ObjectOutputStream(fos);
            oos.writeObject(ser);
            oos.flush();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                oos.close();
            } catch (Exception e) {
            }
            try {
                fos.close();
            } catch (Exception e) {
            }
        }
        // True only when the write and the flush both succeeded. Errors while closing are ignored.
        return true;
    }

    /**
     * 读取对象
     *
     * @param context
     * @return
     */
    @SuppressWarnings("unchecked")
    private static <T extends Serializable> T readObject(Context context, String cacheFileName) {
        // A missing file returns null at once, without opening a stream.
        if (!isExistDataCache(context, cacheFileName)) {
            return null;
        }
        FileInputStream fis = null;
        ObjectInputStream ois = null;
        try {
            fis = context.openFileInput(cacheFileName);
            ois = new ObjectInputStream(fis);
            return (T) ois.readObject();
        } catch (Exception e) {
            // An InvalidClassException means the stored class no longer matches the current one,
            // so the file is deleted and later reads stop failing on it. Other errors leave the
            // file in place and return null.
            if (e instanceof InvalidClassException) {
                File data = context.getFileStreamPath(cacheFileName);
                data.delete();
            }
        } finally {
            try {
                ois.close();
            } catch (Exception e) {
            }
            try {
                fis.close();
            } catch (Exception e) {
            }
        }
        return null;
    }

    /**
     * 判断缓存是否存在
     *
     * @param cachefile
     * @return
     */
    private static boolean isExistDataCache(Context context, String cachefile) {
        boolean exist = false;
        // getFileStreamPath resolves the name in the same files directory that openFileInput and
        // openFileOutput use.
        File data = context.getFileStreamPath(cachefile);
        if (data.exists()) {
            exist = true;
        }
        return exist;
    }

    /**
     * 清除app缓存
     *
     * @param context
     */
    public static void deleteDataCache(Context context) {
        // Passing the current time makes every file modified before this call eligible. In
        // practice that clears the whole files directory, including the serialized object caches.
        clearCacheFolder(context.getFilesDir(), System.currentTimeMillis());
    }

    /**
     * 清除缓存目录
     *
     * @param dir      目录
     * @param curTime  当前系统时间
     * @return
     */
    private static int clearCacheFolder(File dir, long curTime) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                // Children are cleared before their directory is tried. File.delete succeeds on a
                // directory only once it is empty, and deleted directories count too. If listFiles
                // returns null, the exception is caught and the loop stops.
                for (File child : dir.listFiles()) {
                    if (child.isDirectory()) {
                        deletedFiles += clearCacheFolder(child, curTime);
                    }
                    // Example: a folder holding two old files returns 2 from the recursive call,
                    // then adds 1 when the folder itself is deleted, for 3.
                    if (child.lastModified() < curTime) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deletedFiles;
    }

    // 复制Map（浅拷贝）
    public static <k1, k2> Map<k1, k2> copyMap(Map<k1, k2> source) {
        // Keys and values are the same objects as in source; only the map structure is new.
        Map<k1, k2> copyMap = new HashMap<k1, k2>();
        for (Map.Entry<k1, k2> entry : source.entrySet()) {
            copyMap.put(entry.getKey(), entry.getValue());
        }
        return copyMap;
    }

    @SuppressWarnings("deprecation")
    public static void setListViewHeightBasedOnChildren(ListView listView,
                                                        ListAdapter adapter) {
        if (listView == null) {
            return;
        }
        if (adapter == null) {
            return;
        }
        // listViews中的item
        int totalHeight = 0;
        for (int i = 0; i < adapter.getCount(); i++) {
            // listItem 包括了每项的高度
            View listItem = adapter.getView(i, null, listView);
            // 计算每项高度
            listItem.measure(0, 0);
            // 累加view高度
            totalHeight += listItem.getMeasuredHeight();
        }
        // listview的layoutParams
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // 防止分割线重叠
        params.height = totalHeight + (listView.getDividerHeight() * (adapter.getCount() - 1));
        // 设置最终的高度
        listView.setLayoutParams(params);
    }

    public static String getHuaweiVersion() {
        String mVersion = null;
        try {
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method getMethod = classType.getDeclaredMethod("get", new Class<?>[] {String.class});
            // SystemProperties.get is static, so the object passed to invoke is ignored. A
            // reflection failure is printed and leaves null.
            mVersion = (String) getMethod.invoke(classType, new Object[] {"ro.build.version.emui"});
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mVersion;
    }

    public static <T> T getKey_PermissionsData(Context mContext, String keyName) {
        PermissionsEntity permissionsData = getCacheResp(mContext, PermissionsEntity.class);

        Map<String, AppResourcesEntity> permissionsMap = new HashMap<>();
        if (permissionsData != null && permissionsData.getAppResources() != null) {
            for (int i = 0; i < permissionsData.getAppResources().size(); i++) {
                // Key is name plus code, with a null name read as "" and a null code as "0": name
                // "Homework" with code "12" gives "Homework12". A later resource with the same key
                // replaces an earlier one, and keyName must be built the same way to match.
                permissionsMap.put(
                        DataConvertUtils.StringIsNullConvert(permissionsData.getAppResources().get(i).getName(), "") +//模块名
                                DataConvertUtils.StringIsNullConvert(permissionsData.getAppResources().get(i).getCode(), "0"),//模块值
                        permissionsData.getAppResources().get(i));
            }
        }
        if (permissionsMap.containsKey(keyName)) {
            // The unchecked cast means the caller's T must match the type getFunctionResources
            // returns.
            return (T) permissionsMap.get(keyName).getFunctionResources();
        }

        return null;
    }

    public static boolean getKey_PermissionsSwitch(Context mContext, String keyName) {
        PermissionsEntity permissionsData = getCacheResp(mContext, PermissionsEntity.class);
        Map<String, AppResourcesEntity> permissionsMap = new HashMap<>();
        if (permissionsData != null && permissionsData.getAppResources() != null) {
            for (int i = 0; i < permissionsData.getAppResources().size(); i++) {
                permissionsMap.put(
                        DataConvertUtils.StringIsNullConvert(permissionsData.getAppResources().get(i).getName(), "") +
                                DataConvertUtils.StringIsNullConvert(permissionsData.getAppResources().get(i).getCode(), "0"),
                        permissionsData.getAppResources().get(i));
            }
        }
        if (permissionsMap.containsKey(keyName)) {
            // A missing key or a null deploy flag both give false.
            return DataConvertUtils.BooleanIsNullConvert(permissionsMap.get(keyName).isDeployflag(), false);
        }

        return false;
    }

    public static <T> T getKey_PermissionsMap(Context mContext) {
        PermissionsEntity permissionsData = getCacheResp(mContext, PermissionsEntity.class);

        Map<String, AppResourcesEntity> permissionsMap = new HashMap<>();
        if (permissionsData != null && permissionsData.getAppResources() != null) {
            for (int i = 0; i < permissionsData.getAppResources().size(); i++) {
                permissionsMap.put(
                        DataConvertUtils.StringIsNullConvert(permissionsData.getAppResources().get(i).getName(), "") +
                                DataConvertUtils.StringIsNullConvert(permissionsData.getAppResources().get(i).getCode(), "0"),
                        permissionsData.getAppResources().get(i));
            }
        }
        // Returns the whole map, which is empty when nothing is cached. The caller's T must be a
        // compatible Map type.
        return (T) permissionsMap;
    }

    /**
     * Starts a call intent (ACTION_CALL). Without the call permission, which the user may have
     * refused, the dialler opens with the same number instead.
     */
    public static void startCall(Context context, Intent call) {
        try {
            context.startActivity(call);
        } catch (SecurityException e) {
            // The fallback reuses the call intent's data URI with ACTION_DIAL, which opens the
            // dialler without placing the call. Only SecurityException is caught; other failures
            // propagate to the caller.
            context.startActivity(new Intent(Intent.ACTION_DIAL, call.getData()));
        }
    }
}
