// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a polygon on the map.
package com.google.android.gms.maps.model;

import java.util.List;

public final class Polygon {
    private final List<Polygon> map;
    private final List<LatLng> points;

    /** Made by GoogleMap.addPolygon; map is the map's polygon list, which remove() takes it off. */
    public Polygon(List<Polygon> map, PolygonOptions options) {
        this.map = map;
        // Shares the options' list; the real polygon copies the points.
        this.points = options.getPoints();
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public void remove() {
        map.remove(this);
    }
}
