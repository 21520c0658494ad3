/*
 * Base class for the Robolectric tests. Before each test it captures other threads' uncaught
 * exceptions, starts and resets StubServer and clears the static fields of the app's controllers;
 * after each test it drains pending requests and fails on any captured crash. waitFor, idle,
 * launch, next and startApp let a test drive the app from screen to screen while worker threads
 * answer through the main looper.
 */
package com.inqbarna.citypass;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.inqbarna.citypass.activities.SplashActivity;
import com.inqbarna.datasource.DataSource;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import stub.server.StubServer;

/**
 * Shared set-up of the app's tests: the server stand-in listens on this machine and is reset, and the
 * app's singletons are dropped, so each test starts the app as a first run would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    /** What other threads (the requests' workers among them) threw: on a device, a crash of the app. */
    private static final List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();

    @Before
    public void resetApp() throws Exception {
        crashes.clear();
        // Installed before anything starts, so a crash in a request thread is recorded rather than
        // lost; finishRequests reports the first one.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        StubServer.start();
        StubServer.reset();
        // Every static, non-final, non-primitive field of these controllers is set to null, which
        // includes any singleton instance, while final and primitive statics keep their values.
        for (String name : new String[] {"controllers.ModelController", "controllers.GetBasicDataController",
                "controllers.GetUrlsController", "controllers.APIController"}) {
            for (Field f : Class.forName("com.inqbarna.citypass." + name).getDeclaredFields()) {
                // Static finals are skipped because they cannot be set this way, and primitives
                // are skipped because they cannot hold null.
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !java.lang.reflect.Modifier.isFinal(f.getModifiers())
                        && !f.getType().isPrimitive()) {
                    f.setAccessible(true);
                    f.set(null, null);
                }
            }
        }
    }

    /** Lets the test's late replies arrive now, not in the next test once the singletons are dropped; none may crash. */
    @After
    public void finishRequests() {
        idle();
        // A crash on another thread fails this test rather than a later one, with the first
        // recorded exception as the cause.
        if (!crashes.isEmpty())
            throw new AssertionError("crashed on another thread", crashes.get(0));
    }

    /** Runs the main looper, letting worker threads' replies arrive, until cond holds (10 s at most). */
    public static boolean waitFor(Callable<Boolean> cond) {
        try {
            // Each round moves the main looper's clock forward 250 ms, running anything that is
            // due, then sleeps 50 ms of real time so worker threads can post their replies; 200
            // rounds set the limit.
            for (int i = 0; i < 200; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
                if (cond.call())
                    return true;
                // The condition is checked only after idling, so a condition that is already true
                // still costs one looper round.
                Thread.sleep(50);
            }
            return false;
        } catch (Exception e) {
            // Exceptions from cond and interrupts become unchecked, so callers need no throws
            // clause.
            throw new RuntimeException(e);
        }
    }

    /** Runs the main looper until no request is pending and two more rounds passed quietly. */
    public static void idle() {
        final int[] quiet = {0};
        // The counter grows each round with no pending request and resets on any pending one:
        // pending counts 0, 2, 0, 0, 0 give quiet 1, 0, 1, 2, 3, so idle returns on the fifth
        // round. The waitFor result is ignored, so if requests never settle idle returns at the
        // time limit without failing.
        waitFor(() -> DataSource.getPendingRequests() == 0 ? ++quiet[0] >= 3 : (quiet[0] = 0) > 0);
    }

    public static <T extends Activity> T launch(Class<T> c, Intent i) {
        // setup runs the activity through create, start and resume, so its views exist when this
        // returns.
        return Robolectric.buildActivity(c, i).setup().get();
    }

    /** Waits until from starts an activity, then launches it as the system would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(final Activity from) {
        if (!waitFor(() -> shadowOf(from).peekNextStartedActivity() != null))
            throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
        // peek only checks the queue; get then takes the intent off it, so the next call sees the
        // intent after this one.
        Intent i = shadowOf(from).getNextStartedActivity();
        try {
            // The class comes from the intent's component, so from must have started an explicit
            // intent. The cast to T is unchecked and fails only where the caller uses the result.
            return launch((Class<T>) Class.forName(i.getComponent().getClassName()), i);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The app's start: SplashActivity, then the screen it opens. */
    public static <T extends Activity> T startApp() {
        // SplashActivity is launched without an intent, and next waits for whatever it starts and
        // returns that activity.
        return next(launch(SplashActivity.class, null));
    }
}
