// Stand-in for Google Play services' Wearable API and the paired phone (see README).
package com.google.android.gms.wearable;

/** A device on the wearable network: here, a phone that PairedPhone connected. */
public interface Node {
    /**
     * Only getId, unlike the library's Node.
     */
    String getId();
}
