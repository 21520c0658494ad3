/*
 * Robolectric tests for the EzPark map screen. Each test starts the app with StubServer replies
 * and checks the fragment's mMap markers, polygons and camera, its views and dialogs, and the
 * requests StubServer records. Most tests call open() first, which sets the shared activity and
 * map fields and waits for a known marker, so the view and marker helpers only work after that
 * call. Private fields of EzParkMapFragment are read and written by reflection. Its inner
 * RefreshDataTask is built and run directly, so a refresh happens without waiting on the timer.
 */
package com.inqbarna.citypass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.Marker;
import com.inqbarna.citypass.activities.ezpark.EzparkMapActivity;
import com.inqbarna.citypass.controllers.GetBasicDataController;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.fragment.EzParkEntelFragment;
import com.inqbarna.citypass.fragments.ezpark.EzParkMapFragment;
import com.inqbarna.citypass.ui.AlertDialog;
import com.inqbarna.datasource.DataSource;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

public class EzParkMapTest extends AppTestBase {

    /**
     * Both fields are set by every open() call and replaced by the next one, so after a second
     * open() the helpers look at the newest screen.
     */
    private EzparkMapActivity activity;
    private EzParkEntelFragment map;

    /**
     * Garage Parque Araucano is the marker the default tests wait on; a test that leaves that POI
     * out passes another title to the overload.
     */
    private void open() {
        open("Garage Parque Araucano");
    }

    /** Starts the app and waits for the map to show the marker titled shown. */
    private void open(String shown) {
        activity = startApp();
        // The map fragment is looked up in the activity's content container; the cast fails if the
        // activity put another fragment there.
        map = (EzParkEntelFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Markers are painted after the replies arrive, so this wait lets the rest of a test see a
        // painted map; a false result from waitFor fails the test right here.
        assertTrue(waitFor(() -> marker(shown) != null));
    }

    /**
     * Linear search by title, where the first match wins. It returns null when nothing matches,
     * which tests use to assert that a marker was removed or never painted.
     */
    private Marker marker(String title) {
        for (Marker m : map.mMap.getMarkers())
            if (title.equals(m.getTitle()))
                return m;
        return null;
    }

    /**
     * Keeps every recorded request whose text starts with path, in the order requests() lists
     * them; a prefix such as /POIs?Type=3 also narrows by query.
     */
    private static List<String> asked(String path) {
        List<String> found = new ArrayList<String>();
        for (String r : StubServer.requests())
            if (r.startsWith(path))
                found.add(r);
        return found;
    }

    /**
     * Takes the final match, assuming requests() lists the oldest first. It throws
     * IndexOutOfBoundsException when nothing matched, since found.size() - 1 is then -1.
     */
    private static String last(String path) {
        List<String> found = asked(path);
        return found.get(found.size() - 1);
    }

    private View view(int id) {
        // Searches only inside the map fragment's own view, so ids that belong to the activity's
        // action bar are not found here.
        return map.getView().findViewById(id);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private void click(int id) {
        view(id).performClick();
        // idle() after the click lets work posted by the click handler run before the test
        // asserts.
        idle();
    }

    private static void tapInDialog(int id) {
        // Uses the most recent dialog Robolectric recorded, so it must be called right after the
        // click that opened that dialog; an id missing from the dialog gives a
        // NullPointerException.
        ShadowDialog.getLatestDialog().findViewById(id).performClick();
    }

    private DialogFragment disclaimer() {
        // The tag must match the one the fragment uses to show the disclaimer in its child
        // fragment manager; null means it is not there.
        return (DialogFragment) map.getChildFragmentManager().findFragmentByTag("FirstRUN_DialogTag");
    }

    @Test
    public void opensWithBasicDataFiltersPositionZonesAndPois() {
        open();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        SharedPreferences saved = activity.getSharedPreferences(CityPassApplication.CONFIGURATION_PREFS, 0);
        assertTrue(saved.contains(CityPassApplication.DATE_POIS_SAVED) && saved.contains(CityPassApplication.DATE_STREETS_SAVED));
        // Four filter rows are expected, the same rows the filter tests click by index 0 to 3.
        assertEquals(4, ((ViewGroup) view(R.id.listview)).getChildCount());
        assertNotNull(marker(activity.getString(R.string.my_position)));
        assertEquals(1, map.mMap.getPolygons().size());
        // zones of all types (1+2+4+128) within 500 m, not Providencia's (2 km)
        assertTrue(last("/LocationsByPosition").contains("Radius=500&Filter=135"));
        for (String title : new String[] {"Apoquindo 4500", "Avenida Vitacura 3900", "P+R Escuela Militar"})
            assertNotNull(title, marker(title));
        assertNull(marker("Providencia 2100"));
        // Each POI type must be fetched exactly once, so a repeated request for either type fails
        // this check.
        assertTrue(asked("/POIs?Type=3").size() == 1 && asked("/POIs?Type=8").size() == 1);
        // A tolerance of 0.01 degrees is roughly 1.1 km of latitude around the current position.
        assertEquals(-33.41, map.mMap.getCameraPosition().target.latitude, 0.01);
        // the default pin is replaced by the downloaded one
        Object def = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.default_pin)).getBitmap();
        // This compares bitmap identity, not pixels: it passes once the marker's icon bitmap is
        // any object other than the default pin's bitmap.
        assertTrue(waitFor(() -> marker("Apoquindo 4500").getIcon().getBitmap() != def));
    }

    /** A reply that came before the listener was set reaches it after the caller has shown its spinner. */
    @Test
    public void earlyBasicDataReachesItsListenerThroughTheMainLooper() throws Exception {
        open();
        // Lets the traffic from open() finish, so the request made below is the only one pending.
        idle();
        // The model is cleared before basic data is asked for again; the test expects
        // requestBasicData() to return true afterwards.
        ModelController.initInstance().resetData();
        GetBasicDataController data = GetBasicDataController.getInstance(activity);
        assertTrue(data.requestBasicData());
        // Busy-waits until DataSource reports no pending request, so the reply has already come in
        // before any listener is set.
        while (DataSource.getPendingRequests() > 0)
            Thread.sleep(20);
        List<Boolean> heard = new ArrayList<Boolean>();
        data.setBasicDataListener(heard::add);
        // Setting the listener must not call it at once; the stored reply reaches it only when
        // idle() runs the main looper, as a single false.
        assertTrue(heard.isEmpty());
        idle();
        assertEquals(Arrays.asList(false), heard);
    }

    @Test
    public void disclaimerShowsOnFirstRunOnly() {
        open();
        assertTrue(waitFor(() -> disclaimer() != null));
        disclaimer().dismiss();
        // The second open() restarts the app within the same test; idle() gives a disclaimer the
        // chance to appear before the null check.
        open();
        idle();
        assertNull(disclaimer());
    }

    @Test
    public void markerOpensInfoWindowWithSnippet() {
        open();
        map.mMap.clickMarker(marker("Garage Parque Araucano"));
        View window = map.mMap.getInfoWindow();
        assertEquals("Garage Parque Araucano", text(window, R.id.title));
        // The snippet is the free-places count, one space, then the localized label.
        assertEquals("40 " + activity.getString(R.string.free_places), text(window, R.id.text));
    }

    @Test
    public void filtersShowAndTurnParkingTypesOffAndOn() {
        open();
        View strip = view(R.id.listview_view);
        // The first click on filters shows the strip, and the click at the end hides it again.
        click(R.id.filters);
        assertEquals(View.VISIBLE, strip.getVisibility());
        ViewGroup items = (ViewGroup) view(R.id.listview);
        items.getChildAt(0).performClick(); // blue zone off
        idle();
        assertNull(marker("Apoquindo 4500"));
        assertNotNull(marker("Avenida Vitacura 3900"));
        items.getChildAt(2).performClick(); // park and ride off
        idle();
        assertNull(marker("Escuela Militar P+R")); // its zone
        assertNotNull(marker("Garage Parque Araucano"));
        items.getChildAt(0).performClick(); // blue zone on again
        // With blue zone back on and park and ride still off, the value is 131, which is 135 less
        // 4, so park and ride is the 4 bit. No idle() is needed because the value is read straight
        // from the model.
        assertEquals(131, ModelController.initInstance().getFilterValue());
        click(R.id.filters);
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void actionsShowAndHideTheButtons() {
        open();
        View buttons = view(R.id.buttons);
        // The button bar starts hidden, and each click on actions toggles it.
        assertEquals(View.GONE, buttons.getVisibility());
        click(R.id.actions);
        assertEquals(View.VISIBLE, buttons.getVisibility());
        click(R.id.actions);
        assertEquals(View.GONE, buttons.getVisibility());
    }

    @Test
    public void infoOpensTheInfoPage() {
        open();
        click(R.id.info);
        EntelInfoActivity info = next(activity);
        // Reads the data last loaded into the info page's WebView through its Robolectric shadow,
        // and only checks that the word parking occurs in it.
        assertTrue(shadowOf((android.webkit.WebView) info.findViewById(R.id.webView)).getLastLoadData().data.contains("parking"));
    }

    private static Field field(String name) throws Exception {
        // The names must match EzParkMapFragment's declared fields exactly; a renamed field fails
        // with NoSuchFieldException.
        Field f = EzParkMapFragment.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** Runs the auto-refresh task once, moved metres since its last check. */
    private void refreshAfterMoving(double metres) throws Exception {
        Location before = new Location("test"), now = new Location("test");
        before.setLatitude(-33.409618);
        // Dividing by 111195.0 turns metres into degrees of latitude, so 60 gives a shift of about
        // 0.00054 degrees along the meridian, while longitude stays 0 in both locations.
        now.setLatitude(-33.409618 + metres / 111195.0);
        // Both locations are written before the task runs, because the task is expected to compare
        // them when deciding whether to refresh.
        field("location20secondsAgo").set(map, before);
        field("curLocation").set(map, now);
        // RefreshDataTask is found by its binary name. Passing the fragment to the first declared
        // constructor assumes an inner class whose constructor takes only the outer instance.
        Constructor<?> c = Class.forName(EzParkMapFragment.class.getName() + "$RefreshDataTask").getDeclaredConstructors()[0];
        c.setAccessible(true);
        ((Runnable) c.newInstance(map)).run();
    }

    @Test
    public void autoRefreshAsksAgainEvery20sOnlyWhenOnAndMovedOver50m() throws Exception {
        open();
        // With auto_refresh off, opening leaves no timer and no tracked location.
        assertNull(field("refreshData").get(map));
        assertNull(field("curLocation").get(map));
        // commit() writes the preference synchronously, before the second open() reads it.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("auto_refresh", true).commit();
        open();
        ((java.util.Timer) field("refreshData").get(map)).cancel(); // run by hand below
        assertNotNull(field("curLocation").get(map));
        int zones = asked("/LocationsByPosition").size();
        // A 40 m move stays under the 50 m threshold, so the count of zone requests does not
        // change.
        refreshAfterMoving(40);
        idle();
        assertEquals(zones, asked("/LocationsByPosition").size());
        // A 60 m move passes the threshold and adds exactly one request.
        refreshAfterMoving(60);
        idle();
        assertEquals(zones + 1, asked("/LocationsByPosition").size());
    }

    /** With no POI filter on, two refreshes in flight each paint their zones. */
    @Test
    public void overlappingRefreshesWithoutPoiFiltersBothPaint() throws Exception {
        open();
        click(R.id.filters);
        ViewGroup items = (ViewGroup) view(R.id.listview);
        items.getChildAt(2).performClick(); // park and ride off
        items.getChildAt(3).performClick(); // garages off
        // hold() keeps LocationsByPosition replies back so both refreshes below are in flight
        // before either is answered; release() then lets both through.
        StubServer.hold("/LocationsByPosition");
        refreshAfterMoving(60);
        refreshAfterMoving(60);
        StubServer.release();
        idle();
        // Zones from the refreshes are painted, while the garage, whose type was turned off, stays
        // absent.
        assertNotNull(marker("Apoquindo 4500"));
        assertNull(marker("Garage Parque Araucano"));
    }

    @Test
    public void wheresMyCarKeepsZoomsToAndDeletesTheCar() {
        open();
        String myCar = activity.getString(R.string.my_car);
        assertEquals(View.GONE, view(R.id.wheres_my_car_view).getVisibility());
        click(R.id.wheres_my_car);
        // The remember button stores the car position in the MyCar preferences, checked here by
        // its latitude key.
        tapInDialog(R.id.remember_pass);
        assertTrue(activity.getSharedPreferences("MyCar", 0).contains("latitude"));
        // Zooming out to 10 first means the zoom of 18 asserted below can only come from the close
        // button moving the camera to the car.
        map.mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(marker(myCar).getPosition(), 10));
        click(R.id.wheres_my_car);
        tapInDialog(R.id.close);
        assertEquals(18, map.mMap.getCameraPosition().zoom, 0);
        map.mMap.clickMarker(marker(myCar));
        map.mMap.clickInfoWindow();
        tapInDialog(R.id.go_to_my_car);
        // Choosing go to my car from the car's info window asks for a walking itinerary and paints
        // it as polylines.
        assertTrue(waitFor(() -> !map.mMap.getPolylines().isEmpty()));
        assertTrue(last("/Itinerary").contains("Mode=walk"));
        open(); // a saved car is painted again when the map opens
        map.mMap.clickMarker(marker(myCar));
        map.mMap.clickInfoWindow();
        // Deleting must remove both the marker and the saved latitude.
        tapInDialog(R.id.delete);
        assertNull(marker(myCar));
        assertFalse(activity.getSharedPreferences("MyCar", 0).contains("latitude"));
    }

    /** The server_error alert, which closes the map when dismissed. */
    @Test
    public void serverErrorsCloseTheMap() {
        for (String path : new String[] {"/BasicData", "/LocationsByPosition", "/POIs"}) {
            // reset() clears the previous round's failure, so each round fails only its own path.
            StubServer.reset();
            StubServer.fail(path);
            activity = startApp();
            // path is the assert message, so a missing alert names the request whose failure gave
            // none.
            assertTrue(path, waitFor(() -> alert() != null));
            AlertDialog alert = alert();
            assertEquals(activity.getString(R.string.server_error), text(alert.getWindow().getDecorView(), R.id.text));
            // Pressing ok on the alert is what finishes the activity.
            alert.findViewById(R.id.ok).performClick();
            idle();
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void serverListWithoutTheServerInUseShowsServerError() {
        // Both reported server types are Development, so the list lacks the one in use; that alone
        // must raise the alert.
        StubServer.serverTypes("Development", "Development");
        activity = startApp();
        assertTrue(waitFor(() -> alert() != null));
    }

    /** A POI whose type the basic data leaves out gets no marker; the others are painted. */
    @Test
    public void poiOfATypeLeftOutOfTheBasicDataGetsNoMarker() {
        // With POI type 8 dropped from the basic data, the garage gets no marker, so open() waits
        // on the park and ride marker instead.
        StubServer.leaveOut("POITypes", 8);
        open("P+R Escuela Militar");
        assertNull(marker("Garage Parque Araucano"));
    }

    /**
     * Returns the first shown dialog of the app's AlertDialog class that is still showing.
     * Dismissed dialogs stay in getShownDialogs() and are skipped by the isShowing() check.
     */
    private static AlertDialog alert() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing())
                return (AlertDialog) d;
        return null;
    }
}
