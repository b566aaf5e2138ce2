// Small working replacement for the xUtils 2 members this app calls; not the original library.
package com.lidroid.xutils.exception;

/** Failure of an HttpUtils request: an HTTP error status or an I/O error. */
public class HttpException extends Exception {

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
