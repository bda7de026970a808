package viewer;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.Handler;

import cgi.CgiRequest;

import common.CgiRequestBuilder;
import common.ProtoBufDVRInfo;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;

/**
 * Talk-back: records the microphone at 8 kHz, encodes it as G.711 mu-law and streams it to the
 * DVR in the body of a MODE_MIC request. When the talk fails or the DVR ends it, message 255 goes
 * to the handler.
 */
public class Mic {
    private static final int SAMPLE_RATE = 8000;
    private static final int CHUNK = SAMPLE_RATE / 10;

    private final ProtoBufDVRInfo.DVRInfo dvrInfo;
    private volatile boolean running = false;
    private Socket socket;

    public Mic(ProtoBufDVRInfo.DVRInfo dvrInfo) {
        this.dvrInfo = dvrInfo;
    }

    public void connect(final Handler handler) {
        running = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                talk(handler);
            }
        }).start();
    }

    private void talk(Handler handler) {
        final CgiRequest.User user = CgiRequest.User.newBuilder()
                .setName(dvrInfo.getId()).setPassword(dvrInfo.getPassword()).build();
        final String query = CgiRequestBuilder.build(dvrInfo, CgiRequest.Mode.MODE_MIC, user, CgiRequest.Empty.getDefaultInstance());
        AudioRecord recorder = null;
        try {
            final int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), CHUNK * 2);
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            recorder.startRecording();
            socket = new Socket(dvrInfo.getAddress(), dvrInfo.getPort());
            final OutputStream out = socket.getOutputStream();
            out.write(("POST /cgi-bin/webapp.cgi?" + query + " HTTP/1.0\r\n\r\n").getBytes());
            final short[] pcm = new short[CHUNK];
            final byte[] encoded = new byte[CHUNK];
            final RateLimiter limiter = new RateLimiter(SAMPLE_RATE / CHUNK);
            while (running) {
                limiter.acquire();
                final int count = recorder.read(pcm, 0, CHUNK);
                for (int i = 0; i < count; i++) {
                    encoded[i] = pcmToMuLaw(pcm[i]);
                }
                if (count > 0) {
                    out.write(encoded, 0, count);
                    out.flush();
                }
            }
        } catch (IOException | RuntimeException e) {
            if (running) {
                handler.sendEmptyMessage(255);
            }
        } finally {
            if (recorder != null) {
                recorder.release();
            }
            close();
        }
    }

    static byte pcmToMuLaw(short value) {
        int sample = value;
        final int sign = (sample >> 8) & 0x80;
        if (sign != 0) {
            sample = -sample;
        }
        sample = Math.min(sample, 32635) + 0x84;
        int exponent = 7;
        for (int mask = 0x4000; (sample & mask) == 0 && exponent > 0; mask >>= 1) {
            exponent--;
        }
        final int mantissa = (sample >> (exponent + 3)) & 0x0F;
        return (byte) ~(sign | (exponent << 4) | mantissa);
    }

    public void disconnect() {
        running = false;
        close();
    }

    private synchronized void close() {
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
