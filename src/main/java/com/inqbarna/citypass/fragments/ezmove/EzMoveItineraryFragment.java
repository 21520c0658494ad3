/*
 * Shows a map that routes from the device's first reported location to a given POI. newInstance
 * stores the POI, serialized, in the arguments. Once the base map is set up, doTask starts
 * location updates, wraps the first fix in a Place, paints it and asks BaseMapFragment for a
 * walking route to the POI's coordinates.
 */
package com.inqbarna.citypass.fragments.ezmove;

import android.location.Location;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.LatLng;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.fragments.BaseMapFragment;
import com.inqbarna.citypass.model.CPPOI;
import com.inqbarna.citypass.model.Place;
import com.inqbarna.citypass.utils.map.MyLocation;

/**
 * Map with the route from the user's position to the POI under "POI" in the arguments.
 */
public class EzMoveItineraryFragment extends BaseMapFragment {

	public static EzMoveItineraryFragment newInstance(CPPOI poi) {
		EzMoveItineraryFragment fragment = new EzMoveItineraryFragment();
		Bundle args = new Bundle();
		args.putSerializable("POI", poi);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);
		// The filters and actions buttons have nothing to do on this screen.
		view.findViewById(R.id.filters_layout).setVisibility(View.GONE);
		view.findViewById(R.id.actions_layout).setVisibility(View.GONE);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// doTask runs only when setupMapDone reports the map ready; otherwise nothing is requested
		// here.
		if (setupMapDone())
			doTask();
	}

	@Override
	public void doTask() {
		// myLocation and myPosition are not declared in this class; they come from
		// BaseMapFragment.
		myLocation = new MyLocation();
		myLocation.getLocation(getActivity(), this, new MyLocation.LocationResult() {

			@Override
			public void updateLocation(Location location, boolean finalUpdate) {
				// Only the first position asks for the route.
				if (getActivity() == null || getView() == null || location == null || myPosition != null)
					return;

				// The anonymous Place carries only the coordinates: it requests no places, has no
				// destination text and has city 0, since it serves just as the route's start.
				myPosition = new Place(location.getLatitude(), location.getLongitude()) {

					private static final long serialVersionUID = 1L;

					@Override
					public Object requestPlaces(ModelController.OnLocationsReceived locationReceiver) {
						return null;
					}

					@Override
					public String getDestinationText() {
						return null;
					}

					@Override
					public int getCityId() {
						return 0;
					}
				};
				// The accuracy, in metres as Location reports it, is stored with the position
				// before it is painted.
				myPosition.setAccuracy(location.getAccuracy());
				paintMyPosition();

				// The walking route of goToMyCar, here towards the POI; onItineraryReceived paints it.
				CPPOI poi = (CPPOI) getArguments().getSerializable("POI");
				goToMyCar(new LatLng(poi.getLocation().getLatitude(), poi.getLocation().getLongitude()));
			}
		});
	}
}
