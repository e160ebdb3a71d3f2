// Stand-in for Scaledrone's Java client: an in-process relay joining the clients of one channel in this JVM; see README.
package com.scaledrone.lib;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

/** A client of the in-process relay: messages published to a room reach every subscriber of it. */
public class Scaledrone {

    /** channel -> room -> subscribers, shared by all clients in this JVM. */
    private static final Map<String, Map<String, List<Subscription>>> RELAY = new ConcurrentHashMap<>();

    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    private final String channelID;
    private final Member member;
    private Listener listener;
    private volatile boolean connected;

    public Scaledrone(String channelID) {
        this.channelID = channelID;
        this.member = new Member("client-" + NEXT_ID.getAndIncrement());
    }

    /** Connects to the relay for the channel. */
    public void connect(Listener listener) {
        this.listener = listener;
        if (channelID == null || channelID.isEmpty()) {
            listener.onOpenFailure(new Exception("Invalid channel ID"));
            return;
        }
        RELAY.computeIfAbsent(channelID, c -> new ConcurrentHashMap<>());
        connected = true;
        listener.onOpen();
    }

    /** Subscribes to a room of the channel. */
    public Room subscribe(String roomName, RoomListener roomListener) {
        Room room = new Room(roomName);
        if (!connected) {
            roomListener.onOpenFailure(room, new Exception("Not connected"));
            return room;
        }
        RELAY.computeIfAbsent(channelID, c -> new ConcurrentHashMap<>())
                .computeIfAbsent(roomName, r -> new CopyOnWriteArrayList<>())
                .add(new Subscription(this, room, roomListener));
        roomListener.onOpen(room);
        return room;
    }

    /** Delivers the message synchronously to every subscriber of the room, the publisher's own included. */
    public void publish(String roomName, Object message) {
        if (!connected) {
            if (listener != null) {
                listener.onFailure(new Exception("Not connected"));
            }
            return;
        }
        JsonNode json = message instanceof JsonNode
                ? (JsonNode) message
                : new ObjectMapper().valueToTree(message);
        Map<String, List<Subscription>> rooms = RELAY.get(channelID);
        List<Subscription> subscribers = rooms == null ? null : rooms.get(roomName);
        if (subscribers == null) {
            return;
        }
        for (Subscription s : new ArrayList<>(subscribers)) {
            s.listener.onMessage(s.room, json, member);
        }
    }

    /** Leaves the relay, dropping this client's subscriptions. */
    public void close() {
        connected = false;
        Map<String, List<Subscription>> rooms = channelID == null ? null : RELAY.get(channelID);
        if (rooms != null) {
            for (List<Subscription> subscribers : rooms.values()) {
                subscribers.removeIf(s -> s.client == this);
            }
        }
        if (listener != null) {
            listener.onClosed("closed");
        }
    }

    private static final class Subscription {
        final Scaledrone client;
        final Room room;
        final RoomListener listener;

        Subscription(Scaledrone client, Room room, RoomListener listener) {
            this.client = client;
            this.room = room;
            this.listener = listener;
        }
    }
}
