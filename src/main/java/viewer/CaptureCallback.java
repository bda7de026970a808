package viewer;

import android.graphics.Bitmap;

/**
 * Receives the picture GLRenderer reads back for a capture.
 */
public interface CaptureCallback {
    void onCaptured(Bitmap bitmap);
}
