/*
 * Robolectric tests for the main menu. Its service buttons stay disabled until the configuration
 * request is answered, and after that they open EzPark, EzMove, settings and the pay by phone
 * flow. A pay by phone account is written straight into ModelController before the menu launches.
 * StubServer is told to fail, hold, or answer with tickets or error codes, which picks the dialog
 * or screen that follows a click. Started activities are read from the Robolectric shadow, and
 * next() gives the started activity for further steps.
 */
package com.inqbarna.citypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.view.Menu;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.inqbarna.citypass.activities.MainMenuActivity;
import com.inqbarna.citypass.activities.ezmove.EzMoveListActivity;
import com.inqbarna.citypass.activities.ezpark.EzparkMapActivity;
import com.inqbarna.citypass.activities.paybyphone.PayByPhoneFeeListActivity;
import com.inqbarna.citypass.activities.paybyphone.PayByPhoneTicketListActivity;
import com.inqbarna.citypass.activities.preferences.MainSettingsActivity;
import com.inqbarna.citypass.activities.preferences.PayByPhoneSettingsActivity;
import com.inqbarna.citypass.controllers.GetUrlsController;
import com.inqbarna.citypass.controllers.ModelController;
import com.inqbarna.citypass.ui.AlertDialog;
import com.inqbarna.citypass.ui.PopUpPBPError;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import stub.server.StubServer;

public class MainMenuTest extends AppTestBase {

    private static MainMenuActivity openMenu() {
        // An enabled EzPark button is the sign that the configuration reply has been handled;
        // tests that need a configured menu call this instead of launch().
        final MainMenuActivity a = launch(MainMenuActivity.class, null);
        assertTrue(waitFor(() -> a.findViewById(R.id.ezParkButton).isEnabled()));
        return a;
    }

    private static String started(Activity a) {
        // Pops the next started intent from the shadow, so each call consumes one; a click that
        // started nothing gives a NullPointerException here.
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static void setAccount(String id) {
        // Writes the user id straight into the shared model's pay by phone controller, before any
        // screen reads it.
        ModelController.initInstance().getPayByPhoneController().setUserId(id);
    }

    /** Shows the reply to a pay by phone click: the dialog of that class that comes up. */
    private static Dialog payByPhone(Activity a, final Class<? extends Dialog> shown) {
        a.findViewById(R.id.payByPhone).performClick();
        // isInstance also accepts subclasses, so asking for Dialog.class is met by any showing
        // dialog, while a narrower class waits until that kind comes up.
        assertTrue(waitFor(() -> shown.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()));
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void menuWaitsForConfigurationThenOpensEzParkAndEzMove() {
        // With GetProjectInfo failing, the menu shows only its version and keeps the three service
        // buttons disabled.
        StubServer.fail("/GetProjectInfo");
        MainMenuActivity a = launch(MainMenuActivity.class, null);
        idle();
        assertEquals("v.1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
        assertFalse(a.findViewById(R.id.ezParkButton).isEnabled());
        assertFalse(a.findViewById(R.id.ezMoveButton).isEnabled());
        assertFalse(a.findViewById(R.id.payByPhone).isEnabled());

        // reset() lets the next launch receive the configuration, so openMenu() can succeed.
        StubServer.reset();
        a = openMenu();
        a.findViewById(R.id.ezParkButton).performClick();
        assertEquals(EzparkMapActivity.class.getName(), started(a));
        a.findViewById(R.id.ezMoveButton).performClick();
        assertEquals(EzMoveListActivity.class.getName(), started(a));
    }

    /** A server list that comes after the menu was left is kept; it finds no screen to enable. */
    @Test
    public void serverListAfterTheMenuWasLeftIsKept() {
        StubServer.hold("/GetProjectInfo");
        // The reply is held until the activity has been set up and destroyed, so it arrives with
        // no live menu.
        Robolectric.buildActivity(MainMenuActivity.class).setup().destroy();
        StubServer.release();
        idle();
        // The controller still saves the URLs even though no menu is left to enable.
        assertTrue(GetUrlsController.getInstance().areURLsSaved());
    }

    @Test
    public void settingsOpenOnceConfiguredAndHoldAutoRefresh() {
        StubServer.fail("/GetProjectInfo");
        MainMenuActivity a = launch(MainMenuActivity.class, null);
        idle();
        a.findViewById(R.id.main_menu_setting_button).performClick();
        // While the menu is unconfigured, the settings button starts nothing.
        assertNull(shadowOf(a).getNextStartedActivity());

        StubServer.reset();
        a = openMenu();
        // Builds an options menu by hand and selects its settings item, the second way to reach
        // settings besides the button.
        Menu menu = new RoboMenu(a);
        a.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        a.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.findItem(R.id.settings_menu));
        assertEquals(MainSettingsActivity.class.getName(), started(a));
        a.findViewById(R.id.main_menu_setting_button).performClick();
        // next() takes the activity started by the button click, because started() already
        // consumed the intent from the menu item.
        MainSettingsActivity s = next(a);

        assertFalse(ModelController.initInstance().isAutoRefreshEnabled());
        // Clicking the first settings row switches auto-refresh on in the model.
        s.getListView().performItemClick(null, 0, 0);
        assertTrue(ModelController.initInstance().isAutoRefreshEnabled());
    }

    @Test
    public void withoutAccountPayByPhoneOffersItsSettings() {
        MainMenuActivity a = openMenu();
        Dialog d = payByPhone(a, Dialog.class);
        assertEquals(a.getString(R.string.parking_payment), text(d, R.id.title));
        assertEquals(a.getString(R.string.go_settings), text(d, R.id.text2));
        // skip closes the dialog without starting any activity.
        d.findViewById(R.id.skip).performClick();
        assertFalse(d.isShowing());
        assertNull(shadowOf(a).getNextStartedActivity());

        d = payByPhone(a, Dialog.class);
        d.findViewById(R.id.go_settings).performClick();
        assertFalse(d.isShowing());
        PayByPhoneSettingsActivity s = next(a);
        ((EditText) s.findViewById(R.id.pbp_user_id)).setText("abc");
        // Saving a non-empty id finishes the settings screen and makes the pay by phone controller
        // active.
        s.findViewById(R.id.pbp_save).performClick();
        assertTrue(s.isFinishing());
        assertTrue(ModelController.initInstance().getPayByPhoneController().isActive());
    }

    @Test
    public void unpaidAccountGetsTheFeesAtItsPosition() {
        setAccount("abc");
        MainMenuActivity a = openMenu();
        a.findViewById(R.id.payByPhone).performClick();
        // A progress dialog is showing right after the click, while the user info is fetched.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing());
        final PayByPhoneFeeListActivity f = next(a);
        assertTrue(waitFor(() -> f.getListAdapter() != null));
        // Each row's toString joins street, zone, duration and price with " - ".
        assertEquals("Apoquindo 4500 - Blue zone - 1 h - 600", f.getListAdapter().getItem(0).toString());
        assertEquals("El Golf 50 - Blue zone - 1 h - 600", f.getListAdapter().getItem(1).toString());
        assertTrue(StubServer.requests().contains("/UserInfo?UserId=abc"));
        // The fees request is the newest one recorded and carries the current position's latitude
        // and longitude.
        assertTrue(StubServer.requests().get(StubServer.requests().size() - 1).startsWith("/Fees?Lat=-33.409618&Lon=-70.567799"));
    }

    @Test
    public void accountWithTicketsListsThem() {
        setAccount("abc");
        // Two tickets for account abc send the click to the ticket list instead of the fee list.
        StubServer.setTickets("abc", 2);
        MainMenuActivity a = openMenu();
        a.findViewById(R.id.payByPhone).performClick();
        PayByPhoneTicketListActivity t = next(a);
        assertEquals(2, t.getListAdapter().getCount());
        // The date and time vary, so only their shape is matched: two, two and four digits, then
        // two and two.
        assertTrue(t.getListAdapter().getItem(0).toString().matches("Apoquindo 4500 - \\d\\d/\\d\\d/\\d{4} - \\d\\d:\\d\\d - 600"));
    }

    @Test
    public void serviceErrorCodeShowsItsMessage() {
        setAccount("abc");
        MainMenuActivity a = openMenu();
        // Error code 2 on UserInfo is shown through the generic message formatted with that code.
        StubServer.errorCode("/UserInfo", 2);
        Dialog d = payByPhone(a, PopUpPBPError.class);
        assertEquals(a.getString(R.string.pbp_error_generic, 2), text(d, R.id.text2));
        d.findViewById(R.id.go_settings).performClick();
        assertFalse(d.isShowing());
        assertEquals(PayByPhoneSettingsActivity.class.getName(), started(a));
    }

    @Test
    public void failedUserInfoShowsServerErrorAndCloses() {
        setAccount("abc");
        MainMenuActivity a = openMenu();
        StubServer.fail("/UserInfo");
        Dialog d = payByPhone(a, AlertDialog.class);
        d.findViewById(R.id.ok).performClick();
        // After ok, finishing is waited for rather than checked at once.
        assertTrue(waitFor(a::isFinishing));
    }

    @Test
    public void ezParkMapPayByPhoneOffersSettingsWithoutAccount() {
        final Activity map = startApp();
        // The EzPark map has its own pay by phone view, which appears only once the map is built.
        assertTrue(waitFor(() -> map.findViewById(R.id.pay_by_phone) != null));
        map.findViewById(R.id.pay_by_phone).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(map.getString(R.string.go_settings), text(d, R.id.text2));
        d.findViewById(R.id.go_settings).performClick();
        assertEquals(PayByPhoneSettingsActivity.class.getName(), started(map));
    }
}
