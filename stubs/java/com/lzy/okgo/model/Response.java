// Working replacement for OkGo 3's Response (not served on Maven Central).
package com.lzy.okgo.model;

public class Response<T> {
    private final T body;

    public Response(T body) {
        this.body = body;
    }

    /** The converted answer; null on an error. */
    public T body() {
        return body;
    }
}
