// Stand-in for Google Play services' Wearable API and the paired phone (see README).
package com.google.android.gms.wearable;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * The phone's side, played by the tests and the start example: it connects nodes, reads what the
 * watch sent them and sends messages to the watch. It answers nothing by itself.
 */
public final class PairedPhone {

    private static final Map<String, List<MessageEvent>> inboxes = new ConcurrentHashMap<>();
    static final Set<MessageApi.MessageListener> listeners = new CopyOnWriteArraySet<>();
    private static volatile boolean playServicesAvailable = true;

    private PairedPhone() {
    }

    /** Connects a phone node with this id. */
    public static void connect(String nodeId) {
        inboxes.put(nodeId, new CopyOnWriteArrayList<>());
    }

    /** What the watch has sent to this node, oldest first. */
    public static List<MessageEvent> received(String nodeId) {
        return inboxes.get(nodeId);
    }

    /** Sends a message to every listener that the watch added and has not removed. */
    public static void send(String path, byte[] data) {
        MessageEvent event = new MessageEvent(path, data);
        // Listeners run at once on the caller's thread, whereas Google Play services delivers
        // messages asynchronously.
        for (MessageApi.MessageListener listener : listeners)
            listener.onMessageReceived(event);
    }

    public static void setPlayServicesAvailable(boolean available) {
        playServicesAvailable = available;
    }

    public static boolean isPlayServicesAvailable() {
        return playServicesAvailable;
    }

    /** Disconnects every node, forgets the listeners and makes Google Play services available. */
    public static void reset() {
        inboxes.clear();
        listeners.clear();
        playServicesAvailable = true;
    }

    static List<Node> nodes() {
        List<Node> nodes = new ArrayList<>();
        for (String id : inboxes.keySet())
            nodes.add(() -> id);
        return nodes;
    }

    static void deliver(String nodeId, MessageEvent event) {
        List<MessageEvent> inbox = inboxes.get(nodeId);
        // A message to an id that is not connected is dropped silently, whereas the library's send
        // result reports the failure.
        if (inbox != null)
            inbox.add(event);
    }
}
