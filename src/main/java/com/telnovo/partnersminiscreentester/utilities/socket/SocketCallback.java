/*
 * Events of the connection SocketRxEvents.connect opens, closing reason included.
 */
package com.telnovo.partnersminiscreentester.utilities.socket;

public interface SocketCallback {
    void onError(Exception e);

    void onConnected();

    void onClosed(String message);
}
