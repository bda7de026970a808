package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import dvr.DvrStandIn;

import java.io.File;
import java.io.FileOutputStream;

import kr.co.calmerel.aViewer.ConnectionList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The program's start on this machine: the DVR stand-in on a port of this machine (-Ddvr.port,
 * default any free one), the P2P stand-in pointed at it, the host stand-ins of robolectric.properties,
 * then the launcher ConnectionList under Robolectric. It leaves a picture of the screen in
 * target/start-screen.png. Run by the README's start command (surefire, -Dtest=StartProgram).
 */
@RunWith(RobolectricTestRunner.class)
public class StartProgram {

    @Test
    public void start() throws Exception {
        DvrStandIn dvr = new DvrStandIn(System.getProperty("dvr.user", "admin"), System.getProperty("dvr.password", "1234"));
        int port = dvr.start(Integer.getInteger("dvr.port", 0));
        System.setProperty("p2p.server", "localhost:" + port);
        System.setProperty("firebase.sender.id", System.getProperty("firebase.sender.id", "local-sender"));

        Activity activity = Robolectric.buildActivity(ConnectionList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File("target/start-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("ConnectionList started; DVR stand-in on 127.0.0.1:" + port
                + "; screen saved to " + out.getAbsolutePath());
        dvr.stop();
    }
}
