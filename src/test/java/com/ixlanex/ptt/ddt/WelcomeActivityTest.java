/*
 * Starts the app from its splash and checks where it leads: from a fresh state, and after an
 * earlier run left saved credentials or a live session. Most tests set that state up with a login
 * run ended by "back", then launch again, either through Screen or by building WelcomeActivity by
 * hand. AndroidSystem is shut down after each test, so no session or saved process state carries
 * over between tests.
 */
package com.ixlanex.ptt.ddt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.Process;
import android.widget.CheckBox;
import android.widget.TextView;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.core.EChatService;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowProcess;

import java.time.Duration;

import standin.AndroidSystem;
import standin.Screen;

/** The splash as the app is started from its icon: the SDK, then Login, auto-login or the console. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    @Test
    public void startsTheSdkThenOpensLogin() throws Exception {
        Screen s = Screen.launch();
        assertTrue(s.activity() instanceof LoginActivity);
        // The service is running and a connection exists, but it is not online yet because nobody
        // has logged in.
        assertTrue(EChatService.imRunning);
        assertFalse(EChatSessionManager.getConnection().isOnLine());
    }

    @Test
    public void autoLoginWithSavedCredentialsOpensTheConsole() throws Exception {
        // switch2 is checked before Login is left, and the later launch logs in with these saved
        // credentials without any typing.
        Screen s = Screen.launch().perform("type:text1=ddt01", "type:text2=123456", "click:switch2", "back");
        // leaving Login offline ends the app (MyAPP.exit): session and service stopped, the process killed
        assertNull(EChatSessionManager.getConnection());
        assertFalse(EChatService.imRunning);
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // After the kill, launching again logs in uid 1 from the saved account and password alone.
        s.perform("launch", "wait:2");
        assertTrue(s.activity() instanceof MainActivity);
        assertEquals(1, EChatSessionManager.getConnection().getAccountManager().getCurrentUser().uid);
    }

    @Test
    public void autoLoginWithTheSessionGoneOpensLogin() throws Exception {
        Screen.launch().perform("type:text1=ddt01", "type:text2=123456", "click:switch2", "back");
        // The splash is only created here, so that the session can be stopped before it starts and
        // resumes.
        ActivityController<WelcomeActivity> splash = Robolectric.buildActivity(WelcomeActivity.class).create();
        EChatSessionManager.getConnection().stop(); // no session when the splash ends
        splash.start().resume().visible();
        // Idling the main looper for three seconds runs the splash's delayed work. The next
        // started activity is read from the application's shadow because this splash was not
        // launched through Screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(splash.get().getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedAutoLoginFallsBackToLogin() throws Exception {
        // The saved password 654321 is refused on launch, and Login shows it again with switch2
        // still checked.
        Screen s = Screen.launch().perform("type:text1=ddt01", "type:text2=654321", "click:switch2", "back",
                "launch", "wait:2");
        assertTrue(s.activity() instanceof LoginActivity);
        assertEquals("654321", ((TextView) s.find("text2")).getText().toString());
        assertTrue(((CheckBox) s.find("switch2")).isChecked());
    }

    @Test
    public void alreadyOnlineGoesToTheConsole() throws Exception {
        // ddt02 logs in without switch2, and "back" leaves the session online, which the next
        // launch finds.
        Screen s = Screen.launch().perform("type:text1=ddt02", "type:text2=666888", "click:btn1", "wait:1", "back");
        assertTrue(EChatSessionManager.getConnection().isOnLine());

        s.perform("launch");
        assertTrue(s.activity() instanceof MainActivity);
    }
}
