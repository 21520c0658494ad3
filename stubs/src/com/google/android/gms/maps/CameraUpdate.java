// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a camera move, made by CameraUpdateFactory.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {
    private final LatLng target;
    private final float zoom, bearing; // NaN keeps the camera's current value

    CameraUpdate(LatLng target, float zoom, float bearing) {
        this.target = target;
        this.zoom = zoom;
        this.bearing = bearing;
    }

    CameraPosition applyTo(CameraPosition camera) {
        return new CameraPosition.Builder().target(target).zoom(Float.isNaN(zoom) ? camera.zoom : zoom)
                .bearing(Float.isNaN(bearing) ? camera.bearing : bearing).build();
    }
}
