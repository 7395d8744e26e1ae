/*
 * Exercises three map-module helpers on their own: LocationUtil's distance, validity check and
 * track filter; GeoCoderUtil's place search and reverse lookup; and MyLBS's query of a group's
 * positions. Geocoder answers come back as tagged events on the default EventBus, and Answers
 * gathers them. MyLBS answers reach a listener instead. AndroidSystem's pump and pumpUntil run the
 * queued work that both wait on. Because GeoCoderUtil and MyLBS are singletons, their tests reset
 * or stop them around use.
 */
package com.ixlanex.locate.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.support.v4.util.LongSparseArray;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.ixlanex.locate.mod.PointInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import standin.AndroidSystem;

/** The map module's helpers: track point filter, geocoder, location test endpoints. */
@RunWith(RobolectricTestRunner.class)
public class LocateUtilsTest {

    @Before
    public void setUp() throws Exception {
        AndroidSystem.boot(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() throws Exception {
        AndroidSystem.shutdown();
    }

    /**
     * Longitude is fixed at 120, so only latitude sets the distances; time is in milliseconds.
     */
    private static Location point(double lat, long time, float speed, float bearing) {
        Location l = new Location("gps");
        l.setLatitude(lat);
        l.setLongitude(120);
        l.setTime(time);
        l.setSpeed(speed);
        l.setBearing(bearing);
        return l;
    }

    @Test
    public void drivingTrackPointsPassAndTheOneNearestTheAverageSpeedIsChosen() {
        // 0.001 degrees of latitude is about 111.2 metres, so points 10 000 ms apart move at about
        // 11.1 m/s, in line with their reported speeds.
        assertEquals(111.2, LocationUtil.GetDistance(30, 120, 30.001, 120), 0.1); // metres
        assertTrue(LocationUtil.checkIsValid(0, 10000, 30, 120, 30.001, 120, 10, 20, 8));
        Location first = point(30, 0, 10, 10);
        // Speeds 10, 8 and 13 average about 10.3, and 10 is nearest, so the very first object must
        // come back.
        assertSame(first, LocationUtil.filterTrackPoints(Arrays.asList(first, point(30.001, 10000, 8, 20), point(30.002, 20000, 13, 30))));
    }

    /**
     * Place results accumulate, while only the latest reverse result is kept.
     */
    public static class Answers {
        List<String> places = new ArrayList<String>();
        String reverse;

        @Subscriber(tag = "onPlaceSearchResult")
        public void onPlace(String json) {
            places.add(json);
        }

        @Subscriber(tag = "reverseGeoResult")
        public void onReverse(String json) {
            reverse = json;
        }
    }

    @Test
    public void aDestroyedGeocoderMakesWayForANewOneThatAsksOnceInTheOwnCity() throws Exception {
        // Destroying first makes getInstance build a new geocoder, free of any earlier test's
        // state.
        GeoCoderUtil.getInstance().destroy();
        final GeoCoderUtil geo = GeoCoderUtil.getInstance();
        LocationClient client = new LocationClient(RuntimeEnvironment.getApplication());
        LocationClientOption option = new LocationClientOption();
        option.setIsNeedAddress(true);
        client.setLocOption(option);
        // Each fix the client receives goes to the geocoder, which gives the place search its own
        // city.
        client.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                geo.setLastLocation(location); // as the map fragment does
            }
        });
        client.start();
        AndroidSystem.feedLocation(30.2084, 120.2111); // a fix with province and city
        client.stop();

        Answers answers = new Answers();
        EventBus.getDefault().register(answers);
        try {
            // One searchPlace request must yield exactly one place result, and the reverse answer
            // must echo the requested latitude.
            EventBus.getDefault().post("武林", "searchPlace");
            geo.search(30.2741, 120.1621);
            AndroidSystem.pump();
            assertEquals(1, answers.places.size());
            assertEquals(30.2741, new JSONObject(answers.reverse).getDouble("lat"), 1e-9);
        } finally {
            EventBus.getDefault().unregister(answers);
        }
    }

    @Test
    public void aNewGroupGetsAllItsPositions() throws Exception {
        final List<LongSparseArray<PointInfo>> batches = new ArrayList<LongSparseArray<PointInfo>>();
        MyLBS lbs = MyLBS.getInstance();
        lbs.setListener(new MyLBS.ResultListener() {
            @Override
            public void onChanged(LongSparseArray<PointInfo> points) {
                batches.add(points);
            }

            @Override
            public void onError(String error) {
            }
        });
        // Done once exactly one batch has arrived; clearing batches between queries makes each
        // query wait for its own answer.
        Callable<Boolean> answered = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return batches.size() == 1;
            }
        };
        try {
            lbs.startByGid(1, 60);
            AndroidSystem.pumpUntil(answered);
            batches.clear();
            lbs.startByGid(3, 60); // members 1, 3, 6 and 8; 1 and 3 reported before group one's last time
            AndroidSystem.pumpUntil(answered);
            List<Long> uids = new ArrayList<Long>();
            // LongSparseArray keeps its keys ascending, so the uids come out sorted.
            for (int i = 0; i < batches.get(0).size(); i++) {
                uids.add(batches.get(0).keyAt(i));
            }
            assertEquals(Arrays.asList(1L, 3L, 6L, 8L), uids);
        } finally {
            // Clearing the listener and stopping in finally keeps the MyLBS singleton from calling
            // into later tests.
            lbs.setListener(null);
            lbs.stop();
        }
    }
}
