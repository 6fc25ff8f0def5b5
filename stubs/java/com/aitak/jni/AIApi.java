/* Stand-in for the service SDK's API object (MyApplication.getApi()): blocking calls that speak
   HTTP/JSON to AIConfig.INIT_HOST, the stand-in back end in stubs/server (POST /api/<call>). */
package com.aitak.jni;

import android.content.Context;
import android.net.ConnectivityManager;
import android.provider.Settings;

import com.aitak.model.UserInfo;
import com.aitak.model.UserResp;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class AIApi {
    private final Context context;
    private final Gson gson = new Gson();
    /** host:port chosen by the last init; the session token of the last login. */
    private String host;
    private String token = "";

    public AIApi(Context appContext) {
        context = appContext;
    }

    /** A host without a port gets the given one. 0 is OK, 101 the host does not answer, 107 no network. */
    public int init(String jsonCfg, String port, boolean b) {
        host = AIConfig.INIT_HOST.contains(":") ? AIConfig.INIT_HOST : AIConfig.INIT_HOST + ":" + port;
        return code(post("init", JsonParser.parseString(jsonCfg).getAsJsonObject()));
    }

    /** Signs in the device's default account. */
    public UserResp getLogin() {
        return login(new JsonObject());
    }

    public UserResp getReLogin(String account, String pwd) {
        JsonObject req = new JsonObject();
        req.addProperty("username", account);
        req.addProperty("pwd", pwd);
        return login(req);
    }

    private UserResp login(JsonObject req) {
        JsonObject answer = JsonParser.parseString(post("login", req)).getAsJsonObject();
        if (answer.get("ret_code").getAsInt() == 0) {
            token = answer.get("token").getAsString();
            EventBus.getDefault().post(gson.fromJson(answer.get("user"), UserInfo.class));
        }
        return gson.fromJson(answer, UserResp.class);
    }

    public int quit() {
        return endSession("quit");
    }

    public int logout() {
        return endSession("logout");
    }

    public int userb_unbind() {
        return endSession("unbind");
    }

    private int endSession(String call) {
        int code = code(post(call, new JsonObject()));
        if (code == 0)
            token = "";
        return code;
    }

    /** TvInfoResp JSON. */
    public String getLiveTvList(int type) {
        JsonObject req = new JsonObject();
        req.addProperty("type", type);
        return post("livetv", req);
    }

    /** PlayBackResp JSON; req holds mtype, cateid (the catch-up id), date (yyyyMMdd) and time. */
    public String getPlaybackInfo(JSONObject req) {
        return post("playback", JsonParser.parseString(req.toString()).getAsJsonObject());
    }

    public String getDeviceCpuId() {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    private int code(String answer) {
        return JsonParser.parseString(answer).getAsJsonObject().get("ret_code").getAsInt();
    }

    /** Sends req with the session token; the answer, or {"ret_code":107} / {"ret_code":101}. */
    private String post(String call, JsonObject req) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm.getActiveNetworkInfo() == null)
            return "{\"ret_code\":107}";
        req.addProperty("token", token);
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL("http://" + host + "/api/" + call).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(10000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json");
            try (OutputStream out = conn.getOutputStream()) {
                out.write(req.toString().getBytes(StandardCharsets.UTF_8));
            }
            try (InputStream in = conn.getInputStream()) {
                return new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
        } catch (IOException e) {
            return "{\"ret_code\":101}";
        }
    }
}
