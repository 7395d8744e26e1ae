/*
 * Drives the logged-in console through the Screen helper and checks what it shows, what it selects
 * and what it reports to the World. login() is the shared starting point, and the dialog and
 * fragment tests call it too. Each test scripts steps on the returned Screen, then reads back
 * views, the map's overlays and status, the render() text, or the position the World stores for
 * user 1. Tests that read the console's own location first give it a "fix:" step. After every
 * test, AndroidSystem is shut down, so the next one starts without this one's session.
 */
package com.ixlanex.ptt.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.FragmentActivity;

import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.notice.EchatNoticeSender;
import com.ixlanex.ptt.ddt.fragment.SearchFragment;
import com.ixlanex.ptt.ddt.fragment.SettingsFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.Arrays;
import java.util.List;

import standin.AndroidSystem;
import standin.Screen;
import standin.World;

/** The console's own screen: header, tabs, the map's circle select, going offline, the location upload. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    /** A login with ddt01 into the console. */
    public static Screen login() throws Exception {
        // It is public and static so that other test classes start from the same logged-in
        // console, with two waited seconds for the console to come up before callers look at it.
        return Screen.launch().perform("type:text1=ddt01", "type:text2=123456", "click:btn1", "wait:2");
    }

    @Test
    public void headerButtonsOpenTheirPagesAndTheTabsSwitchMapAndSeats() throws Exception {
        // This btn1 is the console header's button. The same id is looked up on whatever screen is
        // current, so it is not the login's btn1 any more.
        Screen s = login().perform("click:btn1");
        assertTrue(other(s) instanceof SettingsFragment);
        // The "back" pops the page that was just opened before the next header button is clicked,
        // so other() sees the new page and not the previous one.
        s.perform("back", "click:btn2");
        assertTrue(other(s) instanceof SearchFragment);
        s.perform("back", "click:btn3");
        assertNotNull(s.find("list1"));

        // After switch2, the map and the group list are both gone and a view with id "list" shows.
        // switch1 brings the map back and removes "list" again.
        s.perform("click:switch2");
        assertNull(s.find("list1")); // a tab closes the group list
        assertNull(s.map());
        assertNotNull(s.find("list"));
        s.perform("click:switch1");
        assertNotNull(s.map());
        assertNull(s.find("list"));
    }

    /**
     * Returns the fragment added under the tag "other", where the header pages are expected, or
     * null when none is there.
     */
    private static Object other(Screen s) {
        return ((FragmentActivity) s.activity()).getSupportFragmentManager().findFragmentByTag("other");
    }

    @Test
    public void theEngineGoingOfflineReturnsToLoginAndALoginOpensTheConsoleAgain() throws Exception {
        Screen s = login().perform("fix:30.27,120.15");
        // Logging out on the live service makes the engine go offline without any UI step.
        EChatSessionManager.getConnection().getEChatService().logout(); // the engine reports status 1
        // Settling for one second lets the status change reach the activity before the check.
        s.settle(1);
        assertTrue(s.activity() instanceof LoginActivity);
        // Only the password is typed here, so the console opening depends on the login screen
        // still holding the account.
        s.perform("type:text2=123456", "click:btn1", "wait:2"); // the kept fix reaches the new console at once
        assertTrue(s.activity() instanceof MainActivity);
    }

    /**
     * Captures what is posted on the "selectusers" tag. Each post replaces uids rather than adding
     * to it, so after btn5 the field holds only that last, empty list.
     */
    public static class Selection {
        public List<Long> uids;

        @Subscriber(tag = "selectusers")
        public void onSelectUsers(List<Long> uids) {
            this.uids = uids;
        }
    }

    @Test
    public void longPressSelectsTheUsersInTheCircleItsCentreDragsAndBtn5SelectsAroundMe() throws Exception {
        Screen s = login().perform("fix:30.27,120.15");
        assertEquals(30.27, s.map().getLocationData().latitude, 1e-9);
        // The loop settles for at most 15 seconds. If marker 4 never shows, it simply ends, and
        // the asserts below fail instead of the loop hanging.
        for (int i = 0; i < 15 && !s.render().contains("marker 4"); i++) {
            s.settle(1); // until the location server's first answer is on the map
        }
        Selection selection = new Selection();
        EventBus.getDefault().register(selection);
        try {
            // The long-click listener is called directly with a point. That point, with the 500 m
            // radius, becomes the circle, and users 3 and 4 fall inside it in that order.
            s.map().getOnMapLongClickListener().onMapLongClick(new LatLng(30.275, 120.163));
            s.settle(1);
            assertNotNull(s.find("circle_seekbar"));
            assertTrue(s.render().contains("circle 500 m around latitude: 30.275, longitude: 120.163"));
            assertEquals(Arrays.asList(3L, 4L), selection.uids);
            for (Overlay o : s.map().getOverlays()) {
                // Only the draggable marker is moved. Calling the drag listener is what makes the
                // circle follow it to 30.28, 120.17.
                if (o instanceof Marker && ((Marker) o).isDraggable()) { // the circle's centre, dragged away
                    ((Marker) o).setPosition(new LatLng(30.28, 120.17));
                    s.map().getOnMarkerDragListener().onMarkerDrag((Marker) o);
                }
            }
            assertTrue(s.render().contains("circle 500 m around latitude: 30.28, longitude: 120.17"));

            // btn5 recentres the circle and the map on the own fix 30.27, 120.15 and posts an
            // empty selection.
            s.perform("click:btn5");
            assertTrue(s.render().contains("circle 500 m around latitude: 30.27, longitude: 120.15"));
            assertEquals(new LatLng(30.27, 120.15).toString(), s.map().getMapStatus().target.toString());
            assertTrue(selection.uids.isEmpty());
        } finally {
            // Unregistering in finally means a failed assert cannot leave this subscriber on the
            // default bus, which later tests share.
            EventBus.getDefault().unregister(selection);
        }
    }

    @Test
    public void ownFixIsReportedEveryLocatePeriodUntilTheServerTurnsLocatingOff() throws Exception {
        Screen s = login().perform("fix:30.26,120.14");
        // The first fix must reach the World within 20 settled seconds.
        assertTrue(secondsUntilReported(s, 30.26) <= 20);
        s.perform("fix:30.25,120.13");
        // The +1 turns the returned count into seconds: for example, a report seen after 17
        // settles gives next = 18, which lies inside the 15–20 window.
        int next = secondsUntilReported(s, 30.25) + 1;
        assertTrue("next report after " + next + " s", next > 15 && next <= 20); // the world's period: 20 s

        // With locating switched off, the fix 30.24 must not be reported even after 25 seconds, so
        // the World keeps the last reported 30.25.
        EchatNoticeSender.notifyLocate(false, 20);
        s.perform("fix:30.24,120.12", "wait:25");
        assertEquals(30.25, World.get().position(1).getDouble("lat"), 1e-9);
    }

    @Test
    public void aClosedConsoleReportsItsFixNoMore() throws Exception {
        // The "back" closes the first console and "launch" opens a second one. The later fix 30.25
        // exists only in the second console.
        Screen s = login().perform("fix:30.26,120.14", "back", "launch", "wait:2", "fix:30.25,120.13");
        assertTrue(secondsUntilReported(s, 30.25) <= 20);
        // Every one of the 25 seconds is checked, so a single late report from the first console,
        // writing 30.26, would fail the loop.
        for (int i = 0; i < 25; i++) {
            s.settle(1);
            assertEquals(30.25, World.get().position(1).getDouble("lat"), 1e-9); // not the closed console's 30.26
        }
    }

    /**
     * Settles one second at a time until user 1's stored latitude equals lat within 1e-9, and
     * returns how many seconds that took: 0 if it already matches, and 30 if it never does within
     * the cap.
     */
    private static int secondsUntilReported(Screen s, double lat) throws Exception {
        int seconds = 0;
        while (Math.abs(World.get().position(1).getDouble("lat") - lat) > 1e-9 && seconds < 30) {
            s.settle(1);
            seconds++;
        }
        return seconds;
    }
}
