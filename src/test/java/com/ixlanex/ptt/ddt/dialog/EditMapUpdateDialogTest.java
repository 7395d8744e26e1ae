/*
 * Sets the map update period through its Settings dialog, which is opened from the console header
 * (btn1) and its row (layout3). The test checks the input error, the in-memory
 * UserConfig.mapUpdateTime and the value stored under CONFIG_NAME_UPDATE_TIME_INT.
 */
package com.ixlanex.ptt.ddt.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.app.UserConfig;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;

import com.ixlanex.ptt.ddt.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AndroidSystem;
import standin.Screen;

/** The map update period from Settings. */
@RunWith(RobolectricTestRunner.class)
public class EditMapUpdateDialogTest {
    private Screen s;

    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    @Test
    public void aPeriodBelowFiveIsRefusedAndAGoodOneIsSavedAsThePollPeriod() throws Exception {
        s = MainActivityTest.login().perform(
                "click:btn1", "click:layout3", "type:text1=4", "click:btn2");
        // 4 is refused with an error on text1, and the period stays at 30.
        assertNotNull(((TextView) s.find("text1")).getError());
        assertEquals(30, UserConfig.mapUpdateTime);

        s.perform("type:text1=12", "click:btn2");
        // 12 is kept in memory, stored in the config (the 0 is only the default if nothing was
        // stored), and shown on the Settings row as text2.
        assertEquals(12, UserConfig.mapUpdateTime);
        assertEquals(12, EchatUserConfig.startWork(s.activity()).getInt(EditMapUpdateDialog.CONFIG_NAME_UPDATE_TIME_INT, 0));
        assertEquals(s.activity().getString(R.string.x_s_count, 12), ((TextView) s.find("text2")).getText().toString());

        s.perform("click:layout3", "type:text1=99999999999", "click:btn2"); // too large for an int
        assertNotNull(((TextView) s.find("text1")).getError());
        // A value that does not fit an int gets the same error and leaves 12 in place.
        assertEquals(12, UserConfig.mapUpdateTime);
    }
}
