// Stand-in for com.zhy:okhttputils 2.5 (com.zhy.http.okhttp.request.RequestCall): runs the built request
// through the shared okhttp3 client, async with a Callback or synchronously.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    private final Request request;

    public RequestCall(Request request) {
        this.request = request;
    }

    /**
     * onBefore runs on the calling thread; the request is then queued. onError or onResponse,
     * followed by onAfter, run on the main looper. A non-2xx code counts as an error.
     */
    public void execute(final Callback callback) {
        callback.onBefore(request);
        final OkHttpUtils utils = OkHttpUtils.getInstance();
        utils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                utils.sendFailResultCallback(call, e, callback);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        utils.sendFailResultCallback(call,
                                new IOException("request failed , reponse's code is : " + response.code()), callback);
                        return;
                    }
                    Object o = callback.parseNetworkResponse(response);
                    utils.sendSuccessResultCallback(o, callback);
                } catch (Exception e) {
                    utils.sendFailResultCallback(call, e, callback);
                } finally {
                    if (response.body() != null) {
                        response.body().close();
                    }
                }
            }
        });
    }

    /** Blocks until the reply is in; the caller reads and closes the response. */
    public Response execute() throws IOException {
        return OkHttpUtils.getInstance().getOkHttpClient().newCall(request).execute();
    }
}
