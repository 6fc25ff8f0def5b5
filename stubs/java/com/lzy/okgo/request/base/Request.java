// Working replacement for OkGo 3's base Request (not served on Maven Central): the settings of a request.
package com.lzy.okgo.request.base;

import com.lzy.okgo.cache.CacheMode;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {
    protected final String url;
    protected CacheMode cacheMode;
    protected String cacheKey;
    protected long cacheTime;

    public Request(String url) {
        this.url = url;
        this.cacheKey = url;
    }

    public R tag(Object tag) {
        return (R) this;
    }

    public R cacheMode(CacheMode cacheMode) {
        this.cacheMode = cacheMode;
        return (R) this;
    }

    public R cacheKey(String cacheKey) {
        this.cacheKey = cacheKey;
        return (R) this;
    }

    /** How long (ms) a cached answer stays usable. */
    public R cacheTime(long cacheTime) {
        this.cacheTime = cacheTime;
        return (R) this;
    }
}
