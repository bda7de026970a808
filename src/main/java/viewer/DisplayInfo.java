package viewer;

import java.nio.ByteBuffer;

/**
 * One channel's decoded picture and its overlay state, as HttpConnect fills it for the renderer.
 */
public class DisplayInfo {
    public int channel;
    public boolean videoLoss;
    public String bottomOSD;
    public String temperatureOSD;
    public boolean motion;
    public boolean sensor;
    public boolean record;
    public boolean securityMode;
    public ByteBuffer yData;
    public ByteBuffer uData;
    public ByteBuffer vData;
    public int width;
    public int height;
    public int y_linesize;
    public int uv_linesize;
}
