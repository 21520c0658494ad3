// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): the map's gesture and control switches.
package com.google.android.gms.maps;

public final class UiSettings {

    UiSettings() {
    }

    /**
     * Ignored, unlike the real settings.
     */
    public void setRotateGesturesEnabled(boolean enabled) {
    }

    public void setTiltGesturesEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
