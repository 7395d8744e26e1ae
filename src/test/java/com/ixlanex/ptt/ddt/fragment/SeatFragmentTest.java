/*
 * Checks the seat grid that switch2 shows for the watched group: the icon each member gets, the
 * change when another user speaks, and what a tap or a long press on a seat does to the map.
 * seatsOfGroup1() logs in, sets group 1 as the watched group and switches to the seats, so the
 * grid's order and icons come from group 1's members. seats() turns the grid into one string, so
 * each expectation states every seat's uid and icon in grid order at once. The last test launches
 * and logs in by itself, so that a temporary group exists before the login.
 */
package com.ixlanex.ptt.ddt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.GridView;
import android.widget.ImageView;

import com.ixlanex.echat.model.Group;
import com.ixlanex.ptt.ddt.MainActivity;
import com.ixlanex.ptt.ddt.MainActivityTest;
import com.ixlanex.ptt.ddt.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidSystem;
import standin.Screen;
import standin.World;

/** The seats of the watched group: their states, the speaker, and what a tap or a long press shows. */
@RunWith(RobolectricTestRunner.class)
public class SeatFragmentTest {

    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    private static Screen seatsOfGroup1() throws Exception {
        Screen s = MainActivityTest.login();
        ((MainActivity) s.activity()).setWatchGroup(1, "test");
        return s.perform("click:switch2");
    }

    /** The seats as uid=icon, in grid order. */
    private static String seats(Screen s) {
        // Looked up with Screen.find, so the grid must be shown or this is null.
        GridView grid = (GridView) s.find("list");
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each row is built afresh from the adapter, so the string follows the adapter's data
            // even for rows the grid has not laid out.
            ImageView icon = (ImageView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.icon);
            // The item id is the member's uid, and the icon's name comes from the resource id its
            // drawable was created from, giving pairs such as 3=ic_seat_ingroup.
            out.append(grid.getAdapter().getItemId(i)).append('=').append(s.activity().getResources()
                    .getResourceEntryName(shadowOf(icon.getDrawable()).getCreatedFromResId())).append(' ');
        }
        // trim drops the space left after the last pair.
        return out.toString().trim();
    }

    @Test
    public void seatsShowTheMembersStatesFromTheEngineAndTheSpeaker() throws Exception {
        Screen s = seatsOfGroup1();
        // Uids 1, 3 and 4 are in the group, 5 is not and 2 is offline, and uid 2 comes last in the
        // grid.
        assertEquals("1=ic_seat_ingroup 3=ic_seat_ingroup 4=ic_seat_ingroup 5=ic_seat_nogroup 2=ic_seat_offline",
                seats(s));
        // AndroidSystem.otherUserTalks reports uid 3 starting to speak. Only that seat's icon
        // changes, to the speaking one.
        s.perform("speech:3");
        assertEquals("1=ic_seat_ingroup 3=ic_seat_speaking2 4=ic_seat_ingroup 5=ic_seat_nogroup 2=ic_seat_offline",
                seats(s));
    }

    @Test
    public void aTapShowsTheUserOnTheMapALongPressCentresOnHimAndOnesOwnSeatIsRefused() throws Exception {
        // Position 0 is uid 1, the user's own seat, so the tap gives the refusal toast instead of
        // a map.
        Screen s = seatsOfGroup1().perform("item:list=0");
        assertEquals(s.activity().getString(R.string.tip_cant_select), s.toast());

        s.perform("longitem:list=3"); // 赵丽
        assertNotNull(s.map());
        // In the order 1 3 4 5 2, position 3 is uid 5. The long press centres the map on that
        // user's point, compared through LatLng's text form.
        assertEquals("latitude: 30.2907, longitude: 120.2127", s.map().getMapStatus().target.toString());

        // Back to the seats, where position 2 is uid 4, so the render then shows marker 4 with its
        // label.
        s.perform("click:switch2", "item:list=2"); // 李明
        assertNotNull(s.map());
        String screen = s.render();
        // render() writes each shown text as an "id: text" line, so the watch label is checked as
        // one whole line.
        assertTrue(screen, screen.contains("text1: Watching: 李明\n"));
        assertTrue(screen, screen.contains("marker 4 icon ic_nogroup\n    label 李明 at latitude: 30.277, longitude: 120.165\n"));
    }

    @Test
    public void theRetryForATempGroupWithoutMembersYetEndsWhenAllUsersOrNoSeatsAreShown() throws Exception {
        Screen s = Screen.launch();
        JSONObject temp = World.get().addGroup("王建国", Group.GROUP_TEMP, new long[]{1, 3}); // another user's call
        s.perform("type:text1=ddt01", "type:text2=123456", "click:btn1", "wait:2", "click:switch2");
        // Emptied after the login steps, so the console now watches a temporary group with no
        // known members.
        temp.put("members", new JSONArray()); // its members not known yet
        MainActivity console = (MainActivity) s.activity();
        console.setWatchGroup(temp.getLong("gid"), "test");
        s.settle(1);
        console.setWatchGroup(0, "test"); // all users
        s.settle(1);
        console.setWatchGroup(temp.getLong("gid"), "test");
        // There is no assertion. The test fails only if a step or the @After shutdown throws while
        // the group changes and the console closes.
        s.perform("back", "wait:1"); // the console closed
    }
}
