// Working replacement for afinal's FinalHttp (not served on Maven Central): GET/POST over
// HttpURLConnection on a worker thread, results on the main thread.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class FinalHttp {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private int timeout = 10 * 1000;
    private int retryCount = 0;

    /** Connect and read timeout in ms. */
    public void configTimeout(int timeout) {
        this.timeout = timeout;
    }

    /** How often a request that got no answer is sent again. */
    public void configRequestExecutionRetryCount(int count) {
        this.retryCount = count;
    }

    public <T> void get(String url, AjaxCallBack<T> callBack) {
        send("GET", url, null, callBack);
    }

    public <T> void post(String url, AjaxCallBack<T> callBack) {
        send("POST", url, new AjaxParams(), callBack);
    }

    public <T> void post(String url, AjaxParams params, AjaxCallBack<T> callBack) {
        send("POST", url, params, callBack);
    }

    @SuppressWarnings("unchecked")
    private <T> void send(String method, String url, AjaxParams params, AjaxCallBack<T> callBack) {
        // Exactly one of onSuccess or onFailure is called; afinal's FinalHttp also calls the
        // callback's onStart and onLoading while a request runs.
        new Thread(() -> {
            Throwable error = null;
            int errorNo = 0;
            String msg = null;
            for (int i = 0; i <= retryCount; i++) {
                HttpURLConnection conn = null;
                try {
                    conn = (HttpURLConnection) new URL(url).openConnection();
                    conn.setConnectTimeout(timeout);
                    conn.setReadTimeout(timeout);
                    conn.setRequestMethod(method);
                    if (params != null) {
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        try (OutputStream out = conn.getOutputStream()) {
                            out.write(params.getParamString().getBytes(StandardCharsets.UTF_8));
                        }
                    }
                    int code = conn.getResponseCode();
                    if (code / 100 == 2) {
                        String body;
                        try (InputStream in = conn.getInputStream()) {
                            body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                        }
                        mainHandler.post(() -> callBack.onSuccess((T) body));
                        return;
                    }
                    // An answer came, so it is not sent again.
                    errorNo = code;
                    msg = conn.getResponseMessage();
                    error = new IOException("HTTP " + code + " " + msg);
                    break;
                } catch (IOException e) {
                    error = e;
                    msg = e.toString();
                } finally {
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
            }
            Throwable t = error;
            int no = errorNo;
            String m = msg;
            mainHandler.post(() -> callBack.onFailure(t, no, m));
        }).start();
    }
}
