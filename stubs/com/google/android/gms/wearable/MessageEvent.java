// Stand-in for Google Play services' Wearable API and the paired phone (see README).
package com.google.android.gms.wearable;

/** A message with its path and payload (the payload may be null). */
public class MessageEvent {
    private final String path;
    private final byte[] data;

    /**
     * The library's MessageEvent is an interface with no such constructor.
     */
    public MessageEvent(String path, byte[] data) {
        this.path = path;
        this.data = data;
    }

    public String getPath() {
        return path;
    }

    public byte[] getData() {
        return data;
    }
}
