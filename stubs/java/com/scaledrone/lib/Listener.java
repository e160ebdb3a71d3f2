// Stand-in for Scaledrone's Java client Listener: connection callbacks; see README.
package com.scaledrone.lib;

/** Callbacks for the connection of a Scaledrone client. */
public interface Listener {

    void onOpen();

    void onOpenFailure(Exception ex);

    void onFailure(Exception ex);

    void onClosed(String reason);
}
