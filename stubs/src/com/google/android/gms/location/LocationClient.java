// Stand-in for Google Play services location (com.google.android.gms.location): the fused location client.
// It never locates: this build takes the debug position, so the app never reaches it.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
    }

    /**
     * Empty, so onConnected never comes, unlike the real client.
     */
    public void connect() {
    }

    public void disconnect() {
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener) {
    }

    public Location getLastLocation() {
        return null;
    }
}
