/*
 * A floating control bar for a player, shown in a non-focusable PopupWindow over the bottom edge
 * of the anchor view. show places the window, refreshes the position and play state, starts a
 * self-rescheduling progress tick and arms an auto-hide. hide cancels both and dismisses the
 * window. The window is placed only once setAnchorView has supplied a view attached to a window.
 * Dragging the seek bar suspends the tick, and keeps the bar up, until the drag ends.
 */
package com.velvatra.commonlib.diyview.appview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenvotra.veducloud.R;

import java.util.Locale;

import tv.danmaku.ijk.media.example.widget.media.IMediaController;

/**
 * Playback controls shown over the bottom of the video: play/pause, position bar with times,
 * the video's name and a play-list button. The video view shows them on a tap; they hide
 * again after a few seconds. A tap on play/pause also tells the OnPauseListener; the play-list
 * button asks the onPlayListListener to show the list.
 */
public class MediaController extends FrameLayout implements IMediaController {

    /**
     * The auto-hide delay in ms, used for show() and after taps on the controls.
     */
    private static final int DEFAULT_TIMEOUT = 3000;

    private android.widget.MediaController.MediaPlayerControl mPlayer;
    private View mAnchor;
    private final PopupWindow mWindow;
    /**
     * True while the popup is on screen; it keeps show from placing the window twice.
     */
    private boolean mShowing;
    /**
     * True while the user drags the seek bar, so setProgress does not move the thumb under the
     * finger.
     */
    private boolean mDragging;

    private final TextView mFileName;
    private final TextView mCurrentTime;
    private final TextView mEndTime;
    private final ImageButton mPauseButton;
    private final SeekBar mProgress;
    private final View mPlayListButton;

    private OnPauseListener mPauseListener;
    private onPlayListListener mPlayListListener;

    /**
     * Uses the main looper, so the tick and the fade-out run on the UI thread.
     */
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    private final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!mDragging && mShowing && mPlayer != null && mPlayer.isPlaying()) {
                // Reschedules for the next whole second of playback: at 12345 ms it waits 1000 -
                // 345 = 655 ms. The tick stops when dragging, when hidden, without a player or
                // when paused, and show restarts it.
                mHandler.postDelayed(this, 1000 - (pos % 1000));
            }
        }
    };

    public MediaController(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.media_controller_layout, this, true);
        mFileName = (TextView) findViewById(R.id.mediacontroller_file_name);
        mCurrentTime = (TextView) findViewById(R.id.mediacontroller_time_current);
        mEndTime = (TextView) findViewById(R.id.mediacontroller_time_total);
        mPauseButton = (ImageButton) findViewById(R.id.mediacontroller_play_pause);
        mProgress = (SeekBar) findViewById(R.id.mediacontroller_seekbar);
        mPlayListButton = findViewById(R.id.mediacontroller_playlist);
        // The bar runs from 0 to 1000 in thousandths of the duration; setProgress and the seek
        // code both convert on that scale.
        mProgress.setMax(1000);

        mPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                doPauseResume();
                show(DEFAULT_TIMEOUT);
            }
        });
        mPlayListButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mPlayListListener != null) {
                    hide();
                    mPlayListListener.showPlayList(getContext(), v);
                }
            }
        });
        mProgress.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                // An hour-long timeout keeps the bar up while dragging, and onStopTrackingTouch
                // re-arms the normal one.
                show(3600000);
                mDragging = true;
                mHandler.removeCallbacks(mShowProgress);
            }

            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only drags by the user seek; changes made by setProgress are ignored.
                if (!fromUser || mPlayer == null) {
                    return;
                }
                // Does the arithmetic in long to avoid int overflow: progress 250 of a 200000 ms
                // video seeks to 50000 ms.
                long newPosition = (long) mPlayer.getDuration() * progress / 1000L;
                mPlayer.seekTo((int) newPosition);
                mCurrentTime.setText(stringForTime((int) newPosition));
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                mDragging = false;
                setProgress();
                updatePausePlay();
                show(DEFAULT_TIMEOUT);
                // Restarts the tick that onStartTrackingTouch removed.
                mHandler.post(mShowProgress);
            }
        });

        mWindow = new PopupWindow(this, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The popup neither takes focus nor closes itself on outside touches, so dismissing is
        // left to hide().
        mWindow.setFocusable(false);
        mWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mWindow.setOutsideTouchable(false);
    }

    @Override
    public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
        mPlayer = player;
        updatePausePlay();
    }

    @Override
    public void setAnchorView(View view) {
        mAnchor = view;
    }

    /**
     * The view the controls sit on (the video's container).
     */
    public View getAchorView() {
        return mAnchor;
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mPauseButton.setEnabled(enabled);
        mProgress.setEnabled(enabled);
        mPlayListButton.setEnabled(enabled);
    }

    @Override
    public boolean isShowing() {
        return mShowing;
    }

    @Override
    public void show() {
        show(DEFAULT_TIMEOUT);
    }

    /**
     * Shows the controls for the time given in ms (0: until hide is called).
     */
    @Override
    public void show(int timeout) {
        // The window is placed only when the anchor is attached to a window. Otherwise the views
        // are still refreshed and the timers armed.
        if (!mShowing && mAnchor != null && mAnchor.getWindowToken() != null) {
            int[] location = new int[2];
            mAnchor.getLocationOnScreen(location);
            mWindow.setWidth(mAnchor.getWidth());
            // Measures at the anchor's width with unconstrained height, to learn how tall the bar
            // is.
            measure(MeasureSpec.makeMeasureSpec(mAnchor.getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Bottom-aligns the bar with the anchor: an anchor at y 200 that is 600 tall, with a
            // bar 120 tall, gives y 680.
            int y = location[1] + mAnchor.getHeight() - getMeasuredHeight();
            mWindow.showAtLocation(mAnchor, Gravity.NO_GRAVITY, location[0], y);
            mShowing = true;
        }
        setProgress();
        updatePausePlay();
        // Removing before posting keeps a single tick running however often show is called.
        mHandler.removeCallbacks(mShowProgress);
        mHandler.post(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        // A timeout of 0 means no auto-hide.
        if (timeout != 0) {
            mHandler.postDelayed(mFadeOut, timeout);
        }
    }

    @Override
    public void hide() {
        mHandler.removeCallbacks(mShowProgress);
        mHandler.removeCallbacks(mFadeOut);
        if (mShowing) {
            // The state is cleared even if dismiss throws.
            try {
                mWindow.dismiss();
            } catch (IllegalArgumentException e) {
                // the window was already gone with its activity
            }
            mShowing = false;
        }
    }

    /**
     * The name shown above the bar.
     */
    public void setFileName(String name) {
        mFileName.setText(name == null ? "" : name);
    }

    public void setOnPauseClick(OnPauseListener listener) {
        mPauseListener = listener;
    }

    public void setPlayListListener(onPlayListListener listener) {
        mPlayListListener = listener;
    }

    private void doPauseResume() {
        if (mPlayer == null) {
            return;
        }
        if (mPlayer.isPlaying()) {
            mPlayer.pause();
        } else {
            mPlayer.start();
        }
        // The listener is called after the player has toggled, so it sees the new state.
        if (mPauseListener != null) {
            mPauseListener.pauseClick();
        }
        updatePausePlay();
    }

    private void updatePausePlay() {
        boolean playing = mPlayer != null && mPlayer.isPlaying();
        mPauseButton.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    private int setProgress() {
        // Returns 0 without touching the views while dragging or when there is no player.
        if (mPlayer == null || mDragging) {
            return 0;
        }
        int position = mPlayer.getCurrentPosition();
        int duration = mPlayer.getDuration();
        // An unknown or zero duration leaves the thumb where it is and avoids dividing by zero.
        if (duration > 0) {
            mProgress.setProgress((int) (1000L * position / duration));
        }
        // Multiplies the buffer percentage by 10 to fit the 0 to 1000 scale.
        mProgress.setSecondaryProgress(mPlayer.getBufferPercentage() * 10);
        mEndTime.setText(stringForTime(duration));
        mCurrentTime.setText(stringForTime(position));
        return position;
    }

    /**
     * Formats 65000 ms as 01:05 and 3725000 ms as 1:02:05; negative times show as 00:00.
     */
    private static String stringForTime(int timeMs) {
        if (timeMs < 0) {
            timeMs = 0;
        }
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }

    /**
     * Told when play/pause is tapped.
     */
    public interface OnPauseListener {
        void pauseClick();
    }

    /**
     * Asked to show the play list, next to the given view.
     */
    public interface onPlayListListener {
        void showPlayList(Context context, View view);
    }
}
