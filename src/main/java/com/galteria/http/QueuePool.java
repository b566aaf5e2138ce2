/*
 * A lazily created singleton that holds one Volley request queue; initializeInstance must run with
 * a Context before getQueue, which returns null until then.
 */
package com.galteria.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the one Volley queue that RequestGet and RequestPost send through.
 */
public class QueuePool {
    private static QueuePool instance;
    private RequestQueue queue;

    public static synchronized QueuePool getInstance() {
        if (instance == null) {
            instance = new QueuePool();
        }
        return instance;
    }

    public void initializeInstance(Context context) {
        if (queue == null) {
            // Uses the application context so the queue holds no activity; later calls keep the
            // first queue.
            queue = Volley.newRequestQueue(context.getApplicationContext());
        }
    }

    public RequestQueue getQueue() {
        return queue;
    }
}
