/*
 * Gives each test a running DvrStandIn with the shared user and password, on the port that start
 * returns. After the test, it closes the DisplayActivity last opened through open with a back
 * press, unless that activity is already finishing, and only then stops the DVR. Tests that end
 * the activity themselves set controller to null so that teardown skips it.
 */
package kr.co.calmerel.aViewer;

import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import dvr.DvrStandIn;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The DVR stand-in of a test on a free port; closes the DisplayActivity opened through it, then stops it. */
final class DvrRule extends ExternalResource {
    DvrStandIn dvr;
    int port;
    /**
     * Holds only the latest activity; a second call to open replaces it.
     */
    ActivityController<DisplayActivity> controller;

    @Override
    protected void before() throws Throwable {
        dvr = new DvrStandIn(USER, PASSWORD);
        // Passing 0 lets start pick the port and return it.
        port = dvr.start(0);
    }

    @Override
    protected void after() {
        if (controller != null) {
            // a stream the test has just started hands its first frame over before the back press
            Steps.idle(1000);
            if (!controller.get().isFinishing()) {
                controller.get().onBackPressed();   // the back key ends live view and playback alike
                // Idling runs the close so the stream stops before the DVR does.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        dvr.stop();
    }

    DisplayActivity open(Intent intent) {
        controller = Robolectric.buildActivity(DisplayActivity.class, intent).setup();
        return controller.get();
    }
}
