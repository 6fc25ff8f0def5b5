package com.velnero.play;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.cyvolio.aplyer.aplayerdemo.model.FeedbackEvent;
import com.cyvolio.aplyer.aplayerdemo.util.AjaxUtil2;
import com.dravano.player.R;
import com.drarilin.android.ForceTV;
import com.velnero.custom.SingleChoiceDialogFragment;

import net.tsz.afinal.http.AjaxParams;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Plays the "p2p://<server>/<channelId>" address in the video_url extra through the ForceTV
 * engine, under the title in the name extra. MENU opens the problem report chooser.
 */
public class VodPlayerVideoActivity extends Activity {
    private VideoView videoView;
    private ForceTV forceTV;
    private Handler forceTVHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vod_player_video);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        ((TextView) findViewById(R.id.vod_title)).setText(getIntent().getStringExtra("name"));
        videoView = findViewById(R.id.vod_video_view);
        forceTV = new ForceTV();
        // ForceTV calls are HTTP requests, so they run on this background looper.
        HandlerThread forceTVThread = new HandlerThread("ForceTV_Handler");
        forceTVThread.start();
        forceTVHandler = new Handler(forceTVThread.getLooper());
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        forceTVHandler.post(this::forceTvPlay);
    }

    @Override
    protected void onStop() {
        super.onStop();
        videoView.stopPlayback();
        forceTVHandler.post(ForceTV::stopAllChannels);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Queued work, such as the stop above, still runs before the thread ends.
        forceTVHandler.getLooper().quitSafely();
        super.onDestroy();
    }

    /**
     * Runs on the ForceTV thread; the engine's local address is played on the main thread.
     */
    private void forceTvPlay() {
        String url = getIntent().getStringExtra("video_url");
        if (TextUtils.isEmpty(url) || !url.contains("p2p://")) {
            return;
        }
        String[] serverId = url.substring(url.indexOf("//") + 2).split("/");
        if (serverId.length != 2) {
            return;
        }
        String playUrl = forceTV.getPlayUrl(serverId[0], serverId[1]);
        if (!TextUtils.isEmpty(playUrl)) {
            runOnUiThread(() -> {
                videoView.setVideoPath(playUrl);
                videoView.start();
            });
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            new SingleChoiceDialogFragment().show(getFragmentManager(), "feedback");
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Posts the picked problem type (1-6) with the programme and device extras as a form to the
     * adviceUrl extra. Without that extra (the module's own test start) nothing is sent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(FeedbackEvent event) {
        Intent intent = getIntent();
        String adviceUrl = intent.getStringExtra("adviceUrl");
        if (TextUtils.isEmpty(adviceUrl)) {
            return;
        }
        AjaxParams params = new AjaxParams();
        params.put("exceptionId", String.valueOf(event.getId()));
        params.put("programId", String.valueOf(intent.getIntExtra("programId", 0)));
        params.put("programType", intent.getStringExtra("type"));
        params.put("programName", intent.getStringExtra("name"));
        params.put("season", String.valueOf(intent.getIntExtra("season", 0)));
        params.put("episode", String.valueOf(intent.getIntExtra("episode", 0)));
        params.put("appName", intent.getStringExtra("appname"));
        params.put("appVersion", intent.getStringExtra("version"));
        params.put("boxModel", intent.getStringExtra("boxModel"));
        params.put("mac", intent.getStringExtra("mac"));
        new AjaxUtil2().post(adviceUrl, params, null);
        Toast.makeText(this, intent.getStringExtra("name") + "," + getString(R.string.advice1),
                Toast.LENGTH_LONG).show();
    }
}
