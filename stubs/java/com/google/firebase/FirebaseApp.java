package com.google.firebase;

/**
 * Stand-in for the Firebase SDK's FirebaseApp: getInstance() and getOptions(). The
 * options come from the system property "firebase.sender.id"; without it the app counts as not
 * initialised.
 */
public class FirebaseApp {
    private final FirebaseOptions options;

    private FirebaseApp(FirebaseOptions options) {
        this.options = options;
    }

    /**
     * A new object on each call, unlike the SDK's one default app.
     */
    public static FirebaseApp getInstance() {
        String senderId = System.getProperty("firebase.sender.id");
        if (senderId == null || senderId.isEmpty()) {
            throw new IllegalStateException("Default FirebaseApp is not initialized in this process");
        }
        return new FirebaseApp(new FirebaseOptions(senderId));
    }

    public FirebaseOptions getOptions() {
        return options;
    }
}
