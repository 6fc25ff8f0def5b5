package com.iplay.cell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.iplay.stub.StandInServers;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/**
 * The host as a TV box, for the start and the tests: the stand-in servers up, no telephony, the
 * manifest's permissions granted, the services the app starts created, the main looper run in step
 * with real time.
 */
public final class TvBox {

    private static final Map<String, ServiceController<? extends Service>> services = new HashMap<>();

    private TvBox() {
    }

    public static Application setUp() throws Exception {
        StandInServers.startAll();
        services.clear();
        // A new EventBus per test: Robolectric drops the main queue between tests, and an EventBus
        // whose main-thread delivery was queued then would count itself busy for good.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE))
                .setPhoneType(TelephonyManager.PHONE_TYPE_NONE);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        return app;
    }

    /** Creates the services the app started and destroys those it stopped, as the system would. */
    @SuppressWarnings("unchecked")
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            String name = intent.getComponent().getClassName();
            if (services.containsKey(name)) continue;
            try {
                services.put(name, Robolectric.buildService((Class<? extends Service>) Class.forName(name), intent)
                        .create().startCommand(0, 1));
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        for (Intent intent; (intent = shadowOf(app).getNextStoppedService()) != null; ) {
            ServiceController<? extends Service> running = services.remove(intent.getComponent().getClassName());
            if (running != null) running.destroy();
        }
    }

    /** Runs the main looper in step with real time for the given milliseconds. */
    public static void run(long ms) {
        waitFor(() -> false, ms);
    }

    /** Runs the main looper in step with real time until the condition holds; false on time-out. */
    public static boolean waitFor(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            runServices();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return true;
            if (System.currentTimeMillis() >= end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}
