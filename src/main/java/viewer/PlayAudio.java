package viewer;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Plays the DVR's audio: 8 kHz G.711 mu-law mono, decoded to 16-bit PCM and written to an
 * AudioTrack on this thread.
 */
public class PlayAudio extends Thread {
    private static final int SAMPLE_RATE = 8000;

    private final LinkedBlockingQueue<byte[]> queue = new LinkedBlockingQueue<>();
    private volatile boolean killed = false;
    private AudioTrack track;

    /**
     * Models whose audio format is known: those DisplayActivity falls back to by channel count.
     */
    public static boolean isValidModel(int model) {
        return model >= 4 && model <= 6;
    }

    public void setAudioData(int model, byte[] data, int channel) {
        if (!isValidModel(model)) {
            return;
        }
        // 16-bit little-endian PCM, two bytes a sample
        final byte[] pcm = new byte[data.length * 2];
        for (int i = 0; i < data.length; i++) {
            final short sample = muLawToPcm(data[i]);
            pcm[2 * i] = (byte) sample;
            pcm[2 * i + 1] = (byte) (sample >> 8);
        }
        queue.offer(pcm);
    }

    static short muLawToPcm(byte value) {
        final int u = ~value & 0xFF;
        final int exponent = (u >> 4) & 0x07;
        final int sample = ((((u & 0x0F) << 3) + 0x84) << exponent) - 0x84;
        return (short) ((u & 0x80) != 0 ? -sample : sample);
    }

    @Override
    public void run() {
        final int bufferSize = Math.max(AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT), SAMPLE_RATE);
        track = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.play();
        while (!killed) {
            try {
                final byte[] pcm = queue.poll(100, TimeUnit.MILLISECONDS);
                if (pcm != null) {
                    track.write(pcm, 0, pcm.length);
                }
            } catch (InterruptedException e) {
                break;
            }
        }
        track.stop();
    }

    public void kill() {
        killed = true;
    }

    public void deinit() {
        queue.clear();
        if (track != null) {
            track.release();
            track = null;
        }
    }
}
