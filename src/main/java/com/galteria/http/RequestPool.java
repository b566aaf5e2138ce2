/*
 * Carries one call's URL, its parameters sorted by key in a TreeMap, and the RequestInterface that
 * receives the answer body; the TopRequest subclasses read the url and the tree from it.
 */
package com.galteria.http;

import java.util.TreeMap;

/**
 * One request: its url, its parameters and who receives the answer.
 */
public class RequestPool {
    private String url;
    private TreeMap<String, Object> tree = new TreeMap<String, Object>();
    private RequestInterface request;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public TreeMap<String, Object> getTree() {
        return tree;
    }

    /**
     * A null tree is allowed; TopRequest.params then sends no parameters.
     */
    public void setTree(TreeMap<String, Object> tree) {
        this.tree = tree;
    }

    public RequestInterface getRequest() {
        return request;
    }

    public void setRequest(RequestInterface request) {
        this.request = request;
    }
}
