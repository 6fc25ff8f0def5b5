package com.solvetia.ai.iplay.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;

import com.solvetia.ai.iplay.model.FinishEvent;
import com.solvetia.ai.iplay.model.StateEvent;
import com.solvetia.ai.iplay.util.Logger;
import com.solvetia.ai.livetv.R;

import ev.player.dialog.LoginDialog;

import net.tsz.afinal.FinalActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Base of every screen: @ViewInject fields (FinalActivity), EventBus registration for the life of
 * the screen, the log, the shared login dialog and a loading mask.
 */
public abstract class BaseActivity extends FinalActivity {
    protected Logger logger = Logger.getInstance();
    protected Context context;
    protected LoginDialog loginDialog;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    protected void showLoadingDialog() {
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setMessage(getString(R.string.loading));
            loadingDialog.setCancelable(false);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    protected void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateEvent event) {
    }

    /**
     * Delivered on the posting thread, so the screens close before the poster ends the process.
     */
    @Subscribe
    public void onEventMainThread(FinishEvent event) {
        finish();
    }
}
