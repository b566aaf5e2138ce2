/*
 * Base class for the GET and POST senders: each subclass builds a Volley request from a
 * RequestPool, and params turns the pool's parameters into the string map that Volley needs.
 */
package com.galteria.http;

import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends a RequestPool through the QueuePool's queue.
 */
public abstract class TopRequest {
    public abstract void addRequest(RequestPool pool, Response.Listener<String> listener,
                                    Response.ErrorListener errorListener);

    /** The pool's parameters as Volley's string map. */
    protected Map<String, String> params(RequestPool pool) {
        Map<String, String> map = new HashMap<String, String>();
        if (pool.getTree() != null) {
            for (Map.Entry<String, Object> e : pool.getTree().entrySet()) {
                // String.valueOf converts each value to text, so 3 becomes "3" and a null value
                // becomes "null".
                map.put(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return map;
    }
}
