package gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.FirebaseApp;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;

/**
 * IntentService runs onHandleIntent on a worker thread and handles one intent at a time.
 */
public class RegistrationIntentService extends IntentService {

    private static final String[] topics = new String[] {"global"};

    public RegistrationIntentService() {
        super("RegIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());

        // The app name prefixes the registration preference keys
        Resources resources = getApplicationContext().getResources();
        // Needs a string resource named app_name. This lookup runs before the try, so a failure
        // here writes no flag and sends no broadcast.
        CharSequence appName = resources.getText(resources.getIdentifier("app_name", "string", getApplicationContext().getPackageName()));

        // Stays false when the try block throws, so a failed run always reports an unchanged
        // token.
        boolean tokenChanged = false;

        try {
            String senderID = FirebaseApp.getInstance().getOptions().getGcmSenderId();

            String fcmToken = FirebaseInstanceId.getInstance().getToken(senderID, "FCM");
            Log.i("RegIntentService", "GCM Registration Token: " + fcmToken);

            // Using the token value and stored boolean value determine if the token has changed.
            String registeredToken = sharedPreferences.getString(appName + "_registration_id", null);
            boolean currentTokenConfirmed = sharedPreferences.getBoolean(appName + "_registration_update", false);

            // True when a stored token was never confirmed, even if the fetched token equals it,
            // or when a non-null fetched token differs from the stored one.
            tokenChanged = (!currentTokenConfirmed && registeredToken != null)
                    || (fcmToken != null && !fcmToken.equals(registeredToken));
            // The branches are exclusive. An unconfirmed stored token only gets the flag set and
            // keeps the old id, so the fetched token is not saved in that pass.
            if (!currentTokenConfirmed && registeredToken != null) {
                // A stored token that was never confirmed gets flagged for update
                sharedPreferences.edit().putBoolean(appName + "_registration_update", true).apply();
            } else if (tokenChanged) {
                sharedPreferences.edit().putString(appName + "_registration_id", fcmToken).apply();
            }

            // Subscribe to topics
            subscribeToTopics(fcmToken);

            // Reached only if fetching and subscribing did not throw. The catch writes false
            // instead.
            sharedPreferences.edit().putBoolean(appName + "_registration_save", true).apply();
        } catch (Exception e) {
            Log.d("RegIntentService", "Failed to complete token refresh", e);
            sharedPreferences.edit().putBoolean(appName + "_registration_save", false).apply();
        }

        // Notify that registration has completed.
        // Combined with the shared preference: <appName>_registration_save to determine success
        Intent registrationComplete = new Intent("registration_complete");
        registrationComplete.putExtra("ChangedToken", tokenChanged);
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(registrationComplete);
    }

    /**
     * Subscribe to any GCM/FCM topics of interest, as defined by the topics array.
     *
     * @param token GCM token
     */
    private void subscribeToTopics(String token) {
        FirebaseMessaging pubSub = FirebaseMessaging.getInstance();
        for (String topic : topics) {
            pubSub.subscribeToTopic(topic);
        }
    }
}
