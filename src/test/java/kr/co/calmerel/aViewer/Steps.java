/*
 * Static helpers for the viewer tests: they build DVR entries and DisplayActivity intents, run
 * Robolectric's main looper while the DVR server and network run on real threads, and forge touch
 * gestures. waitFor underlies idle and waitForLog, polling in real time.
 */
package kr.co.calmerel.aViewer;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import common.ProtoBufDVRInfo;

import dvr.DvrStandIn;

import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;

/** Shared steps of the tests: the DVR stand-in, entries pointing at it, waiting on the main looper. */
final class Steps {
    static final String USER = "admin";
    static final String PASSWORD = "1234";

    private Steps() {
    }

    static ProtoBufDVRInfo.DVRInfo entry(String name, int port, String user, String password) {
        // Points at the loopback address, where the tests' DVR server listens, with push messages
        // enabled.
        return ProtoBufDVRInfo.DVRInfo.newBuilder().setName(name).setAddress("127.0.0.1").setPort(port)
                .setId(user).setPassword(password)
                .setPushmsg(ProtoBufDVRInfo.PushMsg.newBuilder().setPushEnable(true)).build();
    }

    static Intent display(ProtoBufDVRInfo.DVRInfo dvrInfo, int index) {
        // The entry goes in as serialized bytes under "dvrInfo", with the chosen position under
        // "selectedItemIndex".
        return new Intent(RuntimeEnvironment.getApplication(), DisplayActivity.class)
                .putExtra("dvrInfo", dvrInfo.toByteArray()).putExtra("selectedItemIndex", index);
    }

    /** Runs the main looper until the condition holds; fails after 20 s. */
    static void waitFor(String what, BooleanSupplier condition) {
        // Real wall-clock time, since the server and socket threads progress in real time whatever
        // the looper does.
        long end = System.currentTimeMillis() + 20000;
        // The condition is checked before any looper run, so one already true returns at once.
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            // Each round runs the main-looper tasks queued so far, then sleeps 20 ms so other
            // threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the main looper for the given time. */
    static void idle(long ms) {
        long end = System.currentTimeMillis() + ms;
        // The looper keeps running while the time passes, so posted UI work still happens.
        waitFor("time to pass", () -> System.currentTimeMillis() >= end);
    }

    static void waitForLog(DvrStandIn dvr, String ending) {
        // The log in the failure message is the one at the call, built once before waiting, not
        // the log at timeout.
        waitFor("DVR log line ending '" + ending + "', log: " + dvr.log(),
                () -> dvr.log().stream().anyMatch(line -> line.endsWith(ending)));
    }

    static String text(Activity activity, int id) {
        TextView view = activity.findViewById(id);
        // A missing view reads as "", the same as an empty label.
        return view == null ? "" : view.getText().toString();
    }

    /** A touch at (x, y) of the given action, at the given time offset of a gesture. */
    static boolean touch(View view, long downTime, long offset, int action, float x, float y) {
        // The event time is downTime + offset, with no meta state; the event is recycled after
        // dispatch.
        MotionEvent event = MotionEvent.obtain(downTime, downTime + offset, action, x, y, 0);
        boolean handled = view.dispatchTouchEvent(event);
        event.recycle();
        return handled;
    }

    static void doubleTap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        // Two taps 150 ms apart, each lasting 50 ms, at the same point.
        touch(view, t, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t, 50, MotionEvent.ACTION_UP, x, y);
        touch(view, t + 150, 0, MotionEvent.ACTION_DOWN, x, y);
        touch(view, t + 150, 50, MotionEvent.ACTION_UP, x, y);
    }

    static void fling(View view, float fromX, float toX, float y) {
        long t = SystemClock.uptimeMillis();
        touch(view, t, 0, MotionEvent.ACTION_DOWN, fromX, y);
        touch(view, t, 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, y);
        touch(view, t, 20, MotionEvent.ACTION_UP, toX, y);
    }
}
