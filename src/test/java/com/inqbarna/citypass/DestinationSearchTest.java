/*
 * Tests the GO destination search: its street and POI tabs, its text and city filters, and how a
 * choice returns to the EzPark and EzMove maps. openSearch clicks a map's destination button and
 * launches the GO screen, and choose picks the single matching row and reads the Place the screen
 * returns. back delivers that result to the map activity, which then repaints around the
 * destination. mapActivity and go carry state between these helpers within one test.
 */
package com.inqbarna.citypass;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.inqbarna.citypass.activities.ezmove.EzMoveTaxiActivity;
import com.inqbarna.citypass.activities.ezpark.EzparkGOActivity;
import com.inqbarna.citypass.fragments.BaseMapFragment;
import com.inqbarna.citypass.fragments.ezpark.EzparkGOTabFragment;
import com.inqbarna.citypass.model.CPCity;
import com.inqbarna.citypass.model.CPPOI;
import com.inqbarna.citypass.model.Place;

import org.junit.Test;

import stub.server.StubServer;

public class DestinationSearchTest extends AppTestBase {

    private FragmentActivity mapActivity;
    private EzparkGOActivity go;

    private static BaseMapFragment map(FragmentActivity a, int id) {
        final BaseMapFragment f = (BaseMapFragment) a.getSupportFragmentManager().findFragmentById(id);
        // More than one marker id means something besides the own-position marker was painted, so
        // the map's first load has finished.
        assertTrue(waitFor(() -> f.markerMyPosition != null && f.markerIds.size() > 1));
        return f;
    }

    /** The destination button of the map in activity a (its fragment's id): the GO screen. */
    private void openSearch(FragmentActivity a, int id) {
        mapActivity = a;
        map(a, id).getView().findViewById(R.id.destination).performClick();
        // next launches the GO screen from the intent the map activity started, and idle lets its
        // lists load.
        go = next(a);
        idle();
    }

    private ListView list(int tab) {
        return (ListView) go.findViewById(tab).findViewById(android.R.id.list);
    }

    private ListView search(int tab, String text) {
        ((EditText) go.findViewById(R.id.search)).setText(text);
        idle();
        return list(tab);
    }

    /** Chooses the only row the search for text lists on that tab; the GO screen closes with it. */
    private Place choose(int tab, String text) {
        ListView l = search(tab, text);
        assertEquals(1, l.getCount());
        // A null view and id 0 are enough because the click is dispatched by position.
        l.performItemClick(null, 0, 0);
        assertTrue(go.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(go).getResultCode());
        // The chosen Place travels as a Serializable extra named Place.
        return (Place) shadowOf(go).getResultIntent().getSerializableExtra("Place");
    }

    private void back() {
        // Replays GO's result onto the map activity as the system would on return, using GO's own
        // launching intent as the request.
        shadowOf(mapActivity).receiveResult(go.getIntent(), Activity.RESULT_OK, shadowOf(go).getResultIntent());
    }

    private void tab(int index) {
        ((TabHost) go.findViewById(android.R.id.tabhost)).setCurrentTab(index);
        idle();
    }

    private String tabTitle(String tag) {
        TabHost tabs = (TabHost) go.findViewById(android.R.id.tabhost);
        // The tab's indicator view holds its title in R.id.text.
        View indicator = shadowOf(shadowOf(tabs).getSpecByTag(tag)).getIndicatorAsView();
        return ((TextView) indicator.findViewById(R.id.text)).getText().toString();
    }

    @Test
    public void searchFiltersTheShownTabByTextAndCity() {
        openSearch(startApp(), android.R.id.content);
        assertEquals(go.getString(R.string.streets), tabTitle(EzparkGOTabFragment.TAB_ADDRESS));
        assertEquals(go.getString(R.string.pois), tabTitle(EzparkGOTabFragment.TAB_POIS));
        Spinner city = (Spinner) go.findViewById(R.id.city);
        // Position 0 is the "any" entry, and the preselected city has id 1.
        assertEquals(go.getString(R.string.any), city.getItemAtPosition(0).toString());
        assertEquals(1, ((CPCity) city.getSelectedItem()).getCityId());
        assertEquals(5, list(R.id.tab_1).getCount()); // Santiago's streets
        assertEquals(1, search(R.id.tab_1, "golf").getCount());
        assertEquals(0, search(R.id.tab_1, "nowhere").getCount());
        assertEquals(3, search(R.id.tab_1, "AVENIDA").getCount());
        // The search box still holds AVENIDA, so with any city the 4 rows are the avenues of both
        // cities, one more than Santiago's 3.
        city.setSelection(0);
        idle();
        // Position 0 maps to city id -1, which means no city filter.
        assertEquals(-1, go.getCurrentCityId());
        assertEquals(4, list(R.id.tab_1).getCount()); // and Valparaiso's
        tab(1);
        assertEquals(0, list(R.id.tab_2).getCount());
        // A new search on the POI tab, with the city still set to any at this point.
        assertEquals(3, search(R.id.tab_2, "garage").getCount());
        city.setSelection(1);
        idle();
        // Back on city 1, the same text now excludes the third garage, which lies in Valparaiso.
        assertEquals(2, list(R.id.tab_2).getCount()); // not Valparaiso's garage
    }

    /** Back on the EzPark map: the zones and parkings around the destination, its pin, the camera on them. */
    private void paintsAround(Place place, String zones) {
        back();
        final BaseMapFragment f = map(mapActivity, android.R.id.content);
        // Waits for the destination pin and for more than four marker ids, so the places around
        // the destination have also been painted.
        assertTrue(waitFor(() -> destination(f) != null && f.markerIds.size() > 4));
        assertEquals(place.getLocation().getLatitude(), destination(f).getPosition().latitude, 1e-6);
        assertTrue(StubServer.requests().contains(zones));
        // The coordinates appear in the request as Java prints the doubles, so -33.4093 gives
        // &Lat=-33.4093.
        String near = "&Lat=" + place.getLocation().getLatitude() + "&Lon=" + place.getLocation().getLongitude();
        // POI types 3 and 8 are requested around the destination, not around the device.
        assertTrue(StubServer.requests().containsAll(java.util.Arrays.asList("/POIs?Type=3" + near, "/POIs?Type=8" + near)));
        // The camera ends near the destination area, within 0.01 degrees of -33.41.
        assertEquals(-33.41, f.mMap.getCameraPosition().target.latitude, 0.01);
    }

    private Marker destination(BaseMapFragment f) {
        // The destination pin is found by its title, which is the destination string.
        for (Marker m : f.mMap.getMarkers())
            if (go.getString(R.string.destination).equals(m.getTitle()))
                return m;
        return null;
    }

    @Test
    public void ezParkMapShowsThePlacesAroundAPoi() {
        openSearch(startApp(), android.R.id.content);
        tab(1);
        // A POI is searched by its own id, here 801, with Radius=-1 instead of coordinates.
        paintsAround(choose(R.id.tab_2, "Garage Parque"), "/LocationsByPOI?POI=801&Radius=-1&Filter=135&City=-1");
    }

    @Test
    public void ezParkMapShowsThePlacesAroundAnAddress() {
        openSearch(startApp(), android.R.id.content);
        // An address is searched by its coordinates with a 500 m radius, the figure
        // Street.requestPlaces passes.
        paintsAround(choose(R.id.tab_1, "apoquindo"), "/LocationsByPosition?Lat=-33.4093&Lon=-70.5685&Radius=500&Filter=135&City=-1");
    }

    @Test
    public void ezMoveMapKeepsTheDestinationAndOpensTheRoutingDialogs() {
        // startApp loads the app's data first; the taxi screen is then launched directly with POI
        // type 5.
        startApp();
        openSearch(launch(EzMoveTaxiActivity.class, new Intent().putExtra("POITypeId", 5)), R.id.ezmovekmapfragment);
        tab(1);
        Place poi = choose(R.id.tab_2, "Metro Escuela");
        back();
        idle();
        // The returned Place is kept as the map's destination with its class intact after
        // serialization, and its id 401 survives too.
        assertSame(poi.getClass(), map(mapActivity, R.id.ezmovekmapfragment).destination.getClass());
        assertEquals(401, ((CPPOI) map(mapActivity, R.id.ezmovekmapfragment).destination).getPOIId());
        // Once the EzMove map has its destination, a fragment tagged dialogs_fragment is present.
        assertNotNull(mapActivity.getSupportFragmentManager().findFragmentByTag("dialogs_fragment"));
    }
}
