/*
 * Drives the locate manager only from outside, as its callers do: broadcasts sent through the
 * application, tagged startLocate and stopLocate events on the default EventBus, and device fixes
 * fed through AndroidSystem. Each test reads the outcome from the last "onlocate" event. setUp
 * boots AndroidSystem before each test, and tearDown clears the manager's static state, because
 * the singleton and the bus outlive a single test. Each step feeds a latitude used nowhere else,
 * so fix can tell a fresh post from an older one the bus still holds.
 */
package com.ixlanex.locate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;

import com.ixlanex.locate.utils.Contants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.AndroidSystem;

/**
 * The locate plugin as its callers drive it: broadcasts to the manifest's LocateReceiver, the
 * "startLocate"/"stopLocate" events, device fixes from android.location.
 */
@RunWith(RobolectricTestRunner.class)
public class LocateManagerTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidSystem.boot(app);
    }

    /** The manager is a process singleton: end it as the process end would. */
    @After
    public void tearDown() throws Exception {
        // Stop and unregister before the statics are cleared, so the instance still held in
        // mInstance is the one shut down.
        LocateManager mgr = LocateManager.getInstance(null);
        if (mgr != null) {
            mgr.stopLocate();
            mgr.unregister();
        }
        // Resetting useBaiduLocate to true keeps one test's choice of locate kind from reaching
        // the next.
        setStatic("mInstance", null);
        setStatic("useBaiduLocate", true);
        AndroidSystem.shutdown();
    }

    @Test
    public void locatedBroadcastPostsEachFixAsOnlocateUntilDisabled() {
        send(located(true, 5));
        Location posted = fix(30.31, 120.11);
        // The provider field carries the coordinate type as a number, and the LOCATED path reports
        // BD09.
        assertEquals(Contants.LOCATION_TYPE.BD09, Integer.parseInt(posted.getProvider()));
        assertEquals(120.11, posted.getLongitude(), 1e-9);

        send(located(false, 5));
        // Idling 6 seconds, one past the 5 second period, lets anything still queued for that
        // period run before the fix that must go unreported.
        later(6);
        assertNull(fix(30.32, 120.12));
    }

    @Test
    public void nonPositivePeriodStartsNothing() {
        send(located(true, 0));
        assertNull(fix(30.41, 120.21));
    }

    @Test
    public void firstStartRequestChoosesCommonLocate() {
        // locate_type_isbaidu set to false on the first start request picks WGS84 instead of BD09.
        send(new Intent("com.ixlanex.locate").putExtra("switch", true));
        EventBus.getDefault().post(request("startTag", "a").putExtra("locate_type_isbaidu", false), "startLocate");
        assertEquals(Contants.LOCATION_TYPE.WGS84, Integer.parseInt(fix(30.51, 120.31).getProvider()));
    }

    @Test
    public void locatingStopsWhenTheLastTagStops() {
        send(new Intent("com.ixlanex.locate").putExtra("switch", true));
        EventBus.getDefault().post(request("startTag", "a"), "startLocate");
        EventBus.getDefault().post(request("startTag", "b"), "startLocate");
        // With tag b still started, stopping a keeps fixes flowing; only stopping the last tag
        // ends locating.
        EventBus.getDefault().post(request("stopTag", "a"), "stopLocate");
        assertNotNull(fix(30.61, 120.41));

        EventBus.getDefault().post(request("stopTag", "b"), "stopLocate");
        later(2);
        assertNull(fix(30.62, 120.42));
    }

    @Test
    public void switchedOffManagerIgnoresStartRequests() {
        send(new Intent("com.ixlanex.locate").putExtra("switch", true));
        send(new Intent("com.ixlanex.locate").putExtra("switch", false));
        EventBus.getDefault().post(request("startTag", "a"), "startLocate");
        assertNull(fix(30.71, 120.51));
    }

    private Intent located(boolean enable, int period) {
        return new Intent(Contants.LOCATED).putExtra(Contants.LOCATE_ENABLE, enable)
                .putExtra(Contants.LOCATE_PERIOD, period).putExtra(Contants.LOCATE_MODE, Contants.LOCATION_MODE.LOC_MODE_TRACK_GPS);
    }

    private static Intent request(String key, String tag) {
        // reportRate is set on every request, whether it starts or stops a tag.
        return new Intent().putExtra(key, tag).putExtra("reportRate", 1.0);
    }

    private void send(Intent intent) {
        app.sendBroadcast(intent);
        AndroidSystem.pump();
    }

    private static void later(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Feeds a device fix; returns the "onlocate" event it gave, or null when none was posted. */
    private static Location fix(double lat, double lon) {
        AndroidSystem.feedLocation(lat, lon);
        Location last = (Location) EventBus.getDefault().getLastEvent("onlocate");
        // Exact latitude equality separates the event for this fix from a stale one left by an
        // earlier fix.
        return last != null && last.getLatitude() == lat ? last : null;
    }

    private static void setStatic(String name, Object value) throws Exception {
        Field f = LocateManager.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }
}
