package com.obvovan.ptouch.sdk.connection;

/**
 * A link to a printer as the native library's ConnectionObserver uses it. Timeouts are in ms.
 */
public interface ConnectInfoInterface {

    boolean open();

    boolean close();

    void timeout();

    boolean send(byte[] sendBuffer, int size, int timeout);

    /**
     * Paired with isAliveSendAsynchronous, which reports whether this send is still running.
     */
    boolean sendAsynchronous(byte[] sendBuffer, int size, int timeout);

    boolean receive(byte[] readBuffer, int size, int timeout, boolean waitFull);

    int getReceivedSize();

    String sendReceive(String command, int timeout);

    boolean sendReceive(String command, byte[] readBuffer, int size, int timeout);

    boolean isAliveSendAsynchronous();
}
