/*
 * Tests the EzMove screens: the mode list opened from the main menu, the information screen, the
 * taxi and rental maps, routing to a destination, and closing on a server failure. openList,
 * choose and taxiIntent walk the screens by taking each started intent, and select fires an
 * options item. route answers the GO screen with a named POI, clicks through the routing dialogs
 * and waits for the drawn route. requests and itinerary read the URLs StubServer has received
 * during this test.
 */
package com.inqbarna.citypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.maps.model.Marker;
import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveInfoActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveRentalMapFragmentActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveSocialTrafficActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveTaxiActivity;
import com.inqbarna.citypass.activities.ezpark.EzparkGOActivity;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.fragments.BaseMapFragment;
import com.inqbarna.citypass.model.CPPOI;
import com.inqbarna.citypass.ui.AlertDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stub.server.StubServer;

public class EzMoveTest extends AppTestBase {

    /** The main menu's EzMove button: the list of modes, loaded. */
    private static ListFragment openList() {
        final Activity menu = launch(MainMenuActivity.class, null);
        assertTrue(waitFor(() -> menu.findViewById(R.id.ezMoveButton).isEnabled()));
        menu.findViewById(R.id.ezMoveButton).performClick();
        // next launches the screen the button started, and the list lives in that screen's content
        // fragment.
        final ListFragment f = (ListFragment) ((SherlockFragmentActivity) next(menu)).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(waitFor(() -> f.getListAdapter() != null));
        return f;
    }

    private static Intent choose(ListFragment list, int row) {
        list.getListView().performItemClick(null, row, 0);
        // getNextStartedActivity removes the intent from the queue, so each choose sees only the
        // screen its own click started.
        return shadowOf(list.getActivity()).getNextStartedActivity();
    }

    /** The list's Taxi entry, its information screen, and that screen's map item. */
    private static Intent taxiIntent() {
        // Row 3 is Taxi in the list's order, and it opens Taxi's information screen.
        EzMoveInfoActivity info = launch(EzMoveInfoActivity.class, choose(openList(), 3));
        select(info, R.id.show_map);
        return shadowOf(info).getNextStartedActivity();
    }

    private static void opens(Class<?> c, Intent i) {
        assertEquals(c.getName(), i.getComponent().getClassName());
    }

    private static void select(SherlockFragmentActivity a, int item) {
        Menu menu = new RoboMenu(a);
        // The menu is built through the panel callbacks, as the system does when opening the
        // options menu, so the item exists before it is selected.
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(item));
    }

    private static BaseMapFragment map(SherlockFragmentActivity a, int id) {
        final BaseMapFragment f = (BaseMapFragment) a.getSupportFragmentManager().findFragmentById(id);
        // Waits for the own-position marker, then idles so the POI requests it triggers also
        // finish.
        assertTrue(waitFor(() -> f.markerMyPosition != null));
        idle();
        return f;
    }

    private static boolean hasMarker(BaseMapFragment f, String title) {
        // Markers are matched by exact title.
        for (Marker m : f.mMap.getMarkers())
            if (title.equals(m.getTitle()))
                return true;
        return false;
    }

    private static List<String> requests(String prefix) {
        List<String> found = new ArrayList<String>();
        // StubServer.requests lists each received request's path and query in arrival order, and
        // the prefix picks out one kind.
        for (String r : StubServer.requests())
            if (r.startsWith(prefix))
                found.add(r);
        return found;
    }

    private static void itinerary(int n, String regex) {
        String r = requests("/Itinerary?").get(n);
        // The request itself is the failure message. matches covers the whole string, so regex
        // must account for the rest of the query: "Drive&.*" accepts
        // "/Itinerary?Mode=Drive&FromLat=...".
        assertTrue(r, r.matches("/Itinerary\\?Mode=" + regex));
    }

    /** The destination button, the GO screen answering with that POI, and the routing choices. */
    private static void route(SherlockFragmentActivity a, BaseMapFragment f, String to, int... choices) {
        f.getView().findViewById(R.id.destination).performClick();
        Intent go = shadowOf(a).getNextStartedActivity();
        opens(EzparkGOActivity.class, go);
        // Every POI with that name is delivered; a name that matches no POI delivers nothing, and
        // the final wait fails.
        for (CPPOI poi : ModelController.initInstance().getAllPOIs())
            if (poi.getName().equals(to))
                shadowOf(a).receiveResult(go, Activity.RESULT_OK, new Intent().putExtra("Place", poi));
        for (int choice : choices) {
            // A ProgressDialog shows while loading, so each round waits until the latest alert is
            // a real choice, then clicks item choice in it, one dialog per entry of choices.
            assertTrue(waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog)
                    && ShadowAlertDialog.getLatestAlertDialog().isShowing()));
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        }
        // Ten polylines is the route drawn from StubServer's itinerary reply.
        assertTrue(waitFor(() -> f.mMap.getPolylines().size() == 10));
    }

    @Test
    public void listShowsTheModesAndOpensEachKindOfScreen() {
        ListFragment list = openList();
        List<Object> names = new ArrayList<Object>();
        for (int i = 0; i < list.getListAdapter().getCount(); i++)
            names.add(list.getListAdapter().getItem(i));
        // The adapter items are the mode names in list order, and the row numbers used below
        // follow this order.
        assertEquals(Arrays.asList("Car renting", "Bike renting", "Park and ride", "Taxi", "Public transport", "Garage",
                "Social traffic"), names);
        Intent i = choose(list, 1);
        opens(EzMoveRentalMapFragmentActivity.class, i);
        // Bike renting (row 1) opens the rental map directly with POI type 2.
        assertEquals(2, i.getIntExtra("POITypeId", -1));
        i = choose(list, 4);
        opens(EzMoveInfoActivity.class, i);
        // Public transport (row 4) opens the information screen with type 5 and showMap set.
        assertEquals(5, i.getIntExtra("POIType", -1));
        assertTrue(i.getBooleanExtra("showMap", false));
        opens(EzMoveSocialTrafficActivity.class, choose(list, 6));
    }

    @Test
    public void infoShowsTheTypeAndItsMapItemOpensTheMap() {
        EzMoveInfoActivity info = launch(EzMoveInfoActivity.class, choose(openList(), 3));
        // The taxi information screen titles itself "Info " plus the type name.
        assertEquals("Info Taxi", info.getSupportActionBar().getTitle());
        TextView text = (TextView) ((ViewGroup) shadowOf(info).getContentView()).getChildAt(0);
        assertEquals(info.getString(R.string.ezmove_info_text), text.getText().toString());
        select(info, R.id.show_map);
        Intent i = shadowOf(info).getNextStartedActivity();
        opens(EzMoveTaxiActivity.class, i);
        // Taxi's map opens with POI type 4.
        assertEquals(4, i.getIntExtra("POITypeId", -1));
    }

    @Test
    public void taxiMapPaintsItsPOIsInAFlurrySessionAndReloads() {
        // The ActivityController is kept so the test can pause and stop the screen later.
        ActivityController<EzMoveTaxiActivity> c = Robolectric.buildActivity(EzMoveTaxiActivity.class, taxiIntent()).setup();
        EzMoveTaxiActivity a = c.get();
        assertEquals("Taxi", a.getSupportActionBar().getTitle());
        // Creating the screen opens exactly one Flurry session.
        assertTrue(FlurryAgent.isSessionActive());
        assertEquals(1, FlurryAgent.getSessionCount());
        BaseMapFragment f = map(a, R.id.ezmovekmapfragment);
        assertTrue(hasMarker(f, "Taxi stand Parque Araucano"));
        // With no destination yet, the camera centres exactly on the own position, the same
        // latitude the first POIs request carries.
        assertEquals(-33.409618, f.mMap.getCameraPosition().target.latitude, 1e-9);
        assertEquals(1, requests("/POIs?Type=4&Lat=-33.409618&Lon=-70.567799").size());
        select(a, R.id.reload);
        // Reload sends a second request for type 4.
        assertTrue(waitFor(() -> requests("/POIs?Type=4&").size() == 2));
        f.getView().findViewById(R.id.info).performClick();
        // The map's info button opens the information screen without showMap.
        assertFalse(shadowOf(a).getNextStartedActivity().getBooleanExtra("showMap", false));
        c.pause().stop();
        // Pausing and stopping the screen ends the Flurry session.
        assertFalse(FlurryAgent.isSessionActive());
    }

    @Test
    public void destinationAsksEachRoutingFilterThenPaintsTheRoute() {
        EzMoveTaxiActivity a = launch(EzMoveTaxiActivity.class, taxiIntent());
        // Both routing dialogs are answered with their second item, and the itinerary then goes
        // out with Opt=distance and the tolls and highways filters checked below.
        route(a, map(a, R.id.ezmovekmapfragment), "Garage Parque Araucano", 1, 1);
        // The GO action is logged under the event name for POI type 4.
        assertTrue(FlurryAgent.getLoggedEvents().contains("MOVE_TYPE4_GO_ACTION"));
        itinerary(0, "Drive&FromLat=-33.409618&FromLon=-70.567799&ToLat=-33.4065&ToLon=-70.566&Opt=distance&.*"
                + "&Filters=avoid_tolls=no&avoid_highways=yes&ModeBike=0");
    }

    @Test
    public void bikeAndPublicTransportAskTheirOption() {
        EzMoveRentalMapFragmentActivity bike = launch(EzMoveRentalMapFragmentActivity.class, choose(openList(), 1));
        route(bike, map(bike, R.id.ezmoverentalmapfragment), "Garage Parque Araucano", 0);
        // Bike renting asks one option, answered with its first item, and its request carries
        // ModeBike=2.
        itinerary(0, "PublicBikeRenting&.*&Opt=distance&.*&ModeBike=2");
        // StubServer's log still holds the bike route's itinerary, so this route's request is at
        // index 1.
        EzMoveTaxiActivity bus = launch(EzMoveTaxiActivity.class, new Intent(bike, EzMoveTaxiActivity.class).putExtra("POITypeId", 5));
        route(bus, map(bus, R.id.ezmovekmapfragment), "Taxi stand Parque Araucano", 0);
        // Public transport's first option gives Opt=time, with ModeBike 0.
        itinerary(1, "PublicTransport&.*&Opt=time&.*&ModeBike=0");
    }

    @Test
    public void rentalMapShowsTheStationsAndReloads() {
        EzMoveRentalMapFragmentActivity a = launch(EzMoveRentalMapFragmentActivity.class, choose(openList(), 1));
        assertEquals("Bike renting", a.getSupportActionBar().getTitle());
        BaseMapFragment f = map(a, R.id.ezmoverentalmapfragment);
        assertTrue(hasMarker(f, "Bike station El Golf"));
        assertTrue(hasMarker(f, "Bike station Alcantara"));
        select(a, R.id.reload);
        // Reload sends a second request for type 2.
        assertTrue(waitFor(() -> requests("/POIs?Type=2&").size() == 2));
    }

    @Test
    public void serverFailureClosesTheScreen() {
        // The intent is built before the failure is set, so the list and information screens still
        // load.
        Intent taxi = taxiIntent();
        // From here on, requests under /POIs fail.
        StubServer.fail("/POIs");
        final EzMoveTaxiActivity a = launch(EzMoveTaxiActivity.class, taxi);
        // The failure is reported with the app's own AlertDialog, not a platform alert.
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        // After OK is pressed, the taxi screen finishes.
        assertTrue(waitFor(() -> a.isFinishing()));
    }
}
