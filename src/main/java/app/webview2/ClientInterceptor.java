/*
 * Maps names to lists of handlers and holds one session event. deliver appends a message to the
 * list it is given, and findSession returns the stored event, which is null until it is assigned.
 */
package app.webview2;

import java.util.HashMap;
import java.util.LinkedList;

import events.Event;

public final class ClientInterceptor {
    public final HashMap<String, LinkedList<Object>> handlers;
    public Event session;

    public ClientInterceptor(int capacity) {
        this.handlers = new HashMap<>(capacity);
    }

    public static void deliver(LinkedList handlers, Object message) {
        handlers.add(message);
    }

    public Event findSession() {
        return session;
    }
}
