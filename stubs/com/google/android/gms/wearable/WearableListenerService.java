// Stand-in for Google Play services' Wearable API and the paired phone (see README).
package com.google.android.gms.wearable;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** A service that Google Play services hands messages to through onMessageReceived. */
public class WearableListenerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        // null here; the library's service returns a binder.
        return null;
    }

    public void onMessageReceived(MessageEvent messageEvent) {
    }
}
