package com.google.firebase;

/** Stand-in for the Firebase SDK's FirebaseOptions: getGcmSenderId(). */
public final class FirebaseOptions {
    /**
     * Only a sender ID, unlike the SDK's options.
     */
    private final String senderId;

    FirebaseOptions(String senderId) {
        this.senderId = senderId;
    }

    public String getGcmSenderId() {
        return senderId;
    }
}
