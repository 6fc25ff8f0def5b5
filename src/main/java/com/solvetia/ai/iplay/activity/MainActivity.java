/*
 * Drives the launch screen of the live-TV app. Once the storage permission is granted, it checks
 * connectivity, starts IPlayService and works through a list of init hosts until the native API
 * initialises, then logs in, loads the playback cores and opens LiveIndexActivity. Blocking API
 * calls run on a background HandlerThread through VideoHandler, which reports numeric results to
 * videoResultHandler on the main thread; that handler maps each code to screen text, a retry, a
 * login dialog or an exit. EventBus events bring in login credentials, account data, network
 * recovery and the core's onInited signal. isLogin and hasOkTvCore must both be true before the
 * home screen opens, and the host-tracking sets persist across retries.
 */
package com.solvetia.ai.iplay.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.PermissionChecker;

import com.aitak.jni.AIConfig;
import com.aitak.model.UserInfo;
import com.aitak.model.UserResp;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.dialog.ErrorInfoDialog;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.LoginCodeEvent;
import com.solvetia.ai.iplay.model.NetworkEvent;
import com.solvetia.ai.iplay.model.StateEvent;
import com.solvetia.ai.iplay.model.UserEvent;
import com.solvetia.ai.iplay.service.IPlayService;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.NetworkUtil;
import com.solvetia.ai.livetv.R;
import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.blankj.utilcode.util.SPUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.drarilin.android.ForceTV;
import com.umeng.analytics.MobclickAgent;

import ev.player.dialog.LoginDialog;
import ev.player.model.TVBusEvent;
import com.solvetia.ai.iplay.util.MACUtils;
import ev.player.util.SharedPreferencesUtils;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.annotation.view.ViewInject;
import net.tsz.afinal.http.AjaxCallBack;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends BaseActivity {

    @ViewInject(id = R.id.loading_iv)
    private ImageView mLoadingAnim;

    @ViewInject(id = R.id.welcome_bg)
    private ImageView welcomeBg;

    @ViewInject(id = R.id.welcome_logo)
    private ImageView ivWelcomeLogo;

    /**
     * Frame animation taken from the loading image's background in initWidget; onDestroy stops and
     * drops it only while it is still running.
     */
    private AnimationDrawable animationDrawable;

    /**
     * The click attribute binds this button to checkVersion(View). It stays hidden until result
     * code 224 reaches videoResultHandler, and a successful login on the worker hides it again.
     */
    @ViewInject(click = "checkVersion", id = R.id.btn_checkVersion)
    private Button checkVersion_button;

    @ViewInject(id = R.id.text_info)
    private TextView text_info;

    @ViewInject(id = R.id.text_version)
    private TextView text_version;

    @ViewInject(id = R.id.text_mac)
    private  TextView text_mac;

    @ViewInject(id = R.id.txt_network_error)
    private TextView networkError;

    private Activity mContext;
    /**
     * Empty until VideoHandler message 5 stores the CPU id from the API after an init attempt;
     * getFreeAccount uses it when no MAC is available.
     */
    private  String deviceId = "";

    /**
     * Set only by doCheckNet; startTv stops early while it is false.
     */
    private boolean isNetWorkConnect = false;

    /**
     * Written on the worker or background thread by either login path and read on the main thread
     * by MSG_GOTO_PLAY and by exit, which calls the API quit only after a login.
     */
    private boolean isLogin = false;

    /**
     * Set by the onInited TV-bus event; every delayed retry or timeout message checks it first, so
     * a late core load cancels the failure path.
     */
    private boolean hasOkTvCore = false;

    /**
     * Set by onBackPressed; both handlers drop any message once it is true.
     */
    private boolean isExit = false;

    private boolean isChangeWifiState = false;

    /**
     * Null until onStart registers it; the null check there stops a second registration when the
     * activity returns to the front.
     */
    private WifiBroadCastReceiver wifiBroadCastReceiver;

    /**
     * Bookkeeping for initHost: domainSet and domainIpSet record which AIConfig.DOMAIN entries
     * were tried directly and through the DNS lookup, spareDomain records visited spare entries,
     * and ipSet holds addresses resolved by domainCheck or taken from the spare list, so a spare
     * equal to a resolved address is skipped.
     */
    private Set<String> domainSet = new HashSet<>();
    private Set<String> domainIpSet = new HashSet<>();
    private Set<String> ipSet = new HashSet<>();
    private Set<String> spareDomain = new HashSet<>();

    /**
     * Stays -1 until a UserInfo event supplies the remaining days; it is only logged in
     * MSG_GOTO_PLAY.
     */
    private int remainderDays = -1;

    /**
     * Worker thread and its handler; blocking API calls run there so the main thread keeps drawing
     * the loading animation.
     */
    private HandlerThread handlerThread;
    private VideoHandler videoHandler;


    /**
     * Internal message codes start at 1000 and share videoResultHandler's switch with the numeric
     * result codes forwarded from the API, whose listed values lie between 10 and 231.
     */
    private final int MSG_GET_CHANNELLIST_START = 1000;

    private final int MSG_GET_CHANNELLIST_SUCCESS = 1001;

    private final int MSG_INIT_FORCETV = 1002;

    private final int MSG_INIT_TVBUS = 1003;

    private final int MSG_GOTO_PLAY = 1004;

    private final int MSG_SHOW_USER_LOGIN = 1005;

    private final int MSG_TV_BUS_INIT_TIMEOUT = 1006;

    private final int MSG_SHOW_TV_BUS_INIT_TIMEOUT = 1007;

    private final int MSG_SHOW_GET_ACCOUNT = 1008;

    private final int MSG_SHOW_GET_ACCOUNT_FAILED = 1009;

    private final int MSG_TV_BUS_INIT_AGAIN = 1010;

    /**
     * Index into CommonConstant.GET_ACCOUNT_DOMAINS; it advances on each failed request and wraps
     * to 0 at the start of the next call once it has passed the end.
     */
    private int getAccountHostIndex;

    /**
     * Last credentials received as a UserEvent; the Wi-Fi receiver posts it again when Wi-Fi comes
     * on, so the login is retried.
     */
    private UserEvent userEvent;


    @Override
    public void onEventMainThread(StateEvent event) {
        super.onEventMainThread(event);
    }

    /**
     * Created on the main thread while the activity is constructed, so it uses the main looper and
     * every branch may touch views. It turns worker results and internal codes into screen text,
     * retries, dialogs or navigation.
     */
    private Handler videoResultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.i("videoResultHandler what="+msg.what);
            // Messages still queued or delayed after back is pressed or after the activity starts
            // finishing are dropped here, so timed retries never act on a closing screen.
            if(isExit || videoResultHandler == null || videoHandler == null || isFinishing()){
                return;
            }
            switch (msg.what) {
                case 101://初始化失败
                    // Each failed init moves initHost one step further through its domain, DNS and
                    // spare phases.
                    initHost();
                    break;
                case 107://无网络
                    // Once Wi-Fi reaches the enabled state, the receiver replays the last
                    // UserEvent.
                    openWifi();
                    break;
                case 231:
                case 221:
                case 204:
                case 210:
                case 217:
                case 106:
                case 105:
                case 10:
                case 50:
                case 209:
                case 216:
                case 202:
                case 203:
                case 205:
                case 206:
                case 207:
                case 208:
                case 211:
                case 212:
                case 213:
                case 215:
                    // These codes show the API's description and open the login dialog so the user
                    // can enter an account; one dialog, built with -1, is reused and is not shown
                    // twice.
                    text_info.setText(AIConfig.getErrorCodeDes(mContext,msg.what));
                    if (loginDialog == null)
                        loginDialog = new LoginDialog(mContext, -1);
                    if(!loginDialog.isShowing())
                        loginDialog.show();
                    break;
                case 224: //升级
                    // Reveals the button bound to checkVersion, which asks MyApplication for the
                    // app version.
                    checkVersion_button.setVisibility(View.VISIBLE);
                    text_info.setText(AIConfig.getErrorCodeDes(mContext,msg.what));
                    break;
                case MSG_GET_CHANNELLIST_SUCCESS://获取频道列表成功
                    return;
                case MSG_INIT_FORCETV: //加载ForceTV核心
                    // The ForceTV client starts only on devices that are not phones and only once
                    // per process, because the flag in MyApplication is set before the init call.
                    if (!PhoneUtils.isPhone()
                            &&!MyApplication.getInstance().isInitForceTv()) {
                        MyApplication.getInstance().setInitForceTv(true);
                        new ForceTV().initForceClient();
                    }
                    break;
                case MSG_INIT_TVBUS:// 加载tvBus核心
                    text_info.setText("TV "+getResources().getString(com.dravano.player.R.string.loading));
                    // When the core is already loaded, init is skipped, but the retry below is
                    // still queued and checks hasOkTvCore itself. Timeline: init with suffix 0 at
                    // 0 s, retry with suffix 1 at 30 s, failure text at 60 s and exit at 63 s,
                    // unless onInited arrives first.
                    if(!hasOkTvCore){
                        MyApplication.getInstance().initTvBus(CommonConstant.TV_BUS_DOMAIN_SUFFIX[0]);
                    }
                    //30秒后用备用域名再初始化一次
                    videoResultHandler.sendEmptyMessageDelayed(MSG_TV_BUS_INIT_AGAIN,30*1000);
                    break;
                case MSG_TV_BUS_INIT_AGAIN:
                    // A loaded core (onInited) ends the retry and timeout chain.
                    if(hasOkTvCore)
                        return;
                    MyApplication.getInstance().initTvBus(CommonConstant.TV_BUS_DOMAIN_SUFFIX[1]);
                    videoResultHandler.sendEmptyMessageDelayed(MSG_SHOW_TV_BUS_INIT_TIMEOUT,30*1000);
                    break;
                case MSG_GOTO_PLAY://进入首页
                    // Service type 4 keeps the user on this screen; otherwise the home screen
                    // opens only when isLogin and hasOkTvCore are both set.
                    if(MyApplication.getInstance().getUserInfo()!=null
                            &&MyApplication.getInstance().getUserInfo().getSvctype()==4)
                        return;
                    logger.i("remainderDays ="+remainderDays);
                    if(isLogin && hasOkTvCore){
                        gotoHome();
                    }
                    break;
                case MSG_SHOW_USER_LOGIN://登录中
                    text_info.setText(getResources().getString(R.string.logining));
                    break;
                case MSG_TV_BUS_INIT_TIMEOUT://加载直播内核失败，直接退出
                    if(hasOkTvCore)
                        return;
                    // exit kills the process, so nothing queued after this runs.
                    exit();
                    return;
                case MSG_SHOW_TV_BUS_INIT_TIMEOUT:
                    if(hasOkTvCore)
                        return;
                    text_info.setText(getResources().getString(R.string.init_live_modular_failed));
                    // Leaves the failure text on screen for 3 seconds before
                    // MSG_TV_BUS_INIT_TIMEOUT exits the app.
                    videoResultHandler.sendEmptyMessageDelayed(MSG_TV_BUS_INIT_TIMEOUT,3000);
                    return;
                case MSG_SHOW_GET_ACCOUNT:
                    text_info.setText(getResources().getString(R.string.init_device_info));
                    break;
                case MSG_SHOW_GET_ACCOUNT_FAILED:
                    text_info.setText(getResources().getString(R.string.init_device_info_failed));
                    break;
                default:
                    // Any other code, including init or login results not listed above, is only
                    // shown as text.
                    text_info.setText(AIConfig.getErrorCodeDes(mContext,msg.what));
                    return;
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        mContext = this;
        // startTv posts to videoHandler, so the widgets and the worker must be ready before
        // getAppPermission can lead there.
        initWidget();
        initHandler();
        getAppPermission();
    }

    private void initHandler() {
        handlerThread = new HandlerThread("Video_Handler");
        handlerThread.start();
        videoHandler = new VideoHandler(handlerThread.getLooper());
    }

    @Override
    protected void onStart() {
        super.onStart();
        requestWifiPermission();
        // Registered once; onDestroy unregisters it.
        if(wifiBroadCastReceiver == null)
            registerWifiReceiver();
    }

    /**
     * Only the storage group is requested; on denial the activity stays on the loading screen and
     * no network step starts.
     */
    private  void getAppPermission(){
        PermissionUtils.permissionGroup("STORAGE")
                .callback(new PermissionUtils.FullCallback() {
                    @Override
                    public void onGranted(List<String> permissionsGranted) {
                        logger.i("startTv");
                        startTv();
                    }

                    @Override
                    public void onDenied(List<String> permissionsDeniedForever,
                                         List<String> permissionsDenied) {
                        logger.i("onDenied");
                    }
                })
                .request();
    }

    /**
     * Also rerun on every NetworkEvent. The host sets are kept, so a rerun goes on to the next
     * untried host instead of starting over.
     */
    private void startTv(){
        doCheckNet();
        if(!isNetWorkConnect)
            return;
        text_info.setText(getResources().getString(R.string.logining));
        MyApplication.getInstance().initData();
        Intent intent = new Intent(context, IPlayService.class);
        context.startService(intent);
        initHost();
    }

    /**
     * Works in three phases, each entered only when the previous one is used up. First a random
     * untried AIConfig.DOMAIN entry is used directly, then a random entry not yet resolved goes
     * through domainCheck, then spare entries are walked in order. Example with three domains and
     * two spares, none equal to a resolved address: failures 1–3 try the domains, 4–6 resolve
     * them, 7–8 use the spares, and the ninth shows the code-101 text.
     */
    private  void initHost(){
        logger.i("domainSet.size()="+domainSet.size());
        logger.i("domainIpSet.size()="+domainIpSet.size());
        logger.i("spareDomain.size()="+spareDomain.size());
        if(domainSet.size()!=AIConfig.DOMAIN.length){
            int index = new Random().nextInt(AIConfig.DOMAIN.length);
            String domain = AIConfig.DOMAIN[index];
            logger.i("domain="+domain);
            // An entry already tried makes the method recurse and draw again until an untried
            // entry comes up.
            if(domainSet.contains(domain)){
                //已经试过的域名，重新挑选
                initHost();
                return;
            }
            AIConfig.INIT_HOST = domain;
            domainSet.add(domain);
            // Dropping a pending message 0 first means only one init request for the chosen host
            // waits in the queue.
            videoHandler.removeMessages(0);
            videoHandler.sendEmptyMessage(0);
        }
        else if(domainIpSet.size()!=AIConfig.DOMAIN.length){
            int index = new Random().nextInt(AIConfig.DOMAIN.length);
            String domainIp = AIConfig.DOMAIN[index];
            logger.i("domainIp="+domainIp);
            if(domainIpSet.contains(domainIp)){
                initHost();
                return;
            }
            AIConfig.INIT_HOST = domainIp;
            domainIpSet.add(domainIp);
            domainCheck();
        }
        else if(spareDomain.size()!=AIConfig.SPAREDOMAIN.length){
            for(int i =0;i<AIConfig.SPAREDOMAIN.length;i++){
                String ip = AIConfig.SPAREDOMAIN[i];
                logger.i("Ip="+ip);
                if(!spareDomain.contains(ip)){
                    spareDomain.add(ip);
                    // A spare already in ipSet was used as a resolved address, so the loop moves
                    // to the next spare; if none is usable, the code-101 text is shown.
                    if(!ipSet.contains(ip)){
                        ipSet.add(ip);
                        AIConfig.INIT_HOST = ip;
                        videoHandler.sendEmptyMessage(0);
                        return;
                    }
                }
            }
            text_info.setText(AIConfig.getErrorCodeDes(mContext,101));
        }
        else{
            text_info.setText(AIConfig.getErrorCodeDes(mContext,101));
        }
    }

    /**
     * Resolves INIT_HOST over HTTP with a 15 s timeout and two retries, replacing it with the
     * first address in the JSON Answer array. Both callbacks recreate the worker if needed and
     * post init message 0, so a failed lookup or an unparsable reply leaves the unresolved domain
     * name as the host.
     */
    private void domainCheck(){
        String url = CommonConstant.URL.DomainDNS+AIConfig.INIT_HOST;
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(15000);
        finalHttp.configRequestExecutionRetryCount(2);
        finalHttp.get(url, new AjaxCallBack<String>() {
            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                if(videoHandler == null){
                    handlerThread = new HandlerThread("Video_Handler");
                    handlerThread.start();
                    videoHandler = new VideoHandler(handlerThread.getLooper());
                }
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }

            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                String ip;
                if (!TextUtils.isEmpty(response)) {
                    try {
                        JSONObject obj = new JSONObject(response);
                        JSONArray array = obj.getJSONArray("Answer");
                        ip = array.getJSONObject(0).getString("data");
                        AIConfig.INIT_HOST = ip;
                        // Recording the address lets initHost skip an equal spare entry later.
                        ipSet.add(ip);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if(videoHandler == null){
                    handlerThread = new HandlerThread("Video_Handler");
                    handlerThread.start();
                    videoHandler = new VideoHandler(handlerThread.getLooper());
                }
                videoHandler.removeMessages(0);
                videoHandler.sendEmptyMessage(0);
            }
        });
    }

    private void initWidget() {
        // The cast requires the loading image's background to be an AnimationDrawable. The version
        // name and the MAC, or the unknown string when it is empty, are appended after whatever
        // text the layout gives those views.
        animationDrawable = (AnimationDrawable) mLoadingAnim.getBackground();
        animationDrawable.start();
        checkVersion_button.setVisibility(View.GONE);
        text_version.append(DeviceUtil.getVersionName());
        String mac = MACUtils.getMac();
        if(TextUtils.isEmpty(mac)){
            text_mac.append(getString(com.dravano.player.R.string.unknown));
        }
        else{
            text_mac.append(mac);
        }
    }

    public void checkVersion(View view) {
        MyApplication.getInstance().getAppVersion();
    }

    /**
     * Listens only for Wi-Fi state changes; onDestroy unregisters the receiver.
     */
    private void registerWifiReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        wifiBroadCastReceiver = new WifiBroadCastReceiver();
        registerReceiver(wifiBroadCastReceiver, intentFilter);
    }

    private void openWifi(){
        logger.i("openWifi....");
        // The system Wi-Fi service is taken from the application context rather than from the
        // activity.
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(WIFI_SERVICE);
        wifiManager.setWifiEnabled(true);
        // Remembers that Wi-Fi was switched on here, so onStop switches it off again unless the
        // live screen was opened.
        isChangeWifiState = true;
    }

    private void closeWifi(){
        logger.i("closeWifi....");
        WifiManager wifiManager = (WifiManager) mContext.getApplicationContext().getSystemService(WIFI_SERVICE);
        wifiManager.setWifiEnabled(false);
    }

    @Override
    protected void onStop() {
        // Wi-Fi is turned off only if this screen turned it on and the app has not gone on with it
        // to the live screen.
        if(isChangeWifiState){
            closeWifi();
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Clearing both handlers' queues and quitting the worker looper keeps any delayed TV-bus
        // retry, timeout or pending API message from running after destruction; a call already
        // executing on the worker finishes first.
        unregisterReceiver(wifiBroadCastReceiver);
        if(animationDrawable!=null && animationDrawable.isRunning()){
            animationDrawable.stop();
            animationDrawable = null;
        }
        videoHandler.removeCallbacksAndMessages(null);
        handlerThread.quit();
        if(videoResultHandler!=null){
            videoResultHandler.removeCallbacksAndMessages(null);
        }
        super.onDestroy();
    }

    /*
     * 跳转到直播页面
     * */
    private void gotoHome() {
        logger.i("gotoHome...");
        if(isExit)
            return;
        // Runs before the flag is cleared and the live screen starts, so the timer is checked on
        // the way out of this screen.
        MyApplication.getInstance().checkDelayTimer();
        isChangeWifiState = false;
        Intent intent = new Intent();
        intent.setClass(mContext, LiveIndexActivity.class);
        // The live screen starts in a new task and this activity finishes, so back from the live
        // screen does not return here.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        logger.i("onBackPressed... ");
        isExit = true;
        exit();
    }

    /**
     * Releases the TV-bus core, calls the API quit only after a successful login, pauses the
     * calling thread for 500 ms, posts FinishEvent to other subscribers and then kills the
     * process, so nothing after the call runs. It is reached from the back key and from the TV-bus
     * timeout, both on the main thread.
     */
    private void exit(){
        MyApplication.getInstance().unInitTVBus();
        if(isLogin)
            MyApplication.getInstance().getApi().quit();
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        EventBus.getDefault().post(new FinishEvent());
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    private void doCheckNet() {
        // Sets isNetWorkConnect and switches between the loading views and the no-network
        // background; startTv acts on the flag right after this call.
        logger.i("doCheckNet...");
        text_info.setTextColor(getResources().getColor(R.color.white));
        text_version.setTextColor(getResources().getColor(R.color.white));
        if (NetworkUtil.isConnectingToInternet(mContext)) {
            isNetWorkConnect = true;
            text_info.setVisibility(View.VISIBLE);
            networkError.setVisibility(View.INVISIBLE);
            mLoadingAnim.setVisibility(View.VISIBLE);
            welcomeBg.setBackground(mContext.getResources().getDrawable(R.drawable.main_bg));
        } else {
            isNetWorkConnect = false;
            text_info.setVisibility(View.INVISIBLE);
            networkError.setVisibility(View.VISIBLE);
            mLoadingAnim.setVisibility(View.INVISIBLE);
            welcomeBg.setBackground(mContext.getResources().getDrawable(R.drawable.no_network));
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(NetworkEvent event) {
        // startTv re-checks connectivity itself, so an event with no live connection only redraws
        // the no-network view.
        startTv();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(UserInfo info) {
        // Stores the account data app-wide, where MSG_GOTO_PLAY reads its service type; a
        // non-empty username is also reported to the analytics agent.
        if(info!=null){
            remainderDays = info.getVdays();
            MyApplication.getInstance().setUserInfo(info);
            if(!TextUtils.isEmpty(info.getUsername()))
                MobclickAgent.onProfileSignIn(info.getUsername());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent event) {
        if(videoResultHandler == null||videoHandler == null || isFinishing() )
            return;
        // onInited is the only event acted on; it marks the core as loaded, which ends the retry
        // chain, and asks for the home screen.
        if(event.event.equals("onInited")){
            hasOkTvCore = true;
            videoResultHandler.sendEmptyMessage(MSG_GOTO_PLAY);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(LoginCodeEvent event) {
        // On Android 6.0 and later, the camera group is requested and the QR scanner opens once
        // granted; on older versions this event leads to nothing here.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            PermissionUtils.permissionGroup("CAMERA")
                    .callback(new PermissionUtils.FullCallback() {
                        @Override
                        public void onGranted(List<String> permissionsGranted) {
                            logger.i("onGranted");
                            startActivity(new Intent(mContext,ScanQRCodeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                        }

                        @Override
                        public void onDenied(List<String> permissionsDeniedForever, List<String> permissionsDenied) {
                            ToastUtils.showShort(getString(R.string.camera_permission));
                        }
                    })
                    .request();
        }
    }

    /**
     * Delivered on a background thread, so the blocking getReLogin call does not freeze the UI.
     * The event is kept so the Wi-Fi receiver can replay it.
     */
    @Subscribe(threadMode = ThreadMode.BACKGROUND)
    public void onEventBackgroundThread(UserEvent userEvent) {
        this.userEvent = userEvent;
        if(videoResultHandler == null||videoHandler == null)
            return;
        // Any open login dialog is closed before the new credentials are tried, and it reopens
        // through videoResultHandler if they are rejected.
        if(!isFinishing()&&loginDialog!=null&&loginDialog.isShowing())
            loginDialog.dismiss();
        logger.i("userEvent="+userEvent.name);
        videoResultHandler.sendEmptyMessage(MSG_SHOW_USER_LOGIN);
        // getReLogin blocks until the API answers; a non-zero code goes to videoResultHandler,
        // where the listed codes bring back the login dialog and others are only shown.
        UserResp toLoginResult = MyApplication.getInstance().getApi().getReLogin(userEvent.name,userEvent.passwd);
        logger.i("toLoginResult="+toLoginResult.getRet_code());
        if (toLoginResult.getRet_code() == 0) {
            isLogin = true;
            // Saved under the same keys that VideoHandler message 1 reads, so later logins reuse
            // these credentials.
            new SharedPreferencesUtils(getApplicationContext()).SaveData("user_account",userEvent.name);
            new SharedPreferencesUtils(getApplicationContext()).SaveData("user_pwd",userEvent.passwd);
            videoResultHandler.sendEmptyMessage(MSG_INIT_FORCETV);
            videoResultHandler.sendEmptyMessage(MSG_INIT_TVBUS);
        } else {
            videoResultHandler.sendEmptyMessage(toLoginResult.getRet_code());
        }
    }

    private void showRemainderDaysDialog(){
        // Shows the account-expiry warning, and opens the home screen when the dialog is dismissed
        // in any way.
        ErrorInfoDialog errorInfoDialog = new ErrorInfoDialog(context);
        errorInfoDialog.showDialog(getResources().getString(R.string.account_expire_warning));
        errorInfoDialog.setOnDismissListener(dialog -> gotoHome());
    }

    private void requestWifiPermission() {
        // Runs on every onStart; when changing Wi-Fi state is not granted and no rationale is due,
        // both Wi-Fi permissions are requested with request code 1.
        if (!selfPermissionGranted(mContext,"android.permission.CHANGE_WIFI_STATE")) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,"android.permission.CHANGE_WIFI_STATE")) {
            }
            else {
                String[] perms = {"android.permission.CHANGE_WIFI_STATE","android.permission.ACCESS_WIFI_STATE"};
                ActivityCompat.requestPermissions(this,perms,1);
            }
        }
    }

    private  boolean selfPermissionGranted(Context context,String permissionName) {
        boolean result = true;
        // From Android 6.0, the context's own check reflects runtime grants; older versions go
        // through PermissionChecker.
        if (Build.VERSION.SDK_INT  >= Build.VERSION_CODES.M) {
            result = context.checkSelfPermission(permissionName) == PackageManager.PERMISSION_GRANTED;
        } else {
            result = PermissionChecker.checkSelfPermission(context, permissionName) == PackageManager.PERMISSION_GRANTED;
        }
        return result;
    }

    /*
     * 获取免费账号
     * */
    private void getFreeAccount(){
        // The wrap to 0 happens only here, so a fresh call after every domain has failed starts
        // again from the first domain.
        if(getAccountHostIndex >= CommonConstant.GET_ACCOUNT_DOMAINS.length)
            getAccountHostIndex = 0;
        String mac = DeviceUtil.getMac();
        if(TextUtils.isEmpty(mac)){
            logger.i("mac empty="+deviceId);
            // deviceId holds the CPU id only after worker message 5 has run; before that, it is
            // empty.
            mac = deviceId;
        }
        // Locale.US fixes number formatting regardless of the device language.
        String getUrl = String.format(Locale.US,CommonConstant.URL.GET_FREE_ACCOUNT_URL,
                CommonConstant.GET_ACCOUNT_DOMAINS[getAccountHostIndex],
                mac,
                2);
        logger.i("getFreeAccount url="+getUrl);
        FinalHttp finalHttp = new FinalHttp();
        finalHttp.configTimeout(10 * 1000);
        finalHttp.configRequestExecutionRetryCount(1);
        finalHttp.post(getUrl, new AjaxCallBack<String>() {
            @Override
            public void onSuccess(String response) {
                super.onSuccess(response);
                logger.i("getFreeAccount response:"+response);
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A code of 200 with a non-empty data object yields name and pwd, which are
                    // saved and posted as a UserEvent so onEventBackgroundThread logs in with
                    // them. The bindId read requires that field; without it, JSONException skips
                    // the post.
                    if(jsonObject.getInt("code") == 200){
                        String data = jsonObject.getString("data");
                        if(!TextUtils.isEmpty(data)){
                            JSONObject accoundJson = new JSONObject(data);
                            String account = accoundJson.getString("name");
                            String pwd = accoundJson.getString("pwd");
                            SPUtils.getInstance().put("user_account",account);
                            SPUtils.getInstance().put("user_pwd",pwd);
                            accoundJson.getInt("bindId");
                            logger.i("account="+account);
                            EventBus.getDefault().post(new UserEvent(account,pwd));
                        }
                    }
                    else{
                        videoResultHandler.sendEmptyMessage(MSG_SHOW_GET_ACCOUNT_FAILED);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable t, int errorNo, String strMsg) {
                super.onFailure(t, errorNo, strMsg);
                logger.i("getFree ErrorNo="+errorNo+", strMsg="+strMsg);
                // Example with three domains: failures at index 0, 1 and 2 each retry with the
                // next domain, and once the index reaches 3 the failure text is shown.
                getAccountHostIndex++;
                if(getAccountHostIndex < CommonConstant.GET_ACCOUNT_DOMAINS.length){
                    getFreeAccount();
                }
                else{
                    //所有域名都访问失败
                    videoResultHandler.sendEmptyMessage(MSG_SHOW_GET_ACCOUNT_FAILED);
                }
            }
        });
    }

    /**
     * Only a change to the enabled state acts: the last UserEvent is posted again, and because
     * that subscriber runs in the background, the replayed login does not block the broadcast.
     */
    class WifiBroadCastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            switch (action){
                case WifiManager.WIFI_STATE_CHANGED_ACTION:
                    // A missing extra counts as disabled, which is ignored.
                    int wifiState = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE,
                            WifiManager.WIFI_STATE_DISABLED);
                    logger.i("onReceive...wifiState="+wifiState);
                    switch (wifiState) {
                        case WifiManager.WIFI_STATE_DISABLED:
                            break;
                        case WifiManager.WIFI_STATE_ENABLED:
                            if (userEvent != null)
                                EventBus.getDefault().post(userEvent);
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * Runs on the worker looper. Message 0 initialises the API, 1 logs in, 3 quits, 4 fetches the
     * channel list and 5 reads the device id; each makes a blocking API call and reports through
     * videoResultHandler.
     */
    class VideoHandler extends Handler {

        VideoHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            logger.i("videoHandler what="+msg.what);
            // Uses the same guard as videoResultHandler, so queued work stops once back is pressed
            // or the activity is finishing.
            if(isExit || videoResultHandler == null||videoHandler == null || isFinishing() )
                return;
            switch (msg.what) {
                case 0:
                    // The init payload lists every domain under s_dm and every spare entry under
                    // s_ip; initHost sets AIConfig.INIT_HOST before posting this message.
                    JSONObject jsonObject = new JSONObject();
                    JSONArray jsonArray = new JSONArray();
                    try {
                        for (String domain : AIConfig.DOMAIN) {
                            jsonArray.put(domain);
                        }
                        jsonObject.put("s_dm", jsonArray);
                        jsonArray = new JSONArray();
                        for (String sp_ip : AIConfig.SPAREDOMAIN) {
                            jsonArray.put(sp_ip);
                        }
                        jsonObject.put("s_ip", jsonArray);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    int initResult = MyApplication.getInstance().getApi().init(jsonObject.toString(), "18907", true);
                    // Queues the device-id read behind this message whatever the init result.
                    sendEmptyMessage(5);
                    logger.i("initResult="+initResult);
                    // A zero result moves on to login through message 1; any other code goes to
                    // videoResultHandler, where 101 picks the next host and 107 turns Wi-Fi on.
                    if (initResult == 0) {
                        sendEmptyMessage(MSG_INIT_FORCETV);
                        sendEmptyMessage(1);
                    } else {
                        videoResultHandler.sendEmptyMessage(initResult);
                    }
                    break;
                case 1:
                    videoResultHandler.sendEmptyMessage(MSG_SHOW_USER_LOGIN);

                    String account = new SharedPreferencesUtils(getApplicationContext()).GetData("user_account");
                    String pwd = new SharedPreferencesUtils(getApplicationContext()).GetData("user_pwd");
                    logger.i("account="+account);
                    UserResp toLoginResult;
                    // Stored credentials from an earlier login or a free account drive a relogin;
                    // if either value is empty, the API's own login is used instead.
                    if(TextUtils.isEmpty(account)||TextUtils.isEmpty(pwd))
                        toLoginResult = MyApplication.getInstance().getApi().getLogin();
                    else{
                        toLoginResult = MyApplication.getInstance().getApi().getReLogin(account,pwd);
                    }
                    logger.i("LoginResult=" + toLoginResult.getRet_code());
                    if (toLoginResult.getRet_code() == 0) {
                        isLogin = true;
                        // This runs on the worker thread, so the view change is posted to the UI
                        // thread.
                        runOnUiThread(() -> checkVersion_button.setVisibility(View.GONE));
                        videoResultHandler.sendEmptyMessage(MSG_INIT_FORCETV);
                        videoResultHandler.sendEmptyMessage(MSG_INIT_TVBUS);// 加载tvbus
                    } else {
                        videoResultHandler.sendEmptyMessage(toLoginResult.getRet_code());
                    }
                    break;
                case 3:
                    int quitResult = MyApplication.getInstance().getApi().quit();
                    logger.i("videoHandler what="+msg.what+", quitResult="+quitResult);
                    break;
                case 4:
                    videoResultHandler.sendEmptyMessage(MSG_GET_CHANNELLIST_START);
                    String result = MyApplication.getInstance().getApi().getLiveTvList(1);
                    // The channel list string travels to the main thread in msg.obj.
                    Message tv_msg = new Message();
                    tv_msg.what = MSG_GET_CHANNELLIST_SUCCESS;
                    tv_msg.obj = result;
                    videoResultHandler.sendMessage(tv_msg);
                    break;
                case 5:
                    deviceId = MyApplication.getInstance().getApi().getDeviceCpuId();
                    break;
            }
        }
    }


}
