/*
 * Drives the app by hand under Robolectric. run() opens the launcher activity, then loops over
 * trimmed lines that a daemon thread reads from standard input, and on each pass advances the main
 * looper by the real time that has passed. Each line goes to command(), which acts on the window
 * that has input: a shown dialog of the top activity, else that activity. follow() then opens
 * started activities, runs services and drops finished ones until nothing changes, and print()
 * writes the screen when its text differs. The controllers sit in a stack whose head is the
 * activity on screen; the loop ends when the stack empties, the process is killed or "quit"
 * arrives.
 */
package com.iplay.cell;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.os.Process;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/**
 * Runs the app as a TV box: the manifest's launcher activity, the activities it starts, keys and
 * text from standard input (one per line), and what the screen shows after each change.
 */
@RunWith(RobolectricTestRunner.class)
public class AppRunScenario {

    /**
     * Head first: push and peek work at the head, so peek() is the activity on screen; open()
     * pushes and dropFinished() removes.
     */
    private final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
    /**
     * The last screen text written, so print() writes only changes; it starts empty, so the first
     * screen always prints.
     */
    private String shown = "";
    /**
     * Compared by identity, so each toast is reported once however many passes see it.
     */
    private Toast lastToast;

    @Test
    public void run() throws Exception {
        // Must come before any activity is built: it grants the manifest's permissions and sets
        // the phone type that the app reads when it starts.
        Application app = TvBox.setUp();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        // Takes the first activity that resolves for the launcher intent; get(0) throws if the
        // manifest declares none.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        // setClassName makes the query intent explicit, and open() needs the component to load the
        // class.
        open(launch.setClassName(app, launcher.activityInfo.name));

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        // readLine blocks, so input is read on its own thread and handed over through the queue;
        // the looper is still driven only from this thread.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line.trim());
            } catch (Exception ignored) {
            }
            // End of input, or a read error, ends the run as if "quit" had been typed.
            lines.add("quit");
        });
        // A daemon, so a reader still blocked on input does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        long last = System.currentTimeMillis();
        while (!stack.isEmpty() && !ShadowProcess.wasKilled(Process.myPid())) {
            // Waits at most 50 ms, so the looper keeps advancing and timed screens are followed
            // even when no input comes.
            String line = lines.poll(50, TimeUnit.MILLISECONDS);
            long now = System.currentTimeMillis();
            // Moves the paused main looper on by the wall-clock time since the last pass, so
            // delayed messages fire on time; 120 ms passed runs everything due within 120 ms.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            if (line != null && !line.isEmpty()) {
                System.out.println("> " + line);
                // break skips follow(), so the last screen is not printed a second time.
                if (line.equals("quit")) break;
                try {
                    command(line);
                } catch (RuntimeException e) {
                    // A failing command, such as an unknown key or view name, is printed and the
                    // loop goes on.
                    System.out.println("! " + e);
                }
            }
            // Runs on every pass, with or without input, so activities started by timers or
            // services are picked up.
            follow();
        }
        System.out.println(ShadowProcess.wasKilled(Process.myPid()) ? "the app ended its process" : "bye");
    }

    /**
     * Opens activities the app started and drops those that finished, until neither is left (either
     * may come of the other, or of the services run); prints the screen if it changed.
     */
    private void follow() {
        Application app = RuntimeEnvironment.getApplication();
        // Repeats because each step can make work for the others: a new service may start an
        // activity, a new activity may finish at once, and the one resumed beneath may start
        // another. It stops once no start is pending and no stacked activity is finishing.
        do {
            // Takes every queued start before services run; open() runs setup(), which may queue
            // more starts.
            for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) open(next);
            TvBox.runServices();
            dropFinished();
        } while (shadowOf(app).peekNextStartedActivity() != null
                || stack.stream().anyMatch(controller -> controller.get().isFinishing()));
        print();
    }

    /**
     * Destroys each finished activity wherever it stands, as the system would (the top one is paused
     * and stopped first; those below were when covered), and resumes the one that comes on top.
     */
    private void dropFinished() {
        // Kept so that after removal the code can tell whether a different activity now stands on
        // top.
        ActivityController<? extends Activity> top = stack.peek();
        for (Iterator<ActivityController<? extends Activity>> all = stack.iterator(); all.hasNext(); ) {
            ActivityController<? extends Activity> controller = all.next();
            if (!controller.get().isFinishing()) continue;
            all.remove();
            // Only the top activity is resumed, so only it needs pause and stop; the others were
            // stopped by open() when they were covered.
            if (controller == top) controller.pause().stop();
            controller.destroy();
        }
        // With [B finishing, A], B is paused, stopped and destroyed and A is restarted and
        // resumed; if the top did not finish, nothing is resumed.
        if (!stack.isEmpty() && stack.peek() != top) stack.peek().restart().resume();
        // Runs the messages the lifecycle calls posted.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Prints the texts of the top activity, an open dialog and a new toast, if they changed. */
    private void print() {
        // Once the last activity is gone there is no screen to print.
        if (stack.isEmpty()) return;
        Toast toast = ShadowToast.getLatestToast();
        // The top activity's class name heads the screen, followed by the indented texts of its
        // view tree.
        String screen = "== " + stack.peek().get().getClass().getSimpleName() + "\n"
                + texts(stack.peek().get().getWindow().getDecorView());
        Dialog dialog = dialog();
        if (dialog != null) screen += "-- dialog\n" + texts(dialog.getWindow().getDecorView());
        // The whole text is compared, so a change anywhere in the activity or dialog prints all of
        // it again.
        if (!screen.equals(shown)) System.out.print(screen);
        shown = screen;
        if (toast != null && toast != lastToast) {
            // A toast with its own view is printed from that view's texts, otherwise from the text
            // Robolectric recorded.
            System.out.println("-- toast: " + (toast.getView() != null ? texts(toast.getView()).trim()
                    : ShadowToast.getTextOfLatestToast()));
        }
        lastToast = toast;
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            // The intent must name a component, since the class to build is loaded from its class
            // name.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // The covered activity is paused and stopped before the new one is set up;
            // dropFinished() relies on covered activities already being stopped.
            if (!stack.isEmpty()) stack.peek().pause().stop();
            // setup() runs create, start, postCreate, resume and visible.
            stack.push(Robolectric.buildActivity(type, intent).setup());
            print();
        } catch (ClassNotFoundException e) {
            // Rethrown unchecked, so open() declares no checked exception.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A line is "type <text>", "click <id>", "longclick <id>", "wait <seconds>" or a key name; the
     * limit of 2 keeps spaces inside the typed text.
     */
    private void command(String line) {
        String[] words = line.split(" ", 2);
        // Input goes to a shown dialog before the activity under it.
        Window window = dialog() != null ? dialog().getWindow() : stack.peek().get().getWindow();
        switch (words[0]) {
            case "type": {
                View focus = window.getCurrentFocus();
                // When the focus is not on a field, the first EditText in the window's tree is
                // used; with none, field is null and setText throws, which run() prints.
                EditText field = focus instanceof EditText ? (EditText) focus : firstField(window.getDecorView());
                field.setText(words.length > 1 ? words[1] : "");
                break;
            }
            case "click":
            case "longclick": {
                // Takes the entry name of an id in the app's package, so "click login_submit"
                // looks up R.id.login_submit.
                int id = RuntimeEnvironment.getApplication().getResources()
                        .getIdentifier(words[1], "id", RuntimeEnvironment.getApplication().getPackageName());
                View view = window.getDecorView().findViewById(id);
                if (view == null) throw new IllegalArgumentException("no view " + words[1]);
                // Focus moves to the view before it is pressed, as it would when a remote selects
                // it.
                view.requestFocus();
                if (words[0].equals("click")) view.performClick(); else view.performLongClick();
                break;
            }
            case "wait": {
                // Seconds may be fractional: "wait 1.5" gives 1500 ms.
                long end = System.currentTimeMillis() + (long) (Double.parseDouble(words[1]) * 1000);
                for (long now; (now = System.currentTimeMillis()) < end; ) {
                    // Each step advances the looper 50 ms and sleeps 50 ms so app time keeps pace
                    // with real time; follow() inside tracks screens opened during the wait.
                    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                    sleep(50);
                    follow();
                }
                break;
            }
            default: {
                // Maps names to KeyEvent constants, case-sensitively: "5" gives KEYCODE_5, "UP"
                // gives KEYCODE_DPAD_UP, and any other name is prefixed as it stands, so "BACK"
                // gives KEYCODE_BACK.
                String key = words[0].matches("[0-9]") ? "KEYCODE_" + words[0] : "KEYCODE_"
                        + (words[0].matches("UP|DOWN|LEFT|RIGHT|CENTER") ? "DPAD_" : "") + words[0];
                int code = KeyEvent.keyCodeFromString(key);
                if (code == KeyEvent.KEYCODE_UNKNOWN) throw new IllegalArgumentException("unknown key " + words[0]);
                // handled tells whether any view consumed the key-down.
                boolean handled = window.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
                // Only the four arrows give a focus direction; 0 means the focus is not moved.
                int direction = code == KeyEvent.KEYCODE_DPAD_UP ? View.FOCUS_UP : code == KeyEvent.KEYCODE_DPAD_DOWN
                        ? View.FOCUS_DOWN : code == KeyEvent.KEYCODE_DPAD_LEFT ? View.FOCUS_LEFT
                        : code == KeyEvent.KEYCODE_DPAD_RIGHT ? View.FOCUS_RIGHT : 0;
                View focus = window.getCurrentFocus();
                // as the system does: an arrow the app leaves unhandled moves the focus
                if (!handled && direction != 0 && focus != null && focus.focusSearch(direction) != null) {
                    focus.focusSearch(direction).requestFocus(direction);
                }
                // Runs what the key-down posted, such as showing a dialog, before the window for
                // the key-up is chosen.
                shadowOf(Looper.getMainLooper()).idle();
                // the key-up goes to the window that has the focus now (a dialog the key-down opened)
                Window now = dialog() != null ? dialog().getWindow() : stack.peek().get().getWindow();
                now.getDecorView().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
            }
        }
        // Lets the work the command posted finish before follow() looks at the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The open dialog of the top activity (its owner, else the activity its context wraps), if any. */
    private Dialog dialog() {
        // When several dialogs qualify, the last one in getShownDialogs() order is returned.
        Dialog open = null;
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // The owner activity is used when set; otherwise the context is unwrapped through base
            // contexts until an Activity appears.
            Context owner = d.getOwnerActivity() != null ? d.getOwnerActivity() : d.getContext();
            while (!(owner instanceof Activity) && owner instanceof ContextWrapper) {
                owner = ((ContextWrapper) owner).getBaseContext();
            }
            // Dismissed dialogs and dialogs of other activities are skipped; a stack with at least
            // one activity is needed for peek().
            if (d.isShowing() && owner == stack.peek().get()) open = d;
        }
        return open;
    }

    private static EditText firstField(View v) {
        // Depth-first in child order, so the first EditText in the layout wins, shown or not; null
        // when there is none.
        if (v instanceof EditText) return (EditText) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                EditText found = firstField(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String texts(View v) {
        StringBuilder out = new StringBuilder();
        // A hidden or gone view hides its whole subtree.
        if (v.getVisibility() != View.VISIBLE) return "";
        // Each non-empty TextView, buttons and EditTexts included, gives one indented line in
        // depth-first order.
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.append("  ").append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.append(texts(((ViewGroup) v).getChildAt(i)));
        }
        return out.toString();
    }

    private static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the wait loop that calls this still runs until its end
            // time.
            Thread.currentThread().interrupt();
        }
    }
}
