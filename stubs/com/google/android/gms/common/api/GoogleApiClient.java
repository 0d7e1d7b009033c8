// Stand-in for Google Play services' Wearable API and the paired phone (see README).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.wearable.PairedPhone;

import java.util.ArrayList;
import java.util.List;

/** A connection to Google Play services: PairedPhone says whether it is there. */
public class GoogleApiClient {

    public interface ConnectionCallbacks {
        void onConnected(Bundle connectionHint);

        void onConnectionSuspended(int cause);
    }

    public interface OnConnectionFailedListener {
        void onConnectionFailed(ConnectionResult result);
    }

    private final List<ConnectionCallbacks> connectionCallbacks;
    private final List<OnConnectionFailedListener> failedListeners;
    private boolean connected;

    private GoogleApiClient(Builder builder) {
        connectionCallbacks = builder.connectionCallbacks;
        failedListeners = builder.failedListeners;
    }

    /** Calls onConnected once if the client was not connected, or tells the failure listeners. */
    public void connect() {
        if (connected)
            return;
        if (!PairedPhone.isPlayServicesAvailable()) {
            for (OnConnectionFailedListener listener : failedListeners)
                listener.onConnectionFailed(new ConnectionResult());
            return;
        }
        connected = true;
        // onConnected runs inside connect, with a null hint; the library connects asynchronously
        // and calls back later.
        for (ConnectionCallbacks callbacks : connectionCallbacks)
            callbacks.onConnected(null);
    }

    public void disconnect() {
        connected = false;
    }

    public static class Builder {
        private final List<ConnectionCallbacks> connectionCallbacks = new ArrayList<>();
        private final List<OnConnectionFailedListener> failedListeners = new ArrayList<>();

        public Builder(Context context) {
        }

        /**
         * The api is ignored here; the library registers it.
         */
        public Builder addApi(Object api) {
            return this;
        }

        public Builder addConnectionCallbacks(ConnectionCallbacks callbacks) {
            connectionCallbacks.add(callbacks);
            return this;
        }

        public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
            failedListeners.add(listener);
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient(this);
        }
    }
}
