/*
 * Provides a base Google Maps fragment that sets up the map and shows the user's position and a
 * saved car location as markers. It also requests and draws itineraries. Map setup goes through
 * setupMapDone, which creates markerIds and installs the info window adapter and click listeners,
 * so most drawing methods need mMap and markerIds to exist first. Each marker added here is
 * registered in markerIds with a MarkerTypeId, and the click handlers dispatch on that type.
 * Itinerary requests go to ModelController while a progress dialog is shown, and
 * onItineraryReceived dismisses it and paints pins and the route on the UI thread. Several methods
 * are empty hooks called from this flow, such as doTask, doCalls, paintMapPoints and
 * requestMyLocation.
 */
package com.inqbarna.citypass.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.actionbarsherlock.app.SherlockFragment;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.citypass.FloatConstants;
import com.inqbarna.citypass.ProjectConfigs;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.RouteIndicationsActivity;
import com.inqbarna.citypass.activities.ezmove.DetailLocationActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveItineraryActivity;
import com.inqbarna.citypass.activities.ezpark.EzparkGOActivity;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.interfaces.GetOverlaysAndUrls;
import com.inqbarna.citypass.interfaces.OnDialogCloseListener;
import com.inqbarna.citypass.model.CPPOI;
import com.inqbarna.citypass.model.Geolocation;
import com.inqbarna.citypass.model.Itinerary;
import com.inqbarna.citypass.model.LinePaths;
import com.inqbarna.citypass.model.MarkerTypeId;
import com.inqbarna.citypass.model.Place;
import com.inqbarna.citypass.model.TravelPoint;
import com.inqbarna.citypass.ui.NewIncidentDialog;
import com.inqbarna.citypass.utils.map.CustomInfoWindowAdapter;
import com.inqbarna.citypass.utils.map.GetMapPins;
import com.inqbarna.citypass.utils.map.MyLocation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BaseMapFragment extends SherlockFragment implements View.OnClickListener, ModelController.OnItineraryReceived,
        OnDialogCloseListener, GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMarkerClickListener {

    /**
     * Preference file for the parked car location; addMyCarPin writes the keys "latitude" and
     * "longitude" to it and deleteCar removes them.
     */
    public static final String PREFS_NAME = "MyCar";
    public static final String MY_SAVED_LATITUDE = "savedLatitude";
    public static final String MY_SAVED_LONGITUDE = "savedLongitude";
    public static final String MY_SAVED_ACCURACY = "savedAccuracy";

    /**
     * Request codes for onActivityResult, which also handles DetailLocationActivity.PAINT_ROUTE and
     * MyLocation.RETURN_FROM_SETTINGS.
     */
    public static final int SELECT_TRAVEL = 0;
    public static final int OPTION_CENTER_POINT = 1;
    public static final int OPTION_POINT = 2;

    /**
     * Request code handled in onActivityResult, where it repaints map points and then requests the
     * location again.
     */
    public static final int SETTINGS = 7;

    // objects
    protected ModelController modelController;
    public GoogleMap mMap;
    /**
     * Maps each marker id string to its type and id. It is created in setupMap, so it is null
     * until the map is ready, and it is shared with CustomInfoWindowAdapter and MyPositionMarker.
     */
    public HashMap<String, MarkerTypeId> markerIds;
    public Marker markerMyPosition;
    public Marker markerMyCar;

    /**
     * Position of the car marker; set by addMyCarPin, cleared by deleteCar and used as the
     * destination by the car options dialog.
     */
    public LatLng myCarLocation;

    // global variables
    public Object ticket = null;
    /**
     * Looked up by getPOIById, which needs this list to be set before any POI info window is
     * clicked.
     */
    public List<CPPOI> locations_POIs;

    public Place myPosition;
    // this is for setting mock position
    public double myFakeLatitude = FloatConstants.FakeLatitude;
    public double myFakeLongitude = FloatConstants.FakeLongitude;
    /**
     * The single accuracy circle currently on the map; addCircle removes it before drawing a new
     * one.
     */
    private Polygon polygon;

    /**
     * Null-checked in onResume and onPause, so location updates are only toggled once it has been
     * assigned.
     */
    public MyLocation myLocation;
    public Place destination;
    // this is for itineraries only
    public boolean itinerary = false;
    /**
     * Passed negated to restoreUpdates in onResume.
     */
    public boolean callDone = false;
    // dialogs
    protected ProgressDialog progressDialog;

    public NewIncidentDialog mQuickAction;

    /**
     * Inflates the map layout and routes the action button, the my-position button and the
     * optional pay-by-phone button to onClick. The pay-by-phone view is null-checked because some
     * layouts lack it.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.map_fragment, container, false);
        v.findViewById(R.id.actions).setOnClickListener(this);
        v.findViewById(R.id.go_to_myposition).setOnClickListener(this);
        View pay_by_phone = v.findViewById(R.id.pay_by_phone);
        if (pay_by_phone != null)
            pay_by_phone.setOnClickListener(this);
        return v;

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The controller is obtained here, so itinerary requests and painting only work after the
        // activity has been created.
        modelController = ModelController.initInstance();
    }

    public void onResume() {
        super.onResume();
        // Pairs with removeUpdates in onPause, so location updates run only while the fragment is
        // resumed.
        if (myLocation != null)
            myLocation.restoreUpdates(!callDone);
    }

    public void onStop() {
        super.onStop();
    }

    private void setupMap() {
        // A fresh map replaces any earlier marker registry, and the adapter receives this same
        // instance so that it reads the types of markers added later.
        markerIds = new HashMap<String, MarkerTypeId>();
        CustomInfoWindowAdapter ciwa = new CustomInfoWindowAdapter(getActivity(), markerIds);
        mMap.setInfoWindowAdapter(ciwa);
        mMap.setOnInfoWindowClickListener(this);
        mMap.setOnMarkerClickListener(this);
        // Rotation and tilt are disabled so that the map stays north-up and flat, matching the
        // bearing 0 used by the camera moves.
        mMap.getUiSettings().setRotateGesturesEnabled(false);
        mMap.getUiSettings().setTiltGesturesEnabled(false);
        mMap.getUiSettings().setZoomControlsEnabled(false);

        // default position until the real one is known
        mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(43.703324, 7.266276), 14));
    }

    /**
     * Hook that does nothing here; setupMapDone calls it only when the map becomes available on a
     * delayed retry.
     */
    public void doTask() {

    }

    /**
     * Returns true when the map is already set up or was obtained at once. When getMap yields
     * null, it returns false and retries on the main thread every 200 ms until the map appears or
     * the fragment loses its activity. Callers that get false must rely on doTask for the work
     * that needs the map.
     */
    public boolean setupMapDone() {

        boolean result = true;

        if (mMap == null) {

            mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

            // check if we were successful in obtaining the map.
            if (mMap != null) {

                setupMap();

            } else {
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        // The fragment can be detached during the 200 ms delay; in that case the
                        // retry chain stops.
                        if (getActivity() != null) {
                            mMap = ((SupportMapFragment) getActivity().getSupportFragmentManager().findFragmentById(R.id.map)).getMap();

                            if (mMap != null) {
                                setupMap();
                                doTask();
                            } else {
                                setupMapDone();
                            }
                        }
                    }
                }, 200);

                result = false;
            }
        }

        return result;
    }

    /**
     * Unless a debug position is configured, markerMyPosition must already exist. MyPositionMarker
     * sets it.
     */
    public void goToMyPosition() {

        LatLng position;
        // With a debug position configured, the fake coordinates are used and markerMyPosition is
        // not touched.
        ProjectConfigs app = CityPassApplication.getConfigs();

        if (app.hasDebugPosition()) {
            position = new LatLng(myFakeLatitude, myFakeLongitude);
        } else {
            position = markerMyPosition.getPosition();
        }

        if (mMap != null) {
            // Zoom 16 and bearing 0 are the same framing used by paintIndicators when there is
            // only a single marker.
            CameraPosition MY_POSITION = new CameraPosition.Builder().target(position).zoom(16).bearing(0).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(MY_POSITION), null);
        }

    }

    /**
     * Replaces the previous accuracy circle with a new polygon of the given radius in metres
     * around the point, using the stroke and fill colours from resources.
     */
    final void addCircle(LatLng point, double radio) {
        PolygonOptions options = new PolygonOptions();
        options.addAll(makeCircle(point, radio));

        if (polygon != null) {
            polygon.remove();
        }

        polygon = mMap.addPolygon(options.strokeColor(getResources().getColor(R.color.stroke_blue))
                .fillColor(getResources().getColor(R.color.trans_blue)).strokeWidth(1).geodesic(true));
    }

    /**
     * Approximates a circle on the sphere by turning the radius into an angle, radius /
     * EARTH_RADIUS. For example, 100 m gives about 1.568e-5 rad, or roughly 0.0009 degrees of
     * latitude.
     */
    private ArrayList<LatLng> makeCircle(LatLng mCenter, double radius) {

        final ArrayList<LatLng> path = new ArrayList<LatLng>();
        double latRadian, lonRadian;
        double EARTH_RADIUS = 6378100.0, PI = Math.PI;

        latRadian = (mCenter.latitude * PI / 180);
        lonRadian = (mCenter.longitude * PI / 180);

        // Steps 0.1 rad from 0 up to 2π, which gives 63 points (0.0 through 6.2), enough for a
        // smooth outline.
        for (double i = 0.0; i <= 2 * PI; i += 0.1) {
            double m = latRadian + (radius / EARTH_RADIUS) * Math.sin(i);
            // The longitude offset is divided by cos(latitude) because meridians converge. At 60°
            // latitude, the east–west offset in degrees is doubled so that the ground distance
            // stays the same.
            double n = (radius / EARTH_RADIUS) * Math.cos(i) / Math.cos(latRadian);
            double g = lonRadian + n;

            m = (m * 180) / PI;
            g = (g * 180) / PI;

            LatLng mLatLng = new LatLng(m, g);
            path.add(mLatLng);
        }

        return path;
    }

    public void paintMyPosition() {
        // Runs synchronously on the calling thread; the Runnable only packages the marker update.
        new MyPositionMarker(this).run();
    }

    public void onClick(View v) {
        // Only the my-position button is handled here, even though the actions and pay-by-phone
        // views also use this listener.
        if (v.getId() == R.id.go_to_myposition) {
            goToMyPosition();
        }
    }

    /**
     * Hook that does nothing here; onActivityResult calls it after returning from settings.
     */
    public void requestMyLocation() {
    }

    public void selectTravelClick() {
        Intent location = new Intent(getActivity(), EzparkGOActivity.class);
        // The chosen travel comes back under SELECT_TRAVEL and is passed to doCalls.
        startActivityForResult(location, SELECT_TRAVEL);

    }

    private Animation initAnimationAppear() {

        // Starts the view shifted down by 60% of its own height and slides it up into place over
        // 600 ms.
        Animation animation_appear = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.6f, Animation.RELATIVE_TO_SELF, 0.0f);
        animation_appear.setDuration(600);

        return animation_appear;

    }

    private Animation initAnimationDisappear() {

        // The reverse of the appear animation: it slides the view down by 60% of its height over
        // 600 ms.
        Animation animation_disappear = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.6f);
        animation_disappear.setDuration(600);

        return animation_disappear;

    }

    /**
     * Reads the destination, mode and option extras from a PAINT_ROUTE result and requests an
     * itinerary from the current position. A null intent does nothing, and myPosition must hold a
     * location. The result arrives asynchronously through onItineraryReceived.
     */
    public void doItinerary(Intent b) {
        if (b != null) {
            Geolocation gl = (Geolocation) b.getSerializableExtra("endPoint");
            String mode = b.getStringExtra("mode");
            String opt = b.getStringExtra("opt");
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.loading_data));

            progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface arg0) {
                    // Cancelling the loading dialog finishes the whole host activity instead of
                    // only dropping the request.
                    getActivity().finish();
                }
            });
            progressDialog.show();

            // request the itinerary from the current position
            double latitude, longitude;

            longitude = myPosition.getLocation().getLongitude();
            latitude = myPosition.getLocation().getLatitude();


            ProjectConfigs app = CityPassApplication.getConfigs();

            // With a debug position, the fake coordinates replace the real origin, although the
            // real ones were already read above.
            if (app.hasDebugPosition()) {
                ticket = modelController.getItinerary(this, mode, myFakeLatitude, myFakeLongitude, gl.getLatitude(), gl.getLongitude(), opt,
                        "kilometer", "end", null, 0);
            } else {
                // The returned value is kept in ticket; the itinerary itself is delivered through
                // the OnItineraryReceived callback.
                ticket = modelController.getItinerary(this, mode, latitude, longitude, gl.getLatitude(), gl.getLongitude(), opt,
                        "kilometer", "end", null, 0);
            }
        }
    }

    /**
     * Requests a walking route, optimised by "time", from the current real position to the given
     * point, with the same cancel-finishes-activity dialog as doItinerary. The debug position is
     * not applied here.
     */
    public void goToMyCar(LatLng gl) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.loading_data));

        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface arg0) {
                getActivity().finish();
            }
        });
        progressDialog.show();

        // request a walking itinerary from the current position
        double latitude, longitude;

        longitude = myPosition.getLocation().getLongitude();
        latitude = myPosition.getLocation().getLatitude();

        ticket = modelController.getItinerary(this, "walk", latitude, longitude, gl.latitude, gl.longitude, "time",
                "kilometer", "end", null, 0);
    }

    /**
     * Toggles panel v, animating its container global. ll_actions and ll_filters tell which bar
     * owns the panel, and that bar stays selected while the panel is open. Opening hides the other
     * bar, and closing brings it back.
     */
    public void hideShowLayouts(final View v, final View global, final boolean ll_actions, final boolean ll_filters) {

        global.bringToFront();
        final View rootView = getView();

        // Closing path: the map is expanded at once, while v is hidden only when the slide-down
        // ends, so the panel stays visible during the animation.
        if (v.getVisibility() == View.VISIBLE) {

            if (ll_actions)
                rootView.findViewById(R.id.filters).setVisibility(View.VISIBLE);
            if (ll_filters)
                rootView.findViewById(R.id.actions).setVisibility(View.VISIBLE);
            rootView.findViewById(ll_actions ? R.id.actions : R.id.filters).setSelected(false);
            v.setSelected(false);

            Animation animation_disappear = initAnimationDisappear();
            global.setAnimation(animation_disappear);
            global.startAnimation(animation_disappear);
            expandirMapa();
            animation_disappear.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    // The 1 ms zero translation resets global after the slide so it is not left
                    // drawn at the end offset.
                    v.setVisibility(View.GONE);
                    Animation final_animation = new TranslateAnimation(0, 0, 0, 0);
                    final_animation.setDuration(1);
                    global.startAnimation(final_animation);
                }
            });

        } else {
            // Opening path: v becomes visible before the slide-up starts. The map margin and the
            // other bar change only after the animation ends.
            rootView.findViewById(ll_actions ? R.id.actions : R.id.filters).setSelected(true);
            v.setSelected(true);
            Animation animation_appear = initAnimationAppear();
            global.setAnimation(animation_appear);
            global.startAnimation(animation_appear);
            v.setVisibility(View.VISIBLE);
            animation_appear.setAnimationListener(new Animation.AnimationListener() {

                @Override
                public void onAnimationStart(Animation arg0) {
                }

                @Override
                public void onAnimationRepeat(Animation arg0) {
                }

                @Override
                public void onAnimationEnd(Animation arg0) {

                    // Reserves the bottom strip of the screen for the opened panel by shrinking
                    // the map.
                    contraerMapa();

                    if (ll_actions) {
                        if (rootView.findViewById(R.id.filters).getVisibility() == View.VISIBLE) {
                            rootView.findViewById(R.id.filters).setVisibility(View.GONE);
                        }
                    }

                    if (ll_filters) {
                        if (rootView.findViewById(R.id.actions).getVisibility() == View.VISIBLE) {
                            rootView.findViewById(R.id.actions).setVisibility(View.GONE);
                        }
                    }
                    Animation final_animation = new TranslateAnimation(0, 0, 0, 0);
                    final_animation.setDuration(1);
                }
            });
        }
    }
    /**
     * Gives the map view full-size layout params with a bottom margin of 45 dp. At a density of
     * 2.0, that is 90 px.
     */
    private void contraerMapa() {
        View mv = getView().findViewById(R.id.map);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        int value = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 45, getResources().getDisplayMetrics());
        lp.setMargins(0, 0, 0, value);
        mv.setLayoutParams(lp);

    }

    /**
     * Restores the map to full size with no margins, undoing contraerMapa.
     */
    private void expandirMapa() {
        View mv = getView().findViewById(R.id.map);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.setMargins(0, 0, 0, 0);
        mv.setLayoutParams(lp);
    }

    public void showDialog() {

        // This fragment is passed as the close listener, so onDialogClosed can dismiss the dialog
        // kept in mQuickAction.
        mQuickAction = new NewIncidentDialog(getActivity(), this);
        mQuickAction.getWindow().getAttributes().windowAnimations = R.style.Animations_PopDownMenu_Right;

        mQuickAction.show();

    }

    /**
     * Hook that does nothing here; onActivityResult calls it with a non-null SELECT_TRAVEL result.
     */
    public void doCalls(Intent b) {
    }

    /**
     * Linear scan returning the first POI with a matching id, or null when none matches.
     */
    private CPPOI getPOIById(int id) {

        CPPOI result = null;

        for (CPPOI poi : locations_POIs) {
            if (poi.getPOIId() == id) {
                result = poi;
                break;
            }
        }

        return result;
    }

    public void goToParkingDetail(int id, String name) {

        // An id of -1 means there is no detail to open; MyPositionMarker registers the position
        // marker with -1.
        if (id != -1) {
            Intent i = new Intent(getActivity(), DetailLocationActivity.class);
            i.putExtra("name", name);
            CPPOI poi = getPOIById(id);
            i.putExtra("POI", poi);
            // The result comes back as PAINT_ROUTE and is handled by doItinerary.
            startActivityForResult(i, DetailLocationActivity.PAINT_ROUTE);
        }
    }

    public void goToItineraryMap(int id, String name) {

        // Same -1 guard as goToParkingDetail; the POI passed on may be null if the id is not in
        // locations_POIs.
        if (id != -1) {
            CPPOI poi = getPOIById(id);
            Intent location = EzMoveItineraryActivity.getCallingIntent(getActivity(), poi);
            startActivity(location);
        }

    }

    /**
     * Hook that does nothing here; onInfoWindowClick calls it for Incident markers.
     */
    public void goToIncidentDetail(int id) {

    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {

            case SELECT_TRAVEL:

                // A cancelled selection comes back with no data and is ignored. PAINT_ROUTE passes
                // data through unchecked, because doItinerary ignores null itself.
                if (data != null) {
                    doCalls(data);
                }
                break;

            case DetailLocationActivity.PAINT_ROUTE:

                doItinerary(data);
                break;

            case SETTINGS:

                // After repainting, control continues into the RETURN_FROM_SETTINGS case.
                paintMapPoints(true);
                // falls through to request the location again

            case MyLocation.RETURN_FROM_SETTINGS:

                requestMyLocation();
                break;
            default:
                break;
        }

    }

    /**
     * Hook that does nothing here; force is true after settings and false after an itinerary
     * arrives.
     */
    public void paintMapPoints(boolean force) {
    }

    /**
     * This method is to create the indicators in the map
     */
    private void paintIndicators() {
        // Adds a pin for each travel point of the current itinerary, registering them in markerIds
        // and handing over the bounds builder.
        Itinerary it = modelController.getItinerary();
        List<TravelPoint> travelPoints = it.getTravelPoints();
        List<GetOverlaysAndUrls> overlays = new ArrayList<GetOverlaysAndUrls>();
        overlays.addAll(travelPoints);
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        new GetMapPins(overlays, getActivity(), mMap, R.drawable.ic_default_small, markerIds, builder);

        // The count includes every registered marker, such as my position or the car. With more
        // than one, the camera fits the bounds with 50 px padding; otherwise it centres on
        // markerMyPosition at zoom 16.
        if (markerIds.size() > 1) {
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
        } else {
            CameraPosition MY_POSITION = new CameraPosition.Builder().target(markerMyPosition.getPosition()).zoom(16).bearing(0).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(MY_POSITION), null);
        }
    }

    /**
     * Adds pins for the current itinerary and draws its route. The fresh bounds builder is not
     * used for the camera here.
     */
    public void paintRoute() {
        Itinerary it = modelController.getItinerary();
        List<TravelPoint> travelPoints = it.getTravelPoints();
        List<GetOverlaysAndUrls> overlays = new ArrayList<GetOverlaysAndUrls>();
        overlays.addAll(travelPoints);
        new GetMapPins(overlays, getActivity(), mMap, R.drawable.ic_default_small, markerIds, new LatLngBounds.Builder());

        // A null FileBaseURL is treated as a failed itinerary, and only an error dialog is shown.
        if (modelController.getItinerary().FileBaseURL == null) {
            new AlertDialog.Builder(getActivity()).setMessage(R.string.server_error).show();
        } else {

            // Add lines to the map with the itinerary drawing path
            List<LinePaths> mPoints = ModelController.initInstance().getItinerary().drawingPath;

            // Each consecutive pair of path points becomes one polyline, coloured by the second
            // point. For points A, B and C, this gives A–B in B's colour and B–C in C's colour.
            int sizePoints = mPoints.size();
            LatLng l1 = new LatLng(0.0d, 0.0d);
            for (int i = 0; i < sizePoints; i++) {
                LinePaths path = mPoints.get(i);
                double latitude = path.getLatitude();
                double longitude = path.getLongitude();

                LatLng l2 = new LatLng(latitude, longitude);
                // The initial (0, 0) in l1 is never drawn, because the first point only seeds l1.
                if (i > 0) {
                    mMap.addPolyline(new PolylineOptions().add(l1, l2).width(5).color(Color.parseColor(path.getColor())).geodesic(true));
                }
                l1 = l2;
            }
        }
    }

    /**
     * The callback may arrive off the UI thread, so all painting is posted with runOnUiThread. The
     * result is dropped if the fragment has no activity or view.
     */
    public void onItineraryReceived(boolean error) {
        if (getActivity() != null && getView() != null) {
            if (!error) {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }

                        // Order matters: points are repainted before the indicators, and
                        // paintIndicators reads markerIds to choose the camera framing.
                        paintMapPoints(false);
                        paintIndicators();

                        // Activate the itinerary boolean
                        itinerary = true;

                        if (modelController.getItinerary().FileBaseURL == null) {
                            new AlertDialog.Builder(getActivity()).setMessage(R.string.server_error).show();
                        } else {

                            // Add lines to the map with the itinerary drawing
                            // path
                            List<LinePaths> mPoints = ModelController.initInstance().getItinerary().drawingPath;

                            int sizePoints = mPoints.size();
                            LatLng l1 = new LatLng(0.0d, 0.0d);
                            for (int i = 0; i < sizePoints; i++) {
                                LinePaths path = mPoints.get(i);
                                double latitude = path.getLatitude();
                                double longitude = path.getLongitude();

                                LatLng l2 = new LatLng(latitude, longitude);
                                if (i > 0) {
                                    mMap.addPolyline(new PolylineOptions().add(l1, l2).width(5).color(Color.parseColor(path.getColor()))
                                            .geodesic(true));
                                }
                                l1 = l2;
                            }
                        }
                    }
                });
            } else {
                getActivity().runOnUiThread(new Runnable() {

                    @Override
                    public void run() {

                        // The error alert appears only while a progress dialog is still open, so
                        // an error without a pending request shows nothing.
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                            progressDialog = null;
                            com.inqbarna.citypass.ui.AlertDialog alert = new com.inqbarna.citypass.ui.AlertDialog(getActivity(),
                                    R.string.server_error);
                            alert.show();

                        }
                    }
                });
            }
        }
    }

    @Override
    public void onDialogClosed(String action) {
        // mQuickAction is set by showDialog, which must run before this callback.
        mQuickAction.dismiss();
    }

    public void deleteCar() {

        // Two separate edits are committed, one for each key.
        getActivity().getSharedPreferences(PREFS_NAME, 0).edit().remove("latitude").commit();
        getActivity().getSharedPreferences(PREFS_NAME, 0).edit().remove("longitude").commit();

        myCarLocation = null;
        // markerMyCar must exist; the marker is removed from the registry as well as from the map.
        markerIds.remove(markerMyCar.getId());
        markerMyCar.remove();

    }

    public void addMyCarPin(boolean centreCar) {
        // Does nothing without a position fix, because the current position is used as the car
        // location.
        if (myPosition != null && myPosition.getLocation() != null) {
            double latitude, longitude;
            latitude = myPosition.getLocation().getLatitude();
            longitude = myPosition.getLocation().getLongitude();

            // Add a marker
            myCarLocation = new LatLng(latitude, longitude);

            SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, 0);
            SharedPreferences.Editor editor = settings.edit();

            // Stored as floats, which keeps about 7 significant digits, so the saved coordinates
            // are less precise than the doubles.
            editor.putFloat("latitude", (float) latitude);
            editor.putFloat("longitude", (float) longitude);
            editor.commit();

            markerMyCar = mMap.addMarker(new MarkerOptions().position(myCarLocation).title(getResources().getString(R.string.my_car))
                    .snippet("").icon(BitmapDescriptorFactory.fromResource(R.drawable.mycar_pin_car)));

            // Registered as WhereIsMyCar with id 1, which makes onInfoWindowClick open the car
            // options dialog for it.
            markerIds.put(markerMyCar.getId(), new MarkerTypeId(MarkerTypeId.MarkerType.WhereIsMyCar, 1));

            if (centreCar) {
               // Zoom 18 is closer than the zoom 16 used for the user's position.
               mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerMyCar.getPosition(), 18));
            }

        }

    }

    public void onInfoWindowClick(Marker marker) {

        // Dispatches on the registered marker type: POIAutoAndVelo opens the itinerary map, POI
        // opens the detail screen, WhereIsMyCar opens the car options dialog and Incident calls
        // goToIncidentDetail. Other types do nothing.
        if (markerIds.get(marker.getId()).getType() == MarkerTypeId.MarkerType.POIAutoAndVelo) {
            goToItineraryMap(markerIds.get(marker.getId()).getId(), "");
        } else {
            if (markerIds.get(marker.getId()).getType() == MarkerTypeId.MarkerType.POI) {
                goToParkingDetail(markerIds.get(marker.getId()).getId(), "");
            } else {
                if (markerIds.get(marker.getId()).getType() == MarkerTypeId.MarkerType.WhereIsMyCar) {

                    // The car dialog offers a walking route to the car, deleting the saved car or
                    // closing; each choice dismisses the dialog.
                    final Dialog dialog = new Dialog(getActivity(), R.style.MyDialog);
                    dialog.setContentView(R.layout.pop_up_wheres_my_car_options);
                    dialog.findViewById(R.id.go_to_my_car).setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            goToMyCar(myCarLocation);
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                            deleteCar();
                            dialog.dismiss();
                        }
                    });
                    dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            dialog.dismiss();
                        }
                    });
                    dialog.show();
                } else {
                    if (markerIds.get(marker.getId()).getType() == MarkerTypeId.MarkerType.Incident) {
                        goToIncidentDetail(markerIds.get(marker.getId()).getId());
                    }
                }
            }
        }

    }

    public void onPause() {
        super.onPause();
        // Stops location updates while paused; onResume restores them.
        if (myLocation != null)
            myLocation.removeUpdates();
    }

    public void onStart() {

        super.onStart();
    }

    public void onDestroyView() {
        super.onDestroyView();
    }

    public void onDestroy() {
        super.onDestroy();
    }

    public void onDetach() {
        super.onDetach();
    }

    /**
     * Indicator markers open the route indications screen, and the click is consumed by returning
     * true. Other markers return false, so the map shows their info window as usual.
     */
    public boolean onMarkerClick(Marker marker) {
        boolean result = false;
        if (markerIds.get(marker.getId()).getType() == MarkerTypeId.MarkerType.Indicator) {
            Intent i = new Intent(getActivity(), RouteIndicationsActivity.class);
            startActivity(i);
            result = true;
        }
        return result;
    }

}
