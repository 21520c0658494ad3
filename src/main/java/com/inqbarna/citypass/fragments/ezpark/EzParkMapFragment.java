/*
 * Shows parking zones and points of interest on a map around either the user's position or a
 * chosen destination. Loading is a chain of callbacks. onActivityCreated calls doTask, which
 * fetches basic data first when needed. The first usable location fix builds myPosition and calls
 * requestPlaces, whose zones arrive in onLocationsReceived. That method may request one or two POI
 * sets, and the chain ends in paintMapPoints. A single progressDialog field is reused and replaced
 * along the chain, and ticket holds the latest request handle so it can be stopped when the view
 * goes. While auto-refresh is enabled, a timer reloads the data when the user has moved more than
 * 50 metres.
 */
package com.inqbarna.citypass.fragments.ezpark;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.citypass.ProjectConfigs;
import com.inqbarna.citypass.R;
import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.activities.ezpark.EzparkInfoActivity;
import com.inqbarna.citypass.activities.paybyphone.PayByPhoneFeeListActivity;
import com.inqbarna.citypass.activities.paybyphone.PayByPhoneTicketListActivity;
import com.inqbarna.citypass.activities.preferences.PayByPhoneSettingsActivity;
import com.inqbarna.citypass.adapters.FiltersAdapter;
import com.inqbarna.citypass.controllers.GetBasicDataController;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.fragments.BaseMapFragment;
import com.inqbarna.citypass.interfaces.GetOverlaysAndUrls;
import com.inqbarna.citypass.model.CPPOI;
import com.inqbarna.citypass.model.CPParkingZone;
import com.inqbarna.citypass.model.MarkerTypeId;
import com.inqbarna.citypass.model.Place;
import com.inqbarna.citypass.model.UserInfo;
import com.inqbarna.citypass.ui.DialogTwoButtons;
import com.inqbarna.citypass.ui.HorizontalListView;
import com.inqbarna.citypass.ui.PopUpPBPError;
import com.inqbarna.citypass.utils.map.GetMapPins;
import com.inqbarna.citypass.utils.map.MyLocation;
import com.inqbarna.citypass.utils.map.MyLocation.LocationResult;
import com.inqbarna.datasource.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own listener for the filter adapter, the model controller and the basic-data
 * controller; each callback moves the load chain one step forward.
 */
public class EzParkMapFragment extends BaseMapFragment implements FiltersAdapter.OnCallPaintMapPoints, 
        ModelController.OnLocationsReceived, ModelController.OnPOIsReceived, 
        GetBasicDataController.GetBasicData, ModelController.OnGetUserInfo
{   
    /**
     * Parking zones from the last non-null onLocationsReceived. doTask starts it as an empty list,
     * so paintMapPoints can addAll it before any response arrives.
     */
    private List<CPParkingZone> locations_ParkingType;
    /**
     * True once the type-8 POI request has been sent for the current load. onPOIsReceived then
     * paints instead of requesting again. onLocationsReceived sets it to false after a type-3
     * request and to true after a direct type-8 request.
     */
    private boolean callParkRide = false;
    /**
     * Handle from the most recent places or POI request; each new request overwrites it, and
     * onDestroyView passes only this last one to DataSource.forceStop.
     */
    private Object ticket = null;

    /**
     * The single destination marker; paintDestination removes the previous one before adding a new
     * one.
     */
    private Marker markerMyDestination;
    /**
     * Exists only between onResume and onPause while auto-refresh is on. It is set to null after
     * cancel because a cancelled Timer cannot schedule again, so onResume must build a fresh one.
     */
    private Timer refreshData;
    /**
     * curLocation takes each fix while auto-refresh is enabled. location20secondsAgo is the
     * reference point, and it moves only when a refresh fires, so small steps add up. With 30 m of
     * movement per tick, the first tick compares 30 m and does nothing; the next compares 60 m and
     * refreshes.
     */
    private Location curLocation, location20secondsAgo;
    /**
     * Set by the refresh task so the repaint that follows keeps the camera still; paintMapPoints
     * resets it to false after every paint on a live map.
     */
    private boolean noZoom = false;
    /**
     * Every button here routes to this fragment's onClick, which dispatches by view id. The
     * go-to-my-position control is always hidden on this map.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View buttonFilters = view.findViewById(R.id.filters);
        buttonFilters.setOnClickListener(this);
        View destination = view.findViewById(R.id.destination);
        destination.setOnClickListener(this);
        View info = view.findViewById(R.id.info);
        info.setOnClickListener(this);
        
        // Overridable hook; the click listener on wheres_my_car is attached whatever the hook does
        // with its container.
        showWhereIsMyCarButton(view);
        
        View wheresMyCar = view.findViewById(R.id.wheres_my_car);
        wheresMyCar.setOnClickListener(this);

        view.findViewById(R.id.go_to_myposition_view).setVisibility(View.GONE);
        
        return view;
    }
    
    /**
     * Makes the where-is-my-car container visible; subclasses can override it to change that.
     */
    protected void showWhereIsMyCarButton(View view)
    {
        view.findViewById(R.id.wheres_my_car_view).setVisibility(View.VISIBLE);  
    }

    /**
     * Starting point of the load chain, run only once the map is set up. It empties both result
     * lists and restores the saved car location. It then either waits for basic data
     * (requestBasicData returns true) or builds the filters and starts location tracking right
     * away.
     */
    @Override
    public void doTask()
    {
        locations_ParkingType = new ArrayList<CPParkingZone>();
        locations_POIs = new ArrayList<CPPOI>();
        
        final SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Only the "latitude" key is checked; if "longitude" were missing it would read as 0.
        if (settings.contains("latitude"))
            myCarLocation = new LatLng(settings.getFloat("latitude", 0f), settings.getFloat("longitude", 0f));
        if (!requestBasicData())
        {  
            // Every parking type is enabled before the filter buttons are built from the adapter.
            ModelController.initInstance().enableAllParkingTypes();
            final Activity ac = getActivity();
            initFilterButtons(getView());
            // requestMyLocation creates a dialog only when progressDialog is null, so it reuses
            // this one and just swaps its cancel listener.
            progressDialog = new ProgressDialog(ac);
            progressDialog.setOnCancelListener(new OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    // Cancelling closes the activity. requestMyLocation soon replaces this
                    // listener with one that also stops location updates.
                    getActivity().finish();
                }
            });
            progressDialog.setMessage(getResources().getString(R.string.aquiring_location));
            progressDialog.show();
            
            requestMyLocation();
        }
    }

    /**
     * doTask waits until setupMapDone reports the map is ready; without that, nothing is loaded
     * from here.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        if (setupMapDone())
            doTask();
    }

    /**
     * Returns true only when the controller has started a basic-data request. In that case this
     * fragment becomes its listener, and the chain continues in onBasicDataReceived with this
     * loading dialog still showing. Cancelling the dialog cancels the request and closes the
     * activity.
     */
    private boolean requestBasicData()
    {
        boolean requested = false;
        if (GetBasicDataController.getInstance(getActivity()).requestBasicData())
        {
            GetBasicDataController.getInstance(getActivity()).setBasicDataListener(this);
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getResources().getString(R.string.loading_data));
            progressDialog.show();
            progressDialog.setOnCancelListener(new OnCancelListener()
            {            
                @Override
                public void onCancel(DialogInterface dialog)
                {                                                             
                    GetBasicDataController.getInstance(getActivity()).cancelRequest();
                    getActivity().finish();                                                                                                                           
                }
            });
            requested = true;
        }
        return requested;
    }
    
    /**
     * Schedules RefreshDataTask with a 20000 ms first delay and a 20000 ms period. Resuming at t=0
     * gives ticks at 20 s, 40 s, 60 s and so on, until onPause.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        if (modelController.isAutoRefreshEnabled())
        {
            if (refreshData == null)
                refreshData = new Timer();
            refreshData.schedule(new RefreshDataTask(), 20000, 20000);
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        if (modelController.isAutoRefreshEnabled() && refreshData != null)
        {
            refreshData.cancel();
            refreshData = null;
        }
    }
        
    @Override 
    public void onStop() {
        super.onStop();
    }

    /**
     * Sizes the horizontal filter list. Each adapter item is measured and the widths are summed.
     * If the sum is smaller than the screen width, the list is shrunk to exactly that sum;
     * otherwise its layout width is left as it is. Example: four 120 px items on a 720 px screen
     * give a 480 px list.
     */
    private void initFilterButtons(View v)
    {
        HorizontalListView hlv = (HorizontalListView) v.findViewById(R.id.listview);        
        FiltersAdapter mAdapter = new FiltersAdapter(this, getSherlockActivity());
        hlv.setAdapter(mAdapter);    

        int totalWidth = 0;
        for (int i = 0; i < mAdapter.getCount(); i++) 
        {
            View listItem = mAdapter.getView(i, null, hlv);
            // Both specs are 0, which is MeasureSpec.UNSPECIFIED with size 0, so each item reports
            // its natural width.
            listItem.measure(0, 0);
            totalWidth += listItem.getMeasuredWidth();
        }

        Display display = getActivity().getWindowManager().getDefaultDisplay(); 
        int width = display.getWidth(); 

        if (totalWidth < width)
        {
            ViewGroup.LayoutParams params = hlv.getLayoutParams();
            params.width = totalWidth;
            hlv.setLayoutParams(params);
            hlv.requestLayout();
        }
    }
    
    /**
     * Starts location tracking for the user's own position. A new MyLocation is created, a
     * progress dialog is shown or reused, and its cancel listener is replaced so cancelling also
     * stops updates. Fixes arrive in the LocationResult below, which decides between only drawing
     * the position and also starting the places request.
     */
    @Override
    public void requestMyLocation()
    {
        // Clearing destination makes later refreshes and POI requests use myPosition instead.
        destination = null;
        myLocation = new MyLocation();
        if (progressDialog == null)
        {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.aquiring_location));
            progressDialog.show();
        }
        progressDialog.setOnCancelListener(new OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface dialog)
            {
                myLocation.removeUpdates();
                getActivity().finish();
            }
        });

        // With doCalls false, or once callDone is set, a fix only redraws the position. The camera
        // is re-centred only while callDone is false. The first fix that has doCalls true while
        // callDone is false also sends the places request.
        LocationResult locationResult = new LocationResult()
        {
            @Override
            public void updateLocation(Location location, boolean doCalls)
            {
                final Activity ac = getActivity();
                // A detached fragment has no activity, so late fixes are ignored.
                if (ac != null)
                {
                    // The acquiring-location dialog is dismissed and nulled; requestPlaces then
                    // sees null and creates a fresh loading dialog.
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    
                    // The refresh task reads curLocation, so it stays null and no refresh happens
                    // unless auto-refresh is on.
                    if (modelController.isAutoRefreshEnabled())
                    	curLocation = location;

                    ProjectConfigs configs = CityPassApplication.getConfigs();

                    // Equivalent to !doCalls || callDone.
                    if (!doCalls || (doCalls && callDone))
                    {
                        // A debug position overrides the real fix entirely; the fix itself is not
                        // used for the marker.
                        if (configs.hasDebugPosition())
                        {
                            fakeLocation();
                            paintMyPosition();
                        }
                        else
                        {
                            realPosition(location);
                            paintMyPosition();
                        }
                        if (!callDone)
                            goToMyPosition();
                    }
                    else if (doCalls && !callDone)
                    {
                        // callDone is set before the request, so fixes arriving meanwhile take the
                        // draw-only branch.
                        callDone = true;
                        if (configs.hasDebugPosition())
                        {
                            fakeLocation();
                            ticket = myPosition.requestPlaces(EzParkMapFragment.this);
                        }
                        else
                        {
                            realPosition(location);
                            // With no fix, realPosition shows the location-settings prompt instead
                            // and no request is made; the next fix with doCalls makes it.
                            if (location != null)
                                ticket = myPosition.requestPlaces(EzParkMapFragment.this);
                            else
                                callDone = false;
                        }
                    }
                }
            }
        };

        // A false result means no provider could be used, so the user is offered the system
        // location settings (request code RETURN_FROM_SETTINGS).
        if (!myLocation.getLocation(getActivity(), this, locationResult))
        {
            new AlertDialog.Builder(getActivity())
            .setTitle(R.string.location)
            .setMessage(R.string.settings_location_off)
            .setIcon(android.R.drawable.ic_dialog_alert)
            .setPositiveButton(getResources().getString(R.string.settings), new DialogInterface.OnClickListener() 
            {
                public void onClick(DialogInterface dialog, int whichButton) 
                {
                    Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // The request code lets the return from system location settings be told apart
                    // from other results.
                    startActivityForResult(myIntent, MyLocation.RETURN_FROM_SETTINGS);
                }
            }).
            show();
        }
    }
    
    /**
     * Empty hook run just before the debug-position query; only the debug-position Place calls it.
     */
    protected void OnWillRequestLocations()
    {
        
    }
    
    /**
     * Builds myPosition at the configured debug coordinates as an anonymous Place with accuracy
     * 10. Its requestPlaces shows a loading dialog if none is showing, installs a cancel listener
     * that closes the activity, and queries zones around its own coordinates.
     */
    private void fakeLocation() 
    {
        myPosition = new Place(myFakeLatitude, myFakeLongitude) 
        {
            private static final long serialVersionUID = 1L;

            @Override
            public Object requestPlaces(ModelController.OnLocationsReceived locationReceiver)
            {
                // Unlike the real-position variant, the dialog is touched directly on the calling
                // thread rather than posted to the UI thread.
                if (progressDialog == null)
                {
                    progressDialog = new ProgressDialog(getActivity());
                    progressDialog.setMessage(getResources().getString(R.string.loading_data));
                    progressDialog.show();
                }
                progressDialog.setOnCancelListener(new OnCancelListener()
                {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        getActivity().finish();
                    }
                });

                OnWillRequestLocations();
                
                double latitude = getLocation().getLatitude();
                double longitude = getLocation().getLongitude();

                // The same 500 and -1 arguments as the real-position query, but it goes through
                // the fragment's modelController field rather than ModelController.getInstance().
                return modelController.getLocationsByMyLocation(EzParkMapFragment.this, latitude, longitude, 500, modelController.getFilterValue(), -1);
            }

            @Override
            public String getDestinationText()
            {
                return null;
            }

            @Override
            public int getCityId()
            {
                return 0;
            }
        };
        myPosition.setAccuracy(10);
    }

    /**
     * With a fix, builds myPosition from its coordinates and accuracy. The Place's requestPlaces
     * queries zones around that point, or sends the user back to the main menu when the model has
     * no parking types or throws. With no fix, it dismisses any dialog and offers the location
     * settings instead.
     */
    private void realPosition(Location location)
    {
        if (location != null) 
        {
            myPosition = new Place(location.getLatitude(), location.getLongitude())
            {
                private static final long serialVersionUID = 1L;

                @Override
                public Object requestPlaces(final ModelController.OnLocationsReceived locationReceiver)
                {
                    // The dialog setup is only posted to the UI thread, while the query below
                    // starts right away on the calling thread. The dialog can therefore appear
                    // after the request is already under way.
                    if (getActivity() != null)
                    {
                        getActivity().runOnUiThread(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                if (progressDialog == null)
                                {
                                    progressDialog = new ProgressDialog(getActivity());
                                    progressDialog.setMessage(getResources().getString(R.string.loading_data));
                                    progressDialog.show();
                                }
                                progressDialog.setOnCancelListener(new OnCancelListener()
                                {

                                    @Override
                                    public void onCancel(DialogInterface dialog)
                                    {
                                        myLocation.removeUpdates();
                                        getActivity().finish();                       
                                    }
                                });
                            }
                        });
                    }
                    
                    double latitude = getLocation().getLatitude();
                    double longitude = getLocation().getLongitude();
                    Object locationsByMyLocation = null;
                    
                    try
                    {
                    	// With no parking types loaded, no query is made; the method returns null,
                    	// so the ticket assigned from it is null too.
                    	if (ModelController.getInstance().getParkingTypes() != null)
                    	{
                    		locationsByMyLocation = ModelController.getInstance().getLocationsByMyLocation(EzParkMapFragment.this, latitude, longitude, 500, ModelController.getInstance().getFilterValue(), -1);
                    	}
                    	else
                    	{
                    		// FLAG_ACTIVITY_CLEAR_TOP brings an existing main-menu instance to the
                    		// front and finishes the activities above it in the task.
                    		Intent intent = new Intent(getActivity(), MainMenuActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                    	}
                    }
                    catch(ModelController.MyException e)
                    {
                    	Intent intent = new Intent(getActivity(), MainMenuActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                    return locationsByMyLocation;
                }

                @Override
                public String getDestinationText()
                {
                    return null;
                }

                @Override
                public int getCityId()
                {
                    return 0;
                }
            };
            // The marker accuracy comes from the fix itself, while the debug variant uses a fixed
            // 10.
            myPosition.setAccuracy(location.getAccuracy());
        }
        else if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (progressDialog != null)
                    {
                        progressDialog.dismiss();
                        progressDialog = null;
                    }
                    new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.location)
                    .setMessage(R.string.review_locations_settings)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setNegativeButton(R.string.skip, new DialogInterface.OnClickListener() 
                    {
                        // Skip only closes the prompt; nothing is requested.
                        public void onClick(DialogInterface dialog, int which)
                        {
                        }
                    }   
                    )
                    .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() 
                    {
                        public void onClick(DialogInterface dialog, int which) 
                        {
                            Intent myIntent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(myIntent, MyLocation.RETURN_FROM_SETTINGS);
                        }
                    }).
                    show();
                }   
            });
        }
    }
    
    /**
     * Filter changes repaint the current data without moving the camera, since zoom is false.
     */
    @Override
    public void callPaintMapPoints()
    {
        paintMapPoints(false);
    }

    /**
     * Draws the destination marker and adds its point to the caller's bounds. destination must be
     * non-null. Activity.runOnUiThread runs at once when already on the UI thread, as it is when
     * called from paintMapPoints. The point is therefore in bounds before the camera step builds
     * them.
     */
    public void paintDestination(final LatLngBounds.Builder bounds)
    {
        getActivity().runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                double latitude = destination.getLocation().getLatitude();
                double longitude = destination.getLocation().getLongitude();
                // Removing the old marker and its markerIds entry first keeps exactly one
                // destination marker and one entry.
                if (markerMyDestination != null && markerIds.containsKey(markerMyDestination.getId()))
                {
                    markerMyDestination.remove();
                    markerIds.remove(markerMyDestination.getId());
                }
                markerMyDestination = mMap.addMarker(new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .title(getResources().getString(R.string.destination))
                .snippet("")
                .icon(BitmapDescriptorFactory.fromResource(R.drawable.ezpark_destination)));

                bounds.include(new LatLng(latitude, longitude));
                // The destination is recorded in markerIds with type ParkingType and id -1.
                markerIds.put(markerMyDestination.getId(), new MarkerTypeId(MarkerTypeId.MarkerType.ParkingType, -1));
            }            
        });
    }

    /**
     * Reads the chosen Place from the "Place" extra and rebuilds the filter buttons. When a
     * destination is present, it shows a dialog and requests places around it, which feeds
     * onLocationsReceived as usual. A missing extra leaves destination null and nothing is
     * requested.
     */
    @Override
    public void doCalls(Intent data)
    {
        destination = (Place) data.getSerializableExtra("Place");
        initFilterButtons(getView());
        if (destination != null)
        {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.show();
            progressDialog.setOnCancelListener(new OnCancelListener()
            {            
                @Override
                public void onCancel(DialogInterface dialog)
                {                    
                    getActivity().finish();                                                                                                                           
                }
            });
            destination.requestPlaces(this);
        }
    }

    /**
     * Reloads data around the destination when one is set. Otherwise it reloads around myPosition,
     * but only after the first places request (callDone), which guarantees myPosition exists.
     * Before that it does nothing. The refresh task calls it.
     */
    public void refresh() 
    {
        if (destination != null)
        {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.loading_data));
            progressDialog.setOnCancelListener(new OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    getActivity().finish();
                }
            });
            progressDialog.show();  
            ticket = destination.requestPlaces(EzParkMapFragment.this);
        }
    	else if (callDone)
        {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.setMessage(getResources().getString(R.string.loading_data));
            progressDialog.setOnCancelListener(new OnCancelListener()
            {
                @Override
                public void onCancel(DialogInterface dialog)
                {
                    getActivity().finish();
                }
            });
            progressDialog.show();  
            ticket = myPosition.requestPlaces(EzParkMapFragment.this);
        }
    }

    /**
     * Hook for the info button; subclasses can return another activity.
     */
    protected Intent getInfoIntent() {
        return new Intent(getActivity(), EzparkInfoActivity.class);
    }
    
    /**
     * Empty hook run after every paint attempt, even when mMap is null.
     */
    protected void OnPointsPainted()
    {
        
    }
    
    /**
     * Redraws everything on the UI thread. It clears the map and draws my position, the
     * destination, the car pin and the route. It then hands all zones and POIs to GetMapPins with
     * markerIds and the bounds builder. When zoom is true and noZoom is false, the camera fits the
     * bounds with 50 px padding.
     */
    @Override
    public void paintMapPoints(final boolean zoom)
    {
        final Activity ac = getActivity();
        if (ac != null)
        {
            ac.runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (mMap != null)
                    {
                        mMap.clear();

                        List<GetOverlaysAndUrls> items = new ArrayList<GetOverlaysAndUrls>();
                        // Both lists must be non-null here; doTask and onLocationsReceived make
                        // sure of that.
                        items.addAll(locations_ParkingType);
                        items.addAll(locations_POIs);

                        LatLngBounds.Builder bounds = new LatLngBounds.Builder();

                        paintMyPosition();
                        if (destination != null)
                            paintDestination(bounds);
                        
                        if (myCarLocation != null)
                            addMyCarPin(false);
                        
                        if (itinerary)
                            paintRoute();

                        // The bounds builder passed here is the same one the camera step reads.
                        new GetMapPins(items, getActivity(), mMap, R.drawable.default_pin, markerIds, bounds);

                        // LatLngBounds.Builder.build throws IllegalStateException when no point
                        // was included. With no destination and no pins, the fallback below
                        // centres on my position at zoom 16. newLatLngBounds also throws it when
                        // the map has not been laid out yet.
                        try
                        {
                            if (!noZoom && zoom)
                                mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
                        }
                        catch (IllegalStateException e)
                        {
                            // Fall back to centering the camera on my position
                            CameraPosition MY_POSITION = new CameraPosition.Builder().target(markerMyPosition.getPosition()).zoom(16).bearing(0).build();
                            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(MY_POSITION), null);
                        }
                        // Reset after every paint on a live map, whichever call caused the paint.
                        noZoom = false;
                    }
                    OnPointsPainted();
                }
            });
        }
    }

    /**
     * Stops only the latest request; earlier tickets were overwritten and are not stopped here.
     */
    @Override
    public void onDestroyView()
    {
        super.onDestroyView();

        if (ticket != null)
            DataSource.getInstance().forceStop(ticket);
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onDetach()
    {        
        super.onDetach();
    }

    /**
     * Dispatches clicks by view id after the base class has handled them. Pay-by-phone either
     * offers the settings screen when the feature is inactive, or fetches user info, which
     * continues in onUserInfoReceived. Where-is-my-car either offers to save a car location or
     * offers to show or replace the saved one.
     */
    @Override
    public void onClick(View v) 
    {
        super.onClick(v);
        if (v.getId() == R.id.actions)
        {
            View filtersLayout = getView().findViewById(R.id.actions_layout);
            View listView = getView().findViewById(R.id.buttons);
            hideShowLayouts(listView, filtersLayout, true, false);
        }
        else if (v.getId() == R.id.filters) 
        {
            View filtersLayout = getView().findViewById(R.id.filters_layout);
            View listView = getView().findViewById(R.id.listview_view);
            hideShowLayouts(listView, filtersLayout, false, true);
        } 
        else if (v.getId() == R.id.destination)
        {
            selectTravelClick();
            FlurryAgent.logEvent("PARK_GO_ACTION");
        }
        else if (v.getId() == R.id.info)
        {
            Intent i = getInfoIntent();
            getActivity().startActivity(i);
        }
        else if (v.getId() == R.id.pay_by_phone)
        {        	
			try {
				if (!ModelController.getInstance().getPayByPhoneController().isActive())
				{
					final Dialog d = new Dialog(getActivity(), R.style.MyDialog);
		            d.setContentView(R.layout.pop_up_pay_by_phone);
		            
		            TextView title = (TextView) d.findViewById(R.id.title);
		            ((TextView) d.findViewById(R.id.text2)).setText(R.string.go_settings);
		            title.setText(R.string.parking_payment);
		            d.findViewById(R.id.go_settings).setOnClickListener(new View.OnClickListener()
		            {
		                @Override
		                public void onClick(View v)
		                {
		                    Intent i = new Intent(getActivity(), PayByPhoneSettingsActivity.class);
		                    startActivity(i);
		                    d.dismiss();
		                }
		            });
		            d.findViewById(R.id.skip).setOnClickListener(new View.OnClickListener()
		            {
		                @Override
		                public void onClick(View v)
		                {
		                    d.dismiss();
		                }
		            });
		            d.show();
				}
				else
				{
					progressDialog = new ProgressDialog(getActivity());
					progressDialog.setMessage(getResources().getString(R.string.loading_data));
					// The dialog cannot be cancelled; only onUserInfoReceived dismisses it.
					progressDialog.setCancelable(false);
				    progressDialog.show();
				    ModelController.getInstance().getUserInfo(EzParkMapFragment.this, ModelController.getInstance().getPayByPhoneController().getUserId());
				}
			} catch (ModelController.MyException e) 
			{
				// A controller exception sends the user back to the main menu, clearing the
				// activities above it.
				Intent intent = new Intent(getActivity(), MainMenuActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
				e.printStackTrace();
			}          
        }
        else if (v.getId() == R.id.wheres_my_car)
        {
        	FlurryAgent.logEvent("PARK_WIMC_ACTION");
        	final SharedPreferences settings = getActivity().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        	// Same "latitude" key that doTask checks to restore the car location.
        	if (!settings.contains("latitude"))
        	{
        		final DialogTwoButtons dialog = new DialogTwoButtons(getActivity(), R.string.where_is_my_car, R.string.set_location_as_car_parking);
	            dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
	            {
	                @Override
	                public void onClick(View v)
	                {
	                    dialog.dismiss();
	                }
	            });
	            dialog.findViewById(R.id.remember_pass).setOnClickListener(new View.OnClickListener()
	            {
	                @Override
	                public void onClick(View v)
	                {
	                	addMyCarPin(true);
	                    dialog.dismiss();
	                }
	            });
	            dialog.show();
        	}
        	else
        	{
	            final DialogTwoButtons dialog = new DialogTwoButtons(getActivity(), R.string.where_is_my_car, R.string.another_car);
	            dialog.findViewById(R.id.close).setOnClickListener(new View.OnClickListener()
	            {
	                @Override
	                public void onClick(View v)
	                {
	                    dialog.dismiss();          
	                    // Here the close button also moves the camera to the saved car at zoom 18,
	                    // which relies on markerMyCar having been set.
	                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(markerMyCar.getPosition(), 18));
	                }
	            });
	            dialog.findViewById(R.id.remember_pass).setOnClickListener(new View.OnClickListener()
	            {
	                @Override
	                public void onClick(View v)
	                {
	                    // The old car marker leaves both the map and markerIds before
	                    // addMyCarPin(true) places the new one.
	                    markerMyCar.remove();
	                    markerIds.remove(markerMyCar.getId());      
	                    addMyCarPin(true);
	                    dialog.dismiss();
	                }
	            });
	            dialog.show();
        	}
        }
    }
    
    /**
     * Continues the chain after zones arrive. If park-and-ride is enabled, it requests type-3 POIs
     * and leaves callParkRide false, so onPOIsReceived may request type 8 next. If only garages
     * are enabled, it requests type 8 directly. If neither is enabled, it paints now with zoom. A
     * null list shows a server error that closes the activity when dismissed.
     */
    @Override
    public void onLocationsReceived(List<CPParkingZone> locations)
    {
        if (locations != null)
        {
            locations_ParkingType = locations;
            // POIs from the previous load are dropped here. onPOIsReceived only appends, so this
            // is the only reset point.
            locations_POIs = new ArrayList<CPPOI>();
            if (ModelController.initInstance().isParkAndRideEnabled())
            {
                if (destination != null)
                    ticket = ModelController.initInstance().getPOIs(this, 3, destination.getLocation().getLatitude(), destination.getLocation().getLongitude());
                else
                {
                    double latitude = myPosition.getLocation().getLatitude();
                    double longitude = myPosition.getLocation().getLongitude();
                    ticket = ModelController.initInstance().getPOIs(this, 3, latitude, longitude);
                }
                callParkRide = false;
            }
            else if (ModelController.initInstance().isParkingGarageEnabled())
            {
                callParkRide = true;
                if (destination != null)
                    ticket = ModelController.initInstance().getPOIs(this, 8, destination.getLocation().getLatitude(), destination.getLocation().getLongitude());
                else
                {
                    double latitude = myPosition.getLocation().getLatitude();
                    double longitude = myPosition.getLocation().getLongitude();

                    ProjectConfigs configs = CityPassApplication.getConfigs();

                    // Under a debug position myPosition already holds the fake coordinates, so
                    // both calls ask for the same point.
                    if (configs.hasDebugPosition())
                        ticket = ModelController.initInstance().getPOIs(this, 8, myFakeLatitude, myFakeLongitude);                            
                    else
                        ticket = ModelController.initInstance().getPOIs(this, 8, latitude, longitude);    
                }
            }
            else
            {
                if (progressDialog != null)
                {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
                paintMapPoints(true);
            }
        }
        else if (getActivity() != null)
        {
        	// The dialog is dismissed on the calling thread, while the alert is posted to the UI
        	// thread.
        	if (progressDialog != null)
        	{
        		progressDialog.dismiss();
                progressDialog = null;
        	}
            getActivity().runOnUiThread(new Runnable() 
            {
                @Override
                public void run()
                {
                    com.inqbarna.citypass.ui.AlertDialog alert = new com.inqbarna.citypass.ui.AlertDialog(getActivity(), R.string.server_error);
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            getActivity().finish();

                        }
                    });
                    alert.show();
                }

            });
        }
    }

    /**
     * Appends each POI batch. If garages are enabled and the type-8 request has not been sent yet,
     * it sends it; otherwise it paints with zoom. With both kinds enabled the chain is type 3,
     * then type 8, then paint, and both batches end up in locations_POIs. A null list shows a
     * server error that closes the activity.
     */
    @Override
    public void onPOIsReceived(List<CPPOI> POIs)
    {
        if (POIs != null)
        {
            locations_POIs.addAll(POIs);

            if (!callParkRide && ModelController.initInstance().isParkingGarageEnabled())
            {
                if (destination != null)
                    ticket = ModelController.initInstance().getPOIs(this, 8, destination.getLocation().getLatitude(), destination.getLocation().getLongitude());
                else
                {
                    double latitude = myPosition.getLocation().getLatitude();
                    double longitude = myPosition.getLocation().getLongitude();

                    ticket = ModelController.initInstance().getPOIs(this, 8, latitude, longitude);
                }
                callParkRide = true;

            } 
            else
            {
            	if (progressDialog != null)
            	{
	                progressDialog.dismiss();
	                progressDialog = null;
            	}
                paintMapPoints(true);
            }
        }
        else if (getActivity() != null)
        {
        	if (progressDialog != null)
        	{
        		progressDialog.dismiss();
                progressDialog = null;
        	}
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    com.inqbarna.citypass.ui.AlertDialog alert = new com.inqbarna.citypass.ui.AlertDialog(getActivity(), R.string.server_error);
                    alert.setOnDismissListener(new DialogInterface.OnDismissListener()
                    {
                        @Override
                        public void onDismiss(DialogInterface dialog)
                        {
                            getActivity().finish();

                        }
                    });
                    alert.show();
                }
            });
        }
    }

    /**
     * On success, builds the filters and starts location tracking. The loading dialog from
     * requestBasicData is still set, so requestMyLocation reuses it with its message unchanged and
     * only swaps the cancel listener. On error, it dismisses the dialog and shows a server error
     * that closes the activity. The inner runOnUiThread runs at once, since this already runs on
     * the UI thread.
     */
    @Override
    public void onBasicDataReceived(final boolean error)
    {
        if (getActivity() != null)
        {
            getActivity().runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    if (!error)
                    {
                        initFilterButtons(getView());
                        requestMyLocation();
                    }
                    else
                    {
                        if (progressDialog != null)
                        {
                            progressDialog.dismiss();
                            progressDialog = null;
                        }
                        
                        if (getActivity() != null)
                        {
                            getActivity().runOnUiThread(new Runnable() 
                            {
                                @Override
                                public void run()
                                {
                                    com.inqbarna.citypass.ui.AlertDialog alert = new com.inqbarna.citypass.ui.AlertDialog(getActivity(), R.string.server_error);
                                    alert.setOnDismissListener(new DialogInterface.OnDismissListener()
                                    {
                                        @Override
                                        public void onDismiss(DialogInterface dialog)
                                        {
                                            getActivity().finish();
                                        }
                                    });
                                    alert.show();
                                }
                            });
                        }
                    }
                }
            });
        }
    }
    
	/**
	 * Codes 0 and -300 are handled as a response. User info with fee tickets opens the ticket
	 * list, and one with no tickets opens the fee list, both at myPosition. Null info shows a
	 * server error only for -300; with 0 and null info nothing follows. Any other code shows
	 * PopUpPBPError.
	 */
	@Override
	public void onUserInfoReceived(final int errorCode, UserInfo ui) 
	{
		if (progressDialog != null)
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if (errorCode == -300 || errorCode == 0)
		{
			if (ui != null && ui.getFeeTickets().size() > 0)
			{
				// The raw cast needs getFeeTickets to return an ArrayList at runtime; any other
				// List type would throw ClassCastException.
				Intent i = PayByPhoneTicketListActivity.getCallingIntent(getActivity(), (ArrayList) ui.getFeeTickets(), myPosition.getLocation().getLatitude(), myPosition.getLocation().getLongitude());
				startActivity(i);
			}
			else if (ui != null && ui.getFeeTickets().size() == 0)
			{
				startActivity(PayByPhoneFeeListActivity.getCallingIntent(getActivity(), myPosition.getLocation().getLatitude(), myPosition.getLocation().getLongitude()));
			}
			else if (errorCode == -300 && getActivity() != null)
            {
                getActivity().runOnUiThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        com.inqbarna.citypass.ui.AlertDialog alert = new com.inqbarna.citypass.ui.AlertDialog(getActivity(), R.string.server_error);
                        alert.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {
                            @Override
                            public void onDismiss(DialogInterface dialog)
                            {
                                getActivity().finish();

                            }
                        });
                        alert.show();
                    }
                });
            }
		}
		else if (getActivity() != null)
		{
			 getActivity().runOnUiThread(new Runnable()
	            {
	                @Override
	                public void run()
	                {
	                	PopUpPBPError pbpError = new PopUpPBPError(getActivity(), errorCode);
	        			pbpError.show();
	                }
	            });
		}
	}
	
    /**
     * Timer task that runs on the timer thread and posts its work to the UI thread. The first tick
     * with a location only records the reference point. After that, a refresh fires when
     * curLocation is more than 50 m from that point, and the reference moves there.
     */
    class RefreshDataTask extends TimerTask 
    {
        @Override
        public void run() 
        {
            Activity activity = getActivity();
            if (activity != null)
            {
                activity.runOnUiThread(new Runnable() 
                {
                    public void run() 
                    {                        
                        if (curLocation != null) 
                        {
                            if (location20secondsAgo != null)
                            {
                                // distanceTo returns metres, and the test is strict: exactly 50 m
                                // does not refresh, 50.1 m does.
                                if (curLocation.distanceTo(location20secondsAgo) > 50) 
                                {
                                    // Setting noZoom before refresh keeps the camera where the
                                    // user left it when the reloaded data is painted.
                                    noZoom = true;
                                    refresh();
                                    location20secondsAgo = curLocation;
                                }
                            } 
                            else
                                location20secondsAgo = curLocation;
                        }
                    }
                });
            }
        }
    }
}
