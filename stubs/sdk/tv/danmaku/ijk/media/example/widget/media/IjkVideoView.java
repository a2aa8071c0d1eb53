/*
 * Stand-in for the IjkVideoView widget of ijkplayer's example app (in no published artifact):
 * a view that owns an IjkMediaPlayer and exposes the playback calls the screens make (source,
 * start, pause, seek, position, duration, completion, release) and the controls given to it.
 * It shows nothing but a black area, since the stand-in player decodes no video.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.MediaController;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Wraps one IjkMediaPlayer behind the MediaController.MediaPlayerControl calls. setVideoURI
 * releases any earlier player and opens a new one, whose prepared callback sets mPrepared and
 * enables the attached controls. Until then, start, pause and seek do nothing, and the duration
 * reads -1. In ijkplayer's example widget a render surface is added for the picture; here none is,
 * so only the black background shows.
 */
public class IjkVideoView extends FrameLayout implements MediaController.MediaPlayerControl {

    private IMediaPlayer mMediaPlayer;
    private Uri mUri;
    private IMediaController mMediaController;
    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnCompletionListener mOnCompletionListener;
    private IMediaPlayer.OnErrorListener mOnErrorListener;
    private boolean mPrepared;
    private boolean mInBackground;

    public IjkVideoView(Context context) {
        super(context);
        init();
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.BLACK);
        setFocusable(true);
        setFocusableInTouchMode(true);
    }

    public void setVideoPath(String path) {
        setVideoURI(Uri.parse(path));
    }

    /** Opens the source in a new player; the prepared listener is called once it is ready. */
    public void setVideoURI(Uri uri) {
        mUri = uri;
        openVideo();
    }

    private void openVideo() {
        release(false);
        if (mUri == null) {
            return;
        }
        final IjkMediaPlayer player = new IjkMediaPlayer();
        player.setOnPreparedListener(new IMediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(IMediaPlayer mp) {
                mPrepared = true;
                if (mMediaController != null) {
                    mMediaController.setEnabled(true);
                }
                if (mOnPreparedListener != null) {
                    mOnPreparedListener.onPrepared(mp);
                }
            }
        });
        player.setOnCompletionListener(new IMediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(IMediaPlayer mp) {
                if (mMediaController != null) {
                    mMediaController.hide();
                }
                if (mOnCompletionListener != null) {
                    mOnCompletionListener.onCompletion(mp);
                }
            }
        });
        player.setOnErrorListener(new IMediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(IMediaPlayer mp, int what, int extra) {
                mPrepared = false;
                if (mMediaController != null) {
                    mMediaController.hide();
                }
                return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
            }
        });
        String scheme = mUri.getScheme();
        if (scheme == null || "file".equals(scheme)) {
            player.setDataSource(mUri.getPath());
        } else {
            player.setDataSource(getContext(), mUri);
        }
        mMediaPlayer = player;
        player.prepareAsync();
        attachMediaController();
    }

    public void setMediaController(IMediaController controller) {
        if (mMediaController != null) {
            mMediaController.hide();
        }
        mMediaController = controller;
        attachMediaController();
    }

    private void attachMediaController() {
        if (mMediaController == null || mMediaPlayer == null) {
            return;
        }
        mMediaController.setMediaPlayer(this);
        View anchor = getParent() instanceof View ? (View) getParent() : this;
        mMediaController.setAnchorView(anchor);
        mMediaController.setEnabled(mPrepared);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_UP && mPrepared && mMediaController != null) {
            if (mMediaController.isShowing()) {
                mMediaController.hide();
            } else {
                mMediaController.show();
            }
        }
        return true;
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(IMediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(IMediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    @Override
    public void start() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.start();
        }
    }

    @Override
    public void pause() {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.pause();
        }
    }

    @Override
    public void seekTo(int msec) {
        if (mMediaPlayer != null && mPrepared) {
            mMediaPlayer.seekTo(msec);
        }
    }

    @Override
    public int getDuration() {
        return mMediaPlayer != null && mPrepared ? (int) mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return mMediaPlayer != null && mPrepared ? (int) mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    @Override
    public int getBufferPercentage() {
        // This gives 100 whenever a player exists, where ijkplayer's widget reports the share
        // buffered so far.
        return mMediaPlayer != null ? 100 : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        // This is a fixed 0, where ijkplayer's widget gets a real audio session id.
        return 0;
    }

    public void stopPlayback() {
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
    }

    /** Releases the player; with clearTargetState the source is forgotten as well. */
    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        if (clearTargetState) {
            mUri = null;
        }
    }

    /** Playing on in the background is not offered, so the caller pauses when it leaves. */
    public boolean isBackgroundPlayEnabled() {
        return false;
    }

    public void enterBackground() {
        mInBackground = true;
    }

    public void stopBackgroundPlay() {
        mInBackground = false;
    }
}
