/*
 * Covers the settings screen opened from a logged-in console, the upgrade check and download it
 * starts, and how its two dialog types come back. Three tests go through openSettings() and Screen
 * steps. The check tests set the build the upgrade answer carries through World before they check.
 * The download test makes its last tap outside Screen's steps and pumps by itself until the
 * installer intent is queued. The dialog test uses a bare FragmentActivity and needs no login.
 */
package com.ixlanex.ptt.ddt.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.ixlanex.ptt.ddt.LoginActivity;
import com.ixlanex.ptt.ddt.R;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;
import com.ixlanex.ptt.ddt.dialog.AskDialog;
import com.ixlanex.ptt.ddt.dialog.InfoDialog;
import com.ixlanex.ptt.ddt.utils.MyApk;

import com.ixlanex.ptt.ddt.MainActivityTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.concurrent.Callable;

import standin.AndroidSystem;
import standin.Screen;
import standin.World;

/** Settings: account, upload switch, logout, version badge and the upgrade. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * Set by openSettings(); the dialog test does not use it.
     */
    private Screen s;

    @After
    public void shutdown() throws Exception {
        AndroidSystem.shutdown();
    }

    private void openSettings() throws Exception {
        // Each caller starts from a fresh login, because the @After shutdown ends the session
        // after every test.
        s = MainActivityTest.login().perform("click:btn1");
    }

    @Test
    public void showsAccountAndNewVersionBadgeKeepsTheUploadSwitchAndLogsOut() throws Exception {
        openSettings();
        // text1 shows the logged-in account.
        assertEquals("ddt01", ((TextView) s.find("text1")).getText().toString());
        assertTrue(s.render().contains("New!")); // the upgrade server has build 9, the app is 8
        s.perform("click:layout2");
        // The setting is read back from the stored user config with true as the default, so false
        // proves the tap both switched upload off and stored it.
        assertFalse(EchatUserConfig.startWork(s.activity()).isTrue(SettingsFragment.CONFIG_UPLOADLOACTION, true));
        // btn2 logs out. The extra second gives Screen time to open the login activity the app
        // starts.
        s.perform("click:btn2", "wait:1");
        // Screen.activity() is the top of Screen's stack, which Screen.follow() fills from the
        // activities the app starts.
        assertTrue(s.activity() instanceof LoginActivity);
    }

    @Test
    public void withoutANewerBuildTheCheckSaysSoAndTheBadgeGoes() throws Exception {
        openSettings();
        // The upgrade answer now carries the app's own build 8, so the check must find nothing
        // newer.
        World.get().upgrade().put("versionCode", 8);
        // layout4 runs the check by hand, and the wait gives its answer time to arrive before the
        // toast is read.
        s.perform("click:layout4", "wait:1");
        assertEquals(s.activity().getString(R.string.tip_settings_update_notneedupdate), s.toast());
        s.perform("click:btn1", "click:btn1"); // close, open again
        // The badge is checked on a freshly opened settings screen, not on the one the check ran
        // on.
        assertFalse(s.render().contains("New!"));
    }

    @Test
    public void aNewerBuildIsDownloadedWithProgressAndHandedToTheInstaller() throws Exception {
        openSettings();
        // With the default build 9 the check asks first. Its dialog's text1 is found before the
        // settings' own text1, because Screen.find searches the top window first.
        s.perform("click:layout4");
        assertEquals(s.activity().getString(R.string.tip_settings_update_dialogtip),
                ((TextView) s.find("text1")).getText().toString());
        // Yes, without a step: a step's settling would start (and so drop) the installer's intent
        s.find("btn2").performClick();
        final Application app = RuntimeEnvironment.getApplication();
        // Pumps the looper and the service for up to five seconds until some activity start is
        // queued; the download runs in the meantime.
        assertTrue(AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(app).peekNextStartedActivity() != null;
            }
        }));
        // get rather than peek, so the intent is taken off the queue.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The file the intent points to must hold the whole download, 16384 bytes.
        assertEquals(16384, new File(install.getData().getPath()).length());
        // getLatestDialog keeps the last dialog after it is dismissed, so its progress view is
        // found while isShowing is false.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.progress)); // the download dialog, shown
        assertFalse(ShadowDialog.getLatestDialog().isShowing()); // and closed at the end
        // The singleton's progress is left at 100 once the download has ended.
        assertEquals(100, MyApk.getInstance().current);
    }

    @Test
    public void theAskAndInfoDialogsAreShownAgainWhenTheActivityIsRecreated() throws Exception {
        // A plain FragmentActivity is enough, since both dialogs are shown through its support
        // fragment manager.
        ActivityController<FragmentActivity> c = Robolectric.buildActivity(FragmentActivity.class).setup();
        AskDialog.newInstance(R.string.updatetip, R.string.ok, R.string.checkupgrade, null)
                .show(c.get().getSupportFragmentManager(), "ask");
        InfoDialog.newInstance(R.string.tip_settings_update_notneedupdate, R.string.ok)
                .show(c.get().getSupportFragmentManager(), "info");
        // recreate destroys the activity and builds a new one from its saved state, so the texts
        // below show only if the dialog fragments restore them.
        c.recreate();
        // c.get() now returns the new activity instance, not the one the dialogs were shown on.
        assertEquals(c.get().getString(R.string.updatetip), text(c.get(), "ask"));
        assertEquals(c.get().getString(R.string.tip_settings_update_notneedupdate), text(c.get(), "info"));
    }

    private static String text(FragmentActivity activity, String tag) {
        // The fragment is found again by the tag it was shown with. A fragment or dialog that was
        // not restored makes this throw rather than return null.
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        return ((TextView) dialog.getDialog().findViewById(R.id.text1)).getText().toString();
    }
}
