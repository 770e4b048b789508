/*
 * Logs a user in with the OAuth password grant, then reads that user's ids and socket token from
 * the users/show endpoint. online() opens a socket.io connection and announces the user with
 * peer.add, and a fixed set of incoming events is recorded in order in events. last() reads the
 * newest record of one event name, and rest() and call() carry the HTTP side. The constructor
 * already needs the server to answer. emit() needs online() first, because mSocket is only set
 * there.
 */
package sk.nornero.callme;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The other user of a job: plays the app's protocol against the server stand-in from the test,
 * over REST and socket.io, as a second phone would.
 */
public class Peer {

    private static final Gson GSON = new Gson();

    public final String url;
    public final String username;
    public String accessToken;
    public String userId;
    public String peerId;
    private Socket mSocket;
    /** Every event received, as "name json", in order. */
    public final List<String> events = new CopyOnWriteArrayList<>();

    public Peer(String url, String username, String password) {
        this.url = url;
        this.username = username;
        // The access token does not exist yet, so this call goes through call() rather than
        // rest(). Because the form body does not start with "{", call() sends it as form-encoded
        // with a fixed client id and secret.
        JsonObject token = GSON.fromJson(call("POST", "/oauth/v2/token?grant_type=password", "client_id=c&client_secret=s&username="
                + enc(username) + "&password=" + enc(password)), JsonObject.class);
        accessToken = token.get("access_token").getAsString();
        // This must come after the token line, because rest() appends the access token just
        // stored.
        JsonObject show = rest("GET", "/v1/users/show.json", null);
        userId = show.get("user_id").getAsString();
        peerId = show.get("peer_id").getAsString();
        mSocketTokenRef = show.get("socketio_token_ref").getAsString();
    }

    /**
     * The socket token from users/show, sent as "token" in the peer.add payload.
     */
    private final String mSocketTokenRef;

    /** Connects the socket and sends peer.add, as the app's RegisterFlow does. */
    public Peer online() throws Exception {
        IO.Options options = new IO.Options();
        // forceNew gives this Peer its own socket.io Manager instead of sharing the per-URL one.
        // With reconnection off, a dropped or offline() connection stays down.
        options.forceNew = true;
        options.reconnection = false;
        mSocket = IO.socket(url, options);
        // The listener is registered before connect(), so peer.add goes out on the first connect.
        mSocket.on(Socket.EVENT_CONNECT, new Emitter.Listener() {
            @Override
            public void call(Object... args) {
                emit("peer.add", "{\"client\":\"Android\",\"peerId\":\"" + peerId + "\",\"token\":\""
                        + mSocketTokenRef + "\",\"userId\":\"" + userId + "\"}");
            }
        });
        // Only these names are recorded; any other event never appears in events or last().
        for (final String event : new String[]{"peer.contactlist", "peer.online", "peer.offline", "peer.status",
                "peer.statusmessage", "peer.requests.refresh", "peer.friends.refresh", "call.init", "call.accept",
                "call.cancel", "call.fail", "call.video.mute", "messenger.init", "messenger.accept", "messenger.fail",
                "message.received", "data", "peer.exists", "peer.remove", "peer.attached", "exception"}) {
            mSocket.on(event, new Emitter.Listener() {
                @Override
                public void call(Object... args) {
                    // Each record is the name, a space and the first argument's text, or nothing
                    // after the space when there are no arguments.
                    events.add(event + " " + (args.length > 0 ? args[0] : ""));
                }
            });
        }
        mSocket.connect();
        return this;
    }

    public void emit(String event, String json) {
        try {
            // The text is parsed into a JSONObject so that socket.io sends an object and not a
            // string. Malformed json fails the test.
            mSocket.emit(event, new JSONObject(json));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    public void offline() {
        // Calling this before online() does nothing.
        if (mSocket != null)
            mSocket.disconnect();
    }

    /** The JSON of the last event of that name, or null. */
    public JSONObject last(String event) {
        // Scans from the newest record. The trailing space in the prefix keeps last("peer") from
        // matching "peer.online {...}".
        for (int i = events.size() - 1; i >= 0; i--) {
            if (events.get(i).startsWith(event + " ")) {
                try {
                    return new JSONObject(events.get(i).substring(event.length() + 1));
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        }
        return null;
    }

    /** A REST call of the API (paths under /v1) as this user; json may be null. */
    public JsonObject rest(String method, String path, String json) {
        // For example, "/v1/users/show.json" becomes "/v1/users/show.json?access_token=T", while a
        // path that already has "?" gets "&access_token=T".
        return GSON.fromJson(call(method, path + (path.contains("?") ? "&" : "?") + "access_token=" + accessToken, json), JsonObject.class);
    }

    /** json may also be a form body, as the OAuth token call takes. */
    private String call(String method, String path, String json) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url + path).openConnection();
            c.setRequestMethod(method);
            if (json != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", json.startsWith("{") ? "application/json; charset=UTF-8"
                        : "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(json.getBytes("UTF-8"));
                }
            }
            // For status 400 and above the error stream is read, so a failed call still returns
            // its body.
            InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
            // "\A" makes the whole stream one token; an empty body returns "".
            try (Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
                return s.hasNext() ? s.next() : "";
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static String enc(String s) {
        try {
            // Form-encodes a value for the token request body; a space, for example, becomes "+".
            return URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
