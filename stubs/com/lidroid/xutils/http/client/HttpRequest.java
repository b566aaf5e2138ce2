// Small working replacement for the xUtils 2 members this app calls; not the original library.
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        GET, POST
    }
}
