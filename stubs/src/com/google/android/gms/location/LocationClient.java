// Stand-in for Google Play services location (com.google.android.gms.location): the fused location client,
// served on this device stand-in by the platform LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

public class LocationClient implements GooglePlayServicesClient {
    private final LocationManager manager;
    private final ConnectionCallbacks callbacks;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private android.location.LocationListener updates;

    public LocationClient(Context context, ConnectionCallbacks callbacks, OnConnectionFailedListener failedListener) {
        manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        this.callbacks = callbacks;
    }

    /** Connects at once; onConnected comes on the main looper, as the real client's does. */
    public void connect() {
        handler.post(new Runnable() {
            public void run() {
                callbacks.onConnected(null);
            }
        });
    }

    /** Drops a pending onConnected and stops the updates. */
    public void disconnect() {
        handler.removeCallbacksAndMessages(null);
        if (updates != null)
            manager.removeUpdates(updates);
        updates = null;
    }

    public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
        if (updates != null)
            manager.removeUpdates(updates);
        updates = new android.location.LocationListener() {
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(location);
            }

            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            public void onProviderEnabled(String provider) {
            }

            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestLocationUpdates(request.provider(), request.interval, 0, updates, Looper.getMainLooper());
    }

    /** The platform's last known GPS fix, else the network one; null when there is none. */
    public Location getLastLocation() {
        Location location = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        return location != null ? location : manager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
    }
}
