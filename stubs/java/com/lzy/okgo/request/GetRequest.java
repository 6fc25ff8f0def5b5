// Working replacement for OkGo 3's GetRequest (not served on Maven Central): GET over
// HttpURLConnection on a worker thread, an in-memory cache, callbacks on the main thread.
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    /** Answer bodies by cache key (touched on the main thread only), each with the time it was stored. */
    private static final Map<String, String> CACHE = new HashMap<>();
    /**
     * The cache lives only in these static maps, so it empties when the process ends, unlike OkGo,
     * which keeps cached answers in its SQLite database across restarts.
     */
    private static final Map<String, Long> CACHE_TIMES = new HashMap<>();

    public GetRequest(String url) {
        super(url);
    }

    public void execute(AbsCallback<T> callback) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        boolean useCache = cacheMode == CacheMode.IF_NONE_CACHE_REQUEST;
        mainHandler.post(() -> {
            callback.onStart(this);
            Long stored = CACHE_TIMES.get(cacheKey);
            if (useCache && stored != null && System.currentTimeMillis() - stored < cacheTime) {
                callback.onCacheSuccess(new Response<>(callback.convertResponse(CACHE.get(cacheKey))));
                return;
            }
            new Thread(() -> {
                try {
                    String body = get();
                    T result = callback.convertResponse(body);
                    mainHandler.post(() -> {
                        if (useCache) {
                            CACHE.put(cacheKey, body);
                            CACHE_TIMES.put(cacheKey, System.currentTimeMillis());
                        }
                        callback.onSuccess(new Response<>(result));
                    });
                } catch (Exception e) {
                    mainHandler.post(() -> callback.onError(new Response<>(null)));
                }
            }).start();
        });
    }

    private String get() throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = conn.getResponseCode();
            if (code / 100 != 2) {
                throw new IOException("HTTP " + code);
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } finally {
            conn.disconnect();
        }
    }
}
