package common;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends one command to the DVR and reads its plain reply.
 */
public class CommandThread extends Thread {
    private final String url;

    public CommandThread(ProtoBufDVRInfo.DVRInfo dvrInfo, String parameter) {
        url = CgiRequestBuilder.buildUrl(dvrInfo) + "?" + parameter;
    }

    @Override
    public void run() {
        try {
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            try (InputStream in = connection.getInputStream()) {
                while (in.read() >= 0) {
                    // the reply carries nothing the viewer needs
                }
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
