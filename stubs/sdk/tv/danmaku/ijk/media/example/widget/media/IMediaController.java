/*
 * Stand-in for the media controller interface of ijkplayer's example widgets (not served by any
 * registry): what IjkVideoView needs from the controls it is given. Each method has the form of
 * the one in android.widget.MediaController, so a subclass of that class fits it as it is.
 */
package tv.danmaku.ijk.media.example.widget.media;

import android.view.View;
import android.widget.MediaController;

public interface IMediaController {

    void setMediaPlayer(MediaController.MediaPlayerControl player);

    void setAnchorView(View view);

    void setEnabled(boolean enabled);

    boolean isShowing();

    void show();

    void show(int timeout);

    void hide();
}
