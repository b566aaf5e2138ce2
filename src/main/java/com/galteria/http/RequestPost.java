/*
 * Builds a POST to the pool's URL whose form body comes from params, then adds it to the shared
 * queue.
 */
package com.galteria.http;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Sends the pool's parameters as form fields of a POST.
 */
public class RequestPost extends TopRequest {
    @Override
    public void addRequest(final RequestPool pool, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        // Overriding getParams means Volley calls params(pool) when it builds the body, so the
        // body reflects the tree as it is at that moment.
        StringRequest request = new StringRequest(Request.Method.POST, pool.getUrl(), listener, errorListener) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                return params(pool);
            }
        };
        QueuePool.getInstance().getQueue().add(request);
    }
}
