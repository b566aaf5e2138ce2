// Plain stand-in for the ShareSDK sharing service; not the original library.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    /** Nothing to set up: OnekeyShare uses Android's share sheet. */
    public static void initSDK(Context context) {
    }
}
