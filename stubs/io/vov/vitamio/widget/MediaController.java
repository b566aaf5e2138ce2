// Plain stand-in for the Vitamio media player, over Android's own player; not the original library.
package io.vov.vitamio.widget;

import android.content.Context;

public class MediaController extends android.widget.MediaController {

    public MediaController(Context context) {
        super(context);
    }
}
