/*
 * Drives the login screen with Screen scripts made of steps such as "type:id=text", "click:id",
 * "back" and "launch". Each test checks what the screen shows and what reached the session and
 * data layers. Empty or wrong input stays on login, while the right password opens the console and
 * loads the department tree. The checkboxes persist across a relaunch. Each test launches afresh,
 * and shutdown stops AndroidSystem afterwards.
 */
package com.ixlanex.ptt.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.ptt.ddt.data.DepartmentManager;
import com.ixlanex.ptt.ddt.entities.Department;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.simple.eventbus.EventBus;

import java.util.concurrent.Callable;

import standin.AndroidSystem;
import standin.Screen;
import standin.ShadowEchatJNI;

/** Login as a person uses it, from the splash. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    @Test
    public void emptyPasswordShowsTheFieldErrorAndSendsNothing() throws Exception {
        Screen s = Screen.launch().perform("type:text1=ddt01", "click:btn1");
        assertTrue(s.activity() instanceof LoginActivity);
        // Only the password field shows an error; no dialog and no saved account show that nothing
        // was sent.
        assertNull(((TextView) s.find("text1")).getError());
        assertEquals(s.activity().getString(R.string.tip_nulltext), ((TextView) s.find("text2")).getError().toString());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(ShadowEchatJNI.getSavedAccount());
    }

    @Test
    public void wrongPasswordStaysOnLoginWithTheProgressClosed() throws Exception {
        Screen s = Screen.launch().perform("type:text1=ddt01", "type:text2=111111", "click:btn1");
        assertTrue(s.activity() instanceof LoginActivity);
        // A progress dialog existed for the attempt and is closed again after the failure.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertFalse(EChatSessionManager.getConnection().isOnLine());
    }

    @Test
    public void rightPasswordOpensTheConsoleAndLoadsTheDepartmentTree() throws Exception {
        Screen s = Screen.launch().perform("type:text1=ddt01", "type:text2=123456", "click:btn1");
        assertTrue(s.activity() instanceof MainActivity);
        // The tree loads after the console opens, so the test pumps until the root exists.
        assertTrue(AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                return DepartmentManager.instance().getDepartmentRoot() != null;
            }
        }));
        Department root = DepartmentManager.instance().getDepartmentRoot();
        // The same root object must also be the last "department" event on the bus.
        assertSame(root, EventBus.getDefault().getLastEvent("department"));
        assertEquals("滨江应急指挥中心", root.getName());
    }

    @Test
    public void boxesAreSavedAndRestoredByTheRules() throws Exception {
        // switch2 is auto-login and switch1 is remember-password, as the comments below show.
        Screen s = Screen.launch().perform("type:text1=ddt01", "type:text2=123456", "click:switch2");
        assertTrue(((CheckBox) s.find("switch1")).isChecked()); // auto-login needs the password remembered
        s.perform("click:switch1");
        assertFalse(((CheckBox) s.find("switch2")).isChecked()); // and goes with it
        // Only remember-password is turned back on, then the screen is left and relaunched without
        // any login.
        s.perform("click:switch1", "back", "launch");

        assertEquals("ddt01", ((TextView) s.find("text1")).getText().toString());
        assertEquals("123456", ((TextView) s.find("text2")).getText().toString());
        assertTrue(((CheckBox) s.find("switch1")).isChecked());
        assertFalse(((CheckBox) s.find("switch2")).isChecked());

        // Typing another account clears the restored password and unchecks remember-password.
        s.perform("type:text1=ddt02");
        assertEquals("", ((TextView) s.find("text2")).getText().toString());
        assertFalse(((CheckBox) s.find("switch1")).isChecked());
    }
}
