/*
 * Unit tests of parser, which splits a byte stream into packets of a 12-byte header (type, client
 * id, payload length, as big-endian ints) and a payload, after an optional HTTP header.
 * ParserSetReceivedData returns true once a whole packet is ready, the getters then read it, and a
 * call with null and 0 yields the next packet already buffered.
 */
package viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

import org.junit.Test;

public class ParserTest {

    private static byte[] packet(int type, int clientId, byte[] payload) {
        // ByteBuffer writes big-endian by default, matching the header order type, client id,
        // length.
        return ByteBuffer.allocate(12 + payload.length).putInt(type).putInt(clientId).putInt(payload.length)
                .put(payload).array();
    }

    @Test
    public void skipsTheHttpHeaderAndSplitsPacketsInAnyPieces() throws Exception {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write("HTTP/1.0 200 OK\r\nContent-Type: application/octet-stream\r\n\r\n".getBytes());
        stream.write(packet(1, 7, new byte[]{1, 2, 3}));
        stream.write(packet(2, 7, new byte[]{4, 5}));
        stream.write(packet(0, 7, new byte[]{8}));
        byte[] all = stream.toByteArray();

        parser p = new parser();
        long handle = p.ParserInit();
        // the header and the first packet split in the middle of the header line
        assertFalse(p.ParserSetReceivedData(handle, Arrays.copyOfRange(all, 0, 10), 10));
        // copyOfRange(10, length - 20) holds length - 30 bytes, which completes the header and the
        // first packet.
        assertTrue(p.ParserSetReceivedData(handle, Arrays.copyOfRange(all, 10, all.length - 20), all.length - 30));
        assertEquals(1, p.ParserGetDataType(handle));
        assertEquals(7, p.ParserGetClientID(handle));
        assertArrayEquals(new byte[]{1, 2, 3}, p.ParserGetResultData(handle));
        // the second packet is still incomplete; the rest in one read gives two packets, one per call
        assertFalse(p.ParserSetReceivedData(handle, null, 0));
        assertTrue(p.ParserSetReceivedData(handle, Arrays.copyOfRange(all, all.length - 20, all.length), 20));
        assertEquals(2, p.ParserGetDataType(handle));
        assertArrayEquals(new byte[]{4, 5}, p.ParserGetResultData(handle));
        assertTrue(p.ParserSetReceivedData(handle, null, 0));
        assertEquals(0, p.ParserGetDataType(handle));
        assertArrayEquals(new byte[]{8}, p.ParserGetResultData(handle));
        // Nothing is left buffered, so false.
        assertFalse(p.ParserSetReceivedData(handle, null, 0));
    }

    @Test
    public void packetsWithoutHeaderArePassedStraightOn() {
        parser p = new parser();
        long handle = p.ParserInit();
        byte[] data = packet(1, 0, new byte[]{9, 9});
        // With no HTTP header the first bytes are taken as a packet header straight away.
        assertTrue(p.ParserSetReceivedData(handle, data, data.length));
        assertArrayEquals(new byte[]{9, 9}, p.ParserGetResultData(handle));
    }
}
