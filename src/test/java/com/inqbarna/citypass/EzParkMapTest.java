package com.inqbarna.citypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.inqbarna.citypass.activities.ezpark.EzparkMapActivity;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.fragment.EzParkEntelFragment;
import com.inqbarna.citypass.ui.AlertDialog;
import com.inqbarna.citypass.ui.DialogTwoButtons;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;

import stub.server.StubServer;

public class EzParkMapTest extends AppTestBase {

    private EzparkMapActivity activity;
    private EzParkEntelFragment map;

    /** Starts the app and waits until the map shows the garage near the position. */
    private void open() {
        activity = startApp();
        map = (EzParkEntelFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(waitFor(() -> marker("Garage Parque Araucano") != null));
    }

    private Marker marker(String title) {
        for (Marker m : map.mMap.getMarkers())
            if (title.equals(m.getTitle()))
                return m;
        return null;
    }

    private static String last(String path) {
        String found = null;
        for (String r : StubServer.requests())
            if (r.startsWith(path))
                found = r;
        return found;
    }

    private static int count(String path) {
        int n = 0;
        for (String r : StubServer.requests())
            if (r.startsWith(path))
                n++;
        return n;
    }

    private void click(int id) {
        map.getView().findViewById(id).performClick();
        idle();
    }

    private DialogFragment disclaimer() {
        return (DialogFragment) map.getChildFragmentManager().findFragmentByTag("FirstRUN_DialogTag");
    }

    @Test
    public void opensWithBasicDataFiltersPositionZonesAndPois() {
        open();
        assertEquals(activity.getString(R.string.app_name), activity.getSupportActionBar().getTitle());
        assertTrue(activity.getSharedPreferences(CityPassApplication.CONFIGURATION_PREFS, 0).contains(CityPassApplication.DATE_POIS_SAVED));
        assertTrue(activity.getSharedPreferences(CityPassApplication.CONFIGURATION_PREFS, 0).contains(CityPassApplication.DATE_STREETS_SAVED));
        assertEquals(4, ((ViewGroup) map.getView().findViewById(R.id.listview)).getChildCount());
        assertNotNull(marker(activity.getString(R.string.my_position)));
        assertEquals(1, map.mMap.getPolygons().size());
        // the zones within 500 m (Providencia 2100 is 2 km away) and the park and ride and garage POIs
        assertTrue(last("/LocationsByPosition").contains("Radius=500"));
        for (String title : new String[] {"Apoquindo 4500", "El Golf 50", "Avenida Vitacura 3900", "P+R Escuela Militar"})
            assertNotNull(title, marker(title));
        assertNull(marker("Providencia 2100"));
        assertTrue(last("/POIs").contains("Type=8"));
        assertEquals(-33.41, map.mMap.getCameraPosition().target.latitude, 0.01);
        // the default pin is replaced by the downloaded one
        final Bitmap def = ((BitmapDrawable) activity.getResources().getDrawable(R.drawable.default_pin)).getBitmap();
        assertTrue(waitFor(() -> marker("Apoquindo 4500").getIcon().getBitmap() != def));
        assertTrue(last("/pins/").length() > 0);
    }

    @Test
    public void disclaimerShowsOnFirstRunOnly() {
        open();
        assertTrue(waitFor(() -> disclaimer() != null && disclaimer().getDialog().isShowing()));
        disclaimer().dismiss();
        open();
        idle();
        assertNull(disclaimer());
    }

    @Test
    public void markerOpensInfoWindowWithSnippet() {
        open();
        map.mMap.clickMarker(marker("Garage Parque Araucano"));
        View window = map.mMap.getInfoWindow();
        assertEquals("Garage Parque Araucano", ((TextView) window.findViewById(R.id.title)).getText().toString());
        assertEquals("40 " + activity.getString(R.string.free_places), ((TextView) window.findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void filtersShowAndTurnParkingTypesOffAndOn() {
        open();
        View strip = map.getView().findViewById(R.id.listview_view);
        click(R.id.filters);
        assertEquals(View.VISIBLE, strip.getVisibility());
        ViewGroup items = (ViewGroup) map.getView().findViewById(R.id.listview);
        items.getChildAt(0).performClick(); // blue zone off
        idle();
        assertNull(marker("Apoquindo 4500"));
        assertNotNull(marker("Avenida Vitacura 3900"));
        items.getChildAt(2).performClick(); // park and ride off
        map.refresh();
        assertTrue(waitFor(() -> marker("Garage Parque Araucano") != null && last("/LocationsByPosition").contains("Filter=130")));
        assertNull(marker("P+R Escuela Militar"));
        items.getChildAt(0).performClick(); // blue zone on again
        assertEquals(131, ModelController.initInstance().getFilterValue());
        click(R.id.filters);
        assertEquals(View.GONE, strip.getVisibility());
    }

    @Test
    public void actionsShowAndHideTheButtons() {
        open();
        View buttons = map.getView().findViewById(R.id.buttons);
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
        assertTrue(shadowOf((android.webkit.WebView) info.findViewById(R.id.webView)).getLastLoadData().data.contains("parking"));
    }

    /** Runs the auto-refresh task once, having moved metres since the last check. */
    private void refreshAfterMoving(double metres) throws Exception {
        Location before = new Location("test"), now = new Location("test");
        before.setLatitude(-33.409618);
        before.setLongitude(-70.567799);
        now.setLatitude(-33.409618 + metres / 111195.0);
        now.setLongitude(-70.567799);
        set("location20secondsAgo", before);
        set("curLocation", now);
        Class<?> task = Class.forName("com.inqbarna.citypass.fragments.ezpark.EzParkMapFragment$refreshData");
        Constructor<?> c = task.getDeclaredConstructor(task.getEnclosingClass());
        c.setAccessible(true);
        ((Runnable) c.newInstance(map)).run();
        idle();
    }

    private void set(String field, Object value) throws Exception {
        Field f = map.getClass().getSuperclass().getDeclaredField(field);
        f.setAccessible(true);
        f.set(map, value);
    }

    @Test
    public void autoRefreshAsksAgainOnceMovedMoreThan50m() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putBoolean("auto_refresh", true).commit();
        open();
        Field timer = map.getClass().getSuperclass().getDeclaredField("refreshData");
        timer.setAccessible(true);
        assertNotNull(timer.get(map));
        ((java.util.Timer) timer.get(map)).cancel();
        int asked = count("/LocationsByPosition");
        refreshAfterMoving(40);
        assertEquals(asked, count("/LocationsByPosition"));
        refreshAfterMoving(60);
        assertEquals(asked + 1, count("/LocationsByPosition"));
    }

    @Test
    public void autoRefreshOffNeverAsksAgain() throws Exception {
        open();
        Field timer = map.getClass().getSuperclass().getDeclaredField("refreshData");
        timer.setAccessible(true);
        assertNull(timer.get(map));
        int asked = count("/LocationsByPosition");
        refreshAfterMoving(500);
        assertEquals(asked, count("/LocationsByPosition"));
    }

    @Test
    public void wheresMyCarKeepsZoomsToAndDeletesTheCar() {
        open();
        assertEquals(View.GONE, map.getView().findViewById(R.id.wheres_my_car_view).getVisibility());
        click(R.id.wheres_my_car);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DialogTwoButtons);
        ShadowDialog.getLatestDialog().findViewById(R.id.remember_pass).performClick();
        assertTrue(activity.getSharedPreferences("MyCar", 0).contains("latitude"));
        Marker car = marker(activity.getString(R.string.my_car));
        assertNotNull(car);
        map.mMap.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(car.getPosition(), 10));
        click(R.id.wheres_my_car);
        ShadowDialog.getLatestDialog().findViewById(R.id.close).performClick();
        assertEquals(18, map.mMap.getCameraPosition().zoom, 0);
        map.mMap.clickMarker(car);
        map.mMap.clickInfoWindow();
        ShadowDialog.getLatestDialog().findViewById(R.id.go_to_my_car).performClick();
        assertTrue(waitFor(() -> !map.mMap.getPolylines().isEmpty()));
        assertTrue(last("/Itinerary").contains("Mode=walk"));
        // a saved car is painted again when the map opens
        open();
        car = marker(activity.getString(R.string.my_car));
        map.mMap.clickMarker(car);
        map.mMap.clickInfoWindow();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();
        assertNull(marker(activity.getString(R.string.my_car)));
        assertFalse(activity.getSharedPreferences("MyCar", 0).contains("latitude"));
    }

    /** The stand-in fails path: the server_error alert shows and closes the map when dismissed. */
    private void failing(String path) {
        StubServer.fail(path);
        activity = startApp();
        assertTrue(path, waitFor(() -> alert() != null));
        AlertDialog alert = alert();
        assertEquals(activity.getString(R.string.server_error), ((TextView) alert.findViewById(R.id.text)).getText().toString());
        alert.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private static AlertDialog alert() {
        for (android.app.Dialog d : ShadowDialog.getShownDialogs())
            if (d instanceof AlertDialog && d.isShowing())
                return (AlertDialog) d;
        return null;
    }

    @Test
    public void basicDataErrorClosesTheMap() {
        failing("/BasicData");
    }

    @Test
    public void zonesErrorClosesTheMap() {
        failing("/LocationsByPosition");
    }

    @Test
    public void poisErrorClosesTheMap() {
        failing("/POIs");
    }
}
