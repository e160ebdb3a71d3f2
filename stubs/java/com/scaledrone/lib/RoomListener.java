// Stand-in for Scaledrone's Java client RoomListener: room callbacks; see README.
package com.scaledrone.lib;

import com.fasterxml.jackson.databind.JsonNode;

/** Callbacks for a subscribed room. */
public interface RoomListener {

    void onOpen(Room room);

    void onOpenFailure(Room room, Exception ex);

    void onMessage(Room room, JsonNode message, Member member);
}
