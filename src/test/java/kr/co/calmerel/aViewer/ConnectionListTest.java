/*
 * Drives ConnectionList through its whole life: adding entries through the DVRInfoActivity it
 * starts, filtering, editing, toggling push alarms, reordering by drag, deleting, and opening the
 * about screen. apply runs each started entry screen for real, and its result intent is handed
 * back to the list with receiveResult, as the system would return it. rows reads the screen after
 * idling the main looper, and stored reads storage through a fresh DvrInfoLoader, so each step is
 * checked both in the UI and on disk. Recreating the controller shows that the new order survives.
 */
package kr.co.calmerel.aViewer;

import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static kr.co.calmerel.aViewer.Steps.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dam.cctv.viewer.R;

import common.DvrInfoLoader;
import common.ProtoBufDVRInfo;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import viewer.AboutActivity;

@RunWith(RobolectricTestRunner.class)
public class ConnectionListTest {
    @Rule
    public final DvrRule dvrRule = new DvrRule();

    @Test
    public void listAddsFiltersEditsReordersDeletesAndOpensAbout() {
        ActivityController<ConnectionList> controller = Robolectric.buildActivity(ConnectionList.class).setup();
        ConnectionList list = controller.get();
        assertEquals(List.of(), rows(list));

        add(list, "Office", dvrRule.port);
        add(list, "Parking", dvrRule.port);
        assertEquals(List.of("Office", "Parking"), rows(list));

        ((EditText) list.findViewById(R.id.edit_filter)).setText("PARK");
        assertEquals(List.of("Parking"), rows(list));
        // With the filter on, position 0 is Parking, so the edit must change Parking's stored
        // entry and not the first stored entry.
        row(list, 0).performClick();
        list.findViewById(R.id.btn_dvr_edit).performClick();
        Intent edit = shadowOf(list).getNextStartedActivity();
        shadowOf(list).receiveResult(edit, Activity.RESULT_OK, apply(edit, "Parking", dvrRule.port + 1));
        assertEquals(List.of("Parking"), rows(list));
        // Office keeps the first port and Parking gets port + 1, for example 40000 and 40001,
        // which shows the edit reached the filtered row's own entry.
        assertEquals(List.of(dvrRule.port, dvrRule.port + 1), stored(list, i -> i.getPort()));
        ((EditText) list.findViewById(R.id.edit_filter)).setText("");

        // With the filter cleared, row 1 is Parking again, and only its push flag turns on.
        row(list, 1).findViewById(R.id.bt_push_alarm).performClick();
        assertEquals(List.of(false, true), stored(list, i -> i.getPushmsg().getPushEnable()));

        // Office at row 0 is dragged below Parking at row 1.
        drag(list.findViewById(R.id.list_dvr), row(list, 0), row(list, 1));
        assertEquals(List.of("Parking", "Office"), stored(list, i -> i.getName()));
        controller.recreate();
        list = controller.get();
        assertEquals(List.of("Parking", "Office"), rows(list));

        row(list, 1).performClick();
        list.findViewById(R.id.btn_dvr_delete).performClick();
        // Deletion waits for the confirmation dialog; the positive button removes Office, which is
        // row 1 after the reorder.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(List.of("Parking"), rows(list));
        assertEquals(List.of("Parking"), stored(list, i -> i.getName()));

        shadowOf(list).clickMenuItem(R.id.menu_about);
        Intent aboutIntent = shadowOf(list).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), aboutIntent.getComponent().getClassName());
        // The about screen is built from the intent the list started, so it sees the same extras.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class, aboutIntent).setup().get();
        about.findViewById(R.id.text_privacy_policy).performClick();
        Intent view = shadowOf(about).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse("https://privacy.example/policy"), view.getData());
        about.findViewById(R.id.btn_ok).performClick();
        assertTrue(about.isFinishing());
    }

    private static void add(ConnectionList list, String name, int port) {
        list.findViewById(R.id.btn_dvr_add).performClick();
        Intent started = shadowOf(list).getNextStartedActivity();
        // The add button must start the entry screen; the data that screen returns is then fed
        // back as an OK result.
        assertEquals(DVRInfoActivity.class.getName(), started.getComponent().getClassName());
        shadowOf(list).receiveResult(started, Activity.RESULT_OK, apply(started, name, port));
    }

    /** Runs the entry screen on the intent the list started, returns its result. */
    private static Intent apply(Intent started, String name, int port) {
        // The entry screen is built from the very intent the list started, so it gets whatever
        // extras the list chose to pass.
        DVRInfoActivity info = Robolectric.buildActivity(DVRInfoActivity.class, started).setup().get();
        ((EditText) info.findViewById(R.id.edit_name)).setText(name);
        ((EditText) info.findViewById(R.id.edit_address)).setText("127.0.0.1");
        ((EditText) info.findViewById(R.id.edit_port)).setText(String.valueOf(port));
        ((EditText) info.findViewById(R.id.edit_id)).setText(USER);
        ((EditText) info.findViewById(R.id.edit_password)).setText(PASSWORD);
        info.findViewById(R.id.btn_apply).performClick();
        // The apply button finishes the entry screen only when its input is accepted, so the
        // result intent is read only after that.
        assertTrue(info.isFinishing());
        return shadowOf(info).getResultIntent();
    }

    private static void idle() {
        // Half a second of main-looper time lets pending layout, adapter updates and click
        // handlers run before any view is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    private static View row(Activity activity, int position) {
        idle();
        RecyclerView list = activity.findViewById(R.id.list_dvr);
        // findViewHolderForAdapterPosition returns null for a position with no bound view, so
        // every position read here must be on screen after idling.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> rows(Activity activity) {
        idle();
        RecyclerView list = activity.findViewById(R.id.list_dvr);
        List<String> names = new ArrayList<>();
        // The adapter count follows the filter, so a filtered list yields fewer names.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(activity, i).findViewById(R.id.txt_dvr_name)).getText().toString());
        }
        return names;
    }

    private static <T> List<T> stored(Activity activity, java.util.function.Function<ProtoBufDVRInfo.DVRInfo, T> field) {
        // A new loader reads what ConnectionList saved, not the adapter held in memory.
        DvrInfoLoader loader = new DvrInfoLoader(activity);
        loader.load();
        List<T> values = new ArrayList<>();
        loader.dvrList.getDvrinfoList().forEach(info -> values.add(field.apply(info)));
        return values;
    }

    /** Long press on a row, move it past the target row, release. */
    private static void drag(RecyclerView list, View row, View target) {
        // For example, a row 100 px tall at top 0 and a target whose bottom is 200 give fromY 50
        // and toY 225, a quarter row past the target, so the dragged row clearly crosses it.
        float x = row.getWidth() / 2f;
        float fromY = row.getTop() + row.getHeight() / 2f;
        float toY = target.getBottom() + row.getHeight() / 4f;
        long t = SystemClock.uptimeMillis();
        touch(list, t, 0, MotionEvent.ACTION_DOWN, x, fromY);
        // Idling after the press lets the long-press timeout pass so the drag can begin; offset
        // records that elapsed time so the later events are stamped after it.
        idle();
        long offset = SystemClock.uptimeMillis() - t;
        for (int i = 1; i <= 4; i++) {
            // Four moves of a quarter of the distance each, 20 ms apart, with the looper advanced
            // between them so every step is handled.
            touch(list, t, offset + i * 20, MotionEvent.ACTION_MOVE, x, fromY + (toY - fromY) * i / 4);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        // Releases at the final point 100 ms past the offset.
        touch(list, t, offset + 100, MotionEvent.ACTION_UP, x, toY);
        idle();
    }
}
