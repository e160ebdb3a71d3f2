/*
 * Bundles a Scaledrone room, a JSON payload and the sending member into one object. They are set
 * once in the constructor and exposed through getters without setters.
 */
package com.telnovo.partnersminiscreentester.models;

import com.fasterxml.jackson.databind.JsonNode;
import com.scaledrone.lib.Member;
import com.scaledrone.lib.Room;

public class RoomMessage {

    private Room room;
    private JsonNode payload;
    private Member sender;

    public RoomMessage(Room room, JsonNode payload, Member sender){
        this.room    = room;
        this.payload = payload;
        this.sender  = sender;
    }

    public Member getSender() {
        return sender;
    }

    public JsonNode getPayload() {
        return payload;
    }

    public Room getRoom() {
        return room;
    }
}
