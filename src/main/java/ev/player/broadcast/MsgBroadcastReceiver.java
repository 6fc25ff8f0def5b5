package ev.player.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Receives "etv.live.update" and shows the broadcast's "msg" text as a Toast on the live screen.
 */
public class MsgBroadcastReceiver extends BroadcastReceiver {
    private final Activity mActivity;

    public MsgBroadcastReceiver(Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String msg = intent.getStringExtra("msg");
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(mActivity, msg, Toast.LENGTH_LONG).show();
    }
}
