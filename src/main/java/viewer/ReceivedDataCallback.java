/*
 * Both callbacks do nothing by default, so an implementor overrides only the one its source calls.
 */
package viewer;

/**
 * Data handed back by p2pManager: onData for stream packets (type is the client id), onDataReceived
 * for a raw reply. An implementor overrides the one it takes.
 */
public interface ReceivedDataCallback {
    default void onData(int type, int dataType, byte[] data) {
    }

    default void onDataReceived(int fd, int packetLength, byte[] packet) {
    }
}
