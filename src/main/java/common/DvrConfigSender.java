package common;

import config.DvrConfOuterClass;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a DvrConf to the DVR with the SET_CONF request given as parameter.
 */
public class DvrConfigSender extends Thread {
    private final String url;
    private final DvrConfOuterClass.DvrConf dvrConf;

    public DvrConfigSender(ProtoBufDVRInfo.DVRInfo dvrInfo, String parameter, DvrConfOuterClass.DvrConf dvrConf) {
        url = CgiRequestBuilder.buildUrl(dvrInfo) + "?" + parameter;
        this.dvrConf = dvrConf;
    }

    @Override
    public void run() {
        try {
            final byte[] body = dvrConf.toByteArray();
            final HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(body.length);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            try (InputStream in = connection.getInputStream()) {
                while (in.read() >= 0) {
                    // plain reply
                }
            }
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
