// Plain stand-in for the Vitamio media player, over Android's own player; not the original library.
package io.vov.vitamio.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;

import io.vov.vitamio.MediaPlayer;

import java.util.Map;

/** Android's VideoView with Vitamio's option map and prepared listener. */
public class VideoView extends android.widget.VideoView {

    public VideoView(Context context) {
        super(context);
    }

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The options are Vitamio player settings (e.g. rtmp_live), not HTTP headers: Android's player has none of them. */
    @Override
    public void setVideoURI(Uri uri, Map<String, String> options) {
        super.setVideoURI(uri, null);
    }

    public void setOnPreparedListener(final MediaPlayer.OnPreparedListener listener) {
        super.setOnPreparedListener(new android.media.MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(android.media.MediaPlayer mp) {
                listener.onPrepared(new MediaPlayer(mp));
            }
        });
    }
}
