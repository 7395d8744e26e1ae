/*
 * Polls locations through MyLBS after an online session and a started user provider. It then
 * checks what MyLBS keeps in memory, what it stores in the DB and what the server answered, read
 * back from its log. login() sets this up before every test and waits for the first automatic
 * poll, so each test starts with the cached users already located; stop() undoes it. at() waits
 * for a uid's latitude, and lastAnswer() reads the newest JSON body MyLBS logged.
 */
package com.ixlanex.ptt.ddt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.util.LongSparseArray;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.ptt.ddt.data.DB;
import com.ixlanex.ptt.ddt.data.EchatUserProvider;
import com.ixlanex.ptt.ddt.data.EchatUserProviderTest;
import com.ixlanex.ptt.ddt.entities.LocationInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;
import java.util.concurrent.Callable;

import standin.AndroidSystem;
import standin.World;

/**
 * Location polls as the console makes them once logged in (DB and EchatUserProvider started,
 * MyLBS listened to, as MainActivity does), against the location server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class MyLBSTest {

    private MyLBS lbs;

    @Before
    public void login() throws Exception {
        EChatSessionManager session = EchatUserProviderTest.online();
        lbs = MyLBS.getInstance();
        // The callbacks stay empty; the tests read results through getLocateInfo instead.
        lbs.setListener(new MyLBS.ResultListener() {
            public void onChanged(String paramIds, LongSparseArray<LocationInfo> infos) {
            }

            public void onError(String error) {
            }
        });
        EchatUserProvider.getInstance().startWork(session, "ddt01");
        // the one poll of every cached user that follows the loading of the members
        assertTrue(at(3, 30.2741));
    }

    @After
    public void stop() throws Exception {
        lbs.stopWork();
        EchatUserProvider.getInstance().reSet();
        // The check covers a DB that never started or has already stopped.
        if (DB.isWorking()) {
            DB.stopWork();
        }
        AndroidSystem.shutdown();
    }

    /** Whether uid's point reaches lat within the pumping time. */
    private boolean at(final long uid, final double lat) throws Exception {
        return AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                LocationInfo info = lbs.getLocateInfo(uid);
                // Exact double equality, so the point must carry the same value as the literal,
                // e.g. 30.31 for uid 4.
                return info != null && info.getLat() == lat;
            }
        });
    }

    /** The last answer of the location server that MyLBS logged. */
    private static String lastAnswer() {
        // Only messages under the MYLBS tag are read, and only those starting with { count as
        // answers.
        List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("MYLBS");
        for (int i = items.size() - 1; i >= 0; i--) {
            if (items.get(i).msg.startsWith("{")) {
                return items.get(i).msg;
            }
        }
        // null when no answer was logged, and the contains checks in the tests then throw.
        return null;
    }

    @Test
    public void groupPollTakesNewPointsSkipsTheOwnAndSendsLastTimeAfterwards() throws Exception {
        // Points for uid 1 and uid 4 before group 1 is polled.
        World.get().report(1, 30.30, 120.30, 0, 5);
        World.get().report(4, 30.31, 120.31, 0, 5);
        lbs.startByGid(1);
        assertTrue(at(4, 30.31));
        // uid 1 reported a point, yet MyLBS keeps none for it, because the own user is skipped.
        assertNull(lbs.getLocateInfo(1));
        // The first answer of the group poll also carries uid 2, which this test never reported.
        assertTrue(lastAnswer().contains("\"UId\":2"));
        // The point is also stored in the DB, keyed by the uid column, and delta 0 requires the
        // exact value.
        assertEquals(30.31, DB.getDB().findAllForLongSparseArray(LocationInfo.class, "uid").get(4).getLat(), 0);

        World.get().report(5, 30.32, 120.32, 0, 5);
        lbs.startByGid(1);
        assertTrue(at(5, 30.32));
        // lastTime sent back: only the point reported since comes
        assertTrue(lastAnswer().contains("\"UId\":5"));
        // uid 2's older point is no longer in the second answer.
        assertFalse(lastAnswer().contains("\"UId\":2"));
    }

    @Test
    public void usersPollTakesTheirPoints() throws Exception {
        // uid 7 has no point until it is polled by itself.
        assertNull(lbs.getLocateInfo(7));
        // Polls by a uid string instead of a group id.
        lbs.startByUids("7");
        assertTrue(at(7, 30.1950));
        assertEquals(120.2600, lbs.getLocateInfo(7).getLon(), 0);
    }
}
