/*
 * Feeds Firebase messaging intents to FcmListenerService under Robolectric, and checks what it
 * stores through PushAlarmStorage and what it posts through NotificationManager. store saves DVR
 * entries so the service can match pushes by name. push builds one intent and runs one
 * startCommand. stored and shown read the results back. Titles and bodies come from the push's
 * motion, sensor, IOT200 and watch fields. push, store and time are reused by PushAlarmListTest.
 */
package kr.co.calmerel.aViewer;

import static kr.co.calmerel.aViewer.Steps.PASSWORD;
import static kr.co.calmerel.aViewer.Steps.USER;
import static kr.co.calmerel.aViewer.Steps.entry;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.dam.cctv.viewer.R;

import common.DvrInfoLoader;
import common.ProtoBufDVRInfo;

import gcm.ProtoBufPushAlarmList$PushAlarm;
import gcm.PushAlarmStorage;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    /**
     * One minute ago, formatted in the default zone like every push time in these tests.
     */
    private final String time = time(System.currentTimeMillis() - 60000);

    static void store(ProtoBufDVRInfo.DVRInfo... entries) {
        // Saves the entries so that the service and activities can look DVRs up by name.
        DvrInfoLoader loader = new DvrInfoLoader(RuntimeEnvironment.getApplication());
        loader.dvrList.addAllDvrinfo(Arrays.asList(entries));
        loader.save();
    }

    /** A push as Firebase hands it to the program, key and value pairs as its extras. */
    static void push(String... pairs) throws InterruptedException {
        Intent intent = new Intent("com.google.firebase.MESSAGING_EVENT").putExtra("from", "/topics/global");
        // Arguments are read as key and value pairs; an odd count fails with
        // ArrayIndexOutOfBoundsException at pairs[i + 1].
        for (int i = 0; i < pairs.length; i += 2) {
            intent.putExtra(pairs[i], pairs[i + 1]);
        }
        // One create and one startCommand handle exactly one push, and the test then reads the
        // results synchronously.
        Robolectric.buildService(FcmListenerService.class, intent).create().startCommand(0, 1);
        Thread.sleep(2);   // notification ids are the millisecond clock, post times Robolectric's
        // The cap test relies on these distinct post times to tell which untagged notification is
        // oldest.
        ShadowSystemClock.advanceBy(Duration.ofMillis(2));
    }

    static String time(long millis) {
        // No zone is set, so the default zone is used, at second precision.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(millis));
    }

    private List<ProtoBufPushAlarmList$PushAlarm> stored() {
        return PushAlarmStorage.loadAlarmList(app).getPushAlarmList();
    }

    private Notification shown(String title) {
        // Returns the first notification whose title matches, or null when none does.
        for (Notification notification : shadowOf(manager).getAllNotifications()) {
            if (title.equals(notification.extras.getString(Notification.EXTRA_TITLE))) {
                return notification;
            }
        }
        return null;
    }

    private static Intent opens(Notification notification) {
        // The intent saved in the notification's content PendingIntent, which is what a tap would
        // start.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    @Test
    public void pushForAStoredDvrIsStoredAndShown() throws Exception {
        store(entry("Office", 1, USER, PASSWORD));
        // motion is read as a bit mask with one-based channel labels: 4 has only bit 2 set, giving
        // Channel3, and 5 gives Channel1,3.
        push("name", "Office", "time", time, "motion", "4", "sensor", "0");

        assertEquals(1, stored().size());
        assertEquals("[Office] Motion detected. ", stored().get(0).getTitle());
        // The body is the time plus four parts joined by spaces. Only the motion part is filled
        // here, so three empty parts leave three trailing spaces.
        assertEquals(time + " [Motion > Channel3]   ", stored().get(0).getBody());
        Notification notification = shown("[Office] Motion detected. ");
        assertEquals(stored().get(0).getBody(), notification.extras.getString(Notification.EXTRA_TEXT));
        Intent intent = opens(notification);
        assertEquals(DisplayActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("Office", intent.getStringExtra("name"));
        assertEquals(time, intent.getStringExtra("time"));
        assertEquals("4", intent.getStringExtra("motion"));
    }

    @Test
    public void dataVariantsBuildTheirTitleAndBody() throws Exception {
        store(entry("Office", 1, USER, PASSWORD), entry("IOT200 Hall", 1, USER, PASSWORD));
        push("name", "Office", "time", time, "motion", "5", "sensor", "3", "vloss", "8");
        push("name", "IOT200 Hall", "time", time, "type", "iot200_error", "iot200_id", "0");
        push("name", "IOT200 Hall", "time", time, "type", "iot200_sensor_error", "iot200_id", "2");
        push("name", "IOT200 Hall", "time", time, "type", "iot200_limit_error", "iot200_id", "1", "temperature", "45");
        push("name", "Office", "time", time, "watch", "true");
        push("name", "Office", "time", time, "watch", "no");

        // Columns are title, motion, sensor, IOT200 and watch parts. iot200_id is shown one
        // higher, so id 0 becomes ID:1.
        String[][] expected = {
            {"[Office] Motion detected. Sensor alarm. ", "[Motion > Channel1,3]", "[Sensor > Channel1,2]", "", ""},
            {"[IOT200 Hall] Sensor device error!", "", "", "[Sensor device error > ID:1]", ""},
            {"[IOT200 Hall] Sensor error", "", "", "[Sensor error > ID:3]", ""},
            {"[IOT200 Hall] Temperature limit", "", "", "[Temperature limit > ID:2, TEMP.:45]", ""},
            {"[Office] Watch on. ", "", "", "", "Watch mode is on. "},
            {"[Office] Watch off. ", "", "", "", "Watch mode is off. "}};
        List<ProtoBufPushAlarmList$PushAlarm> alarms = stored();
        assertEquals(expected.length, alarms.size());
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i][0], alarms.get(i).getTitle());
            assertEquals(time + " " + String.join(" ", Arrays.copyOfRange(expected[i], 1, 5)), alarms.get(i).getBody());
            // IOT200 alarms open the alarm list, and every other alarm opens DisplayActivity.
            assertEquals((i >= 1 && i <= 3 ? PushAlarmListActivity.class : DisplayActivity.class).getName(),
                    opens(shown(expected[i][0])).getComponent().getClassName());
        }
        // vloss adds nothing to the title or body, but is kept on the stored alarm.
        assertEquals(8, alarms.get(0).getVloss());
    }

    @Test
    public void aKoreanTimeThatDoesNotParseIsStoredAsSent() throws Exception {
        store(entry("Office", 1, USER, PASSWORD));
        Locale locale = Locale.getDefault();
        Locale.setDefault(Locale.KOREAN);
        try {
            // Under the Korean locale this time does not parse, so it is stored exactly as sent,
            // followed by the usual parts.
            push("name", "Office", "time", "12/16 10:00", "motion", "1");
        } finally {
            Locale.setDefault(locale);
        }
        assertEquals(1, stored().size());
        assertEquals("12/16 10:00 [Motion > Channel1]   ", stored().get(0).getBody());
    }

    @Test
    public void unknownOrPushOffIsDroppedAndANotificationOnlyPushIsShownAtOnce() throws Exception {
        // Office has push disabled, and Parking is stored with a capital P.
        store(entry("Office", 1, USER, PASSWORD).toBuilder()
                .setPushmsg(ProtoBufDVRInfo.PushMsg.newBuilder().setPushEnable(false)).build(),
                entry("Parking", 1, USER, PASSWORD));
        // An unknown name, a name in the wrong case, a disabled DVR and a missing name are each
        // dropped without storing or notifying.
        push("name", "Warehouse", "time", time, "motion", "1");
        push("name", "parking", "time", time, "motion", "1");
        push("name", "Office", "time", time, "motion", "1");
        push("time", time, "motion", "1");
        assertTrue(stored().isEmpty());
        assertTrue(shadowOf(manager).getAllNotifications().isEmpty());

        // A push with only notification fields is shown at once, is not stored, and opens without
        // a DVR name.
        push("gcm.notification.title", "Notice", "gcm.notification.body", "Maintenance tonight");
        assertTrue(stored().isEmpty());
        assertEquals(1, shadowOf(manager).getAllNotifications().size());
        Notification notification = shown("Notice");
        assertEquals("Maintenance tonight", notification.extras.getString(Notification.EXTRA_TEXT));
        assertNull(opens(notification).getStringExtra("name"));
    }

    @Test
    public void pastTheCapTheOldestUntaggedNotificationIsCancelled() throws Exception {
        // A tagged notification that counts toward the total but must never be the one cancelled.
        manager.notify("backup", 7, new Notification.Builder(app, "other").setSmallIcon(R.drawable.ic_notification)
                .setContentTitle("Tagged").build());
        ShadowSystemClock.advanceBy(Duration.ofMillis(2));
        for (int i = 0; i < 24; i++) {
            push("gcm.notification.title", "Notice " + i, "gcm.notification.body", "");
        }
        // 25 means the tagged notification plus 24 pushes. The next push must cancel Notice 0, the
        // oldest untagged one, so the total stays at 25.
        assertEquals(25, shadowOf(manager).getAllNotifications().size());
        push("gcm.notification.title", "Notice 24", "gcm.notification.body", "");
        assertEquals(25, shadowOf(manager).getAllNotifications().size());
        assertNull(shown("Notice 0"));
        assertTrue(shown("Tagged") != null && shown("Notice 1") != null && shown("Notice 24") != null);
    }
}
