package cz.pelraren.pexeso.core.utils.scale;

/**
 * Receives the events of a serial link (the USB scale): connected, failed to connect, bytes
 * read, and a broken link.
 */
public interface SerialListener {
    void onSerialConnect();

    void onSerialConnectError(Exception e);

    void onSerialRead(byte[] data);

    void onSerialIoError(Exception e);
}
