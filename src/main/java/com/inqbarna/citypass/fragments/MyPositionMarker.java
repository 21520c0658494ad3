/*
 * Replaces the user's position marker on a BaseMapFragment's map with one at the current location,
 * and draws an accuracy circle around it.
 */
package com.inqbarna.citypass.fragments;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.model.MarkerTypeId;

class MyPositionMarker implements Runnable {

    final BaseMapFragment base;

    MyPositionMarker(final BaseMapFragment baseMapFragment) {
        this.base = baseMapFragment;
    }

    @Override
    public void run() {

        // Does nothing until a position is known; getLocation must then be non-null.
        if (base.myPosition != null) {

            double latitude, longitude;
            longitude = base.myPosition.getLocation().getLongitude();
            latitude = base.myPosition.getLocation().getLatitude();

            // The old marker is removed only if it is still registered, so a marker already
            // removed elsewhere is not removed twice.
            if (base.markerMyPosition != null && base.markerIds.containsKey(base.markerMyPosition.getId())) {
                base.markerMyPosition.remove();
                base.markerIds.remove(base.markerMyPosition.getId());
            }

            base.markerMyPosition = base.mMap.addMarker(new MarkerOptions().position(new LatLng(latitude, longitude))
                    .title(base.getResources().getString(R.string.my_position)).snippet("")
                    .icon(BitmapDescriptorFactory.fromResource(R.drawable.park_spot_pin)));

            // Registered with id -1 so that info window clicks do not open a detail screen for it.
            base.markerIds.put(base.markerMyPosition.getId(), new MarkerTypeId(MarkerTypeId.MarkerType.ParkingType,
                    -1));

            // The circle radius is the position's accuracy, in metres as used by addCircle.
            base.addCircle(new LatLng(base.myPosition.getLocation().getLatitude(), base.myPosition.getLocation()
                    .getLongitude()), base.myPosition.getAccuracy());

        }
    }

}
