// Plain stand-in for the Vitamio media player, over Android's own player; not the original library.
package io.vov.vitamio;

import android.app.Activity;

public class LibsChecker {

    /** Android's player needs no native libraries to be unpacked. */
    public static boolean checkVitamioLibs(Activity activity) {
        return true;
    }
}
