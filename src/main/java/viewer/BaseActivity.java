package viewer;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Base of the live view: capture and talk-back ask for their runtime permission first and run
 * once it is granted.
 */
public abstract class BaseActivity extends Activity {
    private static final int REQUEST_MIC = 100;
    private int captureRequestCode = -1;

    public abstract void captureScreen();

    public abstract void startMic();

    public void requestCapture(int requestCode) {
        // From Android Q on a picture goes through MediaStore, which needs no permission.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            captureScreen();
        } else {
            captureRequestCode = requestCode;
            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
        }
    }

    public void requestMic() {
        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED) {
            startMic();
        } else {
            requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_MIC);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (requestCode == REQUEST_MIC) {
            startMic();
        } else if (requestCode == captureRequestCode) {
            captureScreen();
        }
    }
}
