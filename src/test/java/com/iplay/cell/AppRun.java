package com.iplay.cell;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start (not a test): runs {@link AppRunScenario} through JUnit so that Robolectric sets up the
 * host, then ends the JVM (Robolectric's main thread is not a daemon).
 */
public final class AppRun {
    public static void main(String[] args) {
        Result r = new JUnitCore().run(AppRunScenario.class);
        for (Failure f : r.getFailures()) {
            System.out.println("FAILURE: " + f.getTrace());
        }
        System.exit(r.wasSuccessful() ? 0 : 1);
    }
}
