package com.solvetia.ai.iplay.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * The app's background service, started once the network is up. It holds no work of its own.
 */
public class IPlayService extends Service {
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
