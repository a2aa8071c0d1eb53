package com.velvatra.common.base.fragment.async;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

/**
 * Runs list requests one after another on its own background thread. onPreExecute runs on the
 * calling thread, execute on the background thread and onPostExecute on the main thread with the
 * value execute returned. A new request with the same code replaces one still waiting to run.
 * release() ends the thread; later requests and results are dropped.
 */
public class DataRequestThreadHandler {

    private final HandlerThread mThread;
    private final Handler mRequestHandler;
    private final Handler mMainHandler;
    private volatile boolean isReleased = false;

    public DataRequestThreadHandler() {
        mThread = new HandlerThread("DataRequestThread", Process.THREAD_PRIORITY_BACKGROUND);
        mThread.start();
        mRequestHandler = new Handler(mThread.getLooper());
        mMainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * @param what    请求标识，相同标识的未执行请求会被替换
     * @param handler 请求的具体实现
     */
    public <T> void request(int what, final AsyncDataHandler<T> handler) {
        if (isReleased || handler == null) {
            return;
        }
        mRequestHandler.removeMessages(what);
        handler.onPreExecute();
        Message msg = Message.obtain(mRequestHandler, new Runnable() {
            @Override
            public void run() {
                if (isReleased) {
                    return;
                }
                final T result = handler.execute();
                mMainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (!isReleased) {
                            handler.onPostExecute(result);
                        }
                    }
                });
            }
        });
        msg.what = what;
        mRequestHandler.sendMessage(msg);
    }

    /**
     * 释放后台线程，界面销毁时调用
     */
    public void release() {
        isReleased = true;
        mRequestHandler.removeCallbacksAndMessages(null);
        mMainHandler.removeCallbacksAndMessages(null);
        mThread.quit();
    }

    public interface AsyncDataHandler<T> {

        /** 请求前，在调用线程执行 */
        void onPreExecute();

        /** 后台线程执行，返回结果 */
        T execute();

        /** 主线程执行，参数为 execute 的返回值 */
        void onPostExecute(T result);
    }
}
