/*
 * Pairs an event name with optional data of type T; match compares names ignoring case.
 */
package sk.nornero.callme.services.socket;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

public class Event<T> {

    public String event;
    public T object;


    private Event() {
    }

    public Event(@NonNull String eventName, @Nullable T eventData) {
        this.event = eventName;
        this.object = eventData;
    }

    public Event(@NonNull String eventName) {
        this.event = eventName;
    }

    /**
     * Returns false when this event's name is null, since eventName is the receiver of
     * equalsIgnoreCase.
     */
    public boolean match(@NonNull String eventName) {
        return eventName.equalsIgnoreCase(event);
    }
}
