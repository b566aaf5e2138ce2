// Small working replacement for the xUtils 2 members this app calls; not the original library.
package com.lidroid.xutils.http;

/** The body of a successful HttpUtils request. */
public class ResponseInfo<T> {

    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
