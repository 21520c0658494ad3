/*
 * Robolectric tests that go from a POI marker on a map to its detail screen, and from there to a
 * route painted back on the map; they also follow the EzMove car rental path to an itinerary.
 * route() passes the detail's result to the map activity by hand through its shadow. Itinerary
 * requests recorded by StubServer are checked for mode, endpoints and option. markerIds maps each
 * marker id to its type, which indicators() counts.
 */
package com.inqbarna.citypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;
import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.activities.RouteIndicationsActivity;
import com.inqbarna.citypass.activities.ezmove.DetailLocationActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveItineraryActivity;
import com.inqbarna.citypass.fragments.BaseMapFragment;
import com.inqbarna.citypass.model.MarkerTypeId;
import com.inqbarna.citypass.ui.AlertDialog;
import com.inqbarna.citypass.ui.ButtonDialogOpt;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

public class PoiDetailRouteTest extends AppTestBase {

    /**
     * The EzPark activity from the last openDetail(); route() delivers the detail's result to it.
     */
    private FragmentActivity mapActivity;

    private static BaseMapFragment mapOf(FragmentActivity a) {
        return (BaseMapFragment) a.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Waits until the map shows a marker titled name, then taps it. */
    private static void tapMarker(final GoogleMap map, final String name) {
        // name doubles as the assert message, so a timeout names the missing marker.
        assertTrue(name, waitFor(() -> marker(map, name) != null));
        map.clickMarker(marker(map, name));
    }

    private static Marker marker(GoogleMap map, String title) {
        for (Marker m : map.getMarkers())
            if (title.equals(m.getTitle()))
                return m;
        return null;
    }

    /** From the app's start, opens the detail of the EzPark map's POI named name. */
    private DetailLocationActivity openDetail(String name) {
        mapActivity = startApp();
        tapMarker(mapOf(mapActivity).mMap, name);
        mapOf(mapActivity).mMap.clickInfoWindow();
        return next(mapActivity);
    }

    /** Asks the route to the detail's POI by the given mode and option buttons, and hands the result to the map. */
    private BaseMapFragment route(DetailLocationActivity detail, int mode, int opt) {
        detail.findViewById(R.id.route).performClick();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.buttons)).getChildAt(mode).performClick();
        // The mode button opens a second dialog, a ButtonDialogOpt, whose buttons pick the option.
        Dialog opts = ShadowDialog.getLatestDialog();
        assertTrue(opts instanceof ButtonDialogOpt);
        ((ViewGroup) opts.findViewById(R.id.buttons)).getChildAt(opt).performClick();
        // Choosing an option finishes the detail with RESULT_OK.
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());
        // The result goes to the map activity as it would through onActivityResult, with the
        // detail's own intent used to match the request.
        shadowOf(mapActivity).receiveResult(detail.getIntent(), Activity.RESULT_OK, shadowOf(detail).getResultIntent());
        return mapOf(mapActivity);
    }

    /** The last itinerary request the server stand-in received. */
    private static String itineraryRequest() {
        // Keeps overwriting, so the newest Itinerary request wins; it returns null when none was
        // made.
        String last = null;
        for (String r : StubServer.requests())
            if (r.startsWith("/Itinerary?"))
                last = r;
        return last;
    }

    private static int indicators(BaseMapFragment f) {
        int n = 0;
        // markerIds.get returns null for a marker the fragment did not register, and the getType()
        // call then throws.
        for (Marker m : f.mMap.getMarkers())
            if (f.markerIds.get(m.getId()).getType() == MarkerTypeId.MarkerType.Indicator)
                n++;
        return n;
    }

    @Test
    public void poiInfoWindowOpensItsDetail() throws Exception {
        DetailLocationActivity detail = openDetail("Garage Parque Araucano");
        assertEquals("Garage Parque Araucano", ((TextView) detail.findViewById(R.id.name)).getText().toString());
        LinearLayout info = (LinearLayout) detail.findViewById(R.id.info_layout);
        StringBuilder cards = new StringBuilder();
        for (int i = 0; i < info.getChildCount(); i++)
            cards.append(((TextView) info.getChildAt(i)).getText()).append('|');
        // Each info card adds a label row and a value row; the trailing | comes from the join.
        assertEquals("Free places|40|Opening hours|24 h|", cards.toString());
        // The detail fetches the POI's pin image.
        assertTrue(waitFor(() -> StubServer.requests().contains("/pins/poi8.png")));
        resetApp(); // the model is lost: the detail, made again, hands over to the main menu
        DetailLocationActivity again = launch(DetailLocationActivity.class, detail.getIntent());
        // Relaunched with the same intent, the detail finishes and starts the main menu.
        assertTrue(again.isFinishing());
        assertEquals(MainMenuActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void routeFromDetailIsPaintedOnTheMap() {
        DetailLocationActivity detail = openDetail("P+R Escuela Militar");
        assertTrue(waitFor(() -> StubServer.requests().contains("/pins/logo.png")));
        final BaseMapFragment map = route(detail, 0, 0);
        // The route is ten polylines, the first drawn in #3366CC.
        assertTrue(waitFor(() -> map.mMap.getPolylines().size() == 10));
        assertEquals(Color.parseColor("#3366CC"), map.mMap.getPolylines().get(0).getColor());
        assertEquals(2, indicators(map));
        String req = itineraryRequest();
        // Mode 0 with option 0 asks for a walk by time, from the current position to the POI.
        assertTrue(req, req.startsWith("/Itinerary?Mode=walk&FromLat=-33.409618&FromLon=-70.567799&ToLat=-33.4125&ToLon=-70.566&Opt=time"));
    }

    @Test
    public void itineraryErrorShowsServerError() {
        StubServer.fail("/Itinerary");
        route(openDetail("P+R Escuela Militar"), 1, 1);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog));
        // Mode 1 with option 1 must still send Drive mode, even though the request fails.
        assertTrue(itineraryRequest().contains("Mode=Drive&"));
    }

    @Test
    public void indicatorPinListsTheIndications() {
        final BaseMapFragment map = route(openDetail("P+R Escuela Militar"), 0, 1);
        // Waits for both indicators, then taps the first one found.
        assertTrue(waitFor(() -> indicators(map) == 2));
        for (Marker m : map.mMap.getMarkers())
            if (map.markerIds.get(m.getId()).getType() == MarkerTypeId.MarkerType.Indicator) {
                map.mMap.clickMarker(m);
                break;
            }
        RouteIndicationsActivity ri = next(mapActivity);
        ListView list = (ListView) ri.findViewById(R.id.indications);
        assertEquals(2, list.getAdapter().getCount());
        assertTrue(((String) list.getAdapter().getItem(0)).startsWith("Start"));
    }

    @Test
    public void carPoiInfoWindowShowsTheRouteToIt() {
        // The app is started first; the main menu is then launched on its own to reach EzMove.
        startApp();
        Activity menu = launch(MainMenuActivity.class, null);
        assertTrue(waitFor(() -> menu.findViewById(R.id.ezMoveButton).isEnabled()));
        menu.findViewById(R.id.ezMoveButton).performClick();
        final ListFragment types = (ListFragment) ((FragmentActivity) next(menu)).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
        assertTrue(waitFor(() -> types.getListAdapter() != null && types.getListAdapter().getCount() > 0));
        // Clicks the first row of the type list, which the next assert checks is Car renting.
        types.onListItemClick(types.getListView(), null, 0, 0);
        assertEquals("Car renting", types.getListAdapter().getItem(0));
        FragmentActivity rental = next(types.getActivity());
        // The rental map is a fragment in the rental layout, found by its id rather than in the
        // content container.
        BaseMapFragment rentalMap = (BaseMapFragment) rental.getSupportFragmentManager().findFragmentById(R.id.ezmoverentalmapfragment);
        tapMarker(rentalMap.mMap, "Rent a car Apoquindo");
        rentalMap.mMap.clickInfoWindow();
        EzMoveItineraryActivity itinerary = next(rental);
        final BaseMapFragment map = mapOf(itinerary);
        assertTrue(waitFor(() -> map.mMap.getPolylines().size() == 10));
        assertEquals(2, indicators(map));
        // The itinerary map hides both the filter bar and the action bar.
        assertEquals(View.GONE, map.getView().findViewById(R.id.filters_layout).getVisibility());
        assertEquals(View.GONE, map.getView().findViewById(R.id.actions_layout).getVisibility());
        String req = itineraryRequest();
        // The destination latitude here is -33.41, the rental point, not the park and ride's
        // -33.4125.
        assertTrue(req, req.contains("FromLat=-33.409618&FromLon=-70.567799&ToLat=-33.41&ToLon=-70.566&"));
    }
}
