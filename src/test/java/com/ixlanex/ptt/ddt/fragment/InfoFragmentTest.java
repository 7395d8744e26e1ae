/*
 * Calls MainActivity's watch methods directly, one target at a time: group 1, a user taken from
 * MyLBS, the own position and a place given as JSON. After each it checks the info bar and the map
 * through render() and the map status. The fix given at login is what "Me" centres on. Each call
 * replaces the previous target, so the group's labels are gone once a user is watched.
 */
package com.ixlanex.ptt.ddt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ixlanex.ptt.ddt.MainActivity;
import com.ixlanex.ptt.ddt.MainActivityTest;
import com.ixlanex.ptt.ddt.utils.MyLBS;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidSystem;
import standin.Screen;

/** Watching a group, a user, oneself and a place, as the info bar and the map show it. */
@RunWith(RobolectricTestRunner.class)
public class InfoFragmentTest {

    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    @Test
    public void watchTargetsShowTheirMarkersAndTheInfoBarWaitsForTheirPositions() throws Exception {
        Screen s = MainActivityTest.login().perform("fix:30.27,120.15");
        MainActivity main = (MainActivity) s.activity();
        // Right after the call the bar shows the waiting line. Two settled seconds bring the
        // members' positions and remove it.
        main.setWatchGroup(1, "test");
        assertTrue(s.render().contains("text1: Watching: 一分队\n  text2: Getting location…\n"));
        s.settle(2);
        String map = s.render();
        assertFalse(map, map.contains("Getting location"));
        // Member uid 3 gets the online icon and a label at its position. Member uid 5 gets a
        // different icon, and a user outside the group gets no label.
        assertTrue(map, map.contains("marker 3 icon ic_online\n    label 王建国 at latitude: 30.2741, longitude: 120.1621"));
        assertTrue(map, map.contains("marker 5 icon ic_nogroup")); // a member who is in another group
        assertFalse(map, map.contains("label 陈刚")); // not a member
        // Speech from uid 3 changes its icon, and silence restores the online one.
        s.perform("speech:3");
        assertTrue(s.render().contains("marker 3 icon ic_speaking_2"));
        s.perform("silence:3");
        assertTrue(s.render().contains("marker 3 icon ic_online"));

        // Watching uid 4 centres the map on it at zoom 16 and drops the group's labels.
        main.watchUser(MyLBS.getInstance().getLocateInfo(4));
        s.settle(2);
        map = s.render();
        assertTrue(map, map.contains("text1: Watching: 李明\n"));
        assertTrue(map, map.contains("centre latitude: 30.277, longitude: 120.165 zoom 16.0"));
        assertFalse(map, map.contains("label 王建国"));

        main.showMyLocation();
        s.settle(1);
        assertTrue(s.render().contains("text1: Watching: Me\n"));
        assertEquals("latitude: 30.27, longitude: 120.15", s.map().getMapStatus().target.toString());

        // The JSON needs "lat" and "lon", and the map centre moves exactly there.
        main.watchPlace("{\"address\":\"杭州东站\",\"lat\":30.2907,\"lon\":120.2127}");
        s.settle(1);
        assertEquals("latitude: 30.2907, longitude: 120.2127", s.map().getMapStatus().target.toString());
    }
}
