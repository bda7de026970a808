package host;

import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for ParcelFileDescriptor.detachFd(), which Android has and Robolectric lacks: the raw
 * OS descriptor is handed out and its owner stays referenced for good, so no finalizer or close()
 * shuts it behind the caller, who now owns it.
 */
@Implements(ParcelFileDescriptor.class)
public class ShadowParcelFileDescriptorHost extends ShadowParcelFileDescriptor {
    private static final List<ParcelFileDescriptor> DETACHED = new ArrayList<>();

    @RealObject
    private ParcelFileDescriptor self;
    private boolean detached;

    @Implementation
    protected int detachFd() {
        if (detached) {
            throw new IllegalStateException("Already closed");
        }
        int fd = getFd();
        synchronized (DETACHED) {
            DETACHED.add(self);
        }
        detached = true;
        return fd;
    }

    @Implementation
    @Override
    protected int getFd() {
        if (detached) {
            throw new IllegalStateException("Already closed");
        }
        return super.getFd();
    }

    @Implementation
    @Override
    protected void close() throws IOException {
        if (!detached) {
            super.close();
        }
    }
}
