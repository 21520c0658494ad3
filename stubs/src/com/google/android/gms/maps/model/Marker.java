// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a marker on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
    private final List<Marker> map;
    private final String id;
    private final MarkerOptions options;

    /** Made by GoogleMap.addMarker; map is the map's marker list, which remove() takes it off. */
    public Marker(List<Marker> map, String id, MarkerOptions options) {
        this.map = map;
        this.id = id;
        // The options are kept, not copied, so later changes to them show here, unlike the real
        // marker.
        this.options = options;
    }

    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return options.getPosition();
    }

    public String getTitle() {
        return options.getTitle();
    }

    public String getSnippet() {
        return options.getSnippet();
    }

    public BitmapDescriptor getIcon() {
        return options.getIcon();
    }

    /** Takes the marker off the map; nothing happens when it is no longer there. */
    public void remove() {
        map.remove(this);
    }
}
