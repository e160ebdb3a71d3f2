/*
 * Wraps a Scaledrone connection and one room. connect opens the connection and forwards its
 * events. joinRoom runs room messages through a PublishSubject that parses each payload with Gson
 * and delivers it on the main thread, then subscribes to the room. sendMessage publishes to that
 * room, and disconnect ends the Rx subscription and closes the connection.
 */
package com.telnovo.partnersminiscreentester.utilities.socket;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.gson.Gson;
import com.scaledrone.lib.Listener;
import com.scaledrone.lib.Member;
import com.scaledrone.lib.Room;
import com.scaledrone.lib.RoomListener;
import com.scaledrone.lib.Scaledrone;
import com.telnovo.partnersminiscreentester.App;
import com.telnovo.partnersminiscreentester.R;
import com.telnovo.partnersminiscreentester.models.RoomMessage;
import com.telnovo.partnersminiscreentester.utilities.ApiResponse;
import com.telnovo.partnersminiscreentester.utilities.LoggingHelper;

import java.io.IOException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.subjects.PublishSubject;

/**
 * The message channel between this phone and the device under test. The scanned QR text names
 * the room; received messages reach the room callback on the main thread as ApiResponse.
 */
public class SocketRxEvents {
    private final String roomName;
    private final Scaledrone scaledrone;
    /**
     * Carries messages from the room listener into Rx; as a PublishSubject it drops any that
     * arrive while nothing subscribes.
     */
    private final PublishSubject<RoomMessage> messages = PublishSubject.create();
    private final Gson gson = new Gson();
    /**
     * Scaledrone hands over and takes JsonNode values, while the app's models are read and written
     * with Gson.
     */
    private final ObjectMapper mapper = new ObjectMapper();
    private Disposable disposable;

    public SocketRxEvents(String roomName) {
        this.roomName = roomName;
        // Only configures the client with the channel id; nothing connects until connect.
        this.scaledrone = new Scaledrone(App.getInstance().getString(R.string.room_channel_id));
    }

    public void connect(SocketCallback callback) {
        scaledrone.connect(new Listener() {
            @Override
            public void onOpen() {
                callback.onConnected();
            }

            @Override
            public void onOpenFailure(Exception ex) {
                callback.onError(ex);
            }

            @Override
            public void onFailure(Exception ex) {
                callback.onError(ex);
            }

            @Override
            public void onClosed(String reason) {
                callback.onClosed(reason);
            }
        });
    }

    public void joinRoom(RoomCallback callback) {
        // Subscribed before the room is joined, so messages that come right after the open are not
        // dropped. A payload that fails to parse ends this subscription: onSocketError gets that
        // error once, and later messages are not delivered.
        disposable = messages
                .map(message -> gson.fromJson(message.getPayload().toString(), ApiResponse.class))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(callback::onMessage, callback::onSocketError);
        scaledrone.subscribe(roomName, new RoomListener() {
            @Override
            public void onOpen(Room room) {
                callback.onJoined();
            }

            @Override
            public void onOpenFailure(Room room, Exception ex) {
                callback.onRoomError(ex);
            }

            @Override
            public void onMessage(Room room, JsonNode message, Member member) {
                messages.onNext(new RoomMessage(room, message, member));
            }
        });
    }

    /**
     * Publishes the response with the JSON names of its annotations.
     */
    public void sendMessage(ApiResponse response) {
        try {
            // Gson writes the response honouring its field annotations, and Jackson reads that
            // text back into a tree for publish. On failure the message is only logged and not
            // sent.
            scaledrone.publish(roomName, mapper.readTree(gson.toJson(response)));
        } catch (IOException e) {
            LoggingHelper.e("Socket", "sendMessage: " + e.getMessage());
        }
    }

    public void disconnect() {
        // Null when joinRoom was never called.
        if (disposable != null) {
            disposable.dispose();
        }
        scaledrone.close();
    }

    public interface RoomCallback {
        void onJoined();

        void onRoomError(Exception e);

        void onMessage(ApiResponse response);

        void onSocketError(Throwable throwable);
    }
}
