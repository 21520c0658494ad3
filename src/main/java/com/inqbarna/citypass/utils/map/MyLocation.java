package com.inqbarna.citypass.utils.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationRequest;
import com.inqbarna.citypass.CityPassApplication;
import com.inqbarna.citypass.FloatConstants;
import com.inqbarna.citypass.ProjectConfigs;
import com.inqbarna.citypass.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * This object obtains and updates the last position for the device
 */
public class MyLocation implements GooglePlayServicesClient.ConnectionCallbacks,
        GooglePlayServicesClient.OnConnectionFailedListener, LocationListener,
        com.google.android.gms.location.LocationListener {

    public static final int RETURN_FROM_SETTINGS = 888;
    private static final int MILLISECONDS_PER_SECOND = 1000;
    public static final int UPDATE_INTERVAL_IN_SECONDS = 5;
    /**
     * 1000 * 5 = 5000 ms between requested updates.
     */
    private static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND * UPDATE_INTERVAL_IN_SECONDS;
    private static final int FASTEST_INTERVAL_IN_SECONDS = 1;
    private static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND * FASTEST_INTERVAL_IN_SECONDS;
    /**
     * 20000 ms = 20 s before falling back to the last known location.
     */
    public static final int TIME_OBTAIN_POSITION = 20000;

    // LocationLient and Location Request for new Google Play Services position
    // obtaining
    private LocationClient locationClient;
    private LocationRequest locationRequest;

    // Location for the Google Play Services position obtaining
    LocationResult locationResult;

    // Timer for timeout of Google Play Services position obtaining
    Timer timer1;

    // Flags for enable position obtaining
    boolean gps_enabled = false;
    boolean network_enabled = false;

    // Global Context
    private Context context;

    // Current position accuracy
    private float accuracy = Integer.MAX_VALUE;

    //Indicates wether position updates are removed or not
    private boolean removedUpdates = false;

    //Works around threads, so locationChanged is called in UI thread
    private Handler mHandler = new Handler(Looper.getMainLooper());

    //Fake location to use in debug mode if it is desired
    private boolean isUsingFake;

    /**
     * Get position from Google Play Services
     */
    public boolean getLocation(Context context, Fragment f, LocationResult result) {
        //For debugging purposes, it takes a debug location if there is someone set
        ProjectConfigs configs = CityPassApplication.getConfigs();
        isUsingFake = configs.hasDebugPosition();

        if(!isUsingFake) {
            // If Google Play Services is not activated end method
            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(context) != ConnectionResult.SUCCESS)
                return false;

            LocationManager lm = (LocationManager) context
                    .getSystemService(Context.LOCATION_SERVICE);

            // Don't start listeners if no provider is enabled
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                    && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                return false;
        }

        this.context = context;

        // Set result to class location variable
        locationResult = result;

        if(isUsingFake){
            //Obtain location for debug purposes only
            final Location location = new Location("FAKE_PROVIDER");
            location.setAccuracy(20.0f);

            location.setLatitude(FloatConstants.FakeLatitude);
            location.setLongitude(FloatConstants.FakeLongitude);

            // Posted rather than called directly, so the result reaches the main thread after
            // getLocation returns, as on the real path.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    locationResult.updateLocation(location, true);
                }
            });
        }else {


            // Use Google Play Services to search for location
            locationRequest = LocationRequest.create();
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
            locationRequest.setInterval(UPDATE_INTERVAL);
            locationRequest.setFastestInterval(FASTEST_INTERVAL);

            locationClient = new LocationClient(context, this, this);
            locationClient.connect();

            // Timer launches a timeout of 20 seconds to search location
            timer1 = new Timer();
            // Fires once. It runs on the Timer's own thread, so GetLastLocation posts its work to
            // the main looper.
            timer1.schedule(new GetLastLocation(), TIME_OBTAIN_POSITION);

        }
        return true;
    }

    /**
     * Stops the position updates
     */
    public void removeUpdates() {
        // In debug-position mode there is no client or timer to stop.
        if (!isUsingFake) {
            removedUpdates = true;
            if (timer1 != null)
                timer1.cancel();
            if (locationClient != null)
                locationClient.disconnect();
        }
    }

    /**
     * Enables the position obtaining
     * @param setTimeout , establishes a new timer which will obtain the last position if Google Play Services cannot be connected
     */
    public void restoreUpdates(boolean setTimeout) {
        // Acts only after removeUpdates. It needs the locationClient created on the non-debug path
        // of getLocation.
        if (!isUsingFake && removedUpdates) {
            if(setTimeout){
                timer1 = new Timer();
                // Timer launches a timeout of 20 seconds to search location
                timer1.schedule(new GetLastLocation(), TIME_OBTAIN_POSITION);
            }
            locationClient.connect();
        }
    }

    /**
     * Interface that has the result of the location obtaining method
     */
    public static abstract class LocationResult {
        public abstract void updateLocation(Location location, boolean finalUpdate);
    }

    /**
     * Timer that takes the last location obtained after the timeout
     */
    class GetLastLocation extends TimerTask {
        @Override
        public void run() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, R.string.unable_get_location, Toast.LENGTH_LONG).show();
                    Location net_loc = locationClient.getLastLocation();
                    locationResult.updateLocation(net_loc, true);

                }
            });

        }
    }

    /**
     * Called when the Google Play Services are connected
     */
    @Override
    public void onConnected(Bundle dataBundle) {
        // Updates can only be requested once the client is connected.
        locationClient.requestLocationUpdates(locationRequest, this);

    }

    /**
     * Called when Google Play Services are disconnected
     */
    @Override
    public void onDisconnected() {
    }

    /**
     * Nothing is retried on failure.
     */
    @Override
    public void onConnectionFailed(ConnectionResult result) {

    }

    /**
     * Is called from Google Services or from Android's location provider when position has changed
     * If the accuracy is less than 100 meters then the timer is stopped and the came position is returned,
     * @param location
     */
    @Override
    public void onLocationChanged(Location location) {
        // Depending on the accuracy of the location set the result

        if (location.getAccuracy() < 100.0f) {
            timer1.cancel();
            locationResult.updateLocation(location, true);
        }
        else if (location.getAccuracy() < accuracy) {
            accuracy = location.getAccuracy();
            locationResult.updateLocation(location, false);
        }

        // Else do nothing
    }

    /**
     * Called when Android's location provider status has changed
     */
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    /**
     * Called when Android's location provider is enabled
     */
    @Override
    public void onProviderEnabled(String provider) {

    }

    /**
     * Called when Android's location provider is disabled
     */
    @Override
    public void onProviderDisabled(String provider) {

    }
}
