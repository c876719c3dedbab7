/*
 * Stand-in for okhttputils (see stubs/libs/com/zhy/http/okhttp/OkHttpUtils.java): the answer's
 * body as a String.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {
    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
