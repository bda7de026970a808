package host;

import android.app.Application;
import android.provider.MediaStore;

import org.robolectric.Robolectric;

/**
 * Stands in for the device's system side, which Android has and Robolectric lacks: the test
 * application registers the MediaStore provider stand-in for the "media" authority.
 */
public class HostApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
    }
}
