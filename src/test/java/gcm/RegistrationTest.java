/*
 * Runs RegistrationIntentService under Robolectric and reads its results from the default shared
 * preferences, the local registration_complete broadcast and the Firebase subscription set. In
 * setUp each test sets the sender id property, empties the subscriptions and starts listening.
 * Every service run yields one broadcast, and its ChangedToken flag is collected in order.
 */
package gcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dam.cctv.viewer.R;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kr.co.calmerel.aViewer.ConnectionList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    private static final String SENDER = "1234567890";

    private final Application app = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
    private final String id = app.getString(R.string.app_name) + "_registration_id";
    private final String update = app.getString(R.string.app_name) + "_registration_update";
    private final String save = app.getString(R.string.app_name) + "_registration_save";
    /**
     * One entry per broadcast, in arrival order; a missing extra counts as false.
     */
    private final List<Boolean> changed = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // The last test removes this property to show that nothing is registered without it.
        System.setProperty("firebase.sender.id", SENDER);
        Field topics = FirebaseMessaging.class.getDeclaredField("topics");   // subscriptions outlive a test
        topics.setAccessible(true);
        ((Set<?>) topics.get(FirebaseMessaging.getInstance())).clear();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changed.add(intent.getBooleanExtra("ChangedToken", false));
            }
        }, new IntentFilter("registration_complete"));
    }

    @After
    public void tearDown() {
        System.clearProperty("firebase.sender.id");
    }

    private void awaitBroadcasts(int count) throws InterruptedException {
        // Local broadcasts reach the receiver through the main looper, so each pass runs its
        // queued work and then sleeps so work off the main thread can go on; after 20 seconds the
        // test fails.
        long end = System.currentTimeMillis() + 20000;
        while (changed.size() < count) {
            if (System.currentTimeMillis() > end) {
                fail("no registration_complete broadcast");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** One more run of the service on the intent the launcher starts it with. */
    private boolean run() throws InterruptedException {
        // onHandleIntent is called directly on a created service, with an empty intent.
        Robolectric.buildService(RegistrationIntentService.class).create().get().onHandleIntent(new Intent());
        // Waits for exactly one more broadcast and returns its flag, so results of earlier runs
        // are never read again.
        awaitBroadcasts(changed.size() + 1);
        return changed.get(changed.size() - 1);
    }

    @Test
    public void theLauncherRegistersTheTokenAndSubscribes() throws Exception {
        Robolectric.buildActivity(ConnectionList.class).setup();
        // Opening the launcher activity must start the service; its intent is then run by hand,
        // since Robolectric only records started services.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(RegistrationIntentService.class, started).create().startCommand(0, 1);
        awaitBroadcasts(1);

        // On a first run the token counts as changed, is saved under the id key, and the update
        // flag is never written.
        assertTrue(changed.get(0));
        assertEquals(FirebaseInstanceId.getInstance().getToken(SENDER, "FCM"), prefs.getString(id, null));
        assertFalse(prefs.contains(update));
        assertTrue(prefs.getBoolean(save, false));
        assertTrue(FirebaseMessaging.getInstance().subscriptions().contains("global"));
    }

    @Test
    public void laterRunsFlagAnUnconfirmedTokenAndReplaceAChangedOne() throws Exception {
        String token = FirebaseInstanceId.getInstance().getToken(SENDER, "FCM");
        prefs.edit().putString(id, token).commit();
        // A stored token equal to the current one is reported as changed on the first run and gets
        // the update flag; the next run reports no change.
        assertTrue(run());
        assertTrue(prefs.getBoolean(update, false));
        assertEquals(token, prefs.getString(id, null));

        assertFalse(run());
        assertEquals(token, prefs.getString(id, null));

        // A different stored token is replaced by the current one and reported as changed.
        prefs.edit().putString(id, "an-older-token").commit();
        assertTrue(run());
        assertEquals(token, prefs.getString(id, null));
        assertTrue(prefs.getBoolean(save, false));
    }

    @Test
    public void withoutTheSenderIdNothingIsRegistered() throws Exception {
        System.clearProperty("firebase.sender.id");
        assertFalse(run());
        // The default of true makes this pass only when save was written as false.
        assertFalse(prefs.getBoolean(save, true));
        assertNull(prefs.getString(id, null));
        assertTrue(FirebaseMessaging.getInstance().subscriptions().isEmpty());
    }
}
