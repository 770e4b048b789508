/*
 * Adapts a socket.io Emitter.Listener to EventListener: each call turns the raw arguments into one
 * string with Strings.toString and forwards it with the event name that was bound at construction.
 */
package sk.nornero.callme.services.socket;

import com.github.nkzawa.emitter.Emitter;

import sk.nornero.callme.utils.Strings;

public class EmitListener implements Emitter.Listener {

    private final EventListener mListener;
    private final String mEvent;


    public EmitListener(String event, EventListener listener) {
        this.mEvent = event;
        this.mListener = listener;
    }

    @Override
    public void call(Object... args) {
        // A null listener makes the callback a no-op.
        if (mListener != null) {
            mListener.onEvent(mEvent, Strings.toString(args));
        }
    }


    /**
     * Receives the event name with its data as a string; SocketManager implements it.
     */
    public interface EventListener {

        public void onEvent(String event, String data);
    }
}
