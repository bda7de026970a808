/*
 * Collects incoming bytes in pending until a whole 12-byte header and its payload are buffered. It
 * then copies the payload out, records its type and client id, and keeps only the bytes after it.
 * The getters read that last packet, and ParserClear starts over, HTTP check included. The handle
 * arguments are ignored.
 */
package viewer;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;

/**
 * Splits a DVR reply into packets: int32 type, int32 client id, int32 length (big-endian), then
 * the payload. A leading HTTP header block ("HTTP/..." up to the blank line) is skipped. Bytes may
 * arrive in any pieces; each call hands out at most one packet, and null, 0 asks for the next one
 * already buffered.
 */
public class parser {
    private static final int HEADER_SIZE = 12;

    /**
     * Holds every byte not yet handed out in a packet, so a header split across calls is completed
     * by later ones.
     */
    private final ByteArrayOutputStream pending = new ByteArrayOutputStream();
    private boolean headerChecked = false;
    private int dataType;
    private int clientId;
    private byte[] resultData;

    /** The handle the other calls take; this parser keeps its state itself. */
    public long ParserInit() {
        ParserClear(1);
        return 1;
    }

    public boolean ParserSetReceivedData(long obj, byte[] data, int size) {
        if (data != null && size > 0) {
            pending.write(data, 0, size);
        }
        byte[] buffered = pending.toByteArray();
        int start = 0;
        // The HTTP check runs once per stream; while the first five bytes or the blank line are
        // still missing, everything stays buffered and false is returned.
        if (!headerChecked) {
            if (buffered.length < 5) {
                return false;
            }
            if (new String(buffered, 0, 5).equals("HTTP/")) {
                start = indexOfBlankLine(buffered);
                if (start < 0) {
                    return false;
                }
            }
            // Later calls start at 0, which holds because every path below rewrites pending from
            // start onward and so drops the skipped header.
            headerChecked = true;
        }
        if (buffered.length - start < HEADER_SIZE) {
            keep(buffered, start);
            return false;
        }
        ByteBuffer header = ByteBuffer.wrap(buffered, start, HEADER_SIZE);
        int type = header.getInt();
        int id = header.getInt();
        int length = header.getInt();
        // With 20 bytes buffered and a length of 5, 12 + 5 fits and the 3 bytes left over are kept
        // for the next call.
        if (buffered.length - start - HEADER_SIZE < length) {
            keep(buffered, start);
            return false;
        }
        dataType = type;
        clientId = id;
        resultData = new byte[length];
        System.arraycopy(buffered, start + HEADER_SIZE, resultData, 0, length);
        keep(buffered, start + HEADER_SIZE + length);
        return true;
    }

    public int ParserGetDataType(long obj) {
        return dataType;
    }

    public byte[] ParserGetResultData(long obj) {
        return resultData;
    }

    public int ParserGetClientID(long obj) {
        return clientId;
    }

    public void ParserClear(long obj) {
        pending.reset();
        headerChecked = false;
        resultData = null;
    }

    public void ParserDeinit(long obj) {
        ParserClear(obj);
    }

    private void keep(byte[] buffered, int from) {
        pending.reset();
        pending.write(buffered, from, buffered.length - from);
    }

    private static int indexOfBlankLine(byte[] data) {
        for (int i = 0; i + 3 < data.length; i++) {
            if (data[i] == '\r' && data[i + 1] == '\n' && data[i + 2] == '\r' && data[i + 3] == '\n') {
                return i + 4;
            }
        }
        return -1;
    }
}
