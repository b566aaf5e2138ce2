// Small working replacement for the xUtils 2 members this app calls; not the original library.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * Sends a request over HttpURLConnection on a background thread and answers the callback on the
 * main thread. GET bodies are kept in a memory cache shared by all instances, keyed by URL, for
 * the expiry in force when the request was sent (60 s unless configCurrentHttpCacheExpiry says otherwise).
 */
public class HttpUtils {

    private static final long DEFAULT_EXPIRY = 60 * 1000;
    /**
     * Unlike xUtils, whose HTTP cache is a size-bounded LRU memory cache, this map has no size
     * limit; an entry is dropped only when a later GET of the same URL finds it expired.
     */
    private static final Map<String, Object[]> cache = new HashMap<String, Object[]>(); // url -> {body, expires at}

    private final int connTimeout;
    private long currentExpiry = DEFAULT_EXPIRY;

    public HttpUtils() {
        this(15 * 1000);
    }

    public HttpUtils(int connTimeout) {
        this.connTimeout = connTimeout;
    }

    public HttpUtils configCurrentHttpCacheExpiry(long expiry) {
        currentExpiry = expiry;
        return this;
    }

    public void send(HttpRequest.HttpMethod method, String url, RequestCallBack<String> callBack) {
        send(method, url, null, callBack);
    }

    public void send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
                     final RequestCallBack<String> callBack) {
        final long expiry = currentExpiry;
        // Each request gets a new thread, where xUtils runs requests on a shared thread pool;
        // since send returns nothing here, unlike the HttpHandler that xUtils returns, a request
        // cannot be cancelled.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String result = request(method, url, params, expiry);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onSuccess(new ResponseInfo<String>(result));
                        }
                    });
                } catch (final HttpException e) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            callBack.onFailure(e, e.getMessage());
                        }
                    });
                }
            }
        });
        thread.setDaemon(true);
        thread.start();
    }

    private String request(HttpRequest.HttpMethod method, String url, RequestParams params, long expiry)
            throws HttpException {
        boolean get = method == HttpRequest.HttpMethod.GET;
        if (get) {
            synchronized (cache) {
                Object[] hit = cache.get(url);
                if (hit != null && (Long) hit[1] > System.currentTimeMillis()) {
                    return (String) hit[0];
                }
                cache.remove(url);
            }
        }
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(connTimeout);
            conn.setReadTimeout(connTimeout);
            conn.setRequestMethod(method.name());
            if (!get) {
                conn.setDoOutput(true);
                if (params != null) {
                    conn.setRequestProperty("Content-Type", params.getContentType());
                }
                OutputStream out = conn.getOutputStream();
                if (params != null) {
                    params.writeTo(out);
                }
                out.close();
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                String reason = conn.getResponseMessage();
                conn.disconnect();
                throw new HttpException(status + " " + reason, null);
            }
            InputStream in = conn.getInputStream();
            String result = new String(readAll(in), "UTF-8");
            in.close();
            if (get) {
                synchronized (cache) {
                    cache.put(url, new Object[]{result, System.currentTimeMillis() + expiry});
                }
            }
            return result;
        } catch (IOException e) {
            throw new HttpException(e.toString(), e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) != -1; ) {
            bytes.write(buf, 0, n);
        }
        return bytes.toByteArray();
    }

    static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }
}
