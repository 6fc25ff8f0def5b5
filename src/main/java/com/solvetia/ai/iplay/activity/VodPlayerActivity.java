/*
 * Plays one video-on-demand title or episode full screen with ExoPlayer, taking the stream address
 * from a ForceTV peer-to-peer channel that is resolved on a background thread. Each start (resume,
 * restart, next episode) posts a play message to ForceTVHandler. That handler turns the item's p2p
 * address into a playback URL and passes control back to the main-thread mHandler, which builds
 * and prepares the player. While the loading overlay is visible, the background thread polls the
 * channel's download speed once a second and the main thread displays it. The watch position is
 * stored per drama through HistoryDao on a timer and on pause, stop or new intent, and is offered
 * back as a resume point. The menu key sends encrypted feedback reports, limited by a timer.
 */
package com.solvetia.ai.iplay.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.aitak.model.DramaInfo;
import com.aitak.model.VideoInfo;
import com.solvetia.ai.iplay.MyApplication;
import com.solvetia.ai.iplay.dao.HistoryDao;
import com.solvetia.ai.iplay.model.DramaHistory;
import com.solvetia.ai.iplay.model.ForceTVChannelInfo;
import com.solvetia.ai.iplay.util.CommonConstant;
import com.solvetia.ai.iplay.util.DeviceUtil;
import com.solvetia.ai.iplay.util.MACUtils;
import com.solvetia.ai.iplay.util.TimeUtil;
import com.solvetia.ai.livetv.R;
import com.drarilin.android.ForceTV;
import com.velnero.play.ConfirmDialog;
import com.velnero.play.FeedbackSelectDialog;
import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackPreparer;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.source.dash.DashMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.source.smoothstreaming.SsMediaSource;
import com.google.android.exoplayer2.text.CaptionStyleCompat;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.MappingTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.util.Util;
import com.google.gson.Gson;
import com.cyvolio.aplyer.aplayerdemo.model.FeedbackInfo;

import ev.player.util.AESUtil;
import com.cyvolio.aplyer.aplayerdemo.util.AjaxUtil2;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.util.ArrayList;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class VodPlayerActivity extends BaseActivity implements PlaybackPreparer, PlayerControlView.VisibilityListener {
    private PlayerView playerView;
    private RelativeLayout rl_load;
    private ImageView loadingAnim;
    private TextView txt_Buffer;
    private boolean shouldAutoPlay;
    private DataSource.Factory dataSourceFactory;
    private SimpleExoPlayer player;
    private DefaultTrackSelector trackSelector;
    private TrackGroupArray lastSeenTrackGroupArray;

    /**
     * Installed as the process-wide default cookie handler in initWidget; ACCEPT_ORIGINAL_SERVER
     * keeps only cookies whose domain matches the server that set them.
     */
    private static final CookieManager DEFAULT_COOKIE_MANAGER;

    static {
        DEFAULT_COOKIE_MANAGER = new CookieManager();
        DEFAULT_COOKIE_MANAGER.setCookiePolicy(CookiePolicy.ACCEPT_ORIGINAL_SERVER);
    }

    /**
     * Created in onCreate and used on the ForceTVHandler thread to resolve play URLs and read
     * channel statistics.
     */
    private ForceTV forceTV = null;
    private ForceTVHandler forceTVHandler;

    private DramaInfo dramaInfo;
    private VideoInfo videoInfo;
    private ArrayList<VideoInfo> episodesList;
    private String playbackUrl;
    /**
     * Either loaded from HistoryDao or newly built in startPlayback; set to null when playback
     * ends, which makes saveHistory skip.
     */
    private DramaHistory playHistory;

    /**
     * Set by onStop and onDestroy and cleared by onResume; while it is true, both handlers drop
     * every message they receive.
     */
    private boolean isFinish = false;
    /**
     * PLAY, STOP and INFO are handled on ForceTVHandler's thread; SHOWINFO, FIRSTPLAY and
     * SAVE_HISTORY are handled on the main-thread mHandler.
     */
    private final int MSG_FORCETV_PLAY = 10002;
    private final int MSG_FORCETV_STOP = 10003;
    private final int MSG_FORCETV_INFO = 10004;
    private final int MSG_FORCETV_SHOWINFO = 10005;
    private final int MSG_FORCE_UDP_FIRSTPLAY = 10006;
    private final int MSG_SAVE_HISTORY = 10009;

    private final int DIALOG_SELECT_REQID = 104;
    /**
     * Cleared when a report is sent and set again by the setAdviceClock timer 300 s later.
     */
    private boolean canCommitAdvice = true;
    /**
     * Replaced by a new Timer on each report and cancelled in exit.
     */
    private Timer mAdviceTimer = new Timer();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        forceTV = new ForceTV();
        setContentView(R.layout.activity_exo_vod_player);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // initWidget must run first, because initData writes to txt_Buffer.
        initWidget();
        initData();
    }

    private void initData() {
        txt_Buffer.setText("");
        dramaInfo = getIntent().getParcelableExtra("dramaInfo");
        videoInfo = getIntent().getParcelableExtra("videoInfo");
        // An mtype of 2 is the one case that reads an episode list, and only then can
        // autoPlayNextEpisodes advance.
        if (dramaInfo.getMtype() == 2) {
            episodesList = getIntent().getParcelableArrayListExtra("episodes_list");
            logger.i("episodesList init size=" + episodesList.size());
        }
        // The thread lives until onDestroy quits its looper, which keeps ForceTV calls off the
        // main thread.
        HandlerThread forceTVThread = new HandlerThread("ForceTV_Handler");
        forceTVThread.start();
        forceTVHandler = new ForceTVHandler(forceTVThread.getLooper());

    }

    private void startPlay() {
        showLoadAnim(true);
        // Because any pending play message is removed first, onRestart followed by onResume queues
        // one play request rather than two, unless the first request was already handled.
        forceTVHandler.removeMessages(MSG_FORCETV_PLAY);
        forceTVHandler.sendEmptyMessage(MSG_FORCETV_PLAY);
    }

    private void startPlayback() {
        // The player is built once and reused, including for the next episode after STATE_ENDED.
        // releasePlayer nulls it, so the next start builds a fresh player that takes over
        // shouldAutoPlay.
        if (player == null) {
            TrackSelection.Factory videoTrackSelectionFactory = new AdaptiveTrackSelection.Factory();
            trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
            // Resetting this makes the new player's first onTracksChanged always check track
            // support.
            lastSeenTrackGroupArray = null;
            player = ExoPlayerFactory.newSimpleInstance(context, trackSelector);
            player.addListener(new PlayerEventListener());
            player.setPlayWhenReady(shouldAutoPlay);
            CaptionStyleCompat style = new CaptionStyleCompat(Color.WHITE, Color.TRANSPARENT, Color.TRANSPARENT,
                    CaptionStyleCompat.EDGE_TYPE_NONE, Color.WHITE, null);
            playerView.getSubtitleView().setStyle(style);
            playerView.setPlayer(player);
            playerView.setPlaybackPreparer(this);
        }

        Uri uri = Uri.parse(playbackUrl);
        // buildMediaSource reads dataSourceFactory, so it must be set just before that call.
        dataSourceFactory = MyApplication.getInstance().buildDataSourceFactory();
        MediaSource mediaSource = buildMediaSource(uri);
        logger.i("dramaInfo id=" + dramaInfo.getDid());
        playHistory = HistoryDao.getInstance().getDramaHistoryByDramaId(dramaInfo.getDid());
        // Resume is offered only when the stored position is at least 10 s. For example, a seek of
        // 9 skips the dialog and starts from zero with a new record.
        if (playHistory != null && playHistory.getSeek() >= 10) {
            logger.i("playHistory=" + new Gson().toJson(playHistory));
            showRestorePlayBackDialog(playHistory, mediaSource);
        } else {
            playHistory = new DramaHistory();
            playHistory.setDramaname(dramaInfo.getDname());
            playHistory.setDramaid(dramaInfo.getDid());
            playHistory.setVideotype(dramaInfo.getMtype());
            playHistory.setImage(dramaInfo.getImage());
            playHistory.setSeason(videoInfo.getSeason());
            playHistory.setNum(videoInfo.getEpisode());
            // resetPosition true starts from the beginning.
            player.prepare(mediaSource, true, false);
        }
    }

    private void showRestorePlayBackDialog(DramaHistory dramaHistory, MediaSource mediaSource) {
        logger.i("Restore seekto =" + dramaHistory.getSeek() * 1000);
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage(getString(R.string.restore_the_playback));
        builder.setPositiveButton(getString(R.string.sure),
                (dialog, which) -> {
                    // The stored seek is in seconds, so 125 becomes 125000 ms. Seeking before
                    // prepare with resetPosition false keeps that position once the source loads.
                    player.seekTo(dramaHistory.getSeek() * 1000);
                    player.prepare(mediaSource, false, false);
                    dialog.dismiss();
                });
        builder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> {
                    // Declining starts from zero, while playHistory stays the loaded record, so
                    // later saves overwrite its position.
                    player.prepare(mediaSource, true, false);
                    dialog.dismiss();
                });
        builder.create().show();
    }

    private void showLoadAnim(boolean isShow) {
        if (isShow) {
            // Showing the overlay also starts the one-second speed polling chain, which
            // ForceTVHandler continues only while rl_load stays visible.
            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1000);
            rl_load.setVisibility(View.VISIBLE);
            // The loading image's background must be an AnimationDrawable, or this cast throws.
            AnimationDrawable anim = (AnimationDrawable) loadingAnim.getBackground();
            anim.start();
        } else {
            forceTVHandler.removeMessages(MSG_FORCETV_INFO);
            rl_load.setVisibility(View.GONE);
            AnimationDrawable anim = (AnimationDrawable) loadingAnim.getBackground();
            anim.stop();
        }
    }

    private void initEvent() {
        playerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves each touch to the view's own handling.
                return false;
            }
        });
    }

    private void initWidget() {
        rl_load = findViewById(R.id.rl_load);
        rl_load.setVisibility(View.GONE);
        loadingAnim = findViewById(R.id.loading_iv);
        txt_Buffer = findViewById(R.id.txt_Buffer);
        shouldAutoPlay = true;
        // The identity check installs the manager only when a different handler is the default.
        if (CookieHandler.getDefault() != DEFAULT_COOKIE_MANAGER) {
            CookieHandler.setDefault(DEFAULT_COOKIE_MANAGER);
        }
        playerView = findViewById(R.id.player_view);
        playerView.setControllerVisibilityListener(this);
        // Focus lets key events reach the player view.
        playerView.requestFocus();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onResume also calls startPlay right after this; the removal in startPlay keeps the
        // requests from doubling.
        startPlay();
    }

    @Override
    protected void onResume() {
        // This is cleared before startPlay so that both handlers accept messages again after
        // onStop.
        isFinish = false;
        startPlay();
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        isFinish = true;
        // Quitting ends the background thread, and any messages still queued there are discarded.
        forceTVHandler.getLooper().quit();
        if (mHandler != null) {
            // Drops pending save, speed-display and first-play messages so that none run after
            // destruction.
            mHandler.removeCallbacksAndMessages(null);
        }
        exit();
        super.onDestroy();
    }

    @Override
    protected void onStop() {
        super.onStop();
        logger.i("onStop");
        // stopPlay calls saveHistory directly, so the save still runs even though the handlers now
        // ignore messages.
        isFinish = true;
        stopPlay();
    }

    private void stopPlay() {
        // The save must come before the release, because it reads the player's current position.
        saveHistory();
        releasePlayer();
        forceTVHandler.sendEmptyMessage(MSG_FORCETV_STOP);
        forceTVHandler.removeMessages(MSG_FORCETV_INFO);
    }

    private void saveHistory() {
        logger.i("saveHistory.... " + (player == null));
        if (player != null && playHistory != null) {
            // The timestamp has minute precision.
            playHistory.setDate(TimeUtil.date2String(new Date(), "yyyy-MM-dd HH:mm"));
            long position = player.getCurrentPosition();
            logger.i("saveHistory duration=" + position);
            // Milliseconds are truncated to whole seconds: 95400 ms becomes 95.
            int second = (int) (position / 1000);
            logger.i("saveHistory second=" + second);
            playHistory.setSeek(second);
            HistoryDao.getInstance().saveOrUpdateDramaHistory(playHistory);
        }
    }

    private void exit() {
        // Cancelling stops a pending reset of canCommitAdvice from running after the activity is
        // gone.
        if (mAdviceTimer != null)
            mAdviceTimer.cancel();
    }

    private void showToast(String str) {
        Toast toast = new Toast(this);
        View v = View.inflate(this, R.layout.toast, null);
        TextView txt = (TextView) v.findViewById(R.id.showTxt);
        txt.setText(str);
        toast.setView(v);
        toast.setGravity(Gravity.RIGHT, 50, 500);
        toast.show();
    }

    private void setAdviceClock() {
        // A cancelled Timer cannot schedule again, so a new one is created, and only one reset is
        // ever pending.
        if (mAdviceTimer != null)
            mAdviceTimer.cancel();
        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                canCommitAdvice = true;
            }
        };
        Timer timer = new Timer();
        // 300 * 1000 ms is a five-minute window.
        timer.schedule(t, 300 * 1000);
        mAdviceTimer = timer;
    }

    private String[] getForceTvServerChannelId() {
        String url = videoInfo.getP2purl();
        if (!TextUtils.isEmpty(url) && url.contains("p2p://")) {
            // Takes everything after the first "//" in the string.
            String channelId = url.substring(url.indexOf("//") + 2);
            String[] arrayChannelId = channelId.split("/");
            if (arrayChannelId.length == 2) {
                return arrayChannelId;
            }
        }
        return null;
    }

    private void forceTvPlay() {
        String[] arrayChannelId = getForceTvServerChannelId();
        if (arrayChannelId == null)
            return;
        // This runs on the ForceTVHandler thread; startPlayback reads playbackUrl later on the
        // main thread through FIRSTPLAY.
        playbackUrl = forceTV.getPlayUrl(arrayChannelId[0], arrayChannelId[1]);
        if (!TextUtils.isEmpty(playbackUrl)) {
            mHandler.sendEmptyMessage(MSG_FORCE_UDP_FIRSTPLAY);
            // A resolved URL also schedules a speed poll one second later.
            forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1000);
        }
    }

    private void forceTvChannelInfo() {
        logger.i("forceTvChannelInfo.....");
        String[] arrayChannelId = getForceTvServerChannelId();
        if (arrayChannelId == null)
            return;
        // Only the second part of the address is used to look up statistics.
        ForceTVChannelInfo channelinfo = forceTV.getChannelInfoListener(arrayChannelId[1]);
        if (channelinfo == null) {
            // A zero speed stands in when no info is returned, so the display still updates.
            channelinfo = new ForceTVChannelInfo();
            channelinfo.setDownload_flowkbps("0");
        }

        // The info is sent to the main thread because txt_Buffer can only be changed there.
        Message msg = new Message();
        msg.what = MSG_FORCETV_SHOWINFO;
        msg.obj = channelinfo;
        mHandler.sendMessage(msg);
    }

    private void forceTvShowInfo(ForceTVChannelInfo channelinfo) {
        String downloadFlowkbps = channelinfo.getDownload_flowkbps();
        logger.i("forceTvShowInfo.....downloadFlowkbps=" + downloadFlowkbps);
        if (TextUtils.isEmpty(downloadFlowkbps)) {
            downloadFlowkbps = "0";
        }
        // Dividing by 8 turns "1600" into 200; integer division drops any fraction.
        long kbs = Long.parseLong(downloadFlowkbps) / 8;
        txt_Buffer.setText(((int) kbs) + getString(R.string.kbs));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackInfo msg) {
        commitAdvice(msg.getId());
    }

    private void commitAdvice(int errno) {
        String errString = "";
        // An id of 0 sends nothing.
        if (errno == 0) {
            return;
        }
        if (dramaInfo == null) {
            return;
        }
        // Within 300 s of the last report, the user only gets a toast.
        if (!canCommitAdvice) {
            showToast(getResources().getString(R.string.advice2));
            return;
        }
        // The flag is cleared before the request, so a failed post still counts toward the limit.
        canCommitAdvice = false;
        AjaxParams params = new AjaxParams();
        JSONObject j = new JSONObject();
        try {
            // If any put throws, the partly filled object is still serialized and sent.
            j.put("exceptionId", "" + errno);
            j.put("programId", dramaInfo.getDid());
            j.put("programType", "2");
            j.put("programName", dramaInfo.getDname());
            j.put("season", videoInfo.getSeason());
            j.put("episode", videoInfo.getEpisode());
            j.put("appName", getResources().getString(com.iplay.cell.R.string.app_name));
            j.put("appVersion", DeviceUtil.getVersionCode());
            j.put("boxModel", android.os.Build.MODEL);
            j.put("mac", MACUtils.getMac());
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        String res = j.toString();
        try {
            // If encryption throws, errString keeps its initial value, and that value is posted.
            errString = AESUtil.getInstance().encryptAESURL(res, "AES_KEY_PLACEHOLDER");
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            params.put("JSONObject", errString);
        } catch (Exception e) {
            e.printStackTrace();
        }
        showToast(dramaInfo.getDname() + "(" + dramaInfo.getDid() + ")," + getResources().getString(R.string.advice1));
        // Starts the 300 s window before the request is sent.
        setAdviceClock();
        new AjaxUtil2().post(CommonConstant.URL.adviceUrl, params, new AdvicePostCallback());
    }

    /**
     * Both callbacks are empty, so the post's outcome changes no state here.
     */
    static class AdvicePostCallback implements AjaxUtil2.PostCallback {

        @Override
        public void Success(String result) {

        }

        @Override
        public void Failure(String strMsg, int errorNo) {

        }
    }

    /**
     * Playback is stopped here, and onResume, which follows a new intent, starts the new title.
     */
    @Override
    public void onNewIntent(Intent intent) {
        // Stopping before the extras are swapped saves history for the outgoing drama using its
        // own playHistory.
        stopPlay();
        // The new title plays even if the previous one was paused when it was released.
        shouldAutoPlay = true;
        setIntent(intent);
        dramaInfo = intent.getParcelableExtra("dramaInfo");
        videoInfo = intent.getParcelableExtra("videoInfo");
        if (dramaInfo.getMtype() == 2) {
            episodesList = intent.getParcelableArrayListExtra("episodes_list");
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // onStop runs stopPlay again, but the player is already null by then, so the second save
        // is skipped.
        stopPlay();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // playerView gets each key first; only keys it leaves unhandled reach
        // super.dispatchKeyEvent, which is what calls onKeyDown.
        return playerView.dispatchKeyEvent(event) || super.dispatchKeyEvent(event);
    }

    private MediaSource buildMediaSource(Uri uri) {
        return buildMediaSource(uri, null);
    }

    private MediaSource buildMediaSource(Uri uri, String overrideExtension) {
        // The type is inferred from the URI's extension or the override; for example, a path
        // ending in .m3u8 maps to HLS.
        int type = Util.inferContentType(uri, overrideExtension);
        MediaSource mediaSource;
        switch (type) {
            case C.TYPE_DASH:
                mediaSource = new DashMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                break;
            case C.TYPE_SS:
                mediaSource = new SsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                break;
            case C.TYPE_HLS:
                mediaSource = new HlsMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                break;
            case C.TYPE_OTHER:
                mediaSource = new ExtractorMediaSource.Factory(dataSourceFactory).createMediaSource(uri);
                break;
            default:
                // Other types throw, and startPlayback does not catch the exception.
                throw new IllegalStateException("Unsupported type: " + type);
        }
        return mediaSource;
    }

    private void releasePlayer() {
        // On the main thread, runOnUiThread runs the block at once, so each lifecycle caller has
        // released the player before stopPlay goes on.
        runOnUiThread(() -> {
            if (player != null) {
                // Keeps the play/pause state for the next player built in startPlayback.
                shouldAutoPlay = player.getPlayWhenReady();
                player.release();
                player = null;
                trackSelector = null;
            }
        });
    }

    @Override
    public void preparePlayback() {
    }

    @Override
    public void onVisibilityChange(int visibility) {
    }

    private class PlayerEventListener implements Player.EventListener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
            logger.i("playbackState =" + playbackState);
            switch (playbackState) {
                case Player.STATE_BUFFERING:
                    // Idle and buffering both show the overlay, which restarts the speed polling.
                    showLoadAnim(true);
                    break;
                case Player.STATE_IDLE:
                    showLoadAnim(true);
                    break;
                case Player.STATE_READY:
                    showLoadAnim(false);
                    // The first save happens 60 s after ready, then every 30 s. Each READY posts
                    // another message, but handling one removes the rest, so only one chain
                    // survives.
                    mHandler.sendEmptyMessageDelayed(MSG_SAVE_HISTORY, 60000);
                    break;

                case Player.STATE_ENDED:
                    // Deleting the history means a finished item is not offered for resume;
                    // nulling playHistory stops a later saveHistory from writing it back.
                    HistoryDao.getInstance().deleteDramaHistoryByDramaId(dramaInfo.getDid());
                    playHistory = null;
                    // The next episode plays only when an episode list was passed in.
                    if (dramaInfo.getMtype() == 2 && episodesList != null && !episodesList.isEmpty()) {
                        autoPlayNextEpisodes();
                    } else {
                        finish();
                    }
                    break;
            }
        }

        @Override
        public void onPlayerError(ExoPlaybackException e) {
            switch (e.type) {
                case ExoPlaybackException.TYPE_SOURCE:
                    logger.i("ExoPlaybackException TYPE_SOURCE=" + e.getSourceException());
                    break;
                case ExoPlaybackException.TYPE_RENDERER:
                    logger.i("ExoPlaybackException TYPE_RENDERER=" + e.getRendererException());
                    break;
                case ExoPlaybackException.TYPE_UNEXPECTED:
                    logger.i("ExoPlaybackException TYPE_UNEXPECTED=" + e.getUnexpectedException());
                    break;
            }
        }

        @Override
        public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {
            // Reference comparison, so only a new set of track groups is checked again.
            if (trackGroups != lastSeenTrackGroupArray) {
                MappingTrackSelector.MappedTrackInfo mappedTrackInfo = trackSelector.getCurrentMappedTrackInfo();
                if (mappedTrackInfo != null) {
                    // A toast appears only when renderers exist for the type but none of its
                    // tracks is supported.
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_VIDEO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_video);
                    }
                    if (mappedTrackInfo.getTypeSupport(C.TRACK_TYPE_AUDIO)
                            == MappingTrackSelector.MappedTrackInfo.RENDERER_SUPPORT_UNSUPPORTED_TRACKS) {
                        showToast(R.string.error_unsupported_audio);
                    }
                }
                lastSeenTrackGroupArray = trackGroups;
            }
        }

    }

    private void showToast(int resId) {
        showToast(getString(resId));
    }

    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            logger.i("mHandler.....msg.what=" + msg.what);
            // Messages are dropped after onStop or onDestroy until onResume clears the flag.
            if (isFinish) {
                return;
            }
            switch (msg.what) {
                case MSG_SAVE_HISTORY:
                    saveHistory();
                    // Removing before rescheduling keeps at most one save pending.
                    mHandler.removeMessages(MSG_SAVE_HISTORY);
                    mHandler.sendEmptyMessageDelayed(MSG_SAVE_HISTORY, 30 * 1000);
                    break;
                case MSG_FORCETV_SHOWINFO:
                    forceTvShowInfo((ForceTVChannelInfo) msg.obj);
                    break;
                case MSG_FORCE_UDP_FIRSTPLAY:
                    // Runs on the main thread, where the player is created and attached to
                    // playerView.
                    startPlayback();
                    break;
                default:
                    break;
            }
        }

    };

    private void autoPlayNextEpisodes(){
        int index = -1;
        for(int i = 0; i < episodesList.size(); i++){
            if(episodesList.get(i).getVideoid() == videoInfo.getVideoid()){
                index = i;
                break;
            }
        }
        logger.i("index="+index+",episodesList size="+episodesList.size());
        // For example, with ids [5, 6, 7] and current 6, index goes 1 then 2 and 7 plays. With
        // current 7, index reaches 3, which equals the size, so the activity finishes; with no
        // match it also finishes.
        if (index >= 0) {
            index++;
            if(index<episodesList.size()){
                videoInfo = episodesList.get(index);
                // startPlay resolves the new episode's p2p address, and the existing player is
                // reused for it.
                startPlay();
            }else{
                finish();
            }
        }else{
            finish();
        }
    }

    class ForceTVHandler extends Handler {
        ForceTVHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are ignored while isFinish is true.
            if (isFinish) {
                return;
            }
            switch (msg.what) {
                case MSG_FORCETV_PLAY:
                    forceTvPlay();
                    break;
                case MSG_FORCETV_STOP:
                    forceTVHandler.removeMessages(MSG_FORCETV_INFO);
                    // This static call stops every channel, not only the current one.
                    ForceTV.stopAllChannels();
                    break;
                case MSG_FORCETV_INFO:
                    // Polling continues while the overlay is visible; once it is hidden, the chain
                    // ends and pending polls are cleared.
                    if (rl_load.getVisibility() == View.VISIBLE) {
                        forceTvChannelInfo();
                        forceTVHandler.sendEmptyMessageDelayed(MSG_FORCETV_INFO, 1000);
                    } else {
                        forceTVHandler.removeMessages(MSG_FORCETV_INFO);
                    }
                    break;
            }
        }
    }

    private void showFeedbackDialog() {
        FeedbackSelectDialog customDialog = new FeedbackSelectDialog(
                this, DIALOG_SELECT_REQID);
        customDialog.setOnDismissListener(dialog -> {
            // Dismissing without a selection sends nothing.
            if (customDialog.getPos() != null) {
                commitAdvice(customDialog.getPos().getId());
            }
        });
        customDialog.showDialog(-1);
    }

    /**
     * Every key other than back still falls through to the default handling after the cases below;
     * back is left to the exit dialog.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Back is consumed here; the activity finishes only if the user confirms.
                showExitActivityDialog();
                return true;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                playerView.getController().setVisibility(View.VISIBLE);
                // The controller is made visible so the change in position can be seen.
                playerView.getController().fastForward();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                playerView.getController().setVisibility(View.VISIBLE);
                playerView.getController().rewind();
                break;
            case KeyEvent.KEYCODE_MENU:
                showFeedbackDialog();
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

    public void showExitActivityDialog() {
        ConfirmDialog.Builder builder = new ConfirmDialog.Builder(this);
        builder.setMessage(getString(R.string.vodlist_text10));
        builder.setPositiveButton(getString(R.string.ok),
                (dialog, which) -> {
                    dialog.dismiss();
                    finish();
                });
        builder.setNegativeButton(getString(R.string.cancel),
                (dialog, which) -> dialog.dismiss());
        builder.create().show();
    }
}
