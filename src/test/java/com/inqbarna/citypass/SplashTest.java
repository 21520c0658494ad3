package com.inqbarna.citypass;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.TextView;

import com.inqbarna.citypass.activities.SplashActivity;
import com.inqbarna.citypass.activities.ezpark.EzparkMapActivity;
import com.inqbarna.citypass.controllers.GetUrlsController;
import com.inqbarna.citypass.model.Server;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stub.server.StubServer;

public class SplashTest extends AppTestBase {

    @Test
    public void firstStartFetchesTheServerListAndOpensTheMap() {
        SplashActivity splash = launch(SplashActivity.class, null);
        assertTrue(next(splash) instanceof EzparkMapActivity);
        assertTrue(splash.isFinishing());
        assertEquals("/GetProjectInfo?Product=1&Company=1&Project=1&Mode=0", StubServer.requests().get(0));
        assertEquals("http://127.0.0.1:8765/BasicData",
                GetUrlsController.getInstance().getURL(Server.URLType.BasicData, Server.ServerType.Production));
    }

    @Test
    public void savedConfigurationOpensTheMapTwoSecondsLaterWithoutARequest() {
        next(launch(SplashActivity.class, null));
        idle();
        StubServer.reset();
        SplashActivity splash = launch(SplashActivity.class, null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(splash).peekNextStartedActivity());
        assertTrue(next(splash) instanceof EzparkMapActivity);
        assertFalse(StubServer.requests().toString().contains("GetProjectInfo"));
    }

    @Test
    public void serverErrorsShowTheErrorDialogWhoseOkClosesTheSplash() {
        StubServer.errorCode("GetProjectInfo", 3);
        assertErrorDialogClosesSplash();
        StubServer.reset();
        StubServer.fail("GetProjectInfo");
        assertErrorDialogClosesSplash();
    }

    private void assertErrorDialogClosesSplash() {
        SplashActivity splash = launch(SplashActivity.class, null);
        assertTrue(waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(splash.getString(R.string.if_persist_contact),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(splash.isFinishing());
        assertNull(shadowOf(splash).peekNextStartedActivity());
        ShadowDialog.reset();
    }
}
