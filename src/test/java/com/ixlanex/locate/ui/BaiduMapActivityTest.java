package com.ixlanex.locate.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.ixlanex.locate.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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

    @Test
    public void showsGroupOnePositionsAndTogglesTappedUsersInTheList() throws Exception {
        AndroidSystem.boot(RuntimeEnvironment.getApplication());
        BaiduMapActivity activity = Robolectric.buildActivity(BaiduMapActivity.class).setup().get();
        View root = activity.getSupportFragmentManager().findFragmentById(R.id.map).getView();
        final BaiduMap map = ((MapView) ((ViewGroup) root).getChildAt(0)).getMap();
        final Map<String, Marker> markers = new TreeMap<String, Marker>();
        AndroidSystem.pumpUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                for (Overlay o : map.getOverlays()) {
                    if (o instanceof Marker) {
                        markers.put(((Marker) o).getTitle(), (Marker) o);
                    }
                }
                return markers.size() == 5;
            }
        });
        assertEquals("[1, 2, 3, 4, 5]", markers.keySet().toString());
        JSONObject three = World.get().position(3);
        assertEquals(three.getDouble("lat"), markers.get("3").getPosition().latitude, 1e-9);
        assertEquals(three.getDouble("lon"), markers.get("3").getPosition().longitude, 1e-9);

        ListView list = (ListView) activity.findViewById(R.id.list);
        map.getOnMarkerClickListener().onMarkerClick(markers.get("3"));
        map.getOnMarkerClickListener().onMarkerClick(markers.get("4"));
        map.getOnMarkerClickListener().onMarkerClick(markers.get("3"));
        AndroidSystem.pump();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("user4", list.getAdapter().getItem(0));

        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(View.GONE, list.getVisibility());
    }
}
