/*
 * Drives the search screen with Screen steps on a console that MainActivityTest.login() has
 * already opened and brought online. It checks the effects of a search: which user or group the
 * console watches, where the map centres, what the results list holds and what the DB keeps.
 * Screen.perform settles one second after every step, so an assertion right after a step sees what
 * that step caused. filter() settles no time after its pick, so the pick is acted on during the
 * next step's second. The @After shutdown closes the screens and logs out, so each test starts
 * from its own login.
 */
package com.ixlanex.ptt.ddt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.ixlanex.ptt.ddt.MainActivity;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.data.DB;
import com.ixlanex.ptt.ddt.entities.SearchResultInfo;

import com.ixlanex.ptt.ddt.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AndroidSystem;
import standin.Screen;

/** Search for users, groups and places; the history. */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    /**
     * Set by each test from the login helper and shared with filter() and results(), so both may
     * only be called after that.
     */
    private Screen s;

    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    /** Picks row N of the filter pop-up (people, groups, places, smart). */
    private void filter(int n) throws Exception {
        // The pop-up is the latest PopupWindow of the application, and its content view must
        // itself be a ListView or the cast fails. The row is clicked with no row view and with n
        // as its id.
        s.perform("click:lable1");
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView())
                .performItemClick(null, n, n);
    }

    private ListView results() {
        // Screen.find returns only a shown view, so this is null while the list is hidden; the
        // history test relies on that.
        return (ListView) s.find("list2");
    }

    @Test
    public void aFoundUserGroupOrPlaceOpensOnTheMap() throws Exception {
        s = MainActivityTest.login();
        MainActivity console = (MainActivity) s.activity();
        // The first btn2 click shows the search and the second runs it on the typed text. The
        // first row is then opened, and the assertion expects it to be user 4.
        s.perform("click:btn2", "type:text1=李", "click:btn2", "item:list2=0");
        assertEquals(4, console.getWatchUid());

        s.perform("click:btn2");
        // After the groups row of the filter, the same typing and searching opens the first group
        // found, expected to be gid 2.
        filter(1);
        s.perform("type:text1=二分", "click:btn2", "item:list2=0");
        assertEquals(2, console.getWatchGid());

        s.perform("fix:30.2084,120.2111", "click:btn2"); // a device fix: the place is searched in its province and city too
        filter(2);
        s.perform("type:text1=武林", "click:btn2");
        // The first place row is checked by its text before it is opened, so a wrong order fails
        // here rather than on the centre.
        assertEquals("武林广场", ((SearchResultInfo) results().getItemAtPosition(0)).getResult());
        s.perform("item:list2=0");
        LatLng centre = s.map().getMapStatus().target;
        // Opening the place moves the map's centre to its point. The tolerance of 1e-6 degrees
        // allows only float noise, not another point.
        assertEquals(30.2741, centre.latitude, 1e-6);
        assertEquals(120.1621, centre.longitude, 1e-6);
    }

    @Test
    public void openedResultsAreKeptAsHistoryUntilCleared() throws Exception {
        s = MainActivityTest.login();
        // A name that matches nobody gives both the error toast and the no-user message in text2,
        // checked after the same step.
        s.perform("click:btn2", "type:text1=张", "click:btn2");
        assertEquals(s.activity().getString(R.string.tip_search_error_input), s.toast());
        assertEquals(s.activity().getString(R.string.tip_search_result_nouser), ((TextView) s.find("text2")).getText().toString());

        // The opened result is kept, so the btn2 click after it shows the kept searches in list2.
        s.perform("type:text1=李", "click:btn2", "item:list2=0", "click:btn2");
        // The count includes the trailing clear row, whose item is null, so rows - 1 is that row's
        // position.
        int rows = results().getCount();
        assertEquals("李明", ((SearchResultInfo) results().getItemAtPosition(0)).getResult()); // newest first
        assertNull(results().getItemAtPosition(rows - 1)); // the clear row
        // Tapping the clear row empties the history on screen, where the list disappears, and in
        // the DB, as the two assertions check.
        s.perform("item:list2=" + (rows - 1));
        assertNull(results()); // empty: hidden
        assertEquals(0, DB.getDB().count(SearchResultInfo.class));
    }

    @Test
    public void smartSearchFindsUsersAndPlacesWithoutSayingNothingWasFound() throws Exception {
        s = MainActivityTest.login();
        s.perform("click:btn2");
        filter(3);
        s.perform("type:text1=调度", "click:btn2");
        assertEquals(3, results().getCount()); // 调度台一, 调度台二 and the clear row; no such place
        // toast() gives the latest toast of the test, or null, so this also passes when no toast
        // appeared at all.
        assertNotEquals(s.activity().getString(R.string.tip_search_error_input), s.toast());
        // With the smart filter still set, a place name puts the place first.
        s.perform("type:text1=西湖", "click:btn2");
        assertEquals("西湖文化广场", ((SearchResultInfo) results().getItemAtPosition(0)).getResult());
    }
}
