// Stand-in for com.zhy:okhttputils 2.5 (com.zhy.http.okhttp.callback.Callback): turns the response into a
// T on the worker thread; the other methods run on the main thread (onBefore on the caller's thread).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public abstract class Callback<T> {

    public void onBefore(Request request) {
    }

    public void onAfter() {
    }

    public abstract T parseNetworkResponse(Response response) throws Exception;

    public abstract void onError(Call call, Exception e);

    public abstract void onResponse(T response);
}
