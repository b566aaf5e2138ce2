// Plain stand-in for the Vitamio media player, over Android's own player; not the original library.
package io.vov.vitamio;

import android.media.PlaybackParams;

/** The player that VideoView hands to its OnPreparedListener. */
public class MediaPlayer {

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    private final android.media.MediaPlayer player;

    public MediaPlayer(android.media.MediaPlayer player) {
        this.player = player;
    }

    public void setPlaybackSpeed(float speed) {
        player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
    }

    public void start() {
        player.start();
    }
}
