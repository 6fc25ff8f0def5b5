/*
 * Plays live TV channels full screen, using the category and channel data already held in
 * MyApplication. It resumes the category and channel saved in SharedPreferences and shows them
 * through one of two video views, picked by the saved decoder choice. A channel's sources are
 * tried by index, and each source path is routed by its prefix: to ForceTV on a background
 * HandlerThread, to TVCore (whose callbacks arrive as TVBusEvent), or straight to the video view;
 * speed and error reports from these engines move playback to the next source. Remote keys,
 * touches and one-shot Timers drive a category and channel overlay, channel-number entry, an info
 * bar with the current EPG program, and date and program lists whose past items can open a
 * separate playback activity. Most Timer tasks and the ForceTV thread report back through Handlers
 * on the main looper, and the isFinish flag makes most of those handlers drop messages while the
 * screen is stopped.
 */
package ev.player;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aitak.jni.AIConfig;
import com.aitak.model.DramaInfo;
import com.aitak.model.UserInfo;
import com.aitak.model.VideoInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.activity.BaseActivity;
import com.solvetia.ai.iplay.activity.MainActivity;
import com.solvetia.ai.iplay.activity.VodPlayerActivity;
import com.solvetia.ai.iplay.dialog.BaseDialog;
import com.solvetia.ai.iplay.model.ChannelUrlItem;
import com.solvetia.ai.iplay.model.EpgItem;
import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.solvetia.ai.iplay.model.LiveCateInfo;
import com.solvetia.ai.iplay.model.LiveChannelInfo;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.FavoriteChannelUtils;
import com.solvetia.ai.iplay.util.MACUtils;
import com.solvetia.ai.livetv.R;
import com.blankj.utilcode.util.PhoneUtils;
import com.drarilin.android.ForceTV;
import com.velnero.play.VODplayer;
import com.velnero.play.VodPlayerVideoActivity;
import com.google.gson.Gson;
import com.lzy.callback.JsonCallback;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.cache.CacheMode;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.base.Request;
import com.tvbus.engine.TVCore;
import com.tvbus.engine.TVService;
import com.upyun.upplayer.widget.UpVideoView;
import com.cyvolio.aplyer.aplayerdemo.model.FeedbackInfo;

import ev.player.adapter.Adapter_PathItems;
import ev.player.adapter.LeftMenuAdapter;
import ev.player.adapter.RightEpgAdapter;
import ev.player.adapter.RightEpgDateAdapter;
import ev.player.adapter.RightProgramAdapter;
import ev.player.broadcast.MsgBroadcastReceiver;
import ev.player.dialog.DecodeSelectDialog;
import ev.player.dialog.NewPwdDialog;
import ev.player.dialog.ResourceSelectDialog;
import ev.player.dialog.SearchChannelDialog;
import ev.player.model.EpgInfo;
import ev.player.model.PlayBackResp;
import ev.player.model.TVBusEvent;
import ev.player.util.AESUtil;
import com.cyvolio.aplyer.aplayerdemo.util.AjaxUtil2;
import ev.player.util.Configs;
import ev.player.util.ScreenUtils;
import ev.player.util.SharedPreferencesUtils;
import ev.player.view.MyViedeoView;

import evpad.common.model.PlayBackInfo;
import evpad.common.util.CommonConfigs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * Uses logger, context, showLoadingDialog and hideLoadingDialog, which are inherited from
 * BaseActivity because this class does not declare them.
 */
public class LiveActivity extends BaseActivity{
    /**
     * Request ids given to each dialog's constructor; MyDialogDismissListener reads them back with
     * getRequestId to know which dialog closed and how to read its result.
     */
    private final int DIALOG_RESOURCE_SELECT_REQID = 101;
    private final int DIALOG_SEARCH_CHANNEL_REQID = 102;
    private final int DIALOG_PASSWD_CHANNEL_REQID = 103;
    private final int DIALOG_SELECT_REQID = 104;
    /**
     * SharedPreferences keys written by saveHistory and read back by fetchSharedData, so the last
     * category and channel positions survive a restart; values are stored as decimal strings.
     */
    private final String SAVE_CHANNEL_CLASSIFYID = "channel_classifyid";
    private final String SAVE_CHANNEL_INDEX = "channel_index";
    /**
     * Action and extra sent by stopSysMusic as a broadcast with command=stop, so a music player
     * listening for this action stops before live audio starts.
     */
    private final String SYS_MUSIC_COMMAND = "com.android.music.musicservicecommand.pause";
    private final String S_COMMAND = "command";
    private final String S_STOP = "stop";
    private Map<Integer, LiveChannelInfo> btLeft_Map;
    /**
     * All three are plain Handlers built in initHandler on the main thread: aPlayerHandler runs
     * playback and overlay messages, tvBusHandler shows TVCore error toasts, and
     * showEpg2playbackHandler receives the playback lookup result and toggles the loading dialog.
     */
    private Handler aPlayerHandler, tvBusHandler , showEpg2playbackHandler;
    private TextView mTextBufferPrompt, mtvTitle;
    private UpVideoView upVideoView;
    //ForceTV
    private ForceTV forceTV = null;
    /**
     * The ForceTV thread and its handler exist only when PhoneUtils reports a non-phone device; on
     * phones both stay null, so every send to forceTVHandler is guarded and force or p2p sources
     * start nothing.
     */
    private HandlerThread handlerThread;
    private ForceTVHandler forceTVHandler;
    /**
     * classifyList is the category list shown on the left; liveProList is the list of all
     * channels, used by findVideoByOrder to resolve typed channel numbers.
     */
    private List<LiveCateInfo> classifyList = null;
    private List<LiveChannelInfo> liveProList = null;
    /**
     * Maps a category id (getCateid) to its channel list; initDataToMap swaps in
     * MyApplication.tvListProMap, so the same list objects are shared with the application.
     */
    private Map<Integer, List<LiveChannelInfo>> AllTvListProMap = new HashMap<>();
    /**
     * Program list for the day last requested in normal mode; CacheCallBack replaces the reference
     * rather than filling it, which is why epgHandler passes the current list to the adapter again
     * on MSG_EPG_SHOW.
     */
    private List<EpgItem> epgList = new ArrayList<>();
    private List<EpgItem> forwardEpgList = new ArrayList<>();    //上一个节目单集合
    /**
     * Message codes for aPlayerHandler. Each Handler here compares codes only against its own
     * cases, so the same number used by another handler's constants does not clash.
     */
    private final int INITDATA_COMPLETE = 1;
    private final int FORCE_UDP_FIRSTPLAY = 1000;
    private final int FORCE_UDP_SWITCHPLAY = 1001;
    private final int HTTP_SUCCESS = 101;
    private final int SWITCH_CHAN_CHANNEL = 110;
    private final int SHOW_LISTVIEW = 200;
    private final int NUMBER_TO_SWITCH =301;
    private final int NUMBER_TO_SWITCH_NOCHANNEL =300;
    private final int HIDE_CHANNEL_STATE =400;
    private MsgBroadcastReceiver mMsgReceiver;
    private LinearLayout ll_menu;
    private LinearLayout mListLinearLayout;
    private RelativeLayout mEpgRela,vodLoadAnimView,relaMain,mEpgDate,aboutAppView,rlLeftArrow,rlRightArrow;
    private LinearLayout mChannelStateLinear,mLayMenu,linearSetting;
    private TextView mChannelOrder;
    private TextView mTvEpg1, mTvEpg2, mEpgDateTxt,mEpgMenuTitle;
    private TextView mChannelName, mEpgdTime,mEpgfTime,mEpgeTime, mEpgdTitle, mEpgnTitle, mNoChannelText;
    private TextView mNumberText;
    private MyViedeoView mVideoView;
    private ProgressBar bar;
    private ListView mLeftMenuListView, mRightProgramListView, mRightEpgInfo,mRightEpgDateListView;
    private LeftMenuAdapter mLeftMenuAdapter;
    private final List<LiveChannelInfo> rightProList = new ArrayList<>();
    private RightProgramAdapter mRightProgramAdapter;
    private RightEpgAdapter mRightEpgAdapter;
    private RightEpgDateAdapter mRightEpgDateListViewAdapter;
    /**
     * currentClassifyPos indexes classifyList and currentChannelPos indexes that category's
     * channel list (rightProList); together they locate the channel that EPG requests, saveHistory
     * and zapping work from.
     */
    private int currentClassifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
    private int currentChannelPos = 0;
    private int selectCurrentChannelPos = 0;    //选中框位置
    /**
     * Positions restored from SharedPreferences by fetchSharedData and validated by initDataToMap
     * against the loaded lists before now_video is picked.
     */
    private int historyClassifyIndex = MyApplication.DEFAULT_CLASSIFY_INDEX;
    private int historyChannelIndex = 0;

    /**
     * Channel that is playing or being switched to; most play, EPG and dialog paths dereference
     * it, so it must be set (initDataToMap does so) before INITDATA_COMPLETE runs.
     */
    private LiveChannelInfo now_video = null;
    private String mTitle = "";
    //换台延时
    private int defaulttime = 1,changeTime=defaulttime;  //默认延时时间
    /**
     * Set by keyPressDown to arm the delay countdown; the timer task clears it once it has posted
     * the switch, so a single switch follows a burst of presses.
     */
    private boolean changeStatus = false;//频道切换开始延时stop
    private Timer mTimerDelay;
    private TimerTask mTimerTaskDelay;

    /**
     * Device MAC, app name and version code, filled in initData and sent with feedback reports and
     * to the VOD player.
     */
    private String mac="",appname="",version="";
    /*
     * 视频路径
     */
    private int pathPos = 0,decodPos = 0;
    /**
     * pathPos indexes now_video.getUrl() as the source being played; decodPos picks the view (0
     * for mVideoView, 1 for upVideoView); pathslist is refreshed from now_video by refreshUrlsLv
     * for the source adapter.
     */
    private List<ChannelUrlItem> pathslist = new ArrayList<>();
    //弹出显示线路列表
    private Adapter_PathItems mPathsAdapter;
    private Context mContext;

    /**
     * TVCore instance shared through MyApplication; start(rid) begins a channel and its callbacks
     * come back as TVBusEvent to onEventMainThread.
     */
    private TVCore mTVCore = null;
    /*
     * 播放地址
     */
    private String playbackUrl ;

    /**
     * mMPCheckTime is a System.nanoTime deadline before which checkPlayer leaves the view alone.
     * MP_START_CHECK_INTERVAL is 10000 * 1000 * 1000 ns, that is 10 s. playbackUrl, declared
     * above, is the URL that startPlayback hands to the selected view.
     */
    private long mMPCheckTime = 0;
    private final long MP_START_CHECK_INTERVAL = 10000L * 1000 * 1000;
    /*
     * 码率，缓存信息，Handler消息等
     */
    private int mTmPlayerConn;
    /**
     * mTmPlayerConn (hls_last_conn) and mBuffer (buffer percent) come from TVCore onInfo reports
     * and feed the stall and zero-buffer rules in checkPlayer.
     */
    private int mBuffer;
    /**
     * Non-null while a 0 KB countdown is armed; it is not cleared when the task fires, so no new
     * countdown starts until stop0KBTimer has nulled it.
     */
    private Timer time0KBTimer = null;
    /**
     * Set in onStop, onDestroy and on final back press; aPlayerHandler, resourceHandler,
     * ForceTVHandler and TVBus events drop their work while it is true.
     */
    private boolean isFinish = false;
    private boolean isNeedPwd = true;
    /**
     * Enables automatic fallback to the next source on 0 KB or error; switchPlay turns it back on
     * for each new channel, and a manual source pick or running out of sources turns it off.
     */
    private boolean isAutoChangeResource = true;
    /**
     * Codes for resourceHandler; they also serve as names for the 0 KB and error reasons that call
     * autoChangeResource.
     */
    private final int MSG_CHANNEL_0KB = 10001;        //0KB计时器，切换线路
    private final int MSG_CHANNEL_NOT0KB = 10002;    //底层线路不切换。
    private final int MSG_CHANNEL_ERROR = 10003;    //底层线路ERROR 切换。
    /**
     * Codes for epgHandler, which drives the EPG date and program panels and the forward info bar.
     */
    private final int MSG_EPG_HIDDEN = 10004;    //隐藏EPG信息
    private final int MSG_EPG_SHOW = 10005;    //显示EPG
    private final int MSG_EPG_LOADING = 10006;    //显示EPGload
    private final int MSG_EPG_LOADING_FAILED = 10007;    //显示EPGload基失败
    private final int MSG_EPG_INITFORWARD_CHANNELBAR = 10008; //初始化频道节目条
    private final int MSG_RESTART_CHANNEL = 10009;    //直播重新连接

    /**
     * Sent to aPlayerHandler 3 s after the first back press to close the double-back exit window.
     */
    private final int MSG_EXIT_MSG_TEXT = 100010;    //退出应用提示

    /**
     * Program length and elapsed time in milliseconds, used for the info bar progress percentage.
     */
    long totalTime;
    long diffTime;

    /**
     * 更新缓冲提示
     */
    private void updateStatusView(String msgText) {
        // Runs on the UI thread because callers may be on other threads. It shows the text with
        // the kB/s suffix only while the loading animation is visible, and clears it otherwise.
        runOnUiThread(() ->{
                if (mTextBufferPrompt != null && vodLoadAnimView.getVisibility() == View.VISIBLE) {
                    mTextBufferPrompt.setText(msgText + getString(R.string.kbs));
                }else{
                    mTextBufferPrompt.setText("");
                }
        });
    }

    /**
     * 解析TVCore回调信息
     *
     * @param event    回调事件
     * @param jsonStr 回调的详细信息(JSON)
     */
    private boolean parseCallbackInfo(String event, String jsonStr) {
        // Returns false when the JSON cannot be parsed, or when onPrepared lacks an hls URL;
        // onEventMainThread starts playback after onPrepared only on true. Every other parsed
        // event returns true.
        JSONObject json = null;
        try {
            json = new JSONObject(jsonStr);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (json == null) {
            return false;
        }
        // Any parsed TVCore callback counts as activity, so a pending 0 KB countdown is cancelled
        // (stop0KBTimer posts MSG_CHANNEL_NOT0KB, which resourceHandler ignores).
        stop0KBTimer();
        String msgText = null;
        if (mTextBufferPrompt != null)
            mTextBufferPrompt.setText("");
        // The auth codes -203 and -204 become tvBusHandler messages 13 and 14 (long toasts). A
        // tvcore value other than 0, including a missing field that defaults to 1, becomes message
        // 12.
        if (event.equals("onInited")) {
            int authcode = json.optInt("auth");
            if (authcode == -203) {
                tvBusHandler.sendEmptyMessage(13);
            } else if (authcode == -204) {
                tvBusHandler.sendEmptyMessage(14);
            }
            int tvcore = json.optInt("tvcore", 1);
            if (tvcore == 0) {
                msgText = "Ready to go!";
            } else {
                tvBusHandler.sendEmptyMessage(12);
                msgText = "Init error!";
            }
        }
        // The hls field is the local URL TVCore serves the channel on; it becomes playbackUrl,
        // which the following startPlayback call hands to the view.
        if (event.equals("onPrepared")) {
            if (json.optString("hls", null) == null) return false;
            playbackUrl = json.optString("hls", null);
        }
        // The displayed speed is download_rate * 8 / 1000, then / 8 again at display time; with
        // integer maths a rate of 250000 gives 2000 and then 250, so the text for buffer 50 reads
        // "50%\n250".
        if (event.equals("onInfo")) {
            mTmPlayerConn = json.optInt("hls_last_conn", 0);
            mBuffer = json.optInt("buffer", 0);
            int download_rate = json.optInt("download_rate", 0) * 8 / 1000;
            msgText = mBuffer + "%" + "\n" + download_rate / 8;
        }
        // A negative errno shows as "stop: <errno>" with speed 0. Any errno other than -210 and
        // -208 triggers a source fallback, and -104 additionally schedules a channel restart after
        // 4 s; for example, -104 does both, while -210 only shows the text.
        if (event.equals("onStop")) {
            if (json.optInt("errno", 1) < 0) {
                msgText = "stop: " + json.optInt("errno", 1) + "\n" + 0;
                updateStatusView(msgText);//显示错误原因
                if (json.optInt("errno", 1) != -210 && json.optInt("errno", 1) != -208) {
                    resourceHandler.sendEmptyMessage(MSG_CHANNEL_ERROR);
                }
                //重新启动频道
                if(json.optInt("errno", 1)==-104) {
                    aPlayerHandler.sendEmptyMessageDelayed(MSG_RESTART_CHANNEL, 4000);
                }
            }
        }
        if (event.equals("onQut")) {

        }
        // msgText stays null for events with nothing to report (such as onPrepared), leaving the
        // prompt blank after the clear above.
        if (msgText != null) {
            updateStatusView(msgText);
        }
        return true;
    }

    /**
     * 播放功能
     */
    private void startPlayback() {
        // mMPCheckTime is pushed 10 s ahead so checkPlayer gives a fresh start time to begin
        // before it restarts a view that is not yet playing. Listeners are reinstalled on every
        // call, so they always belong to the view chosen by the current decodPos.
        runOnUiThread(()->{
            logger.i("decodPos =" + decodPos);
            mMPCheckTime = System.nanoTime() + MP_START_CHECK_INTERVAL;
            // decodPos 0 plays through mVideoView, whose callbacks carry MediaPlayer constants.
            if (decodPos == 0) {
                mVideoView.setOnPreparedListener(mp -> {
                    mp.start();
                    showLoadAnim(false);
                });

                // Resetting the player and pulling the deadline to now lets the next checkPlayer
                // run restart playback. Returning true marks the error as handled for the
                // MediaPlayer error callback.
                mVideoView.setOnErrorListener((mp, what, extra) -> {
                    mp.reset();
                    mMPCheckTime = System.nanoTime();
                    return true;
                });
                // setOnInfoListener on a VideoView exists from API 17. Buffering start and end
                // toggle the loading animation; rendering start moves the deadline to now, so once
                // the picture has appeared any later stop is restarted without waiting out the 10
                // s.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    mVideoView.setOnInfoListener((mp, what, extra) -> {
                        logger.i("mediaPlayer onInfo =" + what);
                        switch (what) {
                            case MediaPlayer.MEDIA_INFO_BUFFERING_START:
                                showLoadAnim(true);
                                break;
                            case MediaPlayer.MEDIA_INFO_BUFFERING_END:
                                showLoadAnim(false);
                                break;
                            case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                                mMPCheckTime = System.nanoTime();
                                break;
                        }
                        return false;
                    });
                }
                // A finished live stream is treated like a stall: the deadline moves to now so
                // checkPlayer starts it again.
                mVideoView.setOnCompletionListener(mp -> mMPCheckTime = System.nanoTime());
                try {
                    // With no URL yet (for example, before a TVCore onPrepared) only the listeners
                    // are installed.
                    if (!TextUtils.isEmpty(playbackUrl)) {
                        mVideoView.setVideoPath(playbackUrl);
                        mVideoView.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (decodPos == 1) {
                upVideoView.setOnPreparedListener(mp -> {
                    mp.start();
                    showLoadAnim(false);
                });
                upVideoView.setOnErrorListener((mp, what, extra) -> {
                    mp.reset();
                    mMPCheckTime = System.nanoTime();
                    return false;
                });

                upVideoView.setOnInfoListener((mp, what, extra) -> {
                    logger.i("ijk onInfo =" + what);
                    switch (what) {
                        case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                            showLoadAnim(true);
                            break;

                        case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                            showLoadAnim(false);
                            break;
                        case IMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                            mMPCheckTime = System.nanoTime();
                            break;
                    }
                    return false;
                });

                upVideoView.setOnCompletionListener(mp -> mMPCheckTime = System.nanoTime());

                try {
                    if (!TextUtils.isEmpty(playbackUrl)) {
                        upVideoView.setVideoPath(playbackUrl);
                        upVideoView.start();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 停止播放
     */
    private void stopPlayback() {
        // Stops only the view matching the current decodPos; the other view is left untouched.
        runOnUiThread(()-> {
            if (decodPos == 0) {
                mVideoView.stopPlayback();
            } else if (decodPos == 1) {
                upVideoView.stopPlayback();
            }
        });
    }

    /**
     * 检测播放器
     */
    private void checkPlayer() {
        // Called on each TVCore onInfo report. It first counts zero-buffer reports, then stops the
        // view when hls_last_conn exceeds 20 while buffer is above 50. Once past the deadline, it
        // restarts a view that is not playing; because this runs on the UI thread, a view just
        // stopped here is restarted in the same call, with a new 10 s deadline.
        runOnUiThread(() ->{
            check0BufferPlayer();
            if (mTmPlayerConn > 20 && mBuffer > 50) {
                stopPlayback();
            }
            if (System.nanoTime() > mMPCheckTime) {
                if (decodPos == 1) {
                    if (!upVideoView.isPlaying()) {
                        startPlayback();
                    }
                } else if (decodPos == 0) {
                    if (!mVideoView.isPlaying()) {
                        startPlayback();
                    }
                }
            }
        });
    }

    /**
     * Number of consecutive onInfo reports with buffer 0; reset by any non-zero report.
     */
    private int mBuffer0Count = 0;

    /**
     * 连续多次缓冲为0时重启频道
     */
    private void check0BufferPlayer() {
        // For example, 14 zero reports followed by one at 3% bring the count back to 0; the
        // fifteenth consecutive zero resets it and schedules MSG_RESTART_CHANNEL 4 s later.
        if (mBuffer == 0) {
            mBuffer0Count++;
        } else {
            mBuffer0Count = 0;
        }
        if (mBuffer0Count >= 15) {
            mBuffer0Count = 0;
            aPlayerHandler.sendEmptyMessageDelayed(MSG_RESTART_CHANNEL, 4000);
        }
    }

    /**
     * 开始p2p直播
     * @param pRid 参数rid
     */
    private void startChannel(String pRid) {
        // Long.MAX_VALUE keeps checkPlayer from restarting the view until startPlayback, run after
        // onPrepared, sets a real deadline. The buffer and connection stats are zeroed so the
        // previous channel's figures cannot trip the stall or zero-buffer rules.
        mMPCheckTime = Long.MAX_VALUE;
        mBuffer = 0;
        mTmPlayerConn = 0;
        mTVCore.start(pRid);
    }

    /**
     * Listens for the "etv.live.update" broadcast with MsgBroadcastReceiver; onDestroy unregisters
     * it.
     */
    private void registerMyReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("etv.live.update");
        mMsgReceiver = new MsgBroadcastReceiver(this);
        registerReceiver(mMsgReceiver, intentFilter);
    }

    private void initMap(int sumOfMaps) {
        if (sumOfMaps <= 0)
            return;
        if (btLeft_Map == null) {
            btLeft_Map = new HashMap<>();
        }
        for (int i = 1; i <= sumOfMaps; i++) {
            btLeft_Map.put(i, null);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters: fetchSharedData sets decodPos before changeVideoView picks the
        // visible view, and initHandler must run before initData, because initData posts
        // INITDATA_COMPLETE to aPlayerHandler.
        super.onCreate(savedInstanceState);
        mContext = LiveActivity.this;
        mTVCore = MyApplication.getInstance().getTVCore();
        // ForceTV and its HandlerThread are created only on non-phone devices; forceTVHandler runs
        // ForceTV calls and blocking API requests on that thread.
        if (!PhoneUtils.isPhone()) {
            forceTV = new ForceTV();
            handlerThread = new HandlerThread("ForceTV_Handler");
            handlerThread.start();
            forceTVHandler = new ForceTVHandler(handlerThread.getLooper());
        }
        stopSysMusic();
        setContentView(R.layout.activity_live);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        fetchSharedData();
        initView();
        changeVideoView();
        initHandler();
        updateStatusView( "initing....");
        // 获取数据
        initData();
        // The channel-change delay timer starts here and ticks every second for the life of the
        // screen; exit() cancels it.
        Chan_delay_Timer();
        registerMyReceiver();

    }

    /**
     * decodPos 0 shows mVideoView on top of the window's media layer and hides upVideoView; any
     * other value shows upVideoView instead.
     */
    private void changeVideoView() {
        if (decodPos == 0) {
            mVideoView.setZOrderOnTop(true);
            mVideoView.setZOrderMediaOverlay(true);
            mVideoView.setVisibility(View.VISIBLE);
            upVideoView.setVisibility(View.GONE);
        } else {
            mVideoView.setVisibility(View.GONE);
            upVideoView.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Plays one source URL of now_video; callers set pathPos first, so refreshUrlsLv can mark that
     * source in the source list. History is saved and the old view stopped before anything new
     * starts.
     */
    private void doChangePath(String url) {
        //换线显示
        //保存历史记录
        saveHistory();
        //停止
        stopPlayback();
        showLoadAnim(true);
        refreshUrlsLv();
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // Routing by prefix: "force" or "p2p" stops TVCore and asks ForceTV to play; "tvbus" stops
        // ForceTV and starts TVCore with the URL; anything else, such as an http URL, stops both
        // engines and plays the URL directly through HTTP_SUCCESS. ForceTV reads the path at
        // pathPos itself rather than this url argument.
        if (url.indexOf("force") == 0 || url.indexOf("p2p") == 0) {
            mTVCore.stop();
            if (forceTVHandler != null) {
                forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);
            }
        } else if (url.indexOf("tvbus") == 0) {
            if (forceTVHandler != null)
                forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
            startChannel(url);
        } else {
            mTVCore.stop();
            if (forceTVHandler != null)
                forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
            playbackUrl = url;
            Message msg = new Message();
            msg.what = HTTP_SUCCESS;
            msg.obj = url;
            aPlayerHandler.sendMessage(msg);
        }
        // Clears the speed prompt so the previous source's figure does not linger.
        initChannelTraffic();
    }

    /**
     * Reloads the source list from now_video and highlights pathPos; now_video must be non-null
     * here.
     */
    private void refreshUrlsLv() {
        pathslist = now_video.getUrl();
        mPathsAdapter.doNotifyDataSetChanged(pathslist, pathPos);
    }

    /**
     * Starts now_video from its first source; it is used for the first play after loading and
     * again from onRestart. It routes by the same prefixes as doChangePath but does not save
     * history.
     */
    private void StartPlay() {
        mBuffer = 0;
        pathPos = 0;
        stopPlayback();
        showLoadAnim(true);
        showVideoState(true);
        refreshUrlsLv();
        if (now_video == null)
            now_video = AllTvListProMap.get(0).get(0);
        if (now_video == null)
            return;
        List<ChannelUrlItem> items = now_video.getUrl();
        if (items != null && items.size() > 0) {
            String url = items.get(pathPos).getPath();
            logger.i("test" + url + "--");
            if (TextUtils.isEmpty(url)) {
                return;
            }
            if (url.indexOf("force") == 0 || url.indexOf("p2p") == 0) {
                mTVCore.stop();
                if (forceTVHandler != null)
                    forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);
            } else if (url.indexOf("tvbus") == 0) {
                if (forceTVHandler != null)
                    forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
                startChannel(url);
            } else {
                mTVCore.stop();
                if (forceTVHandler != null)
                    forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
                playbackUrl = url;
                Message msg = new Message();
                msg.what = HTTP_SUCCESS;
                msg.obj = url;
                aPlayerHandler.sendMessage(msg);
            }
            initChannelTraffic();
        }
    }

    /**
     * Used for user-driven channel changes: it requests the EPG for the highlighted row, shows the
     * info bar and plays source 0 through doChangePath, which also saves history.
     */
    private void switchStartPlay() {
        getEpgIfNoneCacheRequest();
        mBuffer = 0;
        pathPos = 0;
        showVideoState(true);
        if (now_video == null)
            now_video = AllTvListProMap.get(0).get(0);
        if (now_video == null)
            return;
        List<ChannelUrlItem> items = now_video.getUrl();
        if (items != null && !items.isEmpty()) {
            if (pathPos >= items.size())
                pathPos = 0;
            String url = items.get(pathPos).getPath();
            logger.i("test" + url + "--");
            doChangePath(url);
        }
    }


    /**
     * Only prepares a switch: fallback is re-enabled for the new channel and the info bar is
     * shown. Actual playback comes from switchStartPlay, called right after or, for zapping, by
     * the delay timer.
     */
    private void switchPlay() {
        isAutoChangeResource = true;

        if (now_video == null)
            now_video = AllTvListProMap.get(0).get(0);
        if (now_video == null)
            return;
        showVideoState(true);
    }


    /**
     * Preference key for decodPos, written by the decoder dialog and read by fetchSharedData.
     */
    private final String SAVE_CHANNEL_DECODEPOS = "channel_decodepos_new";
    /**
     * Codes for showEpg2playbackHandler to show or hide the loading dialog during playback
     * lookups.
     */
    private final int SHOW_EPG_PROGRESS = 1;
    private final int HIDE_EPG_PROGRESS = 2;

    /**
     * Missing or empty values fall back to defaults. A non-numeric value throws inside the try, so
     * the settings after it are not read and keep their field defaults. When no category was
     * saved, historyClassifyIndex becomes 0, which initDataToMap then maps to the default
     * category.
     */
    private void fetchSharedData() {
        String lastsavedPos = "";
        try {
            lastsavedPos = new SharedPreferencesUtils(mContext).GetData(SAVE_CHANNEL_DECODEPOS);
            if (lastsavedPos != null && !lastsavedPos.equals("")) {
                decodPos = Integer.parseInt(lastsavedPos);

            } else {
                decodPos = 0;
            }

            lastsavedPos = new SharedPreferencesUtils(mContext).GetData(SAVE_CHANNEL_CLASSIFYID);
            if (lastsavedPos != null && !lastsavedPos.equals("")) {
                historyClassifyIndex = Integer.parseInt(lastsavedPos);
                currentClassifyPos = historyClassifyIndex;
            } else {
                historyClassifyIndex = 0;
            }
            lastsavedPos = new SharedPreferencesUtils(mContext).GetData(SAVE_CHANNEL_INDEX);
            if (lastsavedPos != null && !lastsavedPos.equals("")) {
                historyChannelIndex = Integer.parseInt(lastsavedPos);
                currentChannelPos = historyChannelIndex;
            } else {
                historyChannelIndex = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.i("fetchSharedData....exec.");
        }
    }

    /**
     * Changes visibility only when it differs; updateStatusView and the ForceTV info poll both
     * look at this view's visibility to decide whether to show speed figures.
     */
    private void showLoadAnim(boolean show) {
        if (show) {
            if (vodLoadAnimView.getVisibility() == View.GONE) {
                vodLoadAnimView.setVisibility(View.VISIBLE);
            }
        } else {
            if (vodLoadAnimView.getVisibility() == View.VISIBLE) {

                vodLoadAnimView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Broadcasts the stop command so other audio players pause before live playback; a failure to
     * send is logged and ignored.
     */
    private void stopSysMusic() {
        try {
            Intent intent = new Intent();
            intent.setAction(SYS_MUSIC_COMMAND);
            intent.putExtra(S_COMMAND, S_STOP);
            sendBroadcast(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initHandler() {
        // Codes 11 to 15 show error toasts; parseCallbackInfo sends 12, 13 and 14. Code 16 logs
        // out through the API and returns to MainActivity with error codes 210 and 208, finishing
        // this screen.
        tvBusHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 11:
                        Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_11, Toast.LENGTH_SHORT).show();
                        break;
                    case 12:
                        Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_12, Toast.LENGTH_SHORT).show();
                        break;
                    case 13:
                        Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_13, Toast.LENGTH_LONG).show();
                        break;
                    case 14:
                        Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_14, Toast.LENGTH_LONG).show();
                        break;
                    case 15:
                        Toast.makeText(mContext, Configs.ERRORCODE.ERRORCODE_15, Toast.LENGTH_SHORT).show();
                        break;
                    case 16:
                        MyApplication.getInstance().getApi().logout();
                        Intent intent = new Intent(LiveActivity.this, MainActivity.class);
                        intent.putExtra("errorCode", "210");
                        intent.putExtra("errorCode2", "208");
                        startActivity(intent);
                        LiveActivity.this.finish();
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        aPlayerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // Messages arriving after onStop are dropped; onRestart clears the flag and
                // replays the current channel.
                if (isFinish)
                    return;
                switch (msg.what) {
                    // Runs 300 ms after initData. Adapters must exist before initEvent attaches
                    // listeners that use them, and before StartPlay, whose info bar reads
                    // rightProList.
                    case INITDATA_COMPLETE:
                        initAdapter();
                        initEvent();
                        StartPlay();
                        break;
                    case 22:
                        mLeftMenuListView.setSelection(0);
                        break;
                    case NUMBER_TO_SWITCH_NOCHANNEL:
                        mNoChannelText.setText("");
                        break;
                    // Fires 3 s after the last digit. The typed digits are cleared, matched
                    // against channel seq values in liveProList, and either played or replaced by
                    // a no-channel message that clears after 2 s.
                    case NUMBER_TO_SWITCH:
                        try {
                            String numStr = mNumberText.getText().toString();
                            mNumberText.setText("");
                            LiveChannelInfo number_video = findVideoByOrder(numStr);
                            if (number_video == null) {
                                logger.i("no this video");
                                mNoChannelText.setText(com.dravano.player.R.string.no_channel);
                                setNoChannelClock();
                            } else {
                                now_video = number_video;
                                switchPlay();
                                switchStartPlay();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    // Re-plays the current source: http sources go straight to the view, others go
                    // to ForceTV.
                    case SWITCH_CHAN_CHANNEL:
                        List<ChannelUrlItem> items = now_video.getUrl();
                        if (items != null && items.size() > 0) {
                            String url = items.get(pathPos).getPath();
                            if (url.indexOf("http") == 0) {
                                playbackUrl = url;
                                Message msg2 = new Message();
                                msg2.what = HTTP_SUCCESS;
                                msg2.obj = url;
                                aPlayerHandler.sendMessage(msg2);
                            } else {
                                if(forceTVHandler!=null)
                                    forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);
                            }
                        }
                        break;
                    // ForceTV has stored its local URL in playbackUrl, so both codes just start
                    // the view on it.
                    case FORCE_UDP_FIRSTPLAY:
                    case FORCE_UDP_SWITCHPLAY:
                        startPlayback();
                        break;
                    case HTTP_SUCCESS:
                        startPlayback();
                        break;
                    case SHOW_LISTVIEW:
                        showListView(false);
                        break;

                    case HIDE_CHANNEL_STATE:
                        showVideoState(false);
                        break;
                    // Shows the ForceTV speed figure posted from the ForceTV thread.
                    case MSG_FORCETV_SHOWINFO:
                        if(forceTVHandler!=null) {
                            forceTvShowInfo((ForceTVChannelInfo) msg.obj);
                        }
                        break;
                    // Stops TVCore, then switches to the same channel again from source 0,
                    // re-arming fallback.
                    case MSG_RESTART_CHANNEL:
                        mTVCore.stop();
                        switchPlay();
                        switchStartPlay();
                        break;
                    // Ends the double-back exit window, so the next back press only shows the
                    // toast again.
                    case MSG_EXIT_MSG_TEXT:
                        isLogout = false;
                        break;


                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };
        // Runs on the main thread; the ForceTV thread posts playback lookups here as
        // MSG_GETEPGURLSTR so the result is parsed and the player launched from the UI thread.
        showEpg2playbackHandler  = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what){
                    // MSG_GETEPGURLSTR carries the raw playback response.
                    case MSG_GETEPGURLSTR:
                        startEPGPlayStr((String)msg.obj);
                    break;
                    case SHOW_EPG_PROGRESS:
                        showEpgLoadAnim(true);
                        break;
                    case HIDE_EPG_PROGRESS:
                        showEpgLoadAnim(false);
                        break;
                    default:
                        break;
                }
                super.handleMessage(msg);
            }
        };

    }

    /**
     * The unbind call runs in doInBackground on mCachedThreadPool, while the loading dialog and
     * result handling run on the main thread.
     */
    class UnbindAsyncTask extends AsyncTask<Void, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showLoadingDialog();
        }

        @Override
        protected Integer doInBackground(Void... params) {
            return MyApplication.getInstance().getApi().userb_unbind();
        }

        @Override
        protected void onPostExecute(Integer res) {
            super.onPostExecute(res);
            hideLoadingDialog();
            // A non-zero result is an error code, shown through AIConfig's description. Zero
            // clears favorites and the saved account and password, stops TVService, resets
            // in-memory user data and reopens MainActivity flagged as an unbind relogin.
            if (res != 0) {
                Toast.makeText(context, AIConfig.getErrorCodeDes(context, res), Toast.LENGTH_LONG).show();
            } else {
                // unbind success, delete the local account
                FavoriteChannelUtils.cleanFavoriteChannelHistory();
                new SharedPreferencesUtils(getApplicationContext()).SaveData("user_account", "");
                new SharedPreferencesUtils(getApplicationContext()).SaveData("user_pwd", "");
                // stop service
                stopService(new Intent(context, TVService.class));
                // clear user info in memory
                MyApplication.getInstance().initUserData();
                Intent intent = new Intent(context, MainActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("is_unbind", true);
                intent.putExtra("isReLogin", true);
                startActivity(intent);
                finish();
            }
        }
    }

    /**
     * One listener handles every dialog of this screen; it reads the request id to pick how the
     * closed dialog's result is applied.
     */
    private class MyDialogDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialog) {
            if(dialog == null)
                return;
            BaseDialog mdialog = (BaseDialog) dialog;
            logger.i("getRequestId=" + mdialog.getRequestId());
            switch (mdialog.getRequestId()) {
                // A found channel is played from source 0 inside the default category, using its
                // own index as the channel position; a null result means nothing was picked.
                case DIALOG_SEARCH_CHANNEL_REQID://频道搜索
                    SearchChannelDialog search_dialog = (SearchChannelDialog) dialog;
                    if (search_dialog.getLiveProgram() == null)
                        return;
                    now_video = search_dialog.getLiveProgram();
                    currentChannelPos = now_video.getIndex();
                    currentClassifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
                    pathPos = 0;
                    String url = now_video.getUrl().get(pathPos).getPath();
                    doChangePath(url);
                    break;
                // Only a different source is applied. A manual pick turns off automatic fallback
                // until the next channel change re-enables it in switchPlay.
                case DIALOG_RESOURCE_SELECT_REQID://线路选择
                    ResourceSelectDialog resource_dialog = (ResourceSelectDialog) dialog;
                    if ( pathPos != resource_dialog.getPathPos()) {
                        isAutoChangeResource = false;
                        pathPos = resource_dialog.getPathPos();
                        String url2 = now_video.getUrl().get(pathPos).getPath();
                        doChangePath(url2);
                    }
                    break;
                // On a correct password the left-selected category's channels are loaded with
                // isChange false, so the password is not asked again.
                case DIALOG_PASSWD_CHANNEL_REQID://密码验证
                    NewPwdDialog pwd_dialog = (NewPwdDialog) dialog;
                    if( pwd_dialog.isTrue){
                        changeChannelList(mLeftMenuAdapter.getmSelected(),false);
                    }
                    break;
                // A result of -1 means no choice was made.
                case DIALOG_SELECT_REQID:
                    DecodeSelectDialog decode_dialog = (DecodeSelectDialog) dialog;
                    int newPos = decode_dialog.getPos();
                    if (newPos == -1)
                        return;
                    if (decodPos != newPos) {
                        // The old view is stopped before decodPos changes, since stopPlayback acts
                        // on the current decodPos.
                        stopPlayback();
                        decodPos = newPos;
                        new SharedPreferencesUtils(mContext).SaveData(SAVE_CHANNEL_DECODEPOS, decodPos + "");
                        changeDecode();
                    }
                    break;
            }
        }
    }

    private void initEvent() {
        mLeftMenuListView.setOnItemClickListener(mLeftMenuClickListener);
        mLeftMenuListView.setOnItemSelectedListener(mLeftMenuSelectedListener);
        mRightProgramListView.setOnItemClickListener(mRightProgramClickListener);
        mRightProgramListView.setOnItemSelectedListener(mRightProgramSelectedListener);
        mRightProgramListView.setOnFocusChangeListener(mRightProgramFocusChangeListener);
        mRightProgramListView.setOnItemLongClickListener(mRightProgramLongClickListener);

        mRightEpgDateListView.setOnItemSelectedListener(mRightEpgDateSelectedListener);
        mRightEpgDateListView.setOnFocusChangeListener(mRightEpgDateFocusChangeListener);
        mRightEpgDateListView.setOnItemClickListener(mRightEpgDateClickListener);
        mRightEpgInfo.setOnItemClickListener(mRightEpgInfoClickListener);
        mRightEpgInfo.setOnItemSelectedListener(mRightEpgInfoSelectedListener);
        mRightEpgInfo.setOnFocusChangeListener(mRightEpgInfoFocusChangeListener);

        // A touch on either view toggles the overlay: opening it hides the info bar and jumps to
        // the playing channel. Returning false leaves the touch event unconsumed.
        upVideoView.setOnTouchListener((v1, event) -> {
            if (mListLinearLayout.getVisibility() == View.GONE) {
                showVideoState(false);
                programLocation();
                showListView(true);
            } else if (mListLinearLayout.getVisibility() == View.VISIBLE) {
                showListView(false);
            }
            return false;
        });
        mVideoView.setOnTouchListener((v1, event) -> {
            if (mListLinearLayout.getVisibility() == View.GONE) {
                showVideoState(false);
                programLocation();
                showListView(true);
            } else if (mListLinearLayout.getVisibility() == View.VISIBLE) {
                showListView(false);
            }
            return false;
        });
    }


    /**
     * Category id 1003 shows the about panel (account, unbind, version) in place of the channel
     * list and EPG. Any other category loads its channels, asking for a password if needed, and
     * rebuilds the date list.
     */
    private AdapterView.OnItemClickListener mLeftMenuClickListener = (parent, view, position, id) -> {
        if (classifyList.get(position).getCateid() == 1003) {
            if (this.channelPwdDialog != null && this.channelPwdDialog.isShowing()) {
                this.channelPwdDialog.dismiss();
            }
            aboutAppView.setVisibility(View.VISIBLE);
            if(!MyApplication.isBoxDevice) {
                rlLeftArrow.setVisibility(View.GONE);
                rlRightArrow.setVisibility(View.GONE);
            }
            findViewById(R.id.ll_rightmenu).setVisibility(View.GONE);

            mEpgDate.setVisibility(View.GONE);
            mEpgRela.setVisibility(View.GONE);
        } else {
            changeChannelList(position, true);
            initEpgDateAdapter();
        }
    };

    /**
     * Moving the highlight over categories behaves like a click, except that a locked category
     * (password neither empty nor "0") only hides the lists while isPlayingHot is false; the
     * password prompt is left to a click.
     */
    private AdapterView.OnItemSelectedListener mLeftMenuSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            if(classifyList.get(position).getCateid() == 1003){
                if (channelPwdDialog != null && channelPwdDialog.isShowing()) {
                    channelPwdDialog.dismiss();
                }
                aboutAppView.setVisibility(View.VISIBLE);
                findViewById(R.id.ll_rightmenu).setVisibility(View.GONE);
                if(!MyApplication.isBoxDevice) {
                    rlLeftArrow.setVisibility(View.GONE);
                    rlRightArrow.setVisibility(View.GONE);
                }
                mEpgDate.setVisibility(View.GONE);
                mEpgRela.setVisibility(View.GONE);
            }else if(!TextUtils.isEmpty(classifyList.get(position).getPwd()) &&  !"0".equals(classifyList.get(position).getPwd()) && !isPlayingHot){
                findViewById(R.id.ll_rightmenu).setVisibility(View.GONE);
                aboutAppView.setVisibility(View.GONE);
            }else{
                changeChannelList(position, true);
                initEpgDateAdapter();
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            logger.i("onNothingSelected");
        }
    };

    /**
     * Sends focus back to the categories and hides the EPG, then toggles the long-pressed channel
     * as a favorite; returning true consumes the long press so no click follows.
     */
    private AdapterView.OnItemLongClickListener mRightProgramLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            mLeftMenuListView.requestFocus();
            mLeftMenuListView.setSelection(currentClassifyPos);
            epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
            if (rightProList == null || rightProList.isEmpty()) {
                return true;
            }
            if (position < 0 || position >= rightProList.size())
                return true;
            controlFavoriteChannel(rightProList.get(position));
            return true;
        }
    };

    /**
     * Closes the overlay first. Clicking the channel already playing, matched by id, only shows
     * the info bar; another channel is recorded as the current position and then played.
     */
    private AdapterView.OnItemClickListener mRightProgramClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
            showListView(false);
            if (now_video != null) {
                currentChannelPos = selectCurrentChannelPos = pos;
                currentClassifyPos = mLeftMenuAdapter.getmSelected();
                // isPlayingHot records whether the playing channel's category is password
                // protected, which lets locked categories be browsed later without a prompt.
                if(!TextUtils.isEmpty(classifyList.get(currentClassifyPos).getPwd()) &&  !"0".equals(classifyList.get(currentClassifyPos).getPwd())){
                    isPlayingHot = true;
                }else{
                    isPlayingHot = false;
                }
                logger.i("now_video.getId() = " + now_video.getId());
                logger.i("rightProList.get(pos).getId() = " + rightProList.get(pos).getId());
                if (now_video.getId().equals(rightProList.get(pos).getId())) {
                    showVideoState(true);
                } else {
                    now_video = rightProList.get(pos);
                    switchPlay();
                    switchStartPlay();
                }
            }
        }
    };

    /**
     * Restores the category title when focus returns to the channel list.
     */
    private View.OnFocusChangeListener mRightProgramFocusChangeListener = ((v, hasFocus) -> {
        if (hasFocus)
            setTitleTxt(mTitle);
    });

    /**
     * Moving the highlight changes currentChannelPos even though nothing new plays, so later EPG
     * requests and saveHistory follow the highlighted row.
     */
    private AdapterView.OnItemSelectedListener mRightProgramSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            // With the date list and categories both hidden, the channel list takes focus so D-pad
            // moves stay in it.
            if (mRightEpgDateListView.getVisibility() == View.GONE
                    && mLeftMenuListView.getVisibility() == View.GONE) {
                mRightProgramListView.setFocusable(true);
                mRightProgramListView.setFocusableInTouchMode(true);
                mRightProgramListView.requestFocus();
            }
            currentChannelPos = selectCurrentChannelPos = position;
            if (!mRightEpgDateListView.isFocused()) {
                epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
            }
            setTitleTxt(mTitle);
            epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {

        }
    };

    /**
     * Loads category pos into the channel list; -1 means the current category. The list is cleared
     * first, so a locked category shows empty while its password is asked for.
     */
    private void changeChannelList(int pos, boolean isChange) {
        if (pos == -1)
            pos = currentClassifyPos;
        mLeftMenuAdapter.setmSelected(pos);
        LiveCateInfo info = classifyList.get(pos);
        aboutAppView.setVisibility(View.GONE);
        findViewById(R.id.ll_rightmenu).setVisibility(View.VISIBLE);
        mTitle = info.getClassify();
        setTitleTxt(mTitle);
        rightProList.clear();
        // A password is asked for only when the change comes from the user (isChange), the playing
        // channel is not itself in a locked category, and the category's password is neither empty
        // nor "0".
        if(isChange && !isPlayingHot
                && (!TextUtils.isEmpty(info.getPwd()) && !"0".equals(info.getPwd()))
        ) {
            mRightProgramAdapter.notifyDataSetChanged();
            // 加密分类需先验证密码
            showChannelPwdDialog(info);
        }else {
            // The playing channel's seq is passed to the adapter for highlighting. In the playing
            // category the list scrolls to the current channel; in any other category it starts at
            // the top.
            if(AllTvListProMap.get(info.getCateid())!=null) {
                rightProList.addAll(AllTvListProMap.get(info.getCateid()));
                mRightProgramAdapter.notifyDataSetChanged(now_video.getSeq());
                if(info.getCateid() !=  classifyList.get(currentClassifyPos).getCateid()) {
                    //判断右边的节目列表是否是当前的直播列表，如果不是则加载第一个
                    mRightProgramListView.setSelection(0);
                }else {
                    //跳到当前频道
                    mRightProgramListView.setSelection(currentChannelPos);
                }
            }
        }
    }

    private NewPwdDialog channelPwdDialog;
    /**
     * Built on first use and reused afterwards; its dismissal reaches MyDialogDismissListener
     * under DIALOG_PASSWD_CHANNEL_REQID.
     */
    private void showChannelPwdDialog(LiveCateInfo info) {
        if(channelPwdDialog == null){
            channelPwdDialog = new NewPwdDialog(mContext, DIALOG_PASSWD_CHANNEL_REQID, info.getPwd());
            channelPwdDialog.setOnDismissListener(onDismissListener);
        }
        channelPwdDialog.showDialog();
    }

    /**
     * Channels listed in channelPassWord cannot be made favorites. Favorites are matched by
     * display name, and a match is removed while any other channel is added, so repeated presses
     * toggle.
     */
    private void controlFavoriteChannel(LiveChannelInfo channel) {
        if(MyApplication.channelPassWord.containsKey(channel.getSeq()))
            return;
        boolean isFavoriteChannel = false;
        for (String dname : FavoriteChannelUtils.favoriteSet) {
            if (dname.equals(channel.getDname())) {
                isFavoriteChannel = true;
                break;
            }
        }
        logger.i("isContain FavoriteChannel=" + isFavoriteChannel);
        if (isFavoriteChannel) {
            FavoriteChannelUtils.deleteFavoriteChannel(channel);
        } else {
            FavoriteChannelUtils.addFavoriteChannel(channel);
        }
        mRightProgramAdapter.notifyDataSetChanged();
    }

    private MyDialogDismissListener onDismissListener;
    private Button btnUnbind,btnUpdateApp;

    /**
     * Runs once per data load from INITDATA_COMPLETE; it needs now_video and the category map
     * already set by initDataToMap.
     */
    private void initAdapter() {
        rightProList.clear();
        rightProList.addAll(AllTvListProMap.get(classifyList.get(currentClassifyPos).getCateid()));

        mLeftMenuAdapter = new LeftMenuAdapter(LiveActivity.this, classifyList);
        mLeftMenuListView.setAdapter(mLeftMenuAdapter);
        mRightProgramAdapter = new RightProgramAdapter(LiveActivity.this, rightProList, now_video.getSeq());
        mRightProgramListView.setAdapter(mRightProgramAdapter);
        try {
            if (classifyList != null) {
                mTitle = classifyList.get(0).getClassify();
            }
            setTitleTxt(mTitle);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The EPG adapter starts with the current epgList reference; later responses are passed in
        // explicitly through notifyDataSetChanged.
        mRightEpgAdapter = new RightEpgAdapter(LiveActivity.this, epgList);
        mRightEpgInfo.setAdapter(mRightEpgAdapter);

        initEpgDateAdapter();
    }

    private void setTitleTxt(String name) {
        if (mtvTitle != null) {
            mtvTitle.setText(name);
        }
    }

    /**
     * The listener must exist before any dialog is shown, because every show method attaches
     * onDismissListener.
     */
    private void initData() {
        onDismissListener = new MyDialogDismissListener();

        classifyList = MyApplication.classifyList;
        liveProList = MyApplication.tvListProMap.get(MyApplication.ALL_CLASSIFY_ID);
        logger.i("all_classify_id=" + MyApplication.ALL_CLASSIFY_ID );
        mac = MACUtils.getMac();
        appname = getResources().getString(com.iplay.cell.R.string.app_name);
        version = DeviceUtil.getVersionCode();
        // With no categories or no channels, the method returns before the map is set up and
        // INITDATA_COMPLETE is posted, so no adapters, listeners or playback start.
        if (classifyList == null || classifyList.size() <= 0)
            return;
        if (liveProList == null || liveProList.size() <= 0)
            return;

        initDataToMap();
        // Playback setup is deferred 300 ms through aPlayerHandler.
        aPlayerHandler.sendEmptyMessageDelayed(INITDATA_COMPLETE, 300);
        initPhoneHelp();
    }

    /**
     * On-screen controls that mirror remote keys: the menu button opens the source dialog, the
     * search icon opens search, the settings button opens the decoder dialog, and the arrows
     * switch between the category list and the EPG date list.
     */
    private void initPhoneHelp() {
        mLayMenu.setOnClickListener(v -> {
            showListView(false);
            showVideoState(false);
            showResourceSelectDialog();
        });
        findViewById(R.id.iv_search).setOnClickListener(v -> {
            showListView(false);
            showVideoState(false);
            showSearchDialog();
        });
        rlRightArrow.setOnClickListener(v -> {
            mLeftMenuListView.setVisibility(View.GONE);
            rlLeftArrow.setVisibility(View.VISIBLE);
            rlRightArrow.setVisibility(View.GONE);
            aboutAppView.setVisibility(View.GONE);
            mRightEpgDateListView.setVisibility(View.VISIBLE);
            // Index 6 is today, because initEpgDateAdapter adds the six past days first, oldest
            // first.
            mRightEpgDateListView.setSelection(6);
            mRightEpgDateListViewAdapter.setmSelected(6);
            mRightEpgDateListViewAdapter.notifyDataSetChanged(6);
            getEpgIfNoneCacheRequest();
        });

        rlLeftArrow.setOnClickListener(v -> {
            mLeftMenuListView.setVisibility(View.VISIBLE);
            rlLeftArrow.setVisibility(View.GONE);
            epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
        });
        linearSetting.setOnClickListener(v -> {
            showListView(false);
            showVideoState(false);
            showDecodeDialog();
        });
    }

    /*
     * 根据历史记录初始化频道数据
     */
    private void initDataToMap() {
        // Falls back to the default category when the saved index is out of range, -1, 0 or a
        // locked category, so playback never resumes inside a password category. A channel index
        // past the category's end becomes 0; for example, a saved index 12 in a category of 8
        // channels starts at its first channel.
        AllTvListProMap = MyApplication.tvListProMap;
        if (historyClassifyIndex >= AllTvListProMap.size() || historyClassifyIndex == -1) {
            historyClassifyIndex = MyApplication.DEFAULT_CLASSIFY_INDEX;
            currentClassifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
        }
        if( historyClassifyIndex == 0){
            historyClassifyIndex = MyApplication.DEFAULT_CLASSIFY_INDEX;
            currentClassifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
        }
        if(!TextUtils.isEmpty(classifyList.get(historyClassifyIndex).getPwd()) &&  !classifyList.get(historyClassifyIndex).getPwd().equals("0")){
            historyClassifyIndex = MyApplication.DEFAULT_CLASSIFY_INDEX;
            currentClassifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
        }
        if (historyChannelIndex >= AllTvListProMap.get(classifyList.get(historyClassifyIndex).getCateid()).size()) {
            historyChannelIndex = 0;
            currentChannelPos = 0;
        }
        logger.i("historyClassifyIndex=" + historyClassifyIndex);
        // A null entry in the category list falls back to the first channel of the all-channels
        // list.
        now_video = AllTvListProMap.get(classifyList.get(historyClassifyIndex).getCateid()).get(historyChannelIndex);
        if (now_video == null) {
            now_video = AllTvListProMap.get(MyApplication.ALL_CLASSIFY_ID).get(0);
            currentClassifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
            currentChannelPos = 0;
        }
    }

    private void initView() {
        upVideoView = findViewById(R.id.uvv_vido);
        mVideoView = findViewById(R.id.video_view);
        mEpgRela = findViewById(R.id.epgRela);

        ll_menu = findViewById(R.id.ll_menu);
        mLayMenu = findViewById(R.id.linear_menu);
        linearSetting = findViewById(R.id.linear_setting);
        rlRightArrow = findViewById(R.id.rl_rightarrow);
        rlLeftArrow = findViewById(R.id.rl_leftarrow);

        vodLoadAnimView = findViewById(R.id.vod_load_anim);
        mNumberText = findViewById(R.id.number_swich);
        mNoChannelText = findViewById(R.id.no_channel);
        mChannelStateLinear = findViewById(R.id.channel_state);

        mChannelOrder = findViewById(R.id.channel_order);
        mChannelName = findViewById(R.id.channel_name);

        mEpgdTime = findViewById(R.id.epg_dtime);
        mEpgfTime = findViewById(R.id.epg_ftime);
        mEpgeTime = findViewById(R.id.epg_etime);

        mEpgdTitle = findViewById(R.id.epg_dtitle);
        mEpgnTitle = findViewById(R.id.epg_ntitle);
        bar = findViewById(R.id.progress);

        relaMain = findViewById(R.id.relative_main);
        mLeftMenuListView = findViewById(R.id.lv_leftmenu);
        mRightProgramListView = findViewById(R.id.lv_rightprogram);
        mRightEpgInfo = findViewById(R.id.lv_epgmenu);
        mTvEpg1 = findViewById(R.id.txt_epg1);
        mTvEpg2 = findViewById(R.id.txt_epg2);

        mListLinearLayout = findViewById(R.id.linear_list);
        mTextBufferPrompt = findViewById(R.id.buffer_prompt);

        mtvTitle = findViewById(R.id.tv_title);

        mEpgDate = findViewById(R.id.epgDate);
        mRightEpgDateListView = findViewById(R.id.lv_epgdate);
        mEpgDateTxt = findViewById(R.id.txt_epgdate);
        mEpgMenuTitle = findViewById(R.id.txt_epgmenutitle);

        // The popup must exist before the EPG listeners and epgHandler use mPopupWindow.
        initPopView();
        // 为播放地址建立一个适配器，用于放置播放地址
        mPathsAdapter = new Adapter_PathItems(mContext,
                pathslist);
        initAboutAppView();
    }

    private boolean isPlayingHot;

    /**
     * Fills the about panel: unbind, update check, account name, remaining days and a masked
     * password with a show/hide toggle. The account fields are filled only when user info is
     * present.
     */
    private void initAboutAppView() {
        aboutAppView = findViewById(R.id.aboutAppView);
        if(TextUtils.equals("com.mibox.lite" , "com.iplay.cell")
                || TextUtils.equals("com.ix.lite","com.iplay.cell") ){
            findViewById(R.id.ll_remaining).setVisibility(View.GONE);
        }
        btnUnbind = findViewById(R.id.btn_unbind);
        // A new task per click, run on the single-thread executor, so repeated clicks unbind one
        // after another.
        btnUnbind.setOnClickListener(v -> new UnbindAsyncTask().executeOnExecutor(mCachedThreadPool));
        btnUpdateApp = findViewById(R.id.btn_checkVersion);
        btnUpdateApp.setOnClickListener(v -> MyApplication.getInstance().getAppVersion());
        tvVersion = findViewById(R.id.tv_versionValue);
        tvVersion.setText("20251227800");
        tvRemainingDay = findViewById(R.id.tv_validityDayValue);
        tvPwd = findViewById(R.id.tv_pwdValue);
        tvAccount = findViewById(R.id.tv_accountValue);
        ivPwdVisible = findViewById(R.id.iv_eye);
        ivPwdVisible.setOnClickListener(v -> {
            isShowAccountPwd = !isShowAccountPwd;
            setUserPwd();
        });
        if (MyApplication.getInstance().getUserInfo() != null) {
            tvAccount.setText(MyApplication.getInstance().getUserInfo().getUsername());
            tvRemainingDay.setText(MyApplication.getInstance().getUserInfo().getVdays() + getResources().getString(R.string.days));
            setUserPwd();
        }
    }

    private TextView tvRemainingDay, tvPwd, tvAccount,tvVersion;

    private boolean isShowAccountPwd = false;

    /**
     * A single worker thread, so queued unbind tasks never run in parallel.
     */
    private ExecutorService mCachedThreadPool = Executors.newSingleThreadExecutor();

    private ImageView ivPwdVisible;

    /**
     * Shows the real password only while the eye toggle is on, otherwise twelve asterisks; user
     * info must be non-null.
     */
    private void setUserPwd() {
        UserInfo userInfo = MyApplication.getInstance().getUserInfo();
        if (isShowAccountPwd) {
            tvPwd.setText(userInfo.getPwd());
        } else {
            tvPwd.setText("************");
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onPause stopped every engine, so coming back to this screen starts now_video again, if
        // there is one. The handlers must act on its messages before onResume.
        isFinish = false;
        if (now_video != null)
            StartPlay();
    }

    /**
     * Clears the stop flag so handler messages are processed again after a resume without a
     * restart.
     */
    @Override
    protected void onResume() {
        isFinish = false;
        super.onResume();
    }

    /**
     * isFinish is set first, so messages still in flight are ignored while the receiver, timers
     * and ForceTV thread are shut down.
     */
    @Override
    protected void onDestroy() {
        isFinish = true;
        unregisterReceiver(mMsgReceiver);
        exit();
        if (handlerThread != null)
            handlerThread.quit();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.i("onStop..onStop");
        // From here, aPlayerHandler, resourceHandler, ForceTVHandler and TVBus events ignore their
        // messages until onRestart or onResume.
        isFinish = true;
    }

    /**
     * Leaving the screen hides the overlay and stops every playback engine; onRestart starts the
     * channel again.
     */
    @Override
    protected void onPause() {
        super.onPause();
        showListView(false);
        stopPlay();
        logger.i("onPause..onPause");
    }

    /**
     * Stops the view, TVCore and ForceTV. Queued ForceTV info polls are removed here too, so none
     * run before the STOP message reaches the ForceTV thread.
     */
    private void stopPlay() {
        stopPlayback();
        mTVCore.stop();
        if (forceTVHandler != null) {
            forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);//停止forcetv的播放
            forceTVHandler.removeMessages(MSG_FORCETV_INFO);
        }
    }

    /*
     * 保存最后播放的频道
     */
    private void saveHistory() {
        // Nothing is saved for password channels or for channels whose classifyId is -1, so the
        // next launch resumes the last channel that passed both checks.
        logger.i("saveHistory....");
        if (now_video == null) {
            return;
        }
        if (MyApplication.channelPassWord.containsKey(now_video.getSeq())) {
            return;
        }
        if (now_video.getClassifyId() != -1) {
            new SharedPreferencesUtils(mContext).SaveData(SAVE_CHANNEL_CLASSIFYID, currentClassifyPos + "");
            new SharedPreferencesUtils(mContext).SaveData(SAVE_CHANNEL_INDEX, currentChannelPos + "");
        }
    }

    /**
     * Cancels every Timer this screen owns; Timer.cancel may be called more than once, so
     * already-cancelled timers are harmless.
     */
    private void exit() {
        try {
            if (mListTimer != null)
                mListTimer.cancel();
            if (mNumberTimer != null)
                mNumberTimer.cancel();
            if (mNoChannelTimer != null)
                mNoChannelTimer.cancel();
            if (mChannelStateTimer != null)
                mChannelStateTimer.cancel();
            if (mAdviceTimer != null) {
                mAdviceTimer.cancel();
            }
            if (mTimerDelay != null)
                mTimerDelay.cancel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private boolean isLogout = false;

    @Override
    public void onBackPressed() {
        // Back first closes the overlay. Otherwise two presses within 3 s exit: the first shows a
        // toast and arms isLogout, MSG_EXIT_MSG_TEXT disarms it after 3 s, and the second stops
        // playback, quits the API and kills the process.
        if (mListLinearLayout.getVisibility() == View.VISIBLE) {
            showListView(false);
            return;
        }
        if (isLogout) {
            isFinish = true;
            stopPlay();
            stopService(new Intent(LiveActivity.this, TVService.class));
            MyApplication.getInstance().getApi().quit();
            try {
                // Half a second for the stop and quit calls to take effect before history is saved
                // and the process ends.
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            saveHistory();
            // FinishEvent tells other subscribers to close before this process is killed.
            EventBus.getDefault().post(new FinishEvent());
            //退出程序
            android.os.Process.killProcess(android.os.Process.myPid());
            finish();

        } else {
            isLogout = true;
            aPlayerHandler.sendEmptyMessageDelayed(MSG_EXIT_MSG_TEXT, 3000);
            Toast.makeText(this, getResources().getString(R.string.back_txt), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Showing puts up the category and channel lists, hides the side panels, dims the video with a
     * translucent background and arms the 60 s auto-hide. Hiding reverses this, also closing the
     * EPG panels, the about panel and any password dialog.
     */
    private void showListView(boolean show) {
        if (show) {
            ll_menu.setVisibility(View.GONE);
            rlRightArrow.setVisibility(View.GONE);
            rlLeftArrow.setVisibility(View.GONE);
            findViewById(R.id.ll_rightmenu).setVisibility(View.VISIBLE);
            linearSetting.setVisibility(View.GONE);
            aboutAppView.setVisibility(View.GONE);
            mLeftMenuListView.setVisibility(View.VISIBLE);
            mListLinearLayout.setVisibility(View.VISIBLE);
            mEpgDate.setVisibility(View.GONE);
            mEpgRela.setVisibility(View.GONE);
            // 遮罩
            relaMain.setBackgroundColor(Color.parseColor("#50111111"));
            // Each opening restarts the 60 s auto-hide countdown.
            setShowListClock();
        } else {
            ll_menu.setVisibility(View.GONE);
            rlRightArrow.setVisibility(View.GONE);
            rlLeftArrow.setVisibility(View.GONE);
            linearSetting.setVisibility(View.GONE);
            mLeftMenuListView.setVisibility(View.GONE);
            mListLinearLayout.setVisibility(View.GONE);
            // 遮罩图片
            relaMain.setBackgroundColor(Color.parseColor("#00000000"));
            epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
            aboutAppView.setVisibility(View.GONE);
            if (channelPwdDialog != null && channelPwdDialog.isShowing()) {
                channelPwdDialog.dismiss();
            }
        }
    }

    /**
     * One-shot timers for overlay auto-hide, digit entry, the no-channel message and the info bar.
     * A cancelled Timer cannot schedule again, so each set...Clock method cancels the old one and
     * creates a new one.
     */
    private Timer mListTimer = new Timer();
    private Timer mNumberTimer = new Timer();
    private Timer mNoChannelTimer = new Timer();
    private Timer mChannelStateTimer = new Timer();

    /**
     * After 60 s SHOW_LISTVIEW is posted, and aPlayerHandler handles it by hiding the overlay.
     */
    private void setShowListClock() {
        if (mListTimer != null) {
            mListTimer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                aPlayerHandler.sendEmptyMessage(SHOW_LISTVIEW);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 60000);// 设置时间，显示时间或者消失的时间
        mListTimer = timer;
    }

    /**
     * Handles remote keys, then passes every key except those returning early to the default
     * handling. Up and down zap when the overlay is hidden, the digit keys build a channel number,
     * and OK opens the overlay at the playing channel.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        logger.i("keyCode =" + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_DOWN:
                keyPressDown(false);
                break;
            case KeyEvent.KEYCODE_DPAD_UP:
                keyPressDown(true);
                break;
            // From a focused channel list, left returns to the categories. With the overlay hidden
            // it opens search; otherwise, when the date and category lists are both hidden, it
            // gives focus back to the channel list.
            case KeyEvent.KEYCODE_DPAD_LEFT:
                if (mRightProgramListView.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused()) {
                    mLeftMenuListView.setVisibility(View.VISIBLE);
                    mLeftMenuListView.setFocusable(true);
                    mLeftMenuListView.setFocusableInTouchMode(true);
                    mLeftMenuListView.requestFocus();
                    mLeftMenuListView.setSelection(currentClassifyPos);
                    mLeftMenuAdapter.setmSelected(currentClassifyPos);
                    epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
                } else {
                    if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused()) {
                        break;
                    } else if (mListLinearLayout.getVisibility() == View.GONE) {
                        showSearchDialog();
                    } else if(mRightEpgDateListView.getVisibility() == View.GONE && mLeftMenuListView.getVisibility() == View.GONE){
                        mRightProgramListView.setFocusable(true);
                        mRightEpgInfo.setFocusable(false);
                        mRightProgramListView.setFocusableInTouchMode(true);
                        mRightProgramListView.requestFocus();
                        epgHandler.sendEmptyMessage(MSG_EPG_HIDDEN);
                    }
                }
                break;
            case KeyEvent.KEYCODE_1:
                setNumber("1");
                break;

            case KeyEvent.KEYCODE_2:
                setNumber("2");
                break;

            case KeyEvent.KEYCODE_3:
                setNumber("3");
                break;

            case KeyEvent.KEYCODE_4:
                setNumber("4");
                break;

            case KeyEvent.KEYCODE_5:
                setNumber("5");
                break;

            case KeyEvent.KEYCODE_6:
                setNumber("6");
                break;

            case KeyEvent.KEYCODE_7:
                setNumber("7");
                break;

            case KeyEvent.KEYCODE_8:
                setNumber("8");
                break;

            case KeyEvent.KEYCODE_9:
                setNumber("9");
                break;

            case KeyEvent.KEYCODE_0:
                setNumber("0");
                break;
            case KeyEvent.KEYCODE_ENTER:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                if (mListLinearLayout.getVisibility() == View.GONE) {
                    showVideoState(false);
                    programLocation();
                    showListView(true);
                }
                break;
            // Right moves on from the about panel to the unbind button, from the channel list to
            // the date list opened on today with today's EPG, and from categories to channels;
            // with the overlay hidden it opens the source dialog.
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                logger.i("mLeftMenuListView.isFocused()=" + mLeftMenuListView.isFocused());
                if (aboutAppView.getVisibility() == View.VISIBLE && mLeftMenuListView.isFocused()) {
                    btnUnbind.requestFocus();
                    return true;
                } else if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused() && mEpgRela.getVisibility() != View.VISIBLE) {
                    mLeftMenuListView.setVisibility(View.GONE);
                    mLeftMenuListView.setFocusable(false);
                    mRightEpgDateListView.setVisibility(View.VISIBLE);
                    mRightEpgDateListView.setSelection(6);
                    mRightEpgDateListViewAdapter.setmSelected(6);
                    mRightEpgDateListViewAdapter.notifyDataSetChanged(6);
                    getForwardEpgInfo = false;
                    getEpgIfNoneCacheRequest();
                } else if (mLeftMenuListView.isFocused()) {
                    mLeftMenuListView.setVisibility(View.GONE);
                    mRightProgramListView.setFocusable(true);
                    mRightProgramListView.setFocusableInTouchMode(true);
                    mRightProgramListView.requestFocus();
                } else if (mListLinearLayout.getVisibility() != View.VISIBLE && now_video != null) {
                    showResourceSelectDialog();
                }
                break;
            // Menu on a focused channel list toggles the highlighted channel as a favorite, after
            // a bounds check on the selected row; anywhere else it opens the decoder dialog.
            case KeyEvent.KEYCODE_MENU:
                if (mRightProgramListView.isFocused()) {
                    int channelPosition = mRightProgramListView.getSelectedItemPosition();
                    logger.i("channelPosition =" + channelPosition);
                    if (rightProList == null || rightProList.isEmpty() || channelPosition < 0 || channelPosition >= rightProList.size()) {
                        return true;
                    }
                    controlFavoriteChannel(rightProList.get(channelPosition));
                    return true;
                }
                showListView(false);
                showVideoState(false);
                showDecodeDialog();
                break;
            case KeyEvent.KEYCODE_ZOOM_OUT:
                showSearchDialog();
                return true;
            case KeyEvent.KEYCODE_F6:
                showVideoState(true);
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Zaps within the current category, wrapping at both ends; "up" moves to the next index. For a
     * category of 5 channels, up from index 4 gives 0 and down from 0 gives 4. The overlay being
     * open blocks zapping, and the new channel's EPG is requested at once while playback waits for
     * the delay timer.
     */
    private void keyPressDown(boolean isDirectionUp) {
        try {
            if (mListLinearLayout.getVisibility() == View.VISIBLE) {
                return;
            }
            if (now_video == null) {
                return;
            }
            changeStatus = true;
            // The list is reloaded from the playing category, because rightProList may hold
            // another category being browsed.
            rightProList.clear();
            rightProList.addAll(AllTvListProMap.get(classifyList.get(currentClassifyPos).getCateid()));
            if (isDirectionUp) {
                if (currentChannelPos + 1 < rightProList.size())
                    currentChannelPos += 1;
                else {
                    currentChannelPos = 0;
                }
            } else {
                if (currentChannelPos - 1 >= 0)
                    currentChannelPos -= 1;
                else {
                    currentChannelPos = rightProList.size() - 1;
                }
            }
            //保存当前的节目
            now_video = rightProList.get(currentChannelPos);
            //初始化当前节目单位置
            selectCurrentChannelPos = currentChannelPos;
            //获取节目单
            getEpgIfNoneCacheRequest();
            //通知播放
            changeTime = defaulttime;
            // changeTime was reset just above, so every press restarts the countdown.
            switchPlay();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The task runs on the Timer's own thread every second after a 1 s start delay, so it only
     * posts to mDelayhandler and leaves playback to the main thread.
     */
    private void Chan_delay_Timer() {
        mTimerDelay = new Timer();
        mTimerTaskDelay = new TimerTask() {
            @Override
            public void run() {
                if (changeStatus) {
                    changeTime--;
                    if (changeTime <= 0) {
                        mDelayhandler.sendEmptyMessage(0);
                        changeStatus = false;
                    }
                }
            }
        };
        mTimerDelay.schedule(mTimerTaskDelay, 1000, 1000);
    }

    /**
     * Created with the activity, so it runs on the main looper; each message starts the zapped
     * channel through switchStartPlay.
     */
    private Handler mDelayhandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switchStartPlay();
        }
    };

    /**
     * Keeps at most four digits: after "1234", pressing 5 starts over with "5". Each digit
     * restarts the 3 s wait before the number is resolved.
     */
    private void setNumber(String key) {
        String currset = mNumberText.getText().toString();
        if (currset != null) {
            if (currset.length() >= 4) {
                mNumberText.setText(key);
            } else {
                mNumberText.setText(mNumberText.getText() + key);
            }
        }
        setNumberClock();
    }

    /**
     * The channel number is resolved 3 s after the last digit by posting NUMBER_TO_SWITCH.
     */
    private void setNumberClock() {
        if (mNumberTimer != null)
            mNumberTimer.cancel();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                aPlayerHandler.sendEmptyMessage(NUMBER_TO_SWITCH);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 3000);
        mNumberTimer = timer;
    }

    /**
     * Clears the no-channel message 2 s after it was shown.
     */
    private void setNoChannelClock() {
        if (mNoChannelTimer != null) {
            mNoChannelTimer.cancel();
        }
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                aPlayerHandler.sendEmptyMessage(NUMBER_TO_SWITCH_NOCHANNEL);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 2000);
        mNoChannelTimer = timer;
    }

    /**
     * Opens the lists at the playing channel. It does nothing before the adapters exist or when
     * the channel has no seq, and an out-of-range category position is reset to the default.
     */
    private void programLocation() {
        if (now_video == null || TextUtils.isEmpty(now_video.getSeq()))
            return;
        if(mRightProgramAdapter==null)return;
        if(currentClassifyPos >= classifyList.size() || currentClassifyPos == -1)
            currentClassifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
        logger.i("programLocation currentClassifyPos =" + currentClassifyPos);
        LiveCateInfo info = classifyList.get(currentClassifyPos);
        mTitle = info.getClassify();
        setTitleTxt(mTitle);
        mLeftMenuListView.setSelection(currentClassifyPos);
        mLeftMenuAdapter.setmSelected(currentClassifyPos);


        rightProList.clear();
        rightProList.addAll(AllTvListProMap.get(info.getCateid()));
        mRightProgramAdapter.notifyDataSetChanged(now_video.getSeq());
        mRightProgramListView.setFocusable(true);
        mRightProgramListView.setFocusableInTouchMode(true);
        mRightProgramListView.requestFocus();
        mRightProgramListView.setSelection(currentChannelPos);
    }

    /**
     * Matches the typed digits against seq as exact strings, so "07" finds only a channel whose
     * seq is "07", not one whose seq is "7".
     */
    private LiveChannelInfo findVideoByOrder(String order) {
        if (liveProList == null || liveProList.isEmpty())
            return null;

        for (int i = 0; i < liveProList.size(); i++) {
            if (liveProList.get(i).getSeq().equals(order)) {
                LiveChannelInfo video = liveProList.get(i);
                // The index found is in liveProList, so the category is switched to the default
                // one, and this index is used within it.
                currentChannelPos = i;
                currentClassifyPos = MyApplication.DEFAULT_CLASSIFY_INDEX;
                rightProList.clear();
                rightProList.addAll(AllTvListProMap.get(classifyList.get(currentClassifyPos).getCateid()));
                return video;
            }
        }
        return null;
    }

    /**
     * Hides the info bar 6 s after it was last shown.
     */
    private void setChannelStateClock() {
        if (mChannelStateTimer != null)
            mChannelStateTimer.cancel();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                aPlayerHandler.sendEmptyMessage(HIDE_CHANNEL_STATE);
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 6000);
        mChannelStateTimer = timer;
    }

    /*
     * 初始化频道EPG
     */
    String epgFtime;
    /**
     * Times here are parsed from "HH:mm" only, so they are milliseconds on the formatter's base
     * day; comparisons therefore use time of day and ignore the date.
     */
    String epgLtime = "";
    long firstTime;
    long lastTime;
    Date fTime;
    Date lTime = null;
    private Date cTime = null;
    long currentTime;
    /**
     * End time of the previous day's last program, set by initForwardChannelBar; 0 means it has
     * not been loaded.
     */
    long forwardEpgLastTime = 0;

    /**
     * sDateFormat gives the displayed date and time; dateFormat parses just its time part to get
     * the current time of day.
     */
    private SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
    private SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
    String firstEpgTitle;
    String firstEpgTimeInfo;

    /**
     * Fills the info bar from epgList with the current program, its progress and the next title. A
     * program's time string is split on "-", and at least three parts are needed; for example
     * "08:00:00--09:30:00" gives parts 0 and 2, cut at their last colon to "08:00" and "09:30".
     */
    private void initChannelBar() {
        try {
            Date date = new Date();
            String sysDate = sDateFormat.format(date);
            cTime = dateFormat.parse(sysDate.split(" ")[1]);
            boolean sameFlag = false;
            if (epgList != null && epgList.size() > 0) {
                currentTime = cTime.getTime();
                String epgTimeInfo = epgList.get(0).getTime();
                firstEpgTitle = epgList.get(0).getTitle();
                String[] split = epgTimeInfo.split("-");
                if (split != null && split.length > 2) {
                    epgFtime = split[0].trim().substring(0, split[0].trim().lastIndexOf(":"));
                    epgLtime = split[2].trim().substring(0, split[2].trim().lastIndexOf(":"));
                    firstTime = dateFormat.parse(epgFtime).getTime();
                    lastTime = dateFormat.parse(epgLtime).getTime();
                    // When the day's first program starts at or after now, nothing in today's list
                    // is current. Outside the overlay, the previous day's list is then fetched
                    // unless it is already loaded with a last end time at or before now, in which
                    // case the first program is shown as next with the progress bar empty.
                    if (firstTime >= currentTime && mListLinearLayout.getVisibility() == View.GONE && !mRightEpgDateListView.isFocused() ) {
                        mEpgdTime.setText(sysDate);
                        if(forwardEpgLastTime == 0 || currentTime < forwardEpgLastTime){
                            // 当前时间早于首个节目，取前一天的节目单
                            getForwardEpgInfo = true;
                            getEpgIfNoneCacheRequest(getPastDate(1, 0));
                            return;
                        }else{
                            forwardEpgLastTime =0;
                            mEpgfTime.setText(epgFtime);
                            mEpgeTime.setText(epgLtime);
                            mEpgdTitle.setText("");
                            mEpgnTitle.setText(firstEpgTitle);
                            sameFlag = true;
                            epgCurrentPos = 0;
                            totalTime = Math.abs(lastTime - firstTime);
                            diffTime = Math.abs(currentTime - firstTime);
                            percentNum = (int) (((float) diffTime / totalTime) * 100 + 0.5);
                            bar.setProgress(0);
                            getForwardEpgInfo = false;
                            return;
                        }
                    }
                }
            } else {
                mEpgfTime.setText("");
                mEpgeTime.setText("");
                mEpgdTitle.setText("");
                mEpgnTitle.setText("");
                mEpgdTime.setText(sysDate);
                return;
            }
            mEpgnTitle.setText(""); // the day's last program has no next; clear the previous channel's
            // Looks for the current program. Once one is found (sameFlag), the next item's title
            // becomes the next title and the loop stops.
            for (int i = 0; i < epgList.size(); i++) {
                epgInfo = epgList.get(i);
                if (sameFlag) {
                    String nextTitle = epgInfo.getTitle();
                    mEpgnTitle.setText(nextTitle);
                    break;
                } else {
                    String timeStr = epgInfo.getTime();
                    String[] split = timeStr.split("-");
                    if (split != null && split.length > 2) {
                        epgFtime = split[0].trim().substring(0, split[0].trim().lastIndexOf(":"));
                        epgLtime = split[2].trim().substring(0, split[2].trim().lastIndexOf(":"));

                        firstTime = dateFormat.parse(epgFtime).getTime();
                        lastTime = dateFormat.parse(epgLtime).getTime();

                        // A program whose end time is before its start time crosses midnight on
                        // the time-of-day scale, and it is taken as current without comparing it
                        // with now.
                        if ((lastTime - firstTime) < 0) {
                            mEpgfTime.setText(epgFtime);
                            mEpgeTime.setText(epgLtime);
                            String title = epgInfo.getTitle();
                            mEpgdTitle.setText(title);
                            sameFlag = true;
                            epgCurrentPos = i;
                            totalTime = Math.abs(lastTime - firstTime);
                            diffTime = Math.abs(currentTime - firstTime);
                            percentNum = (int) (((float) diffTime / totalTime) * 100 + 0.5);
                            bar.setProgress(percentNum);
                        } else if (firstTime < currentTime && lastTime > currentTime) {
                            // Progress is the elapsed share rounded to the nearest percent: for
                            // 08:00 to 09:30 at 08:45, 45 of 90 minutes gives 50.0 + 0.5, which
                            // truncates to 50.
                            mEpgfTime.setText(epgFtime);
                            mEpgeTime.setText(epgLtime);
                            String title = epgInfo.getTitle();
                            mEpgdTitle.setText(title);
                            sameFlag = true;
                            epgCurrentPos = i;
                            totalTime = lastTime - firstTime;
                            diffTime = currentTime - firstTime;
                            percentNum = (int) (((float) diffTime / totalTime) * 100 + 0.5);
                            bar.setProgress(percentNum);
                        }
                    }
                }
            }
            mEpgdTime.setText(sysDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

    }

    /**
     * Showing refreshes the EPG and fills the bar from the data at hand (a response fills it
     * again), shows number and name over a background, and hides it after 6 s. Hiding also cancels
     * that timer.
     */
    private void showVideoState(boolean show) {
        if (now_video == null) {
            return;
        }
        if (show) {
            getEpgIfNoneCacheRequest();
            initChannelBar();
            relaMain.setBackgroundDrawable(getResources().getDrawable(R.drawable.channal_display_bg));
            mChannelOrder.setText(now_video.getSeq());
            mChannelName.setText(now_video.getDname());
            mChannelStateLinear.setVisibility(View.VISIBLE);
            setChannelStateClock();
        } else {
            relaMain.setBackgroundDrawable(null);
            mChannelStateLinear.setVisibility(View.GONE);
            if (mChannelStateTimer != null)
                mChannelStateTimer.cancel();
        }
    }

    /**
     * Uses a custom toast layout placed at the right side of the screen.
     */
    private void showToast(String msg) {
        Toast toast = new Toast(this);
        View v = View.inflate(this, R.layout.toast, null);
        TextView showTxt = (TextView) v.findViewById(R.id.showTxt);
        showTxt.setText(msg);
        toast.setView(v);
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();
    }

    /**
     * Limits feedback to one report per 5 minutes: commitAdvice clears the flag and setAdviceClock
     * sets it back after 1000 * 60 * 5 ms.
     */
    private boolean canCommitAdvice = true;
    private Timer mAdviceTimer = new Timer();

    private void setAdviceClock() {
        if (mAdviceTimer != null)
            mAdviceTimer.cancel();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                canCommitAdvice = true;
            }
        };
        Timer timer = new Timer();
        timer.schedule(task, 1000 * 60 * 5);
        mAdviceTimer = timer;
    }

    /**
     * Arms a single 15 s countdown when the speed reads 0; if it is still armed when it expires,
     * MSG_CHANNEL_0KB triggers a source fallback.
     */
    private void start0KBTimer() {
        if (time0KBTimer == null) {
            time0KBTimer = new Timer();
            time0KBTimer.schedule(new Timer0KBTask(), 15000);
        }
    }

    /**
     * Cancels an armed countdown and clears the field, so the next zero reading can arm a new one.
     */
    private void stop0KBTimer() {
        if (time0KBTimer != null) {
            time0KBTimer.cancel();
            time0KBTimer = null;
            resourceHandler.sendEmptyMessage(MSG_CHANNEL_NOT0KB);
        }
    }

    class Timer0KBTask extends TimerTask {
        public void run() {
            if (resourceHandler != null)
                resourceHandler.sendEmptyMessage(MSG_CHANNEL_0KB);
            if (time0KBTimer != null)
                time0KBTimer.cancel();
        }
    }

    /**
     * 0 KB and error reports both move to the next source; a non-zero speed needs no action.
     */
    private Handler resourceHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (isFinish) {
                return;
            }
            switch (msg.what) {
                case MSG_CHANNEL_0KB:
                    autoChangeResource();
                    break;
                case MSG_CHANNEL_ERROR:
                    autoChangeResource();
                    break;
                case MSG_CHANNEL_NOT0KB:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * 0kb或错误自动切换线路
     */
    private void autoChangeResource() {
        // No fallback when it is disabled or the channel has one source. Running past the last
        // source disables fallback and leaves pathPos one past the end; with 3 sources, failures
        // move 0 to 1 to 2, then pathPos 3 stops it.
        if (!isAutoChangeResource)
            return;
        if(now_video.getUrl().size() == 1)
            return;
        pathPos++;
        mBuffer = 0;
        if (pathPos >= now_video.getUrl().size()) {
            isAutoChangeResource = false;
            return;
        }
        doChangePath(now_video.getUrl().get(pathPos).getPath());
    }

    private SearchChannelDialog searchChannelDialog;

    /**
     * A new dialog on every call; the field keeps the latest one so doClick can forward view
     * clicks to it.
     */
    private void showSearchDialog() {
        searchChannelDialog = new SearchChannelDialog(mContext, DIALOG_SEARCH_CHANNEL_REQID);
        searchChannelDialog.setOnDismissListener(onDismissListener);
        searchChannelDialog.showDialog();
    }

    /**
     * Opens on the playing channel's sources with pathPos marked; the choice is applied on
     * dismiss.
     */
    private void showResourceSelectDialog() {
        ResourceSelectDialog resourceSelectDialog = new ResourceSelectDialog(mContext, DIALOG_RESOURCE_SELECT_REQID);
        resourceSelectDialog.setOnDismissListener(onDismissListener);
        resourceSelectDialog.showDialog(now_video.getUrl(), pathPos);
    }

    /**
     * Forwards a view click to the search dialog, once one has been created.
     */
    public void doClick(View view) {
        if (searchChannelDialog != null) {
            searchChannelDialog.doClick(view);
        }
    }

    /**
     * Index in epgList of today's current program, set by initChannelBar; playback requests reject
     * today's programs from this index on.
     */
    private int epgCurrentPos;
    /**
     * Codes for ForceTVHandler, except MSG_GETEPGURLSTR, which goes to showEpg2playbackHandler.
     */
    private final int MSG_FORCETV_PLAY = 10001;
    private final int MSG_FORCETV_STOP = 10002;
    private final int MSG_FORCETV_INFO = 10003;
    private final int MSG_FORCETV_SHOWINFO = 10004;
    private final int MSG_GETEPGURL = 10005;
    private final int MSG_GETEPGURLSTR = 10006;

    /**
     * Day-of-month strings for the date list: six past days and today (index 6), plus five future
     * days for channels whose classifyId is not 1002.
     */
    private List<String> epgDateList = new ArrayList<>();
    /**
     * Selected date as yyyyMMdd, set when a date row is selected or clicked; null until then, in
     * which case playback lookups use today.
     */
    private String selectDateStr ;
    private String todayStr = "";
    Calendar calendar = Calendar.getInstance();

    public void getEpgIfNoneCacheRequest() {
        // Today as yyyyMMdd, never for the info bar's previous-day list.
        getForwardEpgInfo = false;
        // The date is formatted as yyyyMMdd to match the EPG file names requested below.
        todayStr = new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date());
        getEpgIfNoneCacheRequest(todayStr);
    }

    /**
     * Requests the EPG for the highlighted row (rightProList at currentChannelPos), not
     * necessarily the playing channel. A channel without an alias has no EPG, so the list is
     * emptied and the info bar redrawn without a request.
     */
    public void getEpgIfNoneCacheRequest(String date ) {
        if (currentChannelPos >= rightProList.size()){
            return;
        }
        LiveChannelInfo temp = rightProList.get(currentChannelPos);
        String alias = temp.getAlias();
        mEpgMenuTitle.setText(temp.getDname());
        if (TextUtils.isEmpty(alias)) {
            epgList.clear();
            if(mListLinearLayout.getVisibility() == View.VISIBLE && mRightProgramListView.isFocused() && mEpgRela.getVisibility() != View.VISIBLE)
                epgHandler.sendEmptyMessage(MSG_EPG_LOADING_FAILED);
            initChannelBar();
            return;
        }
        // The request path and cache key are alias/date.json, so each channel and day is cached
        // separately.
        String ifNoneCacheUrl =alias + "/" +  date + ".json";
        String epgRequestUrl = CommonConstant.URL.epgUrl + ifNoneCacheUrl;
        logger.i("getOrder=" + now_video.getSeq());
        // With IF_NONE_CACHE_REQUEST, OkGo answers from a cached copy stored under this key when
        // it exists and is younger than 30 minutes (1000 * 60 * 30 ms), and fetches from the
        // network otherwise.
        logger.i("epgUrl=" + epgRequestUrl);
        ((GetRequest) OkGo.get(epgRequestUrl).tag(this).cacheMode(CacheMode.IF_NONE_CACHE_REQUEST).cacheKey(ifNoneCacheUrl).cacheTime(1000 * 60 * 30)).execute(new CacheCallBack());
    }

    /**
     * Each request gets its own callback, so a response is handled in the mode it was asked for,
     * even after later requests have changed the shared flag.
     */
    private class CacheCallBack extends JsonCallback<EpgInfo> {
        // The flag as it stood when this request was made; a later request does not change it.
        private final boolean getForwardEpgInfo = LiveActivity.this.getForwardEpgInfo;

        @Override
        public void onStart(Request<EpgInfo, ? extends Request> request) {
            // The loading state appears only for normal requests made while the overlay shows the
            // date list.
            if(!getForwardEpgInfo && mListLinearLayout.getVisibility() == View.VISIBLE &&(mRightEpgDateListView.getVisibility() == View.VISIBLE )){
                mRightEpgDateListView.requestFocus();
                epgHandler.sendEmptyMessage(MSG_EPG_LOADING);
            }
            super.onStart(request);
        }

        @Override
        public void onSuccess(Response<EpgInfo> response) {
            EpgInfo bean = response.body();
            if(bean != null && bean.getEpgList() != null){
                // A previous-day response only updates forwardEpgList and asks epgHandler to
                // redraw the info bar from it; a normal response replaces epgList, which is shown
                // at once if the date list has focus.
                if(getForwardEpgInfo){
                    forwardEpgList = bean.getEpgList();
                    epgHandler.sendEmptyMessage(MSG_EPG_INITFORWARD_CHANNELBAR);
                }else {
                    epgList = bean.getEpgList();
                    //epgList加载完成，重新加载epgList的View
                    if(mListLinearLayout.getVisibility() == View.VISIBLE && mRightEpgDateListView.isFocused())
                        epgHandler.sendEmptyMessage(MSG_EPG_SHOW);
                }
            }else{
                // An empty or missing body clears the visible program list.
                epgList.clear();
                mRightEpgAdapter.notifyDataSetChanged();
            }
            initChannelBar();
        }

        /**
         * Cached answers are routed by the current screen state: to the date panel when it has
         * focus, to the previous-day bar when the flag is set and the overlay is closed, and
         * otherwise into epgList and the info bar.
         */
        @Override
        public void onCacheSuccess(Response<EpgInfo> response) {
            EpgInfo bean = response.body();
            if(bean != null && bean.getEpgList() != null) {
                if (mListLinearLayout.getVisibility() == View.VISIBLE && mRightEpgDateListView.isFocused()) {
                    epgList = bean.getEpgList();
                    epgHandler.sendEmptyMessage(MSG_EPG_SHOW);
                } else if(getForwardEpgInfo && mListLinearLayout.getVisibility() == View.GONE && !mRightEpgDateListView.isFocused()){
                    forwardEpgList = bean.getEpgList();
                    epgHandler.sendEmptyMessage(MSG_EPG_INITFORWARD_CHANNELBAR);
                }else{
                    epgList = bean.getEpgList();
                    initChannelBar();
                }
            }else{
                epgList.clear();
                mRightEpgAdapter.notifyDataSetChanged();
                initChannelBar();
            }
        }

        @Override
        public void onError(Response<EpgInfo> response) {
            // A failed previous-day request changes nothing; a failed normal request empties the
            // list and shows the failure text when the date list has focus.
            if(!getForwardEpgInfo){
                epgList.clear();
                mRightEpgAdapter.notifyDataSetChanged();
                if(mListLinearLayout.getVisibility() == View.VISIBLE && mRightEpgDateListView.isFocused())
                    epgHandler.sendEmptyMessage(MSG_EPG_LOADING_FAILED);
                initChannelBar();
            }
        }
    }

    /**
     * The old view is stopped, the views are swapped, and the same playbackUrl starts on the new
     * one.
     */
    private void changeDecode() {
        stopPlayback();
        changeVideoView();
        startPlayback();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(TVBusEvent event) {
        // Events that arrive while the screen is stopped are dropped, including onPrepared, so no
        // view starts in the background.
        if (isFinish) {
            return;
        }
        switch (event.event) {
            case "onInited":
                parseCallbackInfo(event.event, event.result);
                break;
            case "onPrepared":
                // Playback starts only when onPrepared carried a URL.
                if (parseCallbackInfo(event.event, event.result)) {
                    startPlayback();
                }
                break;
            case "onStart":
                parseCallbackInfo(event.event, event.result);
                break;
            // Each onInfo report also runs the stall, zero-buffer and restart checks.
            case "onInfo":
                parseCallbackInfo(event.event, event.result);
                checkPlayer();
                break;
            case "onStop":
                parseCallbackInfo(event.event, event.result);
                break;
            case "onQuit":
                parseCallbackInfo(event.event, event.result);
                break;
            default:

                break;
        }
    }

    /**
     * Runs on the ForceTV HandlerThread, so ForceTV calls and the blocking playback lookup stay
     * off the main thread; results go back through aPlayerHandler or showEpg2playbackHandler.
     */
    class ForceTVHandler extends Handler {
        public ForceTVHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Stopping the screen discards queued ForceTV work, including the info polling loop.
            if (isFinish)
                return;
            switch (msg.what) {
                case MSG_FORCETV_PLAY:
                    forceTvPlay();
                    break;
                // Pending info polls are removed before every channel is stopped, so none
                // reschedule after the stop.
                case MSG_FORCETV_STOP:
                    if (forceTVHandler != null) {
                        forceTVHandler.removeMessages(MSG_FORCETV_INFO);
                    }
                    ForceTV.stopAllChannels();
                    break;
                // The info poll reschedules itself every 1.5 s only while the loading animation is
                // visible; once playback hides it, the next poll ends the loop.
                case MSG_FORCETV_INFO:
                    // 轮询显示Forcetv 的相关信息
                    if (vodLoadAnimView.getVisibility() == View.VISIBLE) {
                        if (forceTVHandler != null) {
                            forceTVHandler.removeMessages(MSG_FORCETV_INFO);
                        }
                        forceTvChannelInfo();
                        if (forceTVHandler != null) {
                            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1500);
                        }
                    }
                    break;
                // Looks up the playback URL of an EPG item on this thread; arg1 is the channel's
                // pbid and obj is the program's time string.
                case MSG_GETEPGURL:
                    getEpgUrl(msg.arg1,(String) msg.obj);
                    break;
            }
        }
    }

    private String[] getForceTvServerChannelId() {
        List<ChannelUrlItem> items = now_video.getUrl();
        if (items == null || items.size() == 0)
            return null;
        // An out-of-range pathPos, such as one left past the end by autoChangeResource, is clamped
        // to the last source.
        if (pathPos >= items.size())
            pathPos = items.size() - 1;
        String url = items.get(pathPos).getPath();
        if (TextUtils.isEmpty(url) || !url.contains("p2p://"))
            return null;
        String tempStr = url.substring(url.indexOf("//") + 2);
        String[] strs = tempStr.split("/");
        if (strs.length == 2)
            return strs;
        return null;
    }

    //播放
    private void forceTvPlay() {
        // ForceTV returns a local URL for the two segments; the view is started on it through
        // aPlayerHandler, and speed polling begins 1.5 s later.
        if (forceTV == null)
            return;
        String[] channelIds = getForceTvServerChannelId();
        if (channelIds == null)
            return;
        playbackUrl = forceTV.getPlayUrl(channelIds[0], channelIds[1]);
        if (!TextUtils.isEmpty(playbackUrl)) {
            aPlayerHandler.sendEmptyMessage(FORCE_UDP_FIRSTPLAY);
            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1500);
        }
    }

    //信息刷新
    private void forceTvChannelInfo() {
        // Reads ForceTV stats for the current channel on the ForceTV thread and posts them to the
        // main thread for display.
        logger.i("forceTvChannelInfo.....");
        String[] channelIds = getForceTvServerChannelId();
        if (channelIds == null)
            return;
        if (forceTV == null)
            return;
        ForceTVChannelInfo forceTVChannelInfo = forceTV.getChannelInfoListener(channelIds[1]);
        if (forceTVChannelInfo == null)
            return;
        Message msg = new Message();
        msg.what = MSG_FORCETV_SHOWINFO;
        msg.obj = forceTVChannelInfo;
        aPlayerHandler.sendMessage(msg);
    }

    //信息显示
    private void forceTvShowInfo(ForceTVChannelInfo channelInfo) {
        // download_flowkbps is a kilobit figure as a string, and dividing by 8 gives kB/s: "800"
        // shows as 100. A zero speed arms the 15 s 0 KB countdown, and any other value cancels it.
        String speedStr = channelInfo.getDownload_flowkbps();
        if (TextUtils.isEmpty(speedStr))
            return;
        long speedInKb = Long.valueOf(speedStr) / 8;// 单位是kB/S
        mTextBufferPrompt.setText(speedInKb + getString(R.string.kbs));
        if (speedInKb == 0) {
            start0KBTimer();
        } else {
            stop0KBTimer();
        }
    }

    /**
     * Clears the speed text when a source changes.
     */
    private void initChannelTraffic() {
        mTextBufferPrompt.setText("");
    }

    /**
     * Opens with the current decodPos marked; the choice is applied on dismiss.
     */
    private void showDecodeDialog() {
        DecodeSelectDialog decodeSelectDialog = new DecodeSelectDialog(mContext, DIALOG_SELECT_REQID);
        decodeSelectDialog.setOnDismissListener(onDismissListener);
        decodeSelectDialog.showDialog(decodPos);
    }

    //反馈
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackInfo feedbackInfo) {
        // Feedback events carry a problem id, which commitAdvice reports for the playing channel.
        commitAdvice(feedbackInfo.getId());
    }

    /**
     * The report result is not used.
     */
    class AdvicePostCallback implements AjaxUtil2.PostCallback {
        @Override
        public void Success(String t) {

        }

        @Override
        public void Failure(String strMsg, int errorNo) {

        }
    }

    /**
     * Ignored for id 0 or when nothing is playing. Within 5 minutes of the last report only a
     * toast is shown; otherwise channel, app and device details are encrypted as one JSON string
     * and posted.
     */
    private void commitAdvice(int id) {
        if (id == 0 || now_video == null)
            return;
        showListView(false);
        showVideoState(false);
        if (canCommitAdvice) {
            canCommitAdvice = false;
        } else {
            showToast(getResources().getString(R.string.advice2));
            return;
        }
        AjaxParams ajaxParams = new AjaxParams();
        JSONObject json = new JSONObject();
        String params = "";
        try {
            json.put("exceptionId", id + "");
            json.put("programId", now_video.getSeq());
            json.put("programType", "1");
            json.put("programName", now_video.getDname());
            json.put("appName", appname);
            json.put("appVersion", version);
            json.put("boxModel", Build.MODEL);
            json.put("mac",mac);
            json.put("pathPos",pathPos);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            params = AESUtil.getInstance().encryptAESURL(json.toString(), "AES_KEY_16_CHARS");
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            ajaxParams.put("JSONObject", params);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The user is told before the post is sent, and the 5 minute block starts whether or not
        // it succeeds.
        showToast(now_video.getDname() + "(" + now_video.getSeq() + ")," + getResources().getString(R.string.advice1));
        setAdviceClock();
        new AjaxUtil2().post(CommonConstant.URL.adviceUrl, ajaxParams, new AdvicePostCallback());
    }

    /**
     * Every message first shows both EPG panels and closes the program popup; each case then hides
     * whatever it does not need.
     */
    private Handler epgHandler = new Handler() {
        public void handleMessage(Message msg) {
            mEpgRela.setVisibility(View.VISIBLE);
            mEpgDate.setVisibility(View.VISIBLE);
            if (mPopupWindow.isShowing())
                mPopupWindow.dismiss();
            switch (msg.what) {
                case MSG_EPG_HIDDEN:
                    mEpgRela.setVisibility(View.GONE);
                    mEpgDate.setVisibility(View.GONE);
                    mRightEpgInfo.setVisibility(View.GONE);
                    mRightEpgDateListView.setVisibility(View.GONE);
                    break;
                case MSG_EPG_INITFORWARD_CHANNELBAR:
                    mEpgRela.setVisibility(View.GONE);
                    mEpgDate.setVisibility(View.GONE);
                    initForwardChannelBar();break;
                // When today (row 6) is selected, the list scrolls to and marks the current
                // program; for other days it starts at the top with nothing marked.
                case MSG_EPG_SHOW:
                    mRightEpgAdapter.notifyDataSetChanged(epgList);
                    mTvEpg1.setVisibility(View.GONE);
                    mTvEpg2.setVisibility(View.GONE);
                    mRightEpgInfo.setVisibility(View.VISIBLE);
                    //当选中的是当天时，将栏目定在当前的节目也后续的节目单位置上
                    if (mRightEpgDateListView.getSelectedItemPosition() == 6 || mRightEpgDateListViewAdapter.getmSelected() == 6){
                        mRightEpgInfo.setSelection(epgCurrentPos);
                        mRightEpgAdapter.notifyDataSetChanged(epgList, epgCurrentPos);
                    }else {
                        mRightEpgInfo.setSelection(0);
                        mRightEpgAdapter.notifyDataSetChanged(epgList, -1);
                    }
                    break;
                // The loading text replaces the program list until a response arrives.
                case MSG_EPG_LOADING:
                    mTvEpg1.setVisibility(View.VISIBLE);
                    mTvEpg2.setVisibility(View.GONE);
                    mRightEpgInfo.setVisibility(View.GONE);
                    break;
                case MSG_EPG_LOADING_FAILED:
                    mTvEpg1.setVisibility(View.GONE);
                    mTvEpg2.setVisibility(View.VISIBLE);
                    mRightEpgInfo.setVisibility(View.GONE);
                    break;
                default:
                    mEpgRela.setVisibility(View.GONE);
                    mEpgDate.setVisibility(View.GONE);
                    mRightEpgInfo.setVisibility(
                            View.GONE);
                    break;
            }

        }

        // Shows the previous day's last program when it is still running, which happens when it
        // ends after midnight. Its end time is stored in forwardEpgLastTime either way, and
        // initChannelBar uses it to decide whether to fetch the previous day again.
        private void initForwardChannelBar() {
            try {
                if (forwardEpgList == null || forwardEpgList.size() <= 0)
                    return;
                int lastPosition = forwardEpgList.size() - 1;
                forwardEpgInfo = forwardEpgList.get(lastPosition);
                String epgTimeInfo = forwardEpgInfo.getTime();
                String[] split = epgTimeInfo.split("-");
                if (split.length>2){
                    epgFtime = split[0].trim().substring(0, split[0].trim().lastIndexOf(":"));
                    epgLtime = split[2].trim().substring(0, split[2].trim().lastIndexOf(":"));
                    firstTime = dateFormat.parse(epgFtime).getTime();
                    forwardEpgLastTime = dateFormat.parse(epgLtime).getTime();
                }
                // If that program ended before now, the bar is left as initChannelBar drew it.
                if ( currentTime > forwardEpgLastTime){
                    return;
                }
                mEpgdTitle.setText(forwardEpgInfo.getTitle());
                mEpgfTime.setText(epgFtime);
                mEpgeTime.setText(epgLtime);
                mEpgnTitle.setText("");
                totalTime = forwardEpgLastTime - firstTime;
                diffTime = currentTime - firstTime;
                percentNum = (int) (((float) diffTime / totalTime) * 100 + 0.5);
                bar.setProgress(percentNum);
                mRightEpgAdapter.notifyDataSetChanged(forwardEpgList,lastPosition );
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    };

    private EpgItem forwardEpgInfo;
    private EpgItem epgInfo=new EpgItem();
    private Boolean getForwardEpgInfo = false;


    private PopupWindow mPopupWindow;
    private TextView tvEpgTime, tvEpgChannelName, tvEpgDesc;

    /**
     * The popup shows the highlighted program's time, title and description; it has a transparent
     * background and does not take focus, so D-pad keys stay with the EPG list.
     */
    private void initPopView() {
        View view = LayoutInflater.from(mContext).inflate(R.layout.epg_desc, null);
        tvEpgTime = view.findViewById(R.id.tv_epg_time);
        tvEpgChannelName = view.findViewById(R.id.tv_epg_channel_name);
        tvEpgDesc = view.findViewById(R.id.tv_epg_desc);
        mPopupWindow = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        ColorDrawable dw = new ColorDrawable(0x00000000);
        //设置弹出窗体的背景
        mPopupWindow.setBackgroundDrawable(dw);
        //设置弹出窗体不获取焦点
        mPopupWindow.setFocusable(false);

    }


    /**
     * Drops below the highlighted row, aligned right, with a vertical offset from
     * calculatePopWindowPos that places it higher when there is little room below.
     */
    private void showPop(View v, int startViewPos, int maxPos, int r) {
        if (mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
        if (v == null)
            return;
        int[] outLocation = calculatePopWindowPos(v, getWindow().getDecorView());
        mPopupWindow.showAsDropDown(v, 0, outLocation[1],Gravity.RIGHT);
    }

    /**
     * Any list of EpgItem posted on the bus closes the program popup.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(List<EpgItem> list) {
        new ArrayList<EpgItem>().addAll(list);
        if (mPopupWindow.isShowing())
            mPopupWindow.dismiss();
    }

    /**
     * Rounded progress percentage of the program shown in the info bar.
     */
    int percentNum=0;
    private void showEpgLoadAnim(boolean show) {
        if (show) {
            showLoadingDialog();
        } else {
            hideLoadingDialog();
        }
    }

    /**
     * Sends the channel's playback id with the selected date and program time to the API and posts
     * the raw response string to the main thread.
     */
    private void getEpgUrl(int pbid ,String time) {
        //通知获取播放信息
        JSONObject json = new JSONObject();
        // Runs on the ForceTV thread because the API call blocks. The day is selectDateStr; the
        // time argument is the program's time-range string.
        logger.i("playback cateId =" + pbid);
        try {
            json.put("mtype", DeviceUtil.videoType);
            json.put("cateid", pbid);
            json.put("date", selectDateStr);
            json.put("time", time);
            String channelResp = MyApplication.getInstance().getApi().getPlaybackInfo(json);
            Message msg = new Message();
            msg.what = MSG_GETEPGURLSTR;
            msg.obj = channelResp;
            showEpg2playbackHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order before a lookup: a future day, today's program that is still running,
     * today's current or later programs, and a channel with pbid 0 each show the not-recorded
     * toast and hide the loading dialog after 1 s. The channel comes from selectCurrentChannelPos,
     * the highlighted row.
     */
    private void getEpgUrlByInfo(int position) {
        // 开始显示加载蒙版
        showEpg2playbackHandler.sendEmptyMessage(SHOW_EPG_PROGRESS);
        EpgItem epgItem = epgList.get(position);
        String epgTimeInfo= "";
        String fTime = "";
        String lTime = "";
        if (epgItem != null){
            epgTimeInfo = epgItem.getTime();
            String[] split = epgTimeInfo.split("-");
            // A time string with fewer than three "-" parts leaves both times empty, so the parses
            // below fail and the times stay 0.
            if (split!=null && split.length>2) {
                fTime = split[0].trim().substring(0, split[0].trim().lastIndexOf(":"));
                lTime = split[2].trim().substring(0, split[2].trim().lastIndexOf(":"));
            }
        }

        //计算回看节目时间段
        long fTimeDiff = 0;
        long lTimeDiff = 0;
        long cTimeDiff = 0;
        try {
            Date fDate = dateFormat.parse(fTime);
            Date lDate = dateFormat.parse(lTime);
            String cdateFormat = dateFormat.format(new Date());
            Date cDate = dateFormat.parse(cdateFormat);
            fTimeDiff = fDate.getTime();
            lTimeDiff = lDate.getTime();
            cTimeDiff = cDate.getTime();
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (selectDateStr == null){
            selectDateStr = todayStr;
        }
        // yyyyMMdd strings compare as integers in date order, because the year, month and day
        // fields have fixed width and the most significant field comes first.
        if(Integer.parseInt(todayStr) < Integer.parseInt(selectDateStr)){
            logger.i("playBack date");
            showEpg2playbackHandler.sendEmptyMessageDelayed(HIDE_EPG_PROGRESS,1000);
            showToast("The Playback has not been recorded yet.");
            return;
        }

        if (Integer.valueOf(todayStr).equals( Integer.valueOf(selectDateStr))){
            if ((lTimeDiff - fTimeDiff > 0 ) && (cTimeDiff >= fTimeDiff) && (cTimeDiff <= lTimeDiff)){
                logger.i("playBack today");
                showEpg2playbackHandler.sendEmptyMessageDelayed(HIDE_EPG_PROGRESS,1000);
                showToast("The Playback has not been recorded yet.");
                return;
            }
            // epgCurrentPos is today's current program as found by initChannelBar; it is not over
            // either (the check above misses one that ends after midnight).
            if (position >= epgCurrentPos){
                logger.i("playBack position");
                showEpg2playbackHandler.sendEmptyMessageDelayed(HIDE_EPG_PROGRESS,1000);
                showToast("The Playback has not been recorded yet.");
                return;
            }
        }
        logger.i("playBack selectCurrentChannelPos =" + selectCurrentChannelPos);
        LiveChannelInfo liveChannelInfo = rightProList.get(selectCurrentChannelPos);
        logger.i("playBack liveChannelInfo =" + liveChannelInfo.getDname());
        if (liveChannelInfo.getPbid() == 0 ){
            logger.i("playBack pbid =" + liveChannelInfo.getPbid());
            showEpg2playbackHandler.sendEmptyMessageDelayed(HIDE_EPG_PROGRESS,1000);
            showToast("The Playback has not been recorded yet.");
            return;
        }
        // The lookup runs on the ForceTV thread; on phones forceTVHandler is null, so no request
        // is sent.
        if (liveChannelInfo.getPbid() >0){
            Message msg = new Message();
            msg.what = MSG_GETEPGURL;
            msg.arg1 = liveChannelInfo.getPbid();
            msg.obj =epgTimeInfo;
            if(forceTVHandler!=null) {
                forceTVHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The response is parsed with Gson; a non-zero ret_code or missing data counts as not
     * recorded.
     */
    private void startEPGPlayStr(String epgResp) {
        PlayBackResp channelRes = new Gson().fromJson(epgResp, PlayBackResp.class);
        logger.i("playback cateResp = " + epgResp);

        if (channelRes.getRet_code() != 0){
            showEpg2playbackHandler.sendEmptyMessageDelayed(HIDE_EPG_PROGRESS,1000);
            showToast("The Playback has not been recorded yet.");
            return;
        }
        PlayBackInfo plays = channelRes.getData();
        if (plays == null){
            logger.i("playback plays == null");
            showEpg2playbackHandler.sendEmptyMessageDelayed(HIDE_EPG_PROGRESS,1000);
            showToast("The Playback has not been recorded yet.");
            return;
        }
        startEPGPlay(plays);
    }

    /**
     * The activity and extras depend on DeviceUtil.vodPlayerType: 17 opens VodPlayerActivity with
     * DramaInfo and VideoInfo, and 20 opens VodPlayerVideoActivity with plain extras; both use
     * media type 5 and season 1, episode 1. An empty p2purl opens nothing.
     */
    private void startEPGPlay(PlayBackInfo plays) {
        try{
            String p2purl = plays.getP2purl();
            String videoname =plays.getVideoname();
            if (TextUtils.isEmpty(p2purl)) {
                return;
            }
            Intent intent = new Intent();
            if (DeviceUtil.vodPlayerType == 17) {
                intent.setClass(LiveActivity.this, VodPlayerActivity.class);
                DramaInfo dramaInfo = new DramaInfo();
                dramaInfo.setDid(plays.getVideoid());
                dramaInfo.setDname(plays.getVideoname());
                dramaInfo.setMtype(5);
                intent.putExtra("dramaInfo", dramaInfo);
                VideoInfo videoInfo = new VideoInfo();
                videoInfo.setSeason(1);
                videoInfo.setEpisode(1);
                videoInfo.setVideoname(plays.getVideoname());
                videoInfo.setSubtitle("");
                videoInfo.setP2purl(plays.getP2purl());
                videoInfo.setVideoid(plays.getVideoid());
                intent.putExtra("videoInfo", videoInfo);
            } else if (DeviceUtil.vodPlayerType == 20) {
                intent.setClass(LiveActivity.this, VodPlayerVideoActivity.class);
                intent.putExtra("id", String.valueOf(plays.getVideoid()));
                intent.putExtra("type", String.valueOf(5));
                intent.putExtra("num", "1");
                intent.putExtra("collect", 0);
                intent.putExtra("movietype", 5);
                intent.putExtra("video_url", p2purl);
                intent.putExtra("name", videoname);
                intent.putExtra("sub", "");
                intent.putExtra("season", 1);
                intent.putExtra("episode", 1);
                intent.putExtra("adviceUrl", CommonConstant.URL.adviceUrl);
                intent.putExtra("mac",mac);
                intent.putExtra("appname", appname);
                intent.putExtra("version", version);
                intent.putExtra("programId", plays.getVideoid());
                intent.putExtra("boxModel", Build.MODEL);
                // The VOD list status is set up for this video before the player activity starts.
                VODplayer.initVodListStatus(5,plays.getVideoid());

            }
            startActivity(intent);
            showEpg2playbackHandler.sendEmptyMessage(HIDE_EPG_PROGRESS);
        }catch (Exception e){
            logger.e(e.toString());
        }
    }

    /**
     * Measures the popup content unconstrained and compares it with the free space under the
     * anchor. If the popup does not fit below, it is raised (y offset -500), otherwise shifted up
     * by 120. For example, a 1080 px screen with the anchor's top at 900 and 60 px tall leaves 120
     * px, so a 300 px popup is raised. x puts the right edge at the screen edge, though showPop
     * uses only y.
     */
    private static int[] calculatePopWindowPos(final View anchorView, final View contentView){
        final int windowPos[] = new int[2];
        final int anchorLoc[] = new int[2];
        // 获取锚点View在屏幕上的左上角坐标位置
        anchorView.getLocationOnScreen(anchorLoc);
        final int anchorHeight = anchorView.getHeight();
        // 获取屏幕的高宽
        final int screenHeight = ScreenUtils.getScreenHeight(anchorView.getContext());
        final int screenWidth = ScreenUtils.getScreenWidth(anchorView.getContext());
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // 计算contentView的高宽
        final int windowHeight = contentView.getMeasuredHeight();
        final int windowWidth = contentView.getMeasuredWidth();
        // 判断需要向上弹出还是向下弹出显示
        isNeedShowUp = (screenHeight - anchorLoc[1] - anchorHeight < windowHeight);
        if (isNeedShowUp) {
            windowPos[0] = screenWidth-windowWidth;
            windowPos[1] = -500;
        } else {
            windowPos[0] = screenWidth-windowWidth;
            windowPos[1] = -120;
        }
        return windowPos;
    }

    static boolean isNeedShowUp;

    /**
     * Turns the selected row's day-of-month into yyyyMMdd and requests that day. Row 6 is today; a
     * past row whose day number is larger than today's belongs to the previous month, wrapping
     * from January to December of the previous year, and a future row with a smaller day belongs
     * to the next month. For example, with today being day 3, row 0 showing day 28 is in the
     * previous month.
     */
    private AdapterView.OnItemSelectedListener mRightEpgDateSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            mRightProgramListView.setFocusable(true);
            mRightProgramListView.setFocusableInTouchMode(true);
            mEpgDateTxt.setText(CommonConfigs.getMonth(mDateMonth));
            String dayStr = epgDateList.get(position);
            // Days are padded to two digits, so "5" becomes "05" and the date stays eight
            // characters.
            if (dayStr.length() < 2)  dayStr = "0" + dayStr;
            calendar.setTime(new Date());
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            if (position < 6 && (Integer.parseInt(dayStr) > Integer.parseInt(epgDateList.get(6)))){
                --currentMonth;
                if (currentMonth == 0){
                    currentMonth = 12;
                    --currentYear;
                }
                mEpgDateTxt.setText(CommonConfigs.getMonth(currentMonth));
            }
            if (position >6 && (Integer.parseInt(dayStr) < Integer.parseInt(epgDateList.get(6)))){
                ++currentMonth;
                if (currentMonth == 13){
                    ++currentYear;
                    currentMonth = 1;
                }
                mEpgDateTxt.setText(CommonConfigs.getMonth(currentMonth));
            }
            // Months are padded the same way, so month 3 becomes "03".
            String currentMonthStr = currentMonth + "";
            if (currentMonthStr.length() < 2) currentMonthStr = "0" + currentMonth;
            selectDateStr = currentYear + currentMonthStr + dayStr;
            getEpgIfNoneCacheRequest(selectDateStr);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            mRightProgramListView.setFocusable(true);
            mRightProgramListView.setFocusableInTouchMode(true);
            logger.i("onNothingSelected");
        }
    };

    /**
     * Only rows of a channel whose classifyId is 1002 start a playback lookup; for other channels
     * a click on a program does nothing.
     */
    private AdapterView.OnItemClickListener mRightEpgInfoClickListener = (parent, view, position, id) -> {
        logger.i("EpgInfo currentChannelPos =" + currentChannelPos);
        if (rightProList == null || rightProList.isEmpty() || currentChannelPos >= rightProList.size() || currentChannelPos < 0) {
            return;
        }
        int classifyId = rightProList.get(currentChannelPos).getClassifyId();
        logger.i("EpgInfo classifyId =" + classifyId);
        if (classifyId == 1002) {
            getEpgUrlByInfo(position);
        }
    };

    /**
     * While the program list has focus, the channel list cannot take focus, so D-pad moves stay
     * among the programs.
     */
    private View.OnFocusChangeListener mRightEpgInfoFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mRightProgramListView.setFocusable(false);
            mRightProgramListView.setFocusableInTouchMode(false);
        }
    };

    /**
     * When the date list gains or loses focus, both the channel and program lists become focusable
     * again.
     */
    private View.OnFocusChangeListener mRightEpgDateFocusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            mRightProgramListView.setFocusable(true);
            mRightProgramListView.setFocusableInTouchMode(true);
            mRightEpgInfo.setFocusable(true);
            mRightEpgInfo.setFocusableInTouchMode(true);
        }
    };

    /**
     * The highlighted program's time, title and description fill the popup shown beside its row.
     */
    private AdapterView.OnItemSelectedListener mRightEpgInfoSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> parent, View view,
                                   int position, long id) {
            EpgItem epgInfo = epgList.get(position);
            if (epgInfo == null) {
                return;
            }
            showPop(view, position,
                    epgList.size(),
                    0);
            String time = epgInfo.getTime();
            String title = epgInfo.getTitle();
            String desc = epgInfo.getDesc();
            tvEpgTime.setText(time);
            tvEpgChannelName.setText(title);
            tvEpgDesc.setText(desc);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
            logger.i("onNothingSelected");
        }
    };


    /**
     * Same date handling as the selection listener, and the clicked row is also marked as selected
     * in the adapter.
     */
    private AdapterView.OnItemClickListener mRightEpgDateClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            mRightEpgDateListViewAdapter.setmSelected(position);
            mRightProgramListView.setFocusable(true);
            mRightProgramListView.setFocusableInTouchMode(true);
            mEpgDateTxt.setText(CommonConfigs.getMonth(mDateMonth));
            String dayStr = epgDateList.get(position);
            if (dayStr.length() < 2)  dayStr = "0" + dayStr;
            calendar.setTime(new Date());
            int currentYear = calendar.get(Calendar.YEAR);
            int currentMonth = calendar.get(Calendar.MONTH) + 1;
            if (position < 6 && (Integer.valueOf(dayStr) > Integer.valueOf(epgDateList.get(6)))){
                --currentMonth;
                if (currentMonth == 0){
                    currentMonth = 12;
                    --currentYear;
                }
                mEpgDateTxt.setText(CommonConfigs.getMonth(currentMonth));
            }
            if (position >6 && (Integer.valueOf(dayStr) < Integer.valueOf(epgDateList.get(6)))){
                ++currentMonth;
                if (currentMonth == 13){
                    ++currentYear;
                    currentMonth = 1;
                }
                mEpgDateTxt.setText(CommonConfigs.getMonth(currentMonth));
            }
            String currentMonthStr = currentMonth + "";
            if (currentMonthStr.length() < 2) currentMonthStr = "0" + currentMonth;
            selectDateStr = currentYear + currentMonthStr + dayStr;
            getEpgIfNoneCacheRequest(selectDateStr);
        }
    };

    /**
     * Shifts today by past days (a negative value moves forward); the default lenient Calendar
     * rolls DAY_OF_YEAR across year ends. Format 1 gives "dd", anything else gives "yyyyMMdd"; for
     * example getPastDate(1, 0) is yesterday as yyyyMMdd.
     */
    public static String getPastDate(int past,int format) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.DAY_OF_YEAR, calendar.get(Calendar.DAY_OF_YEAR) - past);
        Date date = calendar.getTime();
        SimpleDateFormat formatter;
        if (format == 1){
            formatter = new SimpleDateFormat("dd");
        }else {
            formatter = new SimpleDateFormat("yyyyMMdd");
        }
        return formatter.format(date);
    }

    /**
     * Current month (1 to 12), shown as the date panel heading before a row selection changes it.
     */
    private int mDateMonth;

    /**
     * Builds the rows oldest first: past days 6 down to 1, then today at index 6, plus the next
     * five days at indices 7 to 11 for channels whose classifyId is not 1002. A new adapter is set
     * on every call.
     */
    private void initEpgDateAdapter() {
        calendar.setTime(new Date());
        mDateMonth = calendar.get(Calendar.MONTH) +1;
        mEpgDateTxt.setText(CommonConfigs.getMonth(mDateMonth));
        epgDateList.clear();
        for (int i = 6; i >= 0; i--) {
            String dateStr = getPastDate(i,1);
            epgDateList.add(dateStr);
        }
        if (rightProList != null && !rightProList.isEmpty() && currentChannelPos < rightProList.size() && currentChannelPos >= 0) {
            int classifyId = rightProList.get(currentChannelPos).getClassifyId();
            logger.i("initEpgDateAdapter classifyId =" + classifyId);
            if (classifyId != 1002) {
                for (int i = 1; i< 6; i++) {
                    String dateStr = getPastDate(-i,1);
                    epgDateList.add(dateStr);
                }
            }
        }
        mRightEpgDateListViewAdapter = new RightEpgDateAdapter(LiveActivity.this, epgDateList);
        mRightEpgDateListView.setAdapter(mRightEpgDateListViewAdapter);
    }
}
