/*
 * Stand-in for the OkHttpUtils library (com.zhy.http.okhttp), which no registry serves: builds a
 * GET request for the URL.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder {

    @Override
    public RequestCall build() {
        return new RequestCall(new Request.Builder().url(url).get().build());
    }
}
