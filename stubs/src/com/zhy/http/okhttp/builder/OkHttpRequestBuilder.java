/*
 * Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), which no registry serves: the base
 * of the request builders, holding the URL.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

public abstract class OkHttpRequestBuilder {

    protected String url;

    public OkHttpRequestBuilder url(String url) {
        this.url = url;
        return this;
    }

    public abstract RequestCall build();
}
