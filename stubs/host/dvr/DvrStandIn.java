// Stands in for the DVR device: a small server on the loopback address that speaks the DVR's
// webapp.cgi wire format: one account, four channels, four relays, recordings for the last day,
// live/playback/backup streams, commands and the configuration.
// Runs alone: java dvr.DvrStandIn <user> <password> <port>
package dvr;

import cgi.CgiRequest;
import cgi.CgiResponse;
import config.DvrConfOuterClass;
import config.DvrConfOuterClass.DvrConf;
import config.EventOuterClass.Event;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class DvrStandIn {
    private static final String[] CHANNEL_NAMES = {"Front door", "Parking", "Office", "Storage"};
    private static final int CH_NUM = 4, MODEL = 6, RELAY_NUM = 4, VLOSS_CHMASK = 0x8;
    private static final long DAY_SECONDS = 24 * 3600;
    /** Audio goes out every tick, video every second tick (5 frames a second). */
    private static final int TICK_MS = 100;
    /** How long a stream that answered an error code waits for the client to close first. */
    private static final int HOLD_MS = 2000;
    private static final int PAUSE = 0x30, STEP_FORWARD = 0x33, STEP_REVERSE = 0x34;
    private static final String OK = "HTTP/1.0 200 OK\r\n\r\n";
    private static final String STREAM_OK = "HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\n\r\n";
    /** 100 ms of 8 kHz mu-law per channel: a quiet tone of 400, 500, 600, 700 Hz. */
    private static final byte[][] TONE = new byte[CH_NUM][800];

    static {
        for (int ch = 0; ch < CH_NUM; ch++) {
            for (int i = 0; i < 800; i++) {
                TONE[ch][i] = ulaw((int) (3000 * Math.sin(2 * Math.PI * (400 + 100 * ch) * i / 8000.0)));
            }
        }
    }

    private final String user, password;
    private final List<String> log = new ArrayList<>();
    private final boolean[] relays = new boolean[RELAY_NUM];
    private final AtomicLong micBytes = new AtomicLong();
    private final AtomicInteger nextClientId = new AtomicInteger(1);
    private final Map<Integer, Stream> streams = new ConcurrentHashMap<>();
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();
    private volatile DvrConf conf;
    private volatile Socket micSocket;
    private volatile boolean echo;
    private ServerSocket server;

    /** One running stream: its connection and what the commands change. */
    private static final class Stream {
        final int id;
        final CgiRequest.Mode kind;
        final Socket socket;
        final InputStream in;
        final OutputStream out;
        volatile int vchmask, achmask;
        volatile boolean mainSize, failed;
        int mode, steps;   // playback speed mode and pending steps, guarded by this
        boolean statusDue;

        Stream(int id, CgiRequest.Mode kind, Socket socket, InputStream in, OutputStream out) {
            this.id = id;
            this.kind = kind;
            this.socket = socket;
            this.in = in;
            this.out = out;
        }

        void packet(int type, byte[] payload) throws IOException {
            writePacket(out, type, id, payload);
        }

        /** Sends what is buffered and waits ms for the client; false when it has closed. */
        boolean await(long ms) throws IOException {
            out.flush();
            socket.setSoTimeout((int) Math.max(1, ms));
            try {
                return in.read() >= 0;
            } catch (SocketTimeoutException e) {
                return true;
            }
        }
    }

    public DvrStandIn(String user, String password) {
        this.user = user;
        this.password = password;
        conf = DvrConf.newBuilder()
                .setEvent(Event.newBuilder().setRelay(Event.Relay.newBuilder()
                        .setKeepTime(Event.Relay.KeepTime.KEEP_TIME_5SEC)))
                .setAccount(DvrConfOuterClass.Account.newBuilder().addUser(user))
                .setCamera(DvrConfOuterClass.Camera.newBuilder().addAllTitle(Arrays.asList(CHANNEL_NAMES)))
                .setHdd(DvrConfOuterClass.Hdd.newBuilder().setCapacity(2_000_000_000_000L))
                .setSystem(DvrConfOuterClass.SystemConf.newBuilder().setName("DVR stand-in"))
                .build();
    }

    /** Listens on the loopback address (port 0: any free one); returns the bound port. */
    public int start(int port) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        final ServerSocket listening = server;
        conf = conf.toBuilder().setNetwork(DvrConfOuterClass.Network.newBuilder()
                .setPort(listening.getLocalPort())).build();
        final Thread acceptor = new Thread(() -> {
            while (!listening.isClosed()) {
                try {
                    final Socket socket = listening.accept();
                    sockets.add(socket);
                    final Thread connection = new Thread(() -> serve(socket), "dvr-connection");
                    connection.setDaemon(true);
                    connection.start();
                } catch (IOException e) {
                    return;
                }
            }
        }, "dvr-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return listening.getLocalPort();
    }

    /** Closes the listening socket and every connection. */
    public void stop() {
        try {
            if (server != null) {
                server.close();
            }
        } catch (IOException ignored) {
        }
        for (Socket socket : sockets) {
            closeQuietly(socket);
        }
    }

    public List<String> log() {
        synchronized (log) {
            return new ArrayList<>(log);
        }
    }

    public boolean relayOn(int relay) {
        synchronized (relays) {
            return relay >= 0 && relay < RELAY_NUM && relays[relay];
        }
    }

    public long micBytes() {
        return micBytes.get();
    }

    public DvrConf conf() {
        return conf;
    }

    /** The channel mask of the running stream with that client id, -1 when there is none. */
    public int vchmask(int clientId) {
        final Stream stream = streams.get(clientId);
        return stream == null ? -1 : stream.vchmask;
    }

    /** Whether the running stream with that client id sends the main (large) stream. */
    public boolean mainStream(int clientId) {
        final Stream stream = streams.get(clientId);
        return stream != null && stream.mainSize;
    }

    /** Ends a running microphone talk from the DVR's side. */
    public void endTalk() {
        final Socket socket = micSocket;
        if (socket != null) {
            closeQuietly(socket);
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: java dvr.DvrStandIn <user> <password> <port>");
            System.exit(2);
        }
        final DvrStandIn dvr = new DvrStandIn(args[0], args[1]);
        dvr.echo = true;
        final int port = dvr.start(Integer.parseInt(args[2]));
        System.out.println("DVR stand-in listening on 127.0.0.1:" + port + " (user " + args[0] + ")");
        new CountDownLatch(1).await();
    }

    private void log(String line) {
        synchronized (log) {
            log.add(line);
        }
        if (echo) {
            System.out.println(line);
        }
    }

    private void serve(Socket socket) {
        try (Socket s = socket) {
            s.setTcpNoDelay(true);
            final InputStream in = new BufferedInputStream(s.getInputStream());
            final OutputStream out = new BufferedOutputStream(s.getOutputStream());
            final String[] requestLine = readLine(in).split(" ");
            int contentLength = -1;
            for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
                if (header.toLowerCase(Locale.ROOT).startsWith("content-length:")) {
                    contentLength = Integer.parseInt(header.substring(15).trim());
                }
            }
            final CgiRequest.Mode mode;
            final CgiRequest.User account;
            final byte[] data;
            try {
                final Map<String, String> query = new HashMap<>();
                final String target = requestLine.length > 1 ? requestLine[1] : "";
                for (String pair : target.substring(target.indexOf('?') + 1).split("&")) {
                    final int eq = pair.indexOf('=');
                    if (eq > 0) {
                        query.put(pair.substring(0, eq), pair.substring(eq + 1));
                    }
                }
                mode = CgiRequest.Mode.forNumber(Integer.parseInt(query.getOrDefault("mode", "-1")));
                account = CgiRequest.User.parseFrom(decode(query.get("user")));
                data = decode(query.get("data"));
            } catch (IllegalArgumentException e) {
                out.write(ascii("HTTP/1.0 400 Bad Request\r\n\r\n"));
                out.flush();
                return;
            }
            final int code = !account.getName().equals(user) ? 1
                    : !account.getPassword().equals(password) ? 2 : mode == null ? 7 : 0;

            if (mode == CgiRequest.Mode.MODE_LIVE || mode == CgiRequest.Mode.MODE_PLAYBACK
                    || mode == CgiRequest.Mode.MODE_BACKUP) {
                out.write(ascii(STREAM_OK));
                final Stream stream = new Stream(nextClientId.getAndIncrement(), mode, s, in, out);
                streams.put(stream.id, stream);
                try {
                    if (code != 0) {
                        log(mode.name().substring(5) + " " + stream.id + " code=" + code);
                        fail(stream, code);
                    } else if (mode == CgiRequest.Mode.MODE_LIVE) {
                        live(stream, CgiRequest.Live.parseFrom(data));
                    } else if (mode == CgiRequest.Mode.MODE_PLAYBACK) {
                        playback(stream, CgiRequest.Playback.parseFrom(data));
                    } else {
                        backup(stream, CgiRequest.Backup.parseFrom(data));
                    }
                    out.flush();
                } finally {
                    streams.remove(stream.id);
                }
                return;
            }
            if (code != 0) {
                out.write(ascii(OK));
                writePacket(out, 0, 0, new byte[]{(byte) code});
                out.flush();
                return;
            }
            switch (mode) {
                case MODE_STREAM_STOP:
                    stopStream(CgiRequest.StreamStop.parseFrom(data).getStreamId());
                    break;
                case MODE_PB_CONTROL:
                    pbControl(CgiRequest.PbControl.parseFrom(data));
                    break;
                case MODE_PTZF:
                    final CgiRequest.Ptzf ptz = CgiRequest.Ptzf.parseFrom(data);
                    log(String.format(Locale.ROOT, "PTZF ch=%d cmd=%s speed=%d preset=%d",
                            ptz.getChannel(), ptz.getCmd(), ptz.getSpeed(), ptz.getPreset()));
                    break;
                case MODE_CHANGE_STREAM_CHANNEL:
                    changeChannels(CgiRequest.StreamChannel.parseFrom(data));
                    break;
                case MODE_RELAY_PORT:
                    final CgiRequest.RelayPort relay = CgiRequest.RelayPort.parseFrom(data);
                    final boolean on = relay.getCmd() == CgiRequest.RelayPort.Cmd.CMD_ON;
                    synchronized (relays) {
                        if (relay.getRelay() >= 0 && relay.getRelay() < RELAY_NUM) {
                            relays[relay.getRelay()] = on;
                        }
                    }
                    log("RELAY " + relay.getRelay() + (on ? " ON" : " OFF"));
                    break;
                case MODE_GET_CONF2:
                    final byte[] body = conf.toByteArray();
                    out.write(ascii("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\n"
                            + "Content-Length: " + body.length + "\r\n\r\n"));
                    out.write(body);
                    out.flush();
                    log("GET_CONF2");
                    return;
                case MODE_SET_CONF:
                    setConf(contentLength >= 0 ? in.readNBytes(contentLength) : in.readAllBytes());
                    break;
                case MODE_MIC:
                    mic(s, in, out);
                    return;
                default:
                    break;
            }
            out.write(ascii(OK));
            out.flush();
        } catch (IOException | RuntimeException e) {
            // the client went away, stop() closed the socket, or the request was malformed
        } finally {
            sockets.remove(socket);
        }
    }

    /** Answers a response code, then lets the client read it and close before the DVR does. */
    private void fail(Stream stream, int code) throws IOException {
        stream.failed = true;
        stream.packet(0, new byte[]{(byte) code});
        stream.await(HOLD_MS);
    }

    private void live(Stream stream, CgiRequest.Live request) throws IOException {
        stream.vchmask = request.getVchmask();
        stream.achmask = request.getAchmask();
        stream.mainSize = request.getStream() == CgiRequest.Stream.STREAM_MAIN;
        log(String.format(Locale.ROOT, "LIVE %d vch=0x%x ach=0x%x", stream.id, stream.vchmask, stream.achmask));
        stream.packet(1, dvrInfo());
        stream.packet(5, liveStatus());
        final int[] lastSecond = new int[CH_NUM];
        Arrays.fill(lastSecond, -1);
        long next = System.currentTimeMillis();
        for (long tick = 0; ; tick++) {
            if (tick % 2 == 0) {
                frames(stream, (int) (dvrNowMillis() / 1000), lastSecond, false);
            }
            audio(stream);
            next += TICK_MS;
            if (!stream.await(next - System.currentTimeMillis())) {
                return;
            }
        }
    }

    private void playback(Stream stream, CgiRequest.Playback request) throws IOException {
        final long now = dvrNowMillis() / 1000;
        log(String.format(Locale.ROOT, "PLAYBACK %d start=%d vch=0x%x ach=0x%x skip=%b", stream.id,
                request.getStartTime(), request.getVchmask(), request.getAchmask(), request.getSkipMode()));
        if (request.getStartTime() < now - DAY_SECONDS || request.getStartTime() > now) {
            fail(stream, 8);
            return;
        }
        stream.vchmask = request.getVchmask();
        stream.achmask = request.getAchmask();
        stream.mainSize = true;
        stream.packet(1, dvrInfo());
        stream.packet(6, pbStatus(0));
        final int[] lastSecond = new int[CH_NUM];
        Arrays.fill(lastSecond, -1);
        long position = request.getStartTime() * 1000L;   // DVR wall-clock milliseconds
        long next = System.currentTimeMillis();
        for (long tick = 0; ; tick++) {
            int mode, steps;
            boolean statusDue;
            synchronized (stream) {
                mode = stream.mode;
                steps = stream.steps;
                statusDue = stream.statusDue;
                stream.steps = 0;
                stream.statusDue = false;
            }
            if (steps != 0) {
                position = (position / 1000 + steps) * 1000;
            }
            position += (long) (rate(mode) * TICK_MS);
            final long end = dvrNowMillis(), begin = end - DAY_SECONDS * 1000;
            if (position > end || position < begin) {   // an end of the recordings pauses
                position = Math.max(begin, Math.min(end, position));
                synchronized (stream) {
                    stream.mode = mode = PAUSE;
                }
                statusDue = true;
            }
            if (statusDue) {
                stream.packet(6, pbStatus(mode));
            }
            if (steps != 0 || (rate(mode) != 0 && tick % 2 == 0)) {
                frames(stream, (int) (position / 1000), lastSecond, steps != 0);
            }
            if (mode == 0) {
                audio(stream);
            }
            next += TICK_MS;
            if (!stream.await(next - System.currentTimeMillis())) {
                return;
            }
        }
    }

    /** One channel from start to end, ten recording seconds a second, then the DVR closes. */
    private void backup(Stream stream, CgiRequest.Backup request) throws IOException {
        final long now = dvrNowMillis() / 1000;
        final int channel = Integer.numberOfTrailingZeros(request.getChmask());
        final long end = Math.min(request.getEndTime(), now);
        log(String.format(Locale.ROOT, "BACKUP %d ch=%d start=%d end=%d", stream.id, channel,
                request.getStartTime(), request.getEndTime()));
        if (channel >= CH_NUM || request.getStartTime() < now - DAY_SECONDS || request.getStartTime() >= end) {
            fail(stream, 8);
            return;
        }
        stream.vchmask = stream.achmask = 1 << channel;
        stream.packet(1, dvrInfo());
        for (long second = request.getStartTime(); second < end; second++) {
            for (int i = 0; i < 5; i++) {
                stream.packet(2, frame(channel, i == 0, (int) second, true));
            }
            for (int i = 0; i < 10; i++) {
                stream.packet(3, TONE[channel]);
            }
            if (!stream.await(TICK_MS)) {
                return;
            }
        }
    }

    /** A frame of each channel of the stream's mask, an I-picture when its second is new. */
    private static void frames(Stream stream, int time, int[] lastSecond, boolean allIPictures) throws IOException {
        final int mask = stream.vchmask;
        for (int ch = 0; ch < CH_NUM; ch++) {
            if ((mask & (1 << ch)) != 0) {
                stream.packet(2, frame(ch, allIPictures || lastSecond[ch] != time, time, stream.mainSize));
                lastSecond[ch] = time;
            }
        }
    }

    private static void audio(Stream stream) throws IOException {
        final int mask = stream.achmask;
        for (int ch = 0; ch < CH_NUM; ch++) {
            if ((mask & (1 << ch)) != 0) {
                stream.packet(3, TONE[ch]);
            }
        }
    }

    private void stopStream(int id) {
        log("STREAM_STOP " + id);
        for (Stream stream : streams.values()) {
            // a client that got no frame does not know its id and names 0
            if (stream.id == id || (id == 0 && stream.failed)) {
                closeQuietly(stream.socket);
            }
        }
    }

    private void pbControl(CgiRequest.PbControl request) {
        final Stream stream = streams.get(request.getStreamId());
        String result = "no playback";
        if (stream != null && stream.kind == CgiRequest.Mode.MODE_PLAYBACK) {
            synchronized (stream) {
                stream.mode = nextMode(stream.mode, request.getCmd());
                if (request.getCmd() == CgiRequest.PbControl.Cmd.CMD_STEP_FORWARD) {
                    stream.steps++;
                } else if (request.getCmd() == CgiRequest.PbControl.Cmd.CMD_STEP_REVERSE) {
                    stream.steps--;
                }
                stream.statusDue = true;
                result = String.format("mode=0x%x", stream.mode);
            }
        }
        log("PB_CONTROL " + request.getStreamId() + " " + request.getCmd() + " " + result);
    }

    /** The speed modes of the viewer: 0x00..0x08 forward 1x..256x, 0x10..0x18 reverse, 0x21 1/4x, 0x22 1/2x. */
    private static int nextMode(int mode, CgiRequest.PbControl.Cmd cmd) {
        switch (cmd) {
            case CMD_FORWARD:
                return 0x00;
            case CMD_REVERSE:
                return 0x10;
            case CMD_PAUSE:
                return PAUSE;
            case CMD_STEP_FORWARD:
                return STEP_FORWARD;
            case CMD_STEP_REVERSE:
                return STEP_REVERSE;
            case CMD_FASTER:
                if (mode < 0x08 || (mode >= 0x10 && mode < 0x18)) {
                    return mode + 1;
                }
                return mode == 0x21 ? 0x22 : mode == 0x22 ? 0x00 : mode;
            case CMD_SLOWER:
                if ((mode > 0x00 && mode <= 0x08) || (mode > 0x10 && mode <= 0x18)) {
                    return mode - 1;
                }
                return mode == 0x00 ? 0x22 : mode == 0x22 ? 0x21 : mode;
            default:
                return mode;
        }
    }

    /** Recording seconds per real second of a speed mode; 0 while paused. */
    private static double rate(int mode) {
        if (mode <= 0x08) {
            return 1 << mode;
        }
        if (mode >= 0x10 && mode <= 0x18) {
            return -(1 << (mode - 0x10));
        }
        return mode == 0x21 ? 0.25 : mode == 0x22 ? 0.5 : 0;
    }

    private void changeChannels(CgiRequest.StreamChannel request) {
        final Stream stream = streams.get(request.getStreamId());
        if (stream != null && stream.kind != CgiRequest.Mode.MODE_BACKUP) {
            stream.vchmask = request.getVchmask();
            stream.achmask = request.getAchmask();
            if (request.getAutoStream() != CgiRequest.AutoStream.AUTO_STREAM_OFF) {
                stream.mainSize = request.getAutoStream() == CgiRequest.AutoStream.AUTO_STREAM_MAIN;
            }
        }
        log(String.format(Locale.ROOT, "CHANGE_STREAM_CHANNEL %d vch=0x%x ach=0x%x",
                request.getStreamId(), request.getVchmask(), request.getAchmask()));
    }

    /** Takes over the sections the posted configuration carries. */
    private void setConf(byte[] body) throws IOException {
        final DvrConf posted = DvrConf.parseFrom(body);
        synchronized (this) {
            final DvrConf.Builder builder = conf.toBuilder();
            posted.getAllFields().forEach(builder::setField);
            conf = builder.build();
        }
        log("SET_CONF keep_time=" + conf.getEvent().getRelay().getKeepTime());
    }

    /** The talk-back: the POST body is mu-law until the client (or endTalk) closes. */
    private void mic(Socket socket, InputStream in, OutputStream out) throws IOException {
        out.write(ascii(OK));
        out.flush();
        micSocket = socket;
        long count = 0;
        final byte[] buffer = new byte[4096];
        try {
            for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
                count += n;
                micBytes.addAndGet(n);
            }
        } catch (IOException e) {
            // ended by endTalk or a dropped connection
        } finally {
            micSocket = null;
            log("MIC " + count + " bytes");
        }
    }

    private static byte[] dvrInfo() {
        return CgiResponse.DvrInfo.newBuilder().setChNum(CH_NUM).addAllChName(Arrays.asList(CHANNEL_NAMES))
                .setModel(MODEL).setRelayNum(RELAY_NUM).build().toByteArray();
    }

    private static byte[] liveStatus() {
        final CgiResponse.LiveStatus.Builder status = CgiResponse.LiveStatus.newBuilder()
                .setVlossChmask(VLOSS_CHMASK).setRecordChmask(0x7);
        for (int ch = 0; ch < CH_NUM; ch++) {
            status.addTemperatureAndHumidity(CgiResponse.LiveStatus.TemperatureAndHumidity.newBuilder()
                    .setTemperature(ch == 0 ? 24.5f : 0).setHumidity(ch == 0 ? 56f : 0));
        }
        return status.build().toByteArray();
    }

    private static byte[] pbStatus(int mode) {
        return CgiResponse.PbStatus.newBuilder().setMode(mode).build().toByteArray();
    }

    /** A tiny H.264-tagged 4:2:0 picture: a grey level and colour per channel, a bright column moving with the time. */
    private static byte[] frame(int channel, boolean iPicture, int time, boolean mainSize) {
        final int width = mainSize ? 32 : 16, height = mainSize ? 24 : 12;
        final ByteBuffer frame = ByteBuffer.allocate(16 + width * height * 3 / 2);
        frame.put((byte) channel).put((byte) 0).put((byte) (iPicture ? 1 : 0)).put((byte) 0).putInt(time)
                .putShort((short) width).putShort((short) height).putInt(0);
        final int column = Math.floorMod(time, width);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                frame.put((byte) (x == column ? 235 : 40 + 50 * channel));
            }
        }
        for (int i = 0; i < width * height / 4; i++) {
            frame.put((byte) (96 + 32 * channel));
        }
        for (int i = 0; i < width * height / 4; i++) {
            frame.put((byte) (160 - 32 * channel));
        }
        return frame.array();
    }

    /** The DVR's clock: local wall-clock time written as UTC seconds. */
    private static long dvrNowMillis() {
        final long now = System.currentTimeMillis();
        return now + TimeZone.getDefault().getOffset(now);
    }

    private static void writePacket(OutputStream out, int type, int clientId, byte[] payload) throws IOException {
        out.write(ByteBuffer.allocate(12).putInt(type).putInt(clientId).putInt(payload.length).array());
        out.write(payload);
    }

    private static String readLine(InputStream in) throws IOException {
        final StringBuilder line = new StringBuilder();
        for (int c = in.read(); c >= 0 && c != '\n'; c = in.read()) {
            if (c != '\r' && line.length() < 8192) {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static byte[] decode(String base64) {
        return base64 == null ? new byte[0] : Base64.getUrlDecoder().decode(base64);
    }

    private static byte[] ascii(String text) {
        return text.getBytes(StandardCharsets.US_ASCII);
    }

    private static void closeQuietly(Socket socket) {
        try {
            socket.close();
        } catch (IOException ignored) {
        }
    }

    /** G.711 mu-law of a 16-bit sample. */
    private static byte ulaw(int sample) {
        final int sign = sample < 0 ? 0x80 : 0;
        int magnitude = Math.min(Math.abs(sample), 32635) + 0x84;
        int exponent = 7;
        for (int bit = 0x4000; (magnitude & bit) == 0 && exponent > 0; bit >>= 1) {
            exponent--;
        }
        final int mantissa = (magnitude >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }
}
