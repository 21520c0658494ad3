package com.inqbarna.citypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.inqbarna.citypass.activities.SplashActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveListActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveSocialTrafficActivity;
import com.inqbarna.citypass.fragments.ezmove.EzMoveSocialMapTrafficFragment;
import com.inqbarna.citypass.model.Incident;
import com.inqbarna.citypass.model.MarkerTypeId;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import stub.server.StubServer;

public class SocialTrafficTest extends AppTestBase {

    /** From the app's start (splash, configuration) to the EzMove list's traffic entry. */
    private EzMoveSocialTrafficActivity open() {
        final Activity splash = launch(SplashActivity.class, null);
        assertTrue(waitFor(() -> shadowOf(splash).peekNextStartedActivity() != null));
        EzMoveListActivity list = launch(EzMoveListActivity.class, null);
        final ListFragment f = (ListFragment) list.getSupportFragmentManager().findFragmentById(android.R.id.content);
        assertTrue(waitFor(() -> f.getListAdapter() != null));
        ListView lv = f.getListView();
        lv.performItemClick(null, lv.getCount() - 1, 0);
        return next(list);
    }

    private static EzMoveSocialMapTrafficFragment fragment(Activity a) {
        return (EzMoveSocialMapTrafficFragment) ((EzMoveSocialTrafficActivity) a).getSupportFragmentManager()
                .findFragmentById(R.id.ezmovesocialtrafficfragment);
    }

    private static EzMoveSocialMapTrafficFragment loaded(Activity a) {
        final EzMoveSocialMapTrafficFragment f = fragment(a);
        assertTrue(waitFor(() -> f.mIncidents != null));
        idle();
        return f;
    }

    private static List<Marker> incidentPins(EzMoveSocialMapTrafficFragment f) {
        List<Marker> pins = new ArrayList<Marker>();
        for (Marker m : f.mMap.getMarkers())
            if (f.markerIds.get(m.getId()).getType() == MarkerTypeId.MarkerType.Incident)
                pins.add(m);
        return pins;
    }

    private static int count(String path) {
        return (int) StubServer.requests().stream().filter(r -> r.startsWith(path)).count();
    }

    private static int first(String path) {
        List<String> req = StubServer.requests();
        for (int i = 0; i < req.size(); i++)
            if (req.get(i).startsWith(path))
                return i;
        return -1;
    }

    private static void reload(EzMoveSocialTrafficActivity a) {
        Menu menu = new RoboMenu(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.reload));
    }

    private static Marker pin(EzMoveSocialMapTrafficFragment f, int incidentId) {
        for (Marker m : incidentPins(f))
            if (f.markerIds.get(m.getId()).getId() == incidentId)
                return m;
        return null;
    }

    private static Activity detailOf(EzMoveSocialMapTrafficFragment f, Marker pin) {
        f.mMap.clickMarker(pin);
        f.mMap.clickInfoWindow();
        return next(f.getActivity());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void opensCategoriesThenIncidentsAsPinsAndReloads() {
        EzMoveSocialTrafficActivity a = open();
        EzMoveSocialMapTrafficFragment f = loaded(a);
        assertTrue(count("/Categories") == 1 && count("/Incidents") == 1);
        assertTrue(first("/Categories") < first("/Incidents"));
        assertEquals(3, f.mIncidents.size());
        assertEquals(3, incidentPins(f).size());
        assertTrue(f.mMap.getMarkers().contains(f.markerMyPosition));
        LatLngBounds.Builder b = new LatLngBounds.Builder();
        for (Incident i : f.mIncidents)
            b.include(i.getLatLng());
        assertEquals(b.build().getCenter().latitude, f.mMap.getCameraPosition().target.latitude, 1e-9);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        reload(a);
        assertTrue(waitFor(() -> count("/Incidents") == 2));
        idle();
        assertEquals(3, incidentPins(f).size());
    }

    @Test
    public void infoWindowOpensIncidentDetail() {
        EzMoveSocialMapTrafficFragment f = loaded(open());
        Activity d = detailOf(f, pin(f, 1));
        assertEquals("Accident", text(d, R.id.category));
        assertEquals("Minor", text(d, R.id.subcategory));
        assertEquals("Two cars crashed at Apoquindo and El Golf", text(d, R.id.text));
        assertEquals("16/12/2026 - 09:30", text(d, R.id.date));
        assertEquals("16/12/2026 - 09:30", pin(f, 1).getSnippet());
        assertEquals(View.GONE, d.findViewById(R.id.photo).getVisibility());
    }

    /** Opens the new incident dialog, takes a photo through the camera and sends the report. */
    private static byte[] report(EzMoveSocialTrafficActivity a, EzMoveSocialMapTrafficFragment f) throws Exception {
        a.findViewById(R.id.new_incident).performClick();
        assertTrue(f.mQuickAction.isShowing());
        assertTrue(waitFor(() -> f.mQuickAction.getWindow().getDecorView().getWidth() > a.getWindow().getDecorView().getWidth() / 2));
        Spinner cat = (Spinner) f.mQuickAction.findViewById(R.id.category);
        assertEquals(3, cat.getAdapter().getCount());
        assertEquals("Accident", cat.getAdapter().getItem(0));
        assertEquals("Minor", ((Spinner) f.mQuickAction.findViewById(R.id.subcategory)).getAdapter().getItem(0));

        f.mQuickAction.findViewById(R.id.take_photo).performClick();
        Intent camera = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        File photo = File.createTempFile("photo", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3, (byte) 0xFF, (byte) 0xD9};
        Files.write(photo.toPath(), bytes);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        f.mQuickAction.findViewById(R.id.send).performClick();
        assertFalse(f.mQuickAction.isShowing());
        return bytes;
    }

    @Test
    public void reportedIncidentIsKeptWithItsPhotoAndShownAfterReload() throws Exception {
        EzMoveSocialTrafficActivity a = open();
        final EzMoveSocialMapTrafficFragment f = loaded(a);
        byte[] bytes = report(a, f);
        assertTrue(waitFor(() -> StubServer.reported() == 1));
        assertTrue(StubServer.requests().stream().anyMatch(r -> r.startsWith("/ReportIncident")));

        reload(a);
        assertTrue(waitFor(() -> f.mIncidents.size() == 4));
        idle();
        assertEquals(4, incidentPins(f).size());
        Incident added = f.mIncidents.stream().filter(i -> i.getCategoryId() == 1 && i.getSubCategoryId() == 11
                && !i.getPhotoUrl().isEmpty()).findFirst().get();
        try (InputStream in = new URL(added.getPhotoUrl()).openStream()) {
            assertEquals(new String(bytes, "ISO-8859-1"), new String(in.readAllBytes(), "ISO-8859-1"));
        }
        Activity d = detailOf(f, pin(f, added.getId()));
        assertEquals(View.VISIBLE, d.findViewById(R.id.photo).getVisibility());
    }

    @Test
    public void refusedReportShowsErrorAndScreenStays() throws Exception {
        StubServer.refuseReports(true);
        EzMoveSocialTrafficActivity a = open();
        EzMoveSocialMapTrafficFragment f = loaded(a);
        report(a, f);
        final String title = a.getString(R.string.report_incident);
        assertTrue(waitFor(() -> title.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle()))));
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.server_error), shadowOf(alert).getMessage().toString());
        alert.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals(0, StubServer.reported());
        assertFalse(a.isFinishing());
    }

    /** Waits for a new server_error alert of the app (not old); dismissing it closes the screen. */
    private static void assertServerErrorCloses(Activity a, final android.app.Dialog old) {
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.inqbarna.citypass.ui.AlertDialog
                && ShadowDialog.getLatestDialog() != old));
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(a.getString(R.string.server_error), ((TextView) alert.findViewById(R.id.text)).getText().toString());
        alert.findViewById(R.id.ok).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void withoutCategoriesNewIncidentShowsErrorAndCloses() {
        StubServer.fail("/Categories");
        EzMoveSocialTrafficActivity a = open();
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() instanceof com.inqbarna.citypass.ui.AlertDialog));
        android.app.Dialog categoriesError = ShadowDialog.getLatestDialog();
        a.findViewById(R.id.new_incident).performClick();
        assertServerErrorCloses(a, categoriesError);
    }

    @Test
    public void failedIncidentsRequestShowsErrorAndCloses() {
        StubServer.fail("/Incidents");
        assertServerErrorCloses(open(), null);
    }
}
