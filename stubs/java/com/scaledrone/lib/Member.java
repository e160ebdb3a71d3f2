// Stand-in for Scaledrone's Java client Member: the sender of a message; see README.
package com.scaledrone.lib;

/** A client of a channel, identified by its client id. */
public class Member {

    private final String id;

    public Member(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
