// Stand-in for the TVBus engine core: no peer-to-peer streaming. It answers on one background thread:
// init -> onInited {"tvcore":0}; start(url) -> onPrepared with an HLS address derived from the url
// ("tvbus://abc" -> "http://127.0.0.1:8902/hls/abc.m3u8"; nothing serves it), onStart, then onInfo
// every 3 s until stop(); stop -> onStop {"errno":0}; quit -> onQuit.
package com.tvbus.engine;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;

public class TVCore {
    private static final String INFO = "{\"hls_last_conn\":0,\"buffer\":100,\"download_rate\":250000}";
    private static final long INFO_PERIOD_MS = 3000;
    private static TVCore instance;

    private final Handler handler;
    private volatile TVListener listener;

    private final Runnable info = new Runnable() {
        @Override
        public void run() {
            if (listener != null) {
                listener.onInfo(INFO);
            }
            handler.postDelayed(this, INFO_PERIOD_MS);
        }
    };

    private TVCore() {
        HandlerThread thread = new HandlerThread("TVCore");
        thread.start();
        handler = new Handler(thread.getLooper());
    }

    public static synchronized TVCore getInstance() {
        if (instance == null) {
            instance = new TVCore();
        }
        return instance;
    }

    public void setTVListener(TVListener listener) {
        this.listener = listener;
    }

    // the stand-in serves no domain
    public void setDomainSuffix(String suffix) {
    }

    public void init(Context context) {
        handler.post(() -> {
            if (listener != null) {
                listener.onInited("{\"tvcore\":0}");
            }
        });
    }

    public void start(String url) {
        String hls = "http://127.0.0.1:8902/hls/" + url.substring(url.indexOf("://") + 3) + ".m3u8";
        handler.post(() -> {
            handler.removeCallbacks(info);
            if (listener != null) {
                listener.onPrepared("{\"hls\":\"" + hls + "\"}");
                listener.onStart("{}");
            }
            handler.postDelayed(info, INFO_PERIOD_MS);
        });
    }

    public void stop() {
        handler.post(() -> {
            handler.removeCallbacks(info);
            if (listener != null) {
                listener.onStop("{\"errno\":0}");
            }
        });
    }

    public void quit() {
        handler.post(() -> {
            handler.removeCallbacks(info);
            if (listener != null) {
                listener.onQuit("{}");
            }
        });
    }
}
