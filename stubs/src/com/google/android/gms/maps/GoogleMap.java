// Stand-in for Google Maps Android API v2 (com.google.android.gms.maps): a map that keeps what is put on it
// (markers, polygons, polylines, camera, listeners) so a run can read it back and tap it; nothing is rendered.
package com.google.android.gms.maps;

import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();
    }

    private final List<Marker> markers = new ArrayList<Marker>();
    private final List<Polygon> polygons = new ArrayList<Polygon>();
    private final List<Polyline> polylines = new ArrayList<Polyline>();
    private final UiSettings uiSettings = new UiSettings();
    private int nextMarkerId;
    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).build();
    private InfoWindowAdapter infoWindowAdapter;
    private OnInfoWindowClickListener infoWindowClickListener;
    private OnMarkerClickListener markerClickListener;
    private Marker infoWindowMarker;
    private View infoWindow;

    GoogleMap() {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        infoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    public void moveCamera(CameraUpdate update) {
        // Zoom is not clamped here; the real map keeps it within its minimum and maximum zoom
        // levels.
        camera = update.applyTo(camera);
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, null);
    }

    /** The move is applied at once, so the animation has finished when this returns. */
    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null)
            callback.onFinish();
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markers, "m" + nextMarkerId++, options);
        markers.add(marker);
        return marker;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(polygons, options);
        polygons.add(polygon);
        return polygon;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    /** Removes every marker, polygon and polyline (and so the open info window). Marker ids keep counting. */
    public void clear() {
        markers.clear();
        polygons.clear();
        polylines.clear();
    }

    // Read-back and taps for runs and tests (the real map is read and tapped on screen).

    public List<Marker> getMarkers() {
        return new ArrayList<Marker>(markers);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<Polygon>(polygons);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<Polyline>(polylines);
    }

    /**
     * A tap on a marker: the OnMarkerClickListener first; unless it returns true, the camera centres on the
     * marker and its info window opens (the adapter's getInfoWindow, else getInfoContents).
     */
    public void clickMarker(Marker marker) {
        if (markerClickListener != null && markerClickListener.onMarkerClick(marker))
            return;
        camera = new CameraPosition.Builder().target(marker.getPosition()).zoom(camera.zoom).bearing(camera.bearing).build();
        infoWindowMarker = marker;
        infoWindow = null;
        if (infoWindowAdapter != null) {
            infoWindow = infoWindowAdapter.getInfoWindow(marker);
            // When getInfoWindow gives null, the contents view itself is kept; the real map puts
            // it inside its default frame. If both give null, no view is kept, where the real map
            // shows its default window.
            if (infoWindow == null)
                infoWindow = infoWindowAdapter.getInfoContents(marker);
        }
    }

    /** The marker whose info window is open, or null. */
    public Marker getInfoWindowMarker() {
        return markers.contains(infoWindowMarker) ? infoWindowMarker : null;
    }

    /** The view the InfoWindowAdapter gave for the open info window, or null. */
    public View getInfoWindow() {
        return getInfoWindowMarker() != null ? infoWindow : null;
    }

    /** A tap on the open info window; IllegalStateException when none is open. */
    public void clickInfoWindow() {
        Marker marker = getInfoWindowMarker();
        if (marker == null)
            throw new IllegalStateException("no info window is open");
        if (infoWindowClickListener != null)
            infoWindowClickListener.onInfoWindowClick(marker);
    }
}
