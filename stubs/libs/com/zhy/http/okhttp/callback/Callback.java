/*
 * Stand-in for okhttputils (see stubs/libs/com/zhy/http/okhttp/OkHttpUtils.java): what a request
 * hands its answer to.
 */
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {
    /** Runs on okhttp's network thread. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** Runs on the main thread. */
    public abstract void onError(Call call, Exception e, int id);

    /** Runs on the main thread, with what parseNetworkResponse returned. */
    public abstract void onResponse(T response, int id);
}
