// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): the map's gesture and control switches.
package com.google.android.gms.maps;

public final class UiSettings {
    private boolean rotateGestures = true, tiltGestures = true, zoomControls = true;

    UiSettings() {
    }

    public void setRotateGesturesEnabled(boolean enabled) {
        rotateGestures = enabled;
    }

    public void setTiltGesturesEnabled(boolean enabled) {
        tiltGestures = enabled;
    }

    public void setZoomControlsEnabled(boolean enabled) {
        zoomControls = enabled;
    }

    public boolean isRotateGesturesEnabled() {
        return rotateGestures;
    }

    public boolean isTiltGesturesEnabled() {
        return tiltGestures;
    }

    public boolean isZoomControlsEnabled() {
        return zoomControls;
    }
}
