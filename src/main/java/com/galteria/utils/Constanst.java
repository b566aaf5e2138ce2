package com.galteria.utils;

import android.content.Context;
import android.content.Intent;

/**
 * Starts activities from any context.
 */
public class Constanst {
    /**
     * FLAG_ACTIVITY_NEW_TASK lets context be a non-activity context such as the application.
     */
    public static <T> void startIntent(Context context, Class<T> cls) {
        Intent intent = new Intent(context, cls);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
