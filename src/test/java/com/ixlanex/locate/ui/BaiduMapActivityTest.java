/*
 * Opens the map screen through Robolectric's full lifecycle and checks what it draws and how it
 * reacts: the markers for group one, marker taps, Back, and the selection around the own fix. map
 * reaches the BaiduMap through the map fragment's view. markers pumps AndroidSystem until five
 * markers exist, so tests wait on loaded positions rather than on a fixed delay. Each test boots
 * AndroidSystem itself and destroys every activity it built before tearDown shuts the system down.
 */
package com.ixlanex.locate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.model.LatLng;
import com.ixlanex.locate.R;
import com.ixlanex.locate.mod.PointInfo;
import com.ixlanex.locate.utils.BaiduMarkerUtils;
import com.ixlanex.ptt.ddt.MainActivityTest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.simple.eventbus.EventBus;

import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Callable;

import standin.AndroidSystem;
import standin.World;

@RunWith(RobolectricTestRunner.class)
public class BaiduMapActivityTest {

    @After
    public void tearDown() throws Exception {
        AndroidSystem.shutdown();
    }

    private static BaiduMap map(ActivityController<BaiduMapActivity> controller) {
        // Assumes the fragment root is a ViewGroup whose first child is the MapView; any other
        // layout fails here with a ClassCastException.
        View root = controller.get().getSupportFragmentManager().findFragmentById(R.id.map).getView();
        return ((MapView) ((ViewGroup) root).getChildAt(0)).getMap();
    }

    /** The markers of the activity's map once group one's five positions are shown, by title. */
    private static Map<String, Marker> markers(ActivityController<BaiduMapActivity> controller) throws Exception {
        final BaiduMap map = map(controller);
        // A TreeMap keeps the titles sorted, which lets the tests compare keySet().toString() with
        // "[1, 2, 3, 4, 5]".
        final Map<String, Marker> markers = new TreeMap<String, Marker>();
        AndroidSystem.pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Markers found on earlier polls are kept, so the wait ends on the first poll by
                // which five distinct titles have been seen.
                for (Overlay o : map.getOverlays()) {
                    if (o instanceof Marker) {
                        markers.put(((Marker) o).getTitle(), (Marker) o);
                    }
                }
                return markers.size() == 5;
            }
        });
        return markers;
    }

    @Test
    public void showsGroupOnePositionsAndTogglesTappedUsersInTheList() throws Exception {
        AndroidSystem.boot(RuntimeEnvironment.getApplication());
        ActivityController<BaiduMapActivity> controller = Robolectric.buildActivity(BaiduMapActivity.class).setup();
        BaiduMapActivity activity = controller.get();
        Map<String, Marker> markers = markers(controller);
        // Marker 3 must sit exactly at World's third position.
        assertEquals("[1, 2, 3, 4, 5]", markers.keySet().toString());
        JSONObject three = World.get().position(3);
        assertEquals(three.getDouble("lat"), markers.get("3").getPosition().latitude, 1e-9);
        assertEquals(three.getDouble("lon"), markers.get("3").getPosition().longitude, 1e-9);

        ListView list = (ListView) activity.findViewById(R.id.list);
        BaiduMap.OnMarkerClickListener tap = map(controller).getOnMarkerClickListener();
        // Taps toggle: 3 goes in, 4 goes in, then 3 comes out again, which leaves only user4 in
        // the list.
        tap.onMarkerClick(markers.get("3"));
        tap.onMarkerClick(markers.get("4"));
        tap.onMarkerClick(markers.get("3"));
        AndroidSystem.pump();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("user4", list.getAdapter().getItem(0));

        // Back is consumed while the list is showing, and it hides the list.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, list.getVisibility());
        tap.onMarkerClick(markers.get("3")); // a new selection after Back holds only the new tap
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("user3", list.getAdapter().getItem(0));

        controller.pause().stop().destroy(); // a closed screen gets no more taps, and a new one shows the positions again
        // Once destroyed, the screen must no longer react to onmapclick, so the list keeps its one
        // entry.
        EventBus.getDefault().post("4", "onmapclick");
        assertEquals(1, list.getAdapter().getCount());
        ActivityController<BaiduMapActivity> again = Robolectric.buildActivity(BaiduMapActivity.class).setup();
        assertEquals("[1, 2, 3, 4, 5]", markers(again).keySet().toString());
        again.pause().stop().destroy();
    }

    @Test
    public void selectAroundMeCirclesTheOwnFixAndRemovedMarkersAreForgotten() throws Exception {
        AndroidSystem.boot(RuntimeEnvironment.getApplication());
        ActivityController<BaiduMapActivity> controller = Robolectric.buildActivity(BaiduMapActivity.class).setup();
        markers(controller);
        MainActivityTest.Selection selection = new MainActivityTest.Selection();
        EventBus.getDefault().register(selection);
        // The finally block unregisters the selection from the shared default bus even if the
        // assertion fails, so it cannot hear later tests.
        try {
            map(controller).getOnMapLongClickListener().onMapLongClick(new LatLng(30.2084, 120.2111));
            EventBus.getDefault().post(500, "drawCircle"); // a circle around users 1 and 2
            AndroidSystem.feedLocation(30.2741, 120.1621); // the own fix, at user 3
            EventBus.getDefault().post(-1, "drawCircle");
            // -1 circles the own fix; the expected selection is users 3 and 4, not the 1 and 2
            // inside the earlier circle.
            assertEquals(Arrays.asList(3L, 4L), selection.uids);
        } finally {
            EventBus.getDefault().unregister(selection);
        }

        PointInfo three = new PointInfo();
        three.setUid(3);
        BaiduMarkerUtils.getInstance().removeMarkerByPointInfo(three);
        // After removal by uid, centering on 3 returns false, so the marker utility has forgotten
        // that marker.
        assertFalse(BaiduMarkerUtils.getInstance().centerMarkerByID(3));
        controller.pause().stop().destroy();
    }
}
