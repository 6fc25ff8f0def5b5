// Working replacement for OkGo 3's AbsCallback (not served on Maven Central): called on the main thread.
package com.lzy.okgo.callback;

import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

@SuppressWarnings("rawtypes")
public abstract class AbsCallback<T> {

    /** Before the cache is looked at or the request is sent. */
    public void onStart(Request<T, ? extends Request> request) {
    }

    public abstract void onSuccess(Response<T> response);

    /** A cached answer was used and no request was sent. */
    public void onCacheSuccess(Response<T> response) {
    }

    /** No answer, a non-2xx answer, or one that convertResponse could not read. */
    public void onError(Response<T> response) {
    }

    /** Turns the answer body into T (on the worker thread; for a cached answer on the main thread). */
    public abstract T convertResponse(String body);
}
