package com.google.firebase;

/** Stand-in for the Firebase SDK's FirebaseOptions: b(), the GCM sender id. */
public final class FirebaseOptions {
    private final String senderId;

    FirebaseOptions(String senderId) {
        this.senderId = senderId;
    }

    public String b() {
        return senderId;
    }
}
