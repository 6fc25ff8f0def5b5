/*
 * Starts the player library, picks a video name, stream URL and subtitle URL, then opens the
 * playback activity with them. onCreate resets the VOD list status, loads the library and stores
 * the load result in a static flag, then posts message 1 to its own handler. The handler calls
 * openVideoActivity, which starts the playback activity only when that flag is 1; otherwise it
 * logs and returns, and nothing retries.
 */
package com.dravano.player;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.velnero.play.MGplayer;
import com.velnero.play.VODplayer;
import com.velnero.play.VodPlayerVideoActivity;

public class MiragePlayer extends Activity{
    
    private static String TAG = "MiragePlayer";
    private String mvideourl = null;
    private String mvideoname = null;
    private String msuburl = null;
    /**
     * Holds the result of MGplayer.tload; openVideoActivity launches only when it equals 1.
     */
    private static int nInitFlag = 0;
    public static int memoryCacheSize;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        VODplayer.initVodListStatus(0, 0);
        // Must run before message 1 is sent, because the handler's launch depends on the flag set
        // here.
        nInitFlag = MGplayer.tload(this);
        
        mvideoname = getIntent().getStringExtra("videoname");
        mvideourl = getIntent().getStringExtra("videourl");
        msuburl = getIntent().getStringExtra("subtitle");
        // When no name extra is given, "vod" is used.
        if(mvideoname == null)
            mvideoname = "vod";
        // Fixed stream and subtitle override the intent extras
        mvideourl = "p2p://media.sample.example:7001/598de8820001d6fb0676127a783e0cd3";
        msuburl = "http://media.sample.example/vod/subtitle/acao/aliados.srt";
        // The message is handled on this thread's looper after onCreate returns, so the launch
        // happens after creation finishes rather than inside it.
        if(wHandler!= null && mvideourl != null)
            wHandler.sendEmptyMessage(1);
    }

    private Handler wHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    openVideoActivity(mvideourl, mvideoname, msuburl);
                    break;
            }
        }
    };

    public void openVideoActivity(String videoUrl, String vodname, String subUrl){
        if(nInitFlag != 1){
            Log.d(TAG, "just wait a moment to init");
            return;
        }
        // id, type and num go as the string "0", but collect goes as an int 0.
        Intent intent = new Intent(this, VodPlayerVideoActivity.class);
        intent.putExtra("id", "0");
        intent.putExtra("type", "0");
        intent.putExtra("num", "0");
        intent.putExtra("video_url", videoUrl);
        intent.putExtra("collect", 0);
        intent.putExtra("name", vodname);
        intent.putExtra("sub", subUrl);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        MGplayer.MyPrintln("MiragePlayer,onDestroy");
        super.onDestroy();
        this.finish();
    }
}
