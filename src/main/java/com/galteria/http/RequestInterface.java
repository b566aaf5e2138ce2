package com.galteria.http;

/**
 * Receives the body of a RequestPool's answer.
 */
public interface RequestInterface {
    void onResponse(String response) throws Exception;
}
