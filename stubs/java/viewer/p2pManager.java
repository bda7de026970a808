// Stands in for the P2P SDK: instead of a relay service it reaches the device over TCP at the
// system property "p2p.server" ("host:port", default "localhost:8000"), the DVR stand-in on this
// machine, and hands the replies to the callback the way the app expects them.
package viewer;

import android.os.Handler;
import android.os.Message;

import cgi.CgiRequest;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class p2pManager {
    /** The user part ("user=...") of the last request to each device, like an SDK session. */
    private static final Map<Long, String> sessions = new ConcurrentHashMap<>();

    private final ReceivedDataCallback callback;
    private final Handler handler;
    private volatile Socket socket;
    private volatile boolean closed;

    public p2pManager(ReceivedDataCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
    }

    public p2pManager() {
        this(null, null);
    }

    /**
     * Opens a stream (request: the query without '?'); on its own thread every packet goes to
     * callback.onData(client id, packet type, payload). A failed connection posts
     * HANDLER_DATA_ERR with ERR_TIMEOUT.
     */
    public void p2pConnect(final long guid, final String request) {
        remember(guid, request);
        final Thread reader = new Thread(() -> {
            try (Socket s = open(0)) {
                socket = s;
                if (closed) {
                    return;
                }
                send(s, "GET /cgi-bin/webapp.cgi?" + request + " HTTP/1.0\r\n\r\n", null);
                final parser packets = new parser();
                final long handle = packets.ParserInit();
                final InputStream in = s.getInputStream();
                final byte[] buffer = new byte[32 * 1024];
                for (int n = in.read(buffer); n > 0 && !closed; n = in.read(buffer)) {
                    boolean ready = packets.ParserSetReceivedData(handle, buffer, n);
                    while (ready && !closed) {
                        callback.onData(packets.ParserGetClientID(handle), packets.ParserGetDataType(handle),
                                packets.ParserGetResultData(handle));
                        ready = packets.ParserSetReceivedData(handle, null, 0);
                    }
                }
                packets.ParserDeinit(handle);
            } catch (IOException e) {
                if (!closed && handler != null) {
                    Message.obtain(handler, HttpConnect.HANDLER_DATA_ERR, HttpConnect.ERR_TIMEOUT, 0, null).sendToTarget();
                }
            }
        }, "p2p-reader");
        reader.setDaemon(true);
        reader.start();
    }

    public void p2pDisconnect() {
        closed = true;
        final Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * GETs the parameter and hands the reply body to callback.onDataReceived as one packet
     * (int32 type 1, int32 client id 0, int32 length, body).
     */
    public void ReadDVRData(long guid, String parameter, String callbackName) {
        remember(guid, parameter);
        try (Socket s = open(10000)) {
            send(s, "GET /cgi-bin/webapp.cgi?" + parameter + " HTTP/1.0\r\n\r\n", null);
            final byte[] reply = s.getInputStream().readAllBytes();
            final byte[] body = Arrays.copyOfRange(reply, bodyStart(reply), reply.length);
            final byte[] packet = ByteBuffer.allocate(12 + body.length)
                    .putInt(1).putInt(0).putInt(body.length).put(body).array();
            callback.onDataReceived(0, packet.length, packet);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /** POSTs a configuration with SET_CONF as the user of the last request to that device. */
    public void uploadData(long guid, byte[] data) {
        final String query = "mode=" + CgiRequest.Mode.MODE_SET_CONF.getNumber() + "&"
                + sessions.getOrDefault(guid, "user=") + "&data="
                + Base64.getUrlEncoder().withoutPadding().encodeToString(CgiRequest.Empty.getDefaultInstance().toByteArray());
        try (Socket s = open(10000)) {
            send(s, "POST /cgi-bin/webapp.cgi?" + query + " HTTP/1.0\r\nContent-Length: " + data.length + "\r\n\r\n", data);
            s.getInputStream().readAllBytes();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static void remember(long guid, String request) {
        for (String part : request.split("&")) {
            if (part.startsWith("user=")) {
                sessions.put(guid, part);
            }
        }
    }

    /** A connection to the device; timeout 0 waits as long as the stream lasts. */
    private static Socket open(int timeout) throws IOException {
        final String server = System.getProperty("p2p.server", "localhost:8000");
        final int colon = server.lastIndexOf(':');
        final Socket s = new Socket(server.substring(0, colon), Integer.parseInt(server.substring(colon + 1)));
        s.setSoTimeout(timeout);
        return s;
    }

    private static void send(Socket s, String head, byte[] body) throws IOException {
        final OutputStream out = s.getOutputStream();
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        if (body != null) {
            out.write(body);
        }
        out.flush();
    }

    private static int bodyStart(byte[] reply) {
        for (int i = 0; i + 3 < reply.length; i++) {
            if (reply[i] == '\r' && reply[i + 1] == '\n' && reply[i + 2] == '\r' && reply[i + 3] == '\n') {
                return i + 4;
            }
        }
        return 0;
    }
}
