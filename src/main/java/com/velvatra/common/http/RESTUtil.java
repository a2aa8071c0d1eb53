package com.velvatra.common.http;

import com.velvatra.common.config.AppConfig;
import com.velvatra.common.http.api.RESTConfig;
import com.velvatra.common.http.api.RESTService;
import com.velvatra.common.utils.LogUtils;
import com.squareup.okhttp.OkHttpClient;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;

/**
 * Entry to the platform's REST services. Each getter builds the Retrofit proxy of RESTService for
 * one service, on the base URL {@code http://<address>/api/[<prefix>/<version>/]}, where the
 * address is the RESTConfig constant of that service for AppConfig.HTTP_MODE, passed through
 * {@link #hostOf(String)}. Getters without a prefix serve paths that carry their own prefix and
 * version. The access token travels in each call's accessToken header.
 */
public class RESTUtil {

    /**
     * System property that points every service at one host[:port], e.g. "127.0.0.1:8765".
     */
    public static final String HOST_PROPERTY = "estudent.host";

    private static final int TIME_OUT = 30;

    private static volatile RESTUtil mRESTUtil;

    /**
     * Runs the request bodies handed to executeTask; the calls inside them post their results
     * back to the main thread.
     */
    private final ExecutorService mTaskExecutor = Executors.newFixedThreadPool(10, new ThreadFactory() {
        private final AtomicInteger mCount = new AtomicInteger(1);

        @Override
        public Thread newThread(Runnable runnable) {
            Thread thread = new Thread(runnable, "RESTUtil-task-" + mCount.getAndIncrement());
            // Background work only: the pool never keeps the process alive by itself.
            thread.setDaemon(true);
            return thread;
        }
    });

    private final OkHttpClient mOkHttpClient;

    /**
     * One proxy per base URL. The key is the final URL, so a changed estudent.host gives new ones.
     */
    private final Map<String, RESTService> mServices = new HashMap<String, RESTService>();

    private RESTUtil() {
        mOkHttpClient = new OkHttpClient();
        mOkHttpClient.setConnectTimeout(TIME_OUT, TimeUnit.SECONDS);
        mOkHttpClient.setReadTimeout(TIME_OUT, TimeUnit.SECONDS);
        mOkHttpClient.setWriteTimeout(TIME_OUT, TimeUnit.SECONDS);
    }

    public static RESTUtil getRest() {
        if (mRESTUtil == null) {
            synchronized (RESTUtil.class) {
                if (mRESTUtil == null) {
                    mRESTUtil = new RESTUtil();
                }
            }
        }
        return mRESTUtil;
    }

    /**
     * The setting also reaches Qiniu's uploads: the SDK asks "https://uc.qbox.me" which hosts take
     * a bucket's uploads; with estudent.host set, it asks that host instead (path /qiniu).
     */
    public static void pointUploadsAtHost() {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.trim().length() == 0) {
            return;
        }
        try {
            java.lang.reflect.Field ucServer = com.qiniu.android.common.AutoZone.class.getDeclaredField("ucServer");
            ucServer.setAccessible(true);
            ucServer.set(com.qiniu.android.common.AutoZone.autoZone, "http://" + host.trim() + "/qiniu");
        } catch (Exception e) {
            LogUtils.e("RESTUtil", "upload host not set: " + e);
        }
    }

    /**
     * Maps a service address onto the host named by the system property estudent.host. The
     * address is "host[:port][/path]", optionally with a scheme ("http://host:port/path"). When
     * the property is set, the host[:port] part is replaced by it and the scheme and path are
     * kept: "api.service.example/user" becomes "127.0.0.1:8765/user". When it is not set, the
     * address is returned unchanged.
     */
    public static String hostOf(String addr) {
        String host = System.getProperty(HOST_PROPERTY);
        if (host == null || host.trim().length() == 0 || addr == null) {
            return addr;
        }
        host = host.trim();
        String scheme = "";
        String rest = addr;
        int schemeEnd = addr.indexOf("://");
        if (schemeEnd != -1) {
            // the services on this machine speak plain HTTP
            scheme = addr.substring(0, schemeEnd + 3).replace("https://", "http://");
            rest = addr.substring(schemeEnd + 3);
        }
        int slash = rest.indexOf('/');
        String path = slash == -1 ? "" : rest.substring(slash);
        return scheme + host + path;
    }

    public void executeTask(Runnable task) {
        mTaskExecutor.execute(task);
    }

    // ------------------------------------------------------------------ service getters

    /**
     * 用户中心 (uc)，如 getService("uc")
     */
    public RESTService getService(String prefix) {
        return createService(prefixUrl(uc(), prefix, RESTConfig.URL_VERSION));
    }

    /**
     * 用户中心，路径自带前缀与版本 (uc/v0.1/...)
     */
    public RESTService getUCService() {
        return createService(rootUrl(uc()));
    }

    /**
     * eschool 服务，路径自带前缀与版本 (leadnews/v0.1/...)
     */
    public RESTService getServiceAt8083() {
        return createService(rootUrl(eschool()));
    }

    public RESTService getServiceAt8083(String prefix) {
        return getServiceAt8083(prefix, RESTConfig.URL_VERSION);
    }

    public RESTService getServiceAt8083(String prefix, String version) {
        return createService(prefixUrl(eschool(), prefix, version));
    }

    /**
     * 文件服务 (cs)
     */
    public RESTService getServiceAt8084(String prefix) {
        return createService(prefixUrl(cs(), prefix, RESTConfig.URL_VERSION));
    }

    /**
     * 微课 (vedu)
     */
    public RESTService getVeduService(String prefix) {
        return createService(prefixUrl(vedu(), prefix, RESTConfig.URL_VERSION));
    }

    /**
     * 微课的 v1 接口 (comment、keyword)
     */
    public RESTService getVeduServiceVersion1(String prefix) {
        return createService(prefixUrl(vedu(), prefix, "v1"));
    }

    /**
     * 校友圈 (sday)
     */
    public RESTService getZoneService(String prefix) {
        return createService(prefixUrl(zone(), prefix, RESTConfig.URL_VERSION));
    }

    public RESTService getZoneService() {
        return createService(rootUrl(zone()));
    }

    /**
     * 请假审批 (bpm)
     */
    public RESTService getAskForService(String prefix) {
        return getAskForService(prefix, RESTConfig.URL_VERSION);
    }

    public RESTService getAskForService(String prefix, String version) {
        return createService(prefixUrl(askFor(), prefix, version));
    }

    public RESTService getAskForService() {
        return createService(rootUrl(askFor()));
    }

    /**
     * 考勤分析与申诉，路径自带前缀
     */
    public RESTService getKaoQingService() {
        return createService(rootUrl(kaoQing()));
    }

    /**
     * 学生签到，路径自带前缀
     */
    public RESTService getService10000() {
        return createService(rootUrl(tenThousand()));
    }

    /**
     * 扫码得到的服务地址 (以 "/" 结尾)
     */
    public RESTService getQRCodeService(String url) {
        String baseUrl = hostOf(url);
        if (!baseUrl.endsWith("/")) {
            baseUrl = baseUrl + "/";
        }
        return createService(baseUrl);
    }

    /**
     * Whether a scanned address lies on the host of one of this app's services, so that the
     * access token goes to no other server.
     */
    public static boolean isServiceUrl(String url) {
        String host = url == null ? null : android.net.Uri.parse(url).getHost();
        for (String addr : new String[]{uc(), tenThousand(), vedu(), cs(), zone(), askFor(), eschool(), kaoQing()}) {
            if (host != null && host.equalsIgnoreCase(android.net.Uri.parse("http://" + addr).getHost())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 头像等公开文件的上传地址
     */
    public String getUploadUrl() {
        return prefixUrl(cs(), RESTConfig.CS, RESTConfig.URL_VERSION) + RESTConfig.PUBLIC;
    }

    /**
     * 崩溃日志的上传地址
     */
    public String getUploadCrashUrl() {
        return prefixUrl(cs(), RESTConfig.CS, RESTConfig.URL_VERSION) + RESTConfig.CRASH;
    }

    // ------------------------------------------------------------------ building

    private static String rootUrl(String addr) {
        return String.format(RESTConfig.ROOT_URL, hostOf(addr));
    }

    private static String prefixUrl(String addr, String prefix, String version) {
        return rootUrl(addr) + prefix + "/" + version + "/";
    }

    private synchronized RESTService createService(String baseUrl) {
        RESTService service = mServices.get(baseUrl);
        if (service == null) {
            LogUtils.d("RESTUtil", "baseUrl: " + baseUrl);
            Retrofit retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .client(mOkHttpClient)
                    .addConverterFactory(GsonConverterFactory.create())
                    .build();
            service = retrofit.create(RESTService.class);
            mServices.put(baseUrl, service);
        }
        return service;
    }

    // ------------------------------------------------------------------ addresses per mode

    private static String uc() {
        switch (AppConfig.HTTP_MODE) {
            case DEV:
                return RESTConfig.DEV_UC_ADDR;
            case TEST_ALPHA:
                return RESTConfig.ALPHA_UC_ADDR;
            case TEST_BETA:
                return RESTConfig.BETA_UC_ADDR;
            default:
                return RESTConfig.RELEASE_UC_ADDR;
        }
    }

    private static String tenThousand() {
        switch (AppConfig.HTTP_MODE) {
            case DEV:
                return RESTConfig.DEV_TENTHOUSAND_ADDR;
            case TEST_ALPHA:
                return RESTConfig.ALPHA_TENTHOUSAND_ADDR;
            case TEST_BETA:
                return RESTConfig.BETA_TENTHOUSAND_ADDR;
            default:
                return RESTConfig.RELEASE_TENTHOUSAND_ADDR;
        }
    }

    private static String vedu() {
        switch (AppConfig.HTTP_MODE) {
            case DEV:
                return RESTConfig.DEV_VEDU_ADDR;
            case TEST_ALPHA:
                return RESTConfig.ALPHA_VEDU_ADDR;
            case TEST_BETA:
                return RESTConfig.BETA_VEDU_ADDR;
            default:
                return RESTConfig.RELEASE_VEDU_ADDR;
        }
    }

    private static String cs() {
        switch (AppConfig.HTTP_MODE) {
            case DEV:
                return RESTConfig.DEV_CS_ADDR;
            case TEST_ALPHA:
                return RESTConfig.ALPHA_CS_ADDR;
            case TEST_BETA:
                return RESTConfig.BETA_CS_ADDR;
            default:
                return RESTConfig.RELEASE_CS_ADDR;
        }
    }

    private static String zone() {
        switch (AppConfig.HTTP_MODE) {
            case DEV:
                return RESTConfig.DEV_ZONE_ADDR;
            case TEST_ALPHA:
                return RESTConfig.ALPHA_ZONE_ADDR;
            case TEST_BETA:
                return RESTConfig.BETA_ZONE_ADDR;
            default:
                return RESTConfig.RELEASE_ZONE_ADDR;
        }
    }

    private static String askFor() {
        switch (AppConfig.HTTP_MODE) {
            case DEV:
                return RESTConfig.DEV_ASKFOR_ADDR;
            case TEST_ALPHA:
                return RESTConfig.ALPHA_ASKFOR_ADDR;
            case TEST_BETA:
                return RESTConfig.BETA_ASKFOR_ADDR;
            default:
                return RESTConfig.RELEASE_ASKFOR_ADDR;
        }
    }

    private static String eschool() {
        switch (AppConfig.HTTP_MODE) {
            case DEV:
                return RESTConfig.DEV_ESCHOOL_ADDR;
            case TEST_ALPHA:
                return RESTConfig.ALPHA_ESCHOOL_ADDR;
            case TEST_BETA:
                return RESTConfig.BETA_ESCHOOL_ADDR;
            default:
                return RESTConfig.RELEASE_ESCHOOL_ADDR;
        }
    }

    private static String kaoQing() {
        switch (AppConfig.HTTP_MODE) {
            case DEV:
                return RESTConfig.DEV_KAOQING_ADDR;
            case TEST_ALPHA:
                return RESTConfig.ALPHA_KAOQING_ADDR;
            case TEST_BETA:
                return RESTConfig.BETA_KAOQING_ADDR;
            default:
                return RESTConfig.RELEASE_KAOQING_ADDR;
        }
    }
}
