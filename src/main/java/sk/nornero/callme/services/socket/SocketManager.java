/*
 * Holds the single socket.io connection to the signaling server and turns its traffic into app
 * objects. The lazily created instance connects on construction; connectToServer subscribes one
 * EmitListener per key of Events.EVENTS, and each incoming event returns through onEvent, which
 * converts the JSON text with objectify (or objectifyData for WebRTC "data") and posts the result
 * to the EventBus and to any silent flow FlowManager creates. emit sends only while connected, and
 * disconnect also resets FlowManager.
 */
package sk.nornero.callme.services.socket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.github.nkzawa.socketio.client.IO;
import com.github.nkzawa.socketio.client.Socket;

import de.greenrobot.event.EventBus;

import org.json.JSONObject;

import java.util.Locale;

import sk.nornero.callme.flows.BaseFlow;
import sk.nornero.callme.flows.FlowManager;
import sk.nornero.callme.services.models.sys.Disconnect;
import sk.nornero.callme.utils.Config;
import sk.nornero.callme.utils.Log;
import sk.nornero.callme.utils.Strings;

public final class SocketManager implements EmitListener.EventListener {

    private static SocketManager INSTANCE;

    /**
     * Creates the instance on first use, which also starts the connection.
     */
    public static SocketManager get() {
        if (INSTANCE == null) {
            INSTANCE = new SocketManager();
        }
        return INSTANCE;
    }

    private Socket mSocket = null;

    /**
     * mSocket is still null here, so connect() goes to connectToServer.
     */
    private SocketManager() {
        connect();
    }


    private void connectToServer() {
        try {
            IO.Options options = new IO.Options();
            options.port = 443;
            // Automatic reconnection is off, so after a drop the socket stays down until connect()
            // is called again.
            options.reconnection = false;


            mSocket = IO.socket(Config.server("https://signaling.example"), options);
            // Listeners are attached before connecting, so no early event is missed.
            for (String event : Events.EVENTS.keySet()) {
                mSocket.on(event, new EmitListener(event, this));
            }

            // mSocket is now set, so this connect() call opens the socket instead of recursing
            // into connectToServer again.
            connect();

        } catch (Exception e) {
            // On failure mSocket may stay null, and the next connect() retries from scratch.
            Log.p(e);
        }
    }


    @Override
    public void onEvent(String event, String data) {
        Log.p(this, "onEvent - " + event + "    json data: " + data);
        // Every event yields a non-null object, so EventBus always receives a post, even if it is
        // only a plain Object.
        Object object = objectify(event, data);
        EventBus.getDefault().post(object);

        // The flow factory may return null when no silent flow applies to this object.
        BaseFlow flow = FlowManager.get().factory().createSilentFlow(object);
        if (flow != null) {
            flow.onStart();
        }
    }

    public boolean isConnected() {
        return mSocket != null && mSocket.connected();
    }

    public synchronized void connect() {
        if (!isConnected()) {
            if (mSocket != null) {
                // Reuses the existing socket and its listeners instead of building a new one.
                mSocket = mSocket.connect();
            } else {
                connectToServer();
            }
        }
    }

    public synchronized void disconnect() {
        if (mSocket != null) {
            Log.p(this, "disconnect");
            mSocket = mSocket.disconnect();
        }
        // Flows are reset even when no socket exists.
        FlowManager.get().reset();
    }


    public synchronized boolean emit(@NonNull String event) {
        // Sends an empty JSON object as the event data.
        return emit(event, new JSONObject());
    }

    /**
     * Returns true once the data is handed to the socket; returns false when disconnected or when
     * the data can't become a JSONObject.
     */
    public synchronized boolean emit(@NonNull String event, @NonNull Object data) {
        if (isConnected()) {
            try {
                JSONObject jsonData;
                if (data instanceof JSONObject) {
                    jsonData = (JSONObject) data;
                } else {
                    // A String must already be JSON object text; other objects go through Gson,
                    // e.g. a model object gives "{...}", while text such as "[1]" makes new
                    // JSONObject throw, so emit returns false.
                    String jsonString = data instanceof String ? (String) data : Strings.GSON.toJson(data);
                    Log.p(this, "emit: " + event + ", data: " + jsonString);
                    jsonData = new JSONObject(jsonString);
                }
                mSocket.emit(event, jsonData);
                return true;

            } catch (Exception e) {
                Log.p(e);
            }
        }
        return false;
    }

    @NonNull
    private Object objectify(@NonNull String event, @Nullable String data) {
        final Class<?> cls = Events.EVENTS.get(event);
        Object object;
        if (cls != null) {
            object = Strings.create(data, cls);

            // When parsing yields null, a default instance of the mapped class is posted instead.
            if (object == null) {
                object = Strings.create(cls);
            }

        } else if (Events.DATA.equalsIgnoreCase(event)) {
            object = objectifyData(data);

        } else if (Events.DISCONNECT.equalsIgnoreCase(event)) {
            object = new Disconnect(data);

        } else {
            object = new Object();
        }
        return object;
    }

    @NonNull
    private Object objectifyData(@Nullable String data) {
        try {
            final JSONObject json = new JSONObject(data);
            // Upper-cases the type to match DATA_TYPES keys, e.g. "offer" becomes "OFFER"; a
            // missing "type" key throws and ends in the plain Object below.
            String type = json.getString("type").toUpperCase(Locale.ROOT);
            if (Events.DATA_TYPES.containsKey(type)) {
                return Strings.GSON.fromJson(data, Events.DATA_TYPES.get(type));
            }

        } catch (Exception e) {
            Log.p(e);
        }
        // Reached for unknown types, bad JSON or null data.
        return new Object();
    }
}
