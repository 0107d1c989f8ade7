// Stand-in for com.zhy:okhttputils 2.5 (com.zhy.http.okhttp.builder.GetBuilder): a plain GET of the url.
package com.zhy.http.okhttp.builder;

import okhttp3.Request;

public class GetBuilder extends OkHttpRequestBuilder<GetBuilder> {

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.get().build();
    }
}
