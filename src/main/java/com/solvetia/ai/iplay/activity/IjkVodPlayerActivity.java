/*
 * Plays one on-demand episode fetched over the ForceTV P2P client, with an ijk-based video view,
 * on a screen with remote-key controls. onResume/onRestart queue a play on a dedicated ForceTV
 * thread; that thread resolves a local playback URL from the episode's p2p address and hands it
 * back to the main-thread handler, which starts the view, offering to resume from saved history
 * first. While the loading overlay is visible, the ForceTV thread polls channel stats every second
 * and the main thread shows them as a speed. onStop saves the position and queues a ForceTV stop;
 * a separate path posts throttled, encrypted feedback reports.
 */
package com.solvetia.ai.iplay.activity;

import android.app.AlertDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aitak.model.DramaInfo;
import com.aitak.model.VideoInfo;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.MACUtils;
import com.solvetia.ai.livetv.R;
import com.drarilin.android.ForceTV;
import com.velnero.play.ConfirmDialog;
import com.velnero.play.FeedbackSelectDialog;
import com.upyun.upplayer.widget.UpVideoView;
import com.cyvolio.aplyer.aplayerdemo.model.FeedbackInfo;

import ev.player.util.AESUtil;
import com.cyvolio.aplyer.aplayerdemo.util.AjaxUtil2;

import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

import tv.danmaku.ijk.media.player.IMediaPlayer;

/**
 * The two handlers split the work: forceTVHandler runs on its own HandlerThread, and mHandler runs
 * on the main looper, so view updates and player start-up happen on the main thread.
 */
public class IjkVodPlayerActivity extends BaseActivity {
    private UpVideoView ijkPlayer;

    private RelativeLayout rlLoadView ;
    private ImageView loadingAnim ;
    private TextView tvBuffer;

    /**
     * Both are read from the launching intent; videoInfo supplies the p2p address and the season
     * and episode, and dramaInfo keys the history lookup.
     */
    private DramaInfo dramaInfo;
    private VideoInfo videoInfo;
    /**
     * Set on the ForceTV thread by forceTvPlay and read later on the main thread by startPlayBack
     * and the restore dialog.
     */
    private String playbackUrl;

    /**
     * PLAY, STOP and INFO go to forceTVHandler; SHOW_INFO, UDP_FIRST_PLAY and SAVE_HISTORY go to
     * mHandler.
     */
    private final int MSG_FORCE_TV_PLAY = 10002;
    private final int MSG_FORCE_TV_STOP = 10003;
    private final int MSG_FORCE_TV_INFO = 10004;
    private final int MSG_FORCE_TV_SHOW_INFO = 10005;
    private final int MSG_FORCE_UDP_FIRST_PLAY = 10006;
    private final int MSG_SAVE_HISTORY = 10007 ;

    private ForceTV forceTV = null ;
    private ForceTVHandler forceTVHandler;

    private boolean isFinish = false ;
    /**
     * Guards startPlay against queuing a second play; only stopPlay clears it.
     */
    private boolean isPlayQueued = false ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ijk_vod_player);

        // initView must run first because initPlayer attaches listeners to the view it finds, and
        // initData creates forceTVHandler before onResume needs it.
        initView();
        initPlayer();
        initData();
    }

    private void initView() {
        rlLoadView = (RelativeLayout)findViewById(R.id.rl_load);
        tvBuffer = (TextView)findViewById(R.id.tv_Buffer);

        ijkPlayer = (UpVideoView) findViewById(R.id.ijkPlayer);
        loadingAnim = findViewById(R.id.loading_iv);
    }
    private void initData() {
        dramaInfo = getIntent().getParcelableExtra("dramaInfo");
        videoInfo = getIntent().getParcelableExtra("videoInfo");

        forceTV = new ForceTV();
        // The thread is quit through its looper in onDestroy.
        HandlerThread handlerThread = new HandlerThread("ForceTV_Handler");
        handlerThread.start();
        forceTVHandler = new ForceTVHandler(handlerThread.getLooper());
    }
    @Override
    protected void onResume() {
        super.onResume();
        startPlay();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        startPlay();
    }
    /**
     * onRestart and onResume both call this on a return; only the first queues a play, until
     * stopPlay.
     */
    private void startPlay() {
        if (isPlayQueued) {
            return;
        }
        isPlayQueued = true;
        showLoadAnim(true);
        forceTVHandler.sendEmptyMessage(MSG_FORCE_TV_PLAY);
    }

    /**
     * Showing the overlay also schedules the first stats poll one second later, and that poll
     * keeps going only while the overlay stays visible; hiding cancels any pending poll. The
     * layout's loading image must have an AnimationDrawable background, or the cast throws.
     */
    private void showLoadAnim(boolean isShow){
        if (isShow){
            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCE_TV_INFO,1 * 1000);
            rlLoadView.setVisibility(View.VISIBLE);

            AnimationDrawable frameAnim = (AnimationDrawable) loadingAnim.getBackground();
            frameAnim.start();
        }else{
            forceTVHandler.removeMessages(MSG_FORCE_TV_INFO);
            rlLoadView.setVisibility(View.GONE);

            AnimationDrawable frameAnim = (AnimationDrawable) loadingAnim.getBackground();
            frameAnim.stop();
        }
    }

    private void initPlayer() {
        ijkPlayer.setOnPreparedListener((mp) -> logger.i("onPrepared"));

        // Buffering start and end toggle the overlay, which also starts or stops the stats
        // polling; returning false leaves the event to the view's default handling.
        ijkPlayer.setOnInfoListener((mp, what, extra) -> {
            logger.i("OnInfo what=" + what + ",extra =" + extra);
            switch (what) {
                case IMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    showLoadAnim(true);
                    break;
                case IMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    showLoadAnim(false);
                    break ;
            }
            return false;
        });

        ijkPlayer.setOnCompletionListener((mp) -> logger.i("onCompletion"));

        ijkPlayer.setOnErrorListener((mp, what, extra) -> {
            logger.i("OnError what=" + what + ",extra =" + extra);
            return false;
        });
    }


    /**
     * serverUrl like...p2p://...999.../255/;
     */
    private String[] getForceTvServerChannelId() {
        // Returns the two path parts after the scheme, or null when the address is empty, has no
        // p2p scheme, or does not split into exactly two parts.
        String serverUrl = videoInfo.getP2purl();

        if (TextUtils.isEmpty(serverUrl) || !serverUrl.contains("p2p://")) {
            return null;
        }
        serverUrl = serverUrl.substring(serverUrl.indexOf("//") + 2);

        // String.split drops trailing empty strings, so a trailing slash as in "host/chan/" still
        // gives two parts, while "host/chan/x" gives three and is rejected.
        String[] serverId = serverUrl.split("/");

        if (serverId.length == 2) {
            return serverId;
        } else {
            return null;
        }
    }

    /**
     * Runs on the ForceTV thread; a bad address or an empty URL leaves the overlay showing and
     * nothing playing.
     */
    private void forceTvPlay() {
        String[] p2pInfo = getForceTvServerChannelId();
        if (p2pInfo == null) {
            return;
        }
        // The first part is passed as the server and the second as the channel; the returned URL
        // is what the video view opens.
        playbackUrl = forceTV.getPlayUrl(p2pInfo[0], p2pInfo[1]);
        if (!TextUtils.isEmpty(playbackUrl)) {
            // Playback has to start on the main thread, so it is posted to mHandler rather than
            // called here.
            mHandler.sendEmptyMessage(MSG_FORCE_UDP_FIRST_PLAY);
            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCE_TV_INFO,1 * 1000);
        }
    }

    //forceTV获取网络状态情况
    private void forceTvChannelInfo() {
        // Runs on the ForceTV thread and passes its result to the main thread through a message,
        // so the text view is only set on the main thread.
        logger.i("forceTvChannelInfo.....");
        String[] p2pInfo = getForceTvServerChannelId();
        if (p2pInfo == null) {
            return;
        }
        ForceTVChannelInfo info = forceTV.getChannelInfoListener(p2pInfo[1]);
        // A null result is replaced by a zero-speed record, so the display reads 0 rather than
        // keeping a stale value.
        if (info == null) {
            info = new ForceTVChannelInfo();
            info.setDownload_flowkbps("0");
        }
        Message msg = new Message();
        msg.what = MSG_FORCE_TV_SHOW_INFO;
        msg.obj = info;
        mHandler.sendMessage(msg);
    }

    private void forceTvShowInfo(ForceTVChannelInfo forceTVChannelInfo){

        String playSpeed = forceTVChannelInfo.getDownload_flowkbps();
        logger.i("forceTvShowInfo.....downloadFlowkbps=" + playSpeed);
        // An empty rate is treated as zero before parsing.
        long downloadFlowKbps = Long.parseLong(TextUtils.isEmpty(playSpeed) ? "0" : playSpeed);
        // Dividing the kilobit rate by 8 gives a byte figure, so a reported "800" shows as 100
        // with the kbs suffix.
        long kb = downloadFlowKbps / 8;  // 字节
        tvBuffer.setText((int) kb + getString(R.string.kbs));
    }
    /**
     * A history record for this drama asks the user before playing; without one, playback starts
     * at the beginning.
     */
    private void startPlayBack() {
        DramaHistory dramaHistory = HistoryDao.getInstance().getDramaHistoryByDramaId(dramaInfo.getDid());
        if (dramaHistory != null) {
            showRestorePlayBackDialog(dramaHistory);
        } else {
            ijkPlayer.setVideoPath(playbackUrl);
            ijkPlayer.start();
        }
    }
    private void showRestorePlayBackDialog(DramaHistory dramaHistory) {
        logger.i("Restore seekto =" + dramaHistory.getSeek());
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否要恢复进度");
        builder.setPositiveButton(getString(R.string.sure), (dialog, which) -> {
            long seek = dramaHistory.getSeek();
            ijkPlayer.setVideoPath(playbackUrl);
            // History stores seconds, and seekTo takes milliseconds, so a saved 95 becomes 95000.
            ijkPlayer.seekTo((int) (seek * 1000));
            ijkPlayer.start();
            dialog.dismiss();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {
            ijkPlayer.setVideoPath(playbackUrl);
            ijkPlayer.start();
            dialog.dismiss();
        });
        builder.create().show();
    }
    /**
     * The ForceTV stop runs on its own thread, while the view is stopped right away on the calling
     * thread.
     */
    private void stopPlay() {
        isPlayQueued = false;

        forceTVHandler.sendEmptyMessage(MSG_FORCE_TV_STOP);

        if (ijkPlayer != null) {
            ijkPlayer.stopPlayback();
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // BACK is consumed so the exit dialog can decide whether to finish; MENU and DPAD_CENTER
        // act and then still fall through to the superclass.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitActivityDialog();
                return true;
            case KeyEvent.KEYCODE_MENU:
                showFeedbackDialog();
                break;
            case KeyEvent.KEYCODE_DPAD_CENTER:

                if (ijkPlayer.isPlaying()) {
                    ijkPlayer.pause();
                }else {
                    ijkPlayer.start();
                }
                break;

        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * The report is sent only when the dialog closes with an item selected.
     */
    private void showFeedbackDialog() {
        final FeedbackSelectDialog selectDialog = new FeedbackSelectDialog(this, -1);
        selectDialog.setOnDismissListener((d) -> {
            if (selectDialog.getPos() != null) {
                commitAdvice(selectDialog.getPos().getId());
            }
        });
        selectDialog.showDialog(-1);
    }
    /**
     * EventBus delivers this on the main thread, and it takes the same throttled commitAdvice path
     * as the menu dialog.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackInfo info) {
        commitAdvice(info.getId());
    }
    private boolean canCommitAdvice = true;
    private void commitAdvice(int exception_id) {
        // An id of zero or a missing drama sends nothing and does not start the five-minute
        // lockout.
        if (exception_id == 0 || dramaInfo == null) {
            return;
        }
        // After one report, further reports only show a notice until the timer in setAdviceClock
        // sets the flag back.
        if (!canCommitAdvice) {
            showToast(getResources().getString(R.string.advice2));
            return;
        }
        canCommitAdvice = false;

        AjaxParams params = new AjaxParams();
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("exceptionId", exception_id + "");
            jsonObject.put("programId", dramaInfo.getDid());
            jsonObject.put("programType", "2");
            jsonObject.put("programName", dramaInfo.getDname());
            jsonObject.put("season", videoInfo.getSeason());
            jsonObject.put("episode", videoInfo.getEpisode());
            jsonObject.put("appName", getResources().getString(com.iplay.cell.R.string.app_name));
            jsonObject.put("appVersion", DeviceUtil.getVersionCode());
            jsonObject.put("boxModel", android.os.Build.MODEL);
            jsonObject.put("mac", MACUtils.getMac());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JSON is encrypted and sent as the single "JSONObject" form field; if encryption
        // throws, the field keeps its initial value.
        String json = jsonObject.toString();
        //加密
        String aesKey = "AES_KEY_PLACEHOLDER";
        String encryptAESURL = "";
        try {
            encryptAESURL = AESUtil.getInstance().encryptAESURL(json, aesKey);
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        try {
            params.put("JSONObject", encryptAESURL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The user notice and the lockout start before the request is posted, and the callback
        // ignores the result, so a failed post still locks reporting for five minutes.
        showToast(dramaInfo.getDname() + "(" + dramaInfo.getDid() + ")," + getResources().getString(R.string.advice1));
        setAdviceClock();

        AjaxUtil2 ajaxUtil = new AjaxUtil2();
        ajaxUtil.post(CommonConstant.URL.adviceUrl, params, new AdvicePostCallback());
    }
    private void showToast(String text) {
        Toast toast = new Toast(this);
        toast.setView(View.inflate(this, R.layout.toast, null));
        toast.setGravity(Gravity.RIGHT, 50, 500);
        TextView showTxt = toast.getView().findViewById(R.id.showTxt);
        showTxt.setText(text);
        toast.show();
    }
    /**
     * Both callbacks are empty, so the server response changes nothing on screen.
     */
    static class AdvicePostCallback implements AjaxUtil2.PostCallback {
        @Override
        public void Success(String json) {
        }

        @Override
        public void Failure(String errMsg, int errCode) {
        }

    }
    private Timer mAdviceTimer = new Timer();

    /**
     * A cancelled java.util.Timer cannot schedule new tasks, so each report cancels the previous
     * timer and creates a new one; the task then runs on that timer's own thread after 300000 ms.
     */
    private void setAdviceClock() {
        if (mAdviceTimer != null) {
            mAdviceTimer.cancel();
        }
        long time = 1000 * 60 * 5;// 5 minutes
        TimerTask cleanTask = new TimerTask() {

            @Override
            public void run() {
                canCommitAdvice = true;
            }
        };

        mAdviceTimer = new Timer();
        mAdviceTimer.schedule(cleanTask, time);
    }
    /**
     * Only the positive button finishes the activity; cancel just closes the dialog.
     */
    public void showExitActivityDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage(getString(R.string.vodlist_text10));
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            finish();
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }
    /**
     * Stores drama, season, episode and the current position as one history record through the
     * DAO's save-or-update call; startPlayBack reads it back by drama id.
     */
    private void saveHistory() {
        logger.i("saveHistory.... " );
        if (ijkPlayer != null) {
            DramaHistory dramaHistory = new DramaHistory();
            dramaHistory.setDramaname(dramaInfo.getDname());
            dramaHistory.setDramaid(dramaInfo.getDid());
            dramaHistory.setVideotype(dramaInfo.getMtype());
            dramaHistory.setSeason(videoInfo.getSeason());
            dramaHistory.setNum(videoInfo.getEpisode());
            dramaHistory.setDate("");
            long position = ijkPlayer.getCurrentPosition();//ms
            logger.i("saveHistory duration =...." + position);
            // Whole seconds are kept, so 95432 ms is saved as 95 and the restore seek lands at
            // 95000 ms.
            dramaHistory.setSeek((int) (position / 1000));//s
            HistoryDao.getInstance().saveOrUpdateDramaHistory(dramaHistory);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // History is saved before stopPlay so the position is read while the view still holds the
        // current stream.
        saveHistory();
        stopPlay();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mAdviceTimer != null) {
            mAdviceTimer.cancel();
        }
        // Ends the ForceTV thread once the stop that onStop queued has run.
        forceTVHandler.getLooper().quitSafely();
    }

    //音视频消息回调
    private Handler mHandler = new Handler() {
        // Posted from the ForceTV thread, so each case here runs on the main thread.
        @Override
        public void handleMessage(Message msg) {
            logger.i("mHandler.....msg.what=" + msg.what);

            if (isFinish) {
                return ;
            }

            switch (msg.what) {

                case MSG_FORCE_UDP_FIRST_PLAY:
                    startPlayBack();
                    break;
                case MSG_FORCE_TV_SHOW_INFO:
                    forceTvShowInfo((ForceTVChannelInfo) msg.obj);
                    break;
                // Saves, then clears any duplicate pending copy and reschedules itself, so once
                // posted, history is saved about once a minute.
                case MSG_SAVE_HISTORY:
                    saveHistory();
                    mHandler.removeMessages(MSG_SAVE_HISTORY);
                    mHandler.sendEmptyMessageDelayed(MSG_SAVE_HISTORY, 60 * 1000);
                    break;

            }
        }
    };

    /**
     * Bound to the ForceTV HandlerThread, so every ForceTV client call made here stays off the
     * main thread.
     */
    class ForceTVHandler extends Handler {

        ForceTVHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (isFinish) {
                return ;
            }
            switch (msg.what) {
                case MSG_FORCE_TV_PLAY:
                    forceTvPlay();
                    break;
                // Pending stats polls are dropped first so none runs after all channels have been
                // stopped.
                case MSG_FORCE_TV_STOP:
                    forceTVHandler.removeMessages(MSG_FORCE_TV_INFO);
                    ForceTV.stopAllChannels();
                    break;
                // Polls once a second, only while the loading overlay is visible; once it is
                // hidden, the chain stops until showLoadAnim(true) or forceTvPlay schedules it
                // again.
                case MSG_FORCE_TV_INFO:
                    if (rlLoadView.getVisibility() == View.VISIBLE) {
                        forceTvChannelInfo();
                        forceTVHandler.sendEmptyMessageDelayed(MSG_FORCE_TV_INFO, 1 * 1000);
                    } else {
                        forceTVHandler.removeMessages(MSG_FORCE_TV_INFO);
                    }
                    break;
            }
        }
    }

}
