// Stand-in for Scaledrone's Java client Room: a named room of a channel; see README.
package com.scaledrone.lib;

/** A room a client subscribed to. */
public class Room {

    private final String name;

    public Room(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
