/*
 * Two maps link user ids and socket session ids: peerAdd fills them and disconnected empties them.
 * The remaining events are registered through on, which holds the State lock and drops any event
 * from a socket not yet bound to a user. Outgoing events go through send, which emits only to a
 * user who has a bound socket, so events for offline users are dropped without notice. init stores
 * a Room under each roomId, and accept later reads it to address the caller and hand back the
 * guId.
 */
package server;

import static server.State.map;

import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Part of the server stand-in (see StubServer), the socket.io side: peer.add binds a socket to a
 * user, presence goes to online friends, and call, messenger and WebRTC events go to the other
 * party with the sender's userId and peerId. Every emit carries one JSON object and asks for no ack.
 */
final class Signalling {

    private interface Handler {
        void handle(SocketIOClient client, State.User sender, Map<String, Object> data);
    }

    private static final class Room {
        final String guId, caller;

        Room(String guId, String caller) {
            this.guId = guId;
            this.caller = caller;
        }
    }

    private final State state;
    private final Map<String, SocketIOClient> byUser = new HashMap<>();
    private final Map<UUID, String> bySocket = new HashMap<>();
    private final Map<String, Room> rooms = new HashMap<>();
    private long lastStamp;

    Signalling(State state) {
        this.state = state;
    }

    void attach(SocketIOServer server) {
        server.addDisconnectListener(this::disconnected);
        server.addEventListener("peer.add", Map.class, (client, data, ack) -> peerAdd(client, data, false));
        server.addEventListener("peer.attach", Map.class, (client, data, ack) -> peerAdd(client, data, true));
        on(server, "call.init", (c, a, d) -> init(a, d, "call.init"));
        on(server, "messenger.init", (c, a, d) -> init(a, d, "messenger.init"));
        on(server, "call.accept", (c, b, d) -> accept(b, d, "call.accept"));
        on(server, "messenger.accept", (c, b, d) -> accept(b, d, "messenger.accept"));
        for (String event : List.of("call.cancel", "call.fail", "call.video.mute", "messenger.fail")) {
            on(server, event, (c, a, d) -> forward(a, d, event));
        }
        on(server, "message", (c, a, d) -> {
            for (Map.Entry<String, SocketIOClient> e : byUser.entrySet()) {
                if (state.users.get(e.getKey()).peerId.equals(d.get("dst"))) e.getValue().sendEvent("data", d);
            }
        });
        on(server, "message.received", (c, a, d) ->
                send(str(d, "userId"), "message.received", map("userId", a.id, "timestamp", d.get("timestamp"))));
        on(server, "peer.status", (c, a, d) -> {
            a.status = d.get("status") instanceof Number ? ((Number) d.get("status")).intValue() : a.status;
            toFriends(a, "peer.status", map("userId", a.id, "peerId", a.peerId, "status", a.status, "timestamp", stamp()));
        });
        on(server, "peer.statusmessage", (c, a, d) -> {
            a.statusMessage = str(d, "statusmessage");
            toFriends(a, "peer.statusmessage",
                    map("userId", a.id, "peerId", a.peerId, "statusmessage", a.statusMessage, "timestamp", stamp()));
        });
        on(server, "peer.requests.refresh", (c, a, d) -> {
            State.User to = state.find(str(d, "userId"));
            if (to != null) send(to.id, "peer.requests.refresh", map("userId", a.id));
        });
        on(server, "peer.friends.refresh", (c, a, d) -> pushContactList(a.id));
    }

    /** Sends the user, if online, a fresh peer.contactlist. */
    void pushContactList(String userId) {
        State.User u = state.users.get(userId);
        if (u != null) send(u.id, "peer.contactlist", contactList(u));
    }

    /** Events other than peer.add and peer.attach count only from a bound socket. */
    @SuppressWarnings("unchecked")
    private void on(SocketIOServer server, String event, Handler handler) {
        server.addEventListener(event, Map.class, (client, data, ack) -> {
            synchronized (state) {
                String userId = bySocket.get(client.getSessionId());
                if (userId != null) handler.handle(client, state.users.get(userId), data != null ? data : new HashMap<>());
            }
        });
    }

    private void peerAdd(SocketIOClient client, Map<?, ?> data, boolean attach) {
        synchronized (state) {
            State.User u = data != null ? state.users.get(str(data, "userId")) : null;
            if (u == null || !u.socketTokenRef.equals(str(data, "token"))) {
                client.sendEvent("exception", map("code", 401, "message", "Unknown user or token"));
                return;
            }
            String bound = bySocket.get(client.getSessionId());
            if (bound != null && !bound.equals(u.id)) disconnected(client);

            SocketIOClient old = byUser.get(u.id);
            boolean again = old != null && old.getSessionId().equals(client.getSessionId());
            if (old != null && !again && !old.isChannelOpen()) {
                disconnected(old);
                old = null;
            }
            if (old != null && !again) {
                if (!attach) {
                    client.sendEvent("peer.exists", map());
                    return;
                }
                bySocket.remove(old.getSessionId());
                old.sendEvent("peer.remove", map());
            }
            byUser.put(u.id, client);
            bySocket.put(client.getSessionId(), u.id);
            u.online = true;
            if (attach) client.sendEvent("peer.attached", map());
            client.sendEvent("peer.contactlist", contactList(u));
            if (!again) toFriends(u, "peer.online", map("userId", u.id, "peerId", u.peerId, "timestamp", stamp()));
        }
    }

    private void disconnected(SocketIOClient client) {
        synchronized (state) {
            String userId = bySocket.remove(client.getSessionId());
            SocketIOClient bound = userId != null ? byUser.get(userId) : null;
            if (bound == null || !bound.getSessionId().equals(client.getSessionId())) return;
            byUser.remove(userId);
            State.User u = state.users.get(userId);
            u.online = false;
            toFriends(u, "peer.offline", map("userId", u.id, "peerId", u.peerId, "timestamp", stamp()));
        }
    }

    /** call.init and messenger.init: the server names the room and keeps the guId for the accept. */
    private void init(State.User a, Map<String, Object> d, String event) {
        String roomId = str(d, "roomId") != null ? str(d, "roomId") : UUID.randomUUID().toString();
        rooms.put(roomId, new Room(str(d, "guId"), a.id));
        if (!(d.get("users") instanceof List)) return;
        for (Object o : (List<?>) d.get("users")) {
            String to = o instanceof Map ? str((Map<?, ?>) o, "userId") : null;
            if (to == null || !a.friends.contains(to)) continue;
            send(to, event, event.equals("call.init")
                    ? map("userId", a.id, "peerId", a.peerId, "roomId", roomId, "video", Boolean.TRUE.equals(d.get("video")))
                    : map("userId", a.id, "peerId", a.peerId, "roomId", roomId));
        }
    }

    private void accept(State.User b, Map<String, Object> d, String event) {
        Room room = rooms.get(str(d, "roomId"));
        String to = room != null ? room.caller : str(d, "userId");
        Map<String, Object> out = map("guId", room != null ? room.guId : null, "userId", b.id, "peerId", b.peerId,
                "roomId", str(d, "roomId"));
        if (event.equals("call.accept")) out.put("video", Boolean.TRUE.equals(d.get("video")));
        send(to, event, out);
    }

    /** call.cancel, call.fail, call.video.mute, messenger.fail: as sent, with the sender's ids. */
    private void forward(State.User a, Map<String, Object> d, String event) {
        Map<String, Object> out = new LinkedHashMap<>(d);
        out.put("userId", a.id);
        out.put("peerId", a.peerId);
        send(str(d, "userId"), event, out);
    }

    private Map<String, Object> contactList(State.User u) {
        return map("contacts", state.contacts(u), "usersIds", List.copyOf(u.friends));
    }

    private void toFriends(State.User u, String event, Map<String, Object> data) {
        for (String id : u.friends) send(id, event, data);
    }

    private void send(String userId, String event, Map<String, Object> data) {
        SocketIOClient to = userId != null ? byUser.get(userId) : null;
        if (to != null) to.sendEvent(event, data);
    }

    /** Unique, rising milliseconds: the app keys its online/offline rows on them. */
    private long stamp() {
        lastStamp = Math.max(System.currentTimeMillis(), lastStamp + 1);
        return lastStamp;
    }

    private static String str(Map<?, ?> m, String key) {
        Object v = m.get(key);
        return v != null ? v.toString() : null;
    }
}
