package host;

import android.system.ErrnoException;
import android.system.OsConstants;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLinux;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.NotLinkException;
import java.nio.file.Paths;

/**
 * Stands in for the parts of libcore.io.Linux that Android has and Robolectric's ShadowLinux
 * lacks: getpid() answers with the JVM's pid and readlink(path) reads the host's symbolic link.
 */
@Implements(className = "libcore.io.Linux", minSdk = 26, isInAndroidSdk = false)
public class ShadowLinuxHost extends ShadowLinux {
    @Implementation
    protected int getpid() {
        return (int) ProcessHandle.current().pid();
    }

    @Implementation
    protected String readlink(String path) throws ErrnoException {
        try {
            return Files.readSymbolicLink(Paths.get(path)).toString();
        } catch (NotLinkException e) {
            throw new ErrnoException("readlink", OsConstants.EINVAL);
        } catch (NoSuchFileException e) {
            throw new ErrnoException("readlink", OsConstants.ENOENT);
        } catch (IOException e) {
            // Any other failure, a denied access included, becomes EIO, whereas the real readlink
            // passes on the kernel's errno, such as EACCES.
            throw new ErrnoException("readlink", OsConstants.EIO);
        }
    }
}
