// Stand-in for Google Play services' Wearable API and the paired phone (see README).
package com.google.android.gms.wearable;

/** Entry points of the Wearable API. */
public final class Wearable {
    /**
     * A plain Object, unlike the library's Api.
     */
    public static final Object API = new Object();
    public static final MessageApi MessageApi = new MessageApi();
    public static final NodeApi NodeApi = new NodeApi();

    private Wearable() {
    }
}
