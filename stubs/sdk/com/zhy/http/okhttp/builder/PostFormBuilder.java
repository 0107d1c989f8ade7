// Stand-in for com.zhy:okhttputils 2.5 (com.zhy.http.okhttp.builder.PostFormBuilder): a form POST. The app
// adds no params, so the form body is empty.
package com.zhy.http.okhttp.builder;

import okhttp3.FormBody;
import okhttp3.Request;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {

    @Override
    protected Request buildRequest(Request.Builder builder) {
        return builder.post(new FormBody.Builder().build()).build();
    }
}
