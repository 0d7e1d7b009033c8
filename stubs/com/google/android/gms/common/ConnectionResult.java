// Stand-in for Google Play services' Wearable API and the paired phone (see README).
package com.google.android.gms.common;

/** Handed to GoogleApiClient.OnConnectionFailedListener when Google Play services is unavailable. */
public final class ConnectionResult {
}
