package com.solvetia.ai.iplay;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.widget.Toast;

import com.aitak.jni.AIApi;
import com.aitak.model.UserInfo;
import com.blankj.utilcode.util.PhoneUtils;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.model.NetworkEvent;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.iplay.util.NetworkUtil;
import com.solvetia.ai.livetv.R;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVListener;
import com.tvbus.engine.TVService;

import ev.player.model.TVBusEvent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The application: the API object, the TV bus core, the signed-in user and the channel lists that
 * LiveIndexActivity fills and LiveActivity reads.
 */
public class MyApplication extends Application {

    /**
     * Position in classifyList of the first real category: after favourites (1001) and, on boxes,
     * playback (1002). Set again by initData for the device kind.
     */
    public static int DEFAULT_CLASSIFY_INDEX = 2;

    /** Category id of the list used for number entry; LiveIndexActivity sets it. */
    public static int ALL_CLASSIFY_ID = 1001;

    public static boolean isBoxDevice;

    public static Map<Integer, List<LiveChannelInfo>> tvListProMap = new HashMap<>();
    public static List<LiveChannelInfo> allChannelInfo = new ArrayList<>();
    public static List<LiveCateInfo> classifyList = new ArrayList<>();
    /** Channel seq to the password of its locked category. */
    public static Map<String, String> channelPassWord = new HashMap<>();

    private static MyApplication instance;

    private AIApi api;
    private UserInfo userInfo;
    private boolean initForceTv = false;
    private final Map<String, Integer> cateInfo = new HashMap<>();

    /** Every TV bus core callback becomes a TVBusEvent of the same name. */
    private final TVListener tvListener = new TVListener() {
        @Override
        public void onInited(String result) {
            EventBus.getDefault().post(new TVBusEvent("onInited", result));
        }

        @Override
        public void onPrepared(String result) {
            EventBus.getDefault().post(new TVBusEvent("onPrepared", result));
        }

        @Override
        public void onStart(String result) {
            EventBus.getDefault().post(new TVBusEvent("onStart", result));
        }

        @Override
        public void onInfo(String result) {
            EventBus.getDefault().post(new TVBusEvent("onInfo", result));
        }

        @Override
        public void onStop(String result) {
            EventBus.getDefault().post(new TVBusEvent("onStop", result));
        }

        @Override
        public void onQuit(String result) {
            EventBus.getDefault().post(new TVBusEvent("onQuit", result));
        }
    };

    /** Posts NetworkEvent once when a connection comes back after the last check found none. */
    private final BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            boolean wasConnected = NetworkUtil.lastConnected;
            if (NetworkUtil.isConnectingToInternet(context) && !wasConnected) {
                EventBus.getDefault().post(new NetworkEvent());
            }
        }
    };

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        api = new AIApi(this);
        FavoriteChannelUtils.load(this);
        registerReceiver(networkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public AIApi getApi() {
        return api;
    }

    /**
     * Starts a session: notes the device kind and empties the channel lists so LiveIndexActivity
     * builds them afresh.
     */
    public void initData() {
        isBoxDevice = !PhoneUtils.isPhone();
        DEFAULT_CLASSIFY_INDEX = isBoxDevice ? 2 : 1;
        tvListProMap.clear();
        allChannelInfo.clear();
        classifyList.clear();
        channelPassWord.clear();
    }

    /** Forgets the signed-in user. */
    public void initUserData() {
        userInfo = null;
    }

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isInitForceTv() {
        return initForceTv;
    }

    public void setInitForceTv(boolean initForceTv) {
        this.initForceTv = initForceTv;
    }

    public TVCore getTVCore() {
        return TVCore.getInstance();
    }

    /** Loads the TV bus core with a domain suffix; it answers with TVBusEvent "onInited". */
    public void initTvBus(String domainSuffix) {
        TVCore tvCore = TVCore.getInstance();
        tvCore.setTVListener(tvListener);
        tvCore.setDomainSuffix(domainSuffix);
        startService(new Intent(this, TVService.class));
    }

    public void unInitTVBus() {
        stopService(new Intent(this, TVService.class));
    }

    /** Nothing to check: the channel-change delay lives in LiveActivity. */
    public void checkDelayTimer() {
    }

    /** Catch-up categories by name; nothing fills it. */
    public Map<String, Integer> getCateInfo() {
        return cateInfo;
    }

    public DataSource.Factory buildDataSourceFactory() {
        return new DefaultDataSourceFactory(this, getString(R.string.app_name));
    }

    /** Asks the back end for the latest version and tells the user in a Toast. */
    public void getAppVersion() {
        new FinalHttp().get(CommonConstant.URL.versionUrl, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject json = new JSONObject(response);
                    if (json.getInt("versionCode") > Integer.parseInt(DeviceUtil.getVersionCode())) {
                        showToast(getString(R.string.version_new, json.getString("versionName")));
                    } else {
                        showToast(getString(R.string.version_latest));
                    }
                } catch (JSONException e) {
                    showToast(getString(R.string.version_check_failed));
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                showToast(getString(R.string.version_check_failed));
            }
        });
    }

    private void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }
}
