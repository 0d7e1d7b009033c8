// Stand-in for Google Play services' Wearable API and the paired phone (see README).
package com.google.android.gms.wearable;

import com.google.android.gms.common.api.GoogleApiClient;

/** Messages between the watch and the phone's nodes. */
public class MessageApi {

    public interface MessageListener {
        void onMessageReceived(MessageEvent messageEvent);
    }

    public void addListener(GoogleApiClient client, MessageListener listener) {
        PairedPhone.listeners.add(listener);
    }

    public void removeListener(GoogleApiClient client, MessageListener listener) {
        PairedPhone.listeners.remove(listener);
    }

    /** Reaches the phone's node with this id, if it is connected. */
    public void sendMessage(GoogleApiClient client, String nodeId, String path, byte[] data) {
        // Returns nothing, where the library's sendMessage returns a PendingResult; the client is
        // ignored.
        PairedPhone.deliver(nodeId, new MessageEvent(path, data));
    }
}
