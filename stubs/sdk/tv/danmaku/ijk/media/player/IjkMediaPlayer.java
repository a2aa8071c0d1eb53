/*
 * Stand-in for ijkplayer's IjkMediaPlayer (not served by any registry; the real one drives native
 * FFmpeg libraries, and no device or decoder is available here). It decodes nothing but keeps
 * the player's states: a source, asynchronous preparation, started/paused, the seek position,
 * the duration (read from a local file's metadata when it can be), and completion when the
 * position reaches a known duration. Listeners are called on the main thread.
 */
package tv.danmaku.ijk.media.player;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import java.io.File;

public class IjkMediaPlayer implements IMediaPlayer {

    /** Loads the native libraries in the real player; the stand-in has none to load. */
    public interface LibLoader {
        void loadLibrary(String libName);
    }

    private static boolean sLibrariesLoaded;
    private static String sProfiling;

    /**
     * Only sets a flag and never calls the loader, unlike ijkplayer's version, which loads its
     * native libraries through the given loader.
     */
    public static synchronized void loadLibrariesOnce(LibLoader loader) {
        sLibrariesLoaded = true;
    }

    /**
     * This stub only records the name. In ijkplayer, native_profileBegin and native_profileEnd are
     * native methods.
     */
    public static void native_profileBegin(String libName) {
        sProfiling = libName;
    }

    public static void native_profileEnd() {
        sProfiling = null;
    }

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_INITIALIZED = 1;
    private static final int STATE_PREPARING = 2;
    private static final int STATE_PREPARED = 3;
    private static final int STATE_STARTED = 4;
    private static final int STATE_PAUSED = 5;
    private static final int STATE_COMPLETED = 6;
    private static final int STATE_STOPPED = 7;
    private static final int STATE_END = 8;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int state = STATE_IDLE;
    private String path;
    private long duration;
    private long basePosition;
    private long startedAt;
    private OnPreparedListener onPreparedListener;
    private OnCompletionListener onCompletionListener;
    private OnErrorListener onErrorListener;
    private OnBufferingUpdateListener onBufferingUpdateListener;

    private final Runnable completion = new Runnable() {
        @Override
        public void run() {
            if (state != STATE_STARTED) {
                return;
            }
            basePosition = duration;
            state = STATE_COMPLETED;
            if (onCompletionListener != null) {
                onCompletionListener.onCompletion(IjkMediaPlayer.this);
            }
        }
    };

    @Override
    public void setDataSource(String path) {
        this.path = path;
        state = STATE_INITIALIZED;
    }

    @Override
    public void setDataSource(Context context, Uri uri) {
        setDataSource(uri == null ? null : uri.toString());
    }

    @Override
    public void prepareAsync() {
        if (state != STATE_INITIALIZED && state != STATE_STOPPED) {
            return;
        }
        state = STATE_PREPARING;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (state != STATE_PREPARING) {
                    return;
                }
                String file = localFile(path);
                if (TextUtils.isEmpty(path) || (file != null && !new File(file).exists())) {
                    state = STATE_ERROR;
                    if (onErrorListener != null) {
                        onErrorListener.onError(IjkMediaPlayer.this, MEDIA_ERROR_UNKNOWN, MEDIA_ERROR_IO);
                    }
                    return;
                }
                // A network source gets a duration of 0 here, so getDuration returns 0 and
                // completion is never scheduled. ijkplayer instead reads the duration from the
                // stream itself.
                duration = file == null ? 0 : readDuration(file);
                basePosition = 0;
                state = STATE_PREPARED;
                if (onBufferingUpdateListener != null) {
                    onBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, 100);
                }
                if (onPreparedListener != null) {
                    onPreparedListener.onPrepared(IjkMediaPlayer.this);
                }
            }
        });
    }

    /** The file path for a local source, or null for a network one. */
    private static String localFile(String source) {
        if (source == null) {
            return null;
        }
        if (source.startsWith("file://")) {
            return Uri.parse(source).getPath();
        }
        return source.contains("://") ? null : source;
    }

    private static long readDuration(String file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file);
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    private boolean isInPlaybackState() {
        return state == STATE_PREPARED || state == STATE_STARTED
                || state == STATE_PAUSED || state == STATE_COMPLETED;
    }

    @Override
    public void start() {
        if (!isInPlaybackState() || state == STATE_STARTED) {
            return;
        }
        if (state == STATE_COMPLETED) {
            basePosition = 0;
        }
        state = STATE_STARTED;
        startedAt = SystemClock.uptimeMillis();
        scheduleCompletion();
    }

    @Override
    public void pause() {
        if (state != STATE_STARTED) {
            return;
        }
        basePosition = getCurrentPosition();
        state = STATE_PAUSED;
        handler.removeCallbacks(completion);
    }

    @Override
    public void stop() {
        if (isInPlaybackState()) {
            basePosition = getCurrentPosition();
        }
        handler.removeCallbacks(completion);
        state = STATE_STOPPED;
    }

    @Override
    public void seekTo(long msec) {
        if (!isInPlaybackState()) {
            return;
        }
        long target = Math.max(0, msec);
        if (duration > 0) {
            target = Math.min(target, duration);
        }
        basePosition = target;
        startedAt = SystemClock.uptimeMillis();
        if (state == STATE_COMPLETED) {
            state = STATE_PAUSED;
        }
        scheduleCompletion();
    }

    private void scheduleCompletion() {
        handler.removeCallbacks(completion);
        if (state == STATE_STARTED && duration > 0) {
            handler.postDelayed(completion, Math.max(0, duration - basePosition));
        }
    }

    /** While started, the position runs with the clock up to a known duration. */
    @Override
    public long getCurrentPosition() {
        if (state == STATE_STARTED && duration > 0) {
            return Math.min(duration, basePosition + SystemClock.uptimeMillis() - startedAt);
        }
        return basePosition;
    }

    @Override
    public long getDuration() {
        return isInPlaybackState() ? duration : 0;
    }

    @Override
    public boolean isPlaying() {
        return state == STATE_STARTED;
    }

    @Override
    public void reset() {
        handler.removeCallbacksAndMessages(null);
        state = STATE_IDLE;
        path = null;
        duration = 0;
        basePosition = 0;
    }

    @Override
    public void release() {
        reset();
        state = STATE_END;
        onPreparedListener = null;
        onCompletionListener = null;
        onErrorListener = null;
        onBufferingUpdateListener = null;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        this.onPreparedListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        this.onCompletionListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        this.onErrorListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        this.onBufferingUpdateListener = listener;
    }
}
