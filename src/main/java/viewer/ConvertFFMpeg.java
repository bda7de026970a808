package viewer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.ArrayList;
import java.util.List;

/**
 * Process-wide singleton that runs ffmpeg conversions one at a time, in enqueue order, on a
 * background thread.
 */
public class ConvertFFMpeg {
    List<Bundle> pendingBundles = new ArrayList<Bundle>();
    boolean converting = false;

    static {
        System.loadLibrary("Jni_MobileFFMpeg");
    }

    /**
     * Takes an ffmpeg-style argument vector whose first element is the program name.
     */
    public native int ffmpeg_convert(String[] mainString);

    private static final ConvertFFMpeg INSTANCE = new ConvertFFMpeg();

    private ConvertFFMpeg() {}

    public static ConvertFFMpeg getInstance() {
        return INSTANCE;
    }

    /**
     * Adds a request, and starts a worker only when none is running. The worker posts what=1 with
     * the output path after each file converted, and what=0 once the queue is empty.
     */
    public void enqueue(Bundle bundle) {
        // The flag is tested and set, and cleared by the worker, under the queue's lock, so
        // exactly one worker runs while requests are queued.
        boolean startWorker;
        synchronized (pendingBundles) {
            pendingBundles.add(bundle);
            startWorker = !converting;
            converting = true;
        }
        if (startWorker) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        synchronized (pendingBundles) {
                            if (pendingBundles.isEmpty()) {
                                converting = false;
                                Message msg = Message.obtain(handler, 0, 0, 0, null);
                                handler.sendMessage(msg);
                                break;
                            }
                        }
                        // start convert
                        Bundle args = pendingBundles.get(0);
                        String inputFileName = args.getString("Backup_input_file_name");
                        String outputFileName = args.getString("Backup_output_file_name");
                        int codecType = args.getInt("Backup_Codec_type");
                        int result;
                        if(codecType == CodecType.kCodecH265.getValue()){
                            // For H.265 the hevc decoder is forced before -i. Other codecs are
                            // left for ffmpeg to detect. -y overwrites an existing output file.
                            String[] convertCmd = {"ffmpeg", "-y", "-c:v", "hevc", "-i", inputFileName, outputFileName};
                            result = ffmpeg_convert(convertCmd);
                        } else {
                            String[] convertCmd = {"ffmpeg", "-y", "-i", inputFileName, outputFileName};
                            result = ffmpeg_convert(convertCmd);
                        }

                        synchronized (pendingBundles) {
                            // The head is removed only after its conversion returns, so a request
                            // stays queued while it runs.
                            pendingBundles.remove(0);
                        }
                        // Only a conversion that succeeded (0) is reported as done.
                        if (result == 0) {
                            Message msg = Message.obtain(handler, 1, 0, 0, outputFileName);
                            handler.sendMessage(msg);
                        }
                    }
                }

            }).start();
        }
    }
    Handler handler;
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
