/*
 * Builds a GET from the pool, with the URL plus each parameter as a query pair, and adds it to the
 * shared queue.
 */
package com.galteria.http;

import android.net.Uri;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;

import java.util.Map;

/**
 * Sends the pool's parameters as the query string of a GET.
 */
public class RequestGet extends TopRequest {
    @Override
    public void addRequest(RequestPool pool, Response.Listener<String> listener,
                           Response.ErrorListener errorListener) {
        Uri.Builder builder = Uri.parse(pool.getUrl()).buildUpon();
        for (Map.Entry<String, String> e : params(pool).entrySet()) {
            // appendQueryParameter encodes both key and value, so spaces or & survive; the pair
            // order follows the HashMap from params, not the TreeMap.
            builder.appendQueryParameter(e.getKey(), e.getValue());
        }
        StringRequest request = new StringRequest(Request.Method.GET, builder.toString(), listener, errorListener);
        // getQueue is null until initializeInstance has run.
        QueuePool.getInstance().getQueue().add(request);
    }
}
