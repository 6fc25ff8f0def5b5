// Working replacement for OkGo 3's CacheMode (not served on Maven Central).
package com.lzy.okgo.cache;

public enum CacheMode {
    /** A cached answer younger than the cache time is used; otherwise the request is sent. */
    IF_NONE_CACHE_REQUEST
}
