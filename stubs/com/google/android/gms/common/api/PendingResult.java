// Stand-in for Google Play services' Wearable API and the paired phone (see README).
package com.google.android.gms.common.api;

/** The result of a call, to be waited for off the main thread. */
public interface PendingResult<R> {
    R await();
}
