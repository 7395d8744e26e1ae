/*
 * Runs MyApk's check and download against the answers World holds, and waits for each one by
 * pumping. check() and download() give MyApk listeners that only store what arrives in fields,
 * then pump until that field is set. A callback that fails or never comes therefore shows as a
 * false pumpUntil after five seconds. JUnit builds a new instance for each test, so these fields
 * start empty every time, and the test that checks twice clears answer itself.
 */
package com.ixlanex.ptt.ddt.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

import standin.AndroidSystem;
import standin.World;

/**
 * The upgrade check and download (MyApk) against the upgrade server stand-in; the app is
 * versionCode 8.
 */
@RunWith(RobolectricTestRunner.class)
public class MyApkTest {

    private Application app;
    private MyApk.VersionInfo answer;
    private String downloaded;
    private long progress;

    /**
     * Runs before every test, so each starts with a fresh server, a fresh service and the granted
     * permissions.
     */
    @Before
    public void boot() throws Exception {
        app = RuntimeEnvironment.getApplication();
        AndroidSystem.boot(app);
    }

    private void check() throws Exception {
        MyApk.getInstance().checkVersion(app, new MyApk.CheckResultLisenter() {
            public void onCheckResult(MyApk.VersionInfo versionInfo) {
                answer = versionInfo;
            }

            // Errors are ignored, so an error leaves answer null and the wait in check() fails.
            public void onError(String msg) {
            }

            public void onStart() {
            }

            public void isDownLoading() {
            }
        });
        assertTrue(AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                return answer != null;
            }
        }));
    }

    private void download(boolean install) throws Exception {
        // The install flag is passed on; with true, the app itself must start the installer, which
        // the first test checks.
        MyApk.getInstance().downLoadFile("", new MyApk.DownLoadLisenter() {
            public void onDownLoad(String path) {
                downloaded = path;
            }

            public void onDownLoading(long current, long total) {
                progress = current;
            }

            public void onError(String msg) {
            }
        }, install, app);
        assertTrue(AndroidSystem.pumpUntil(new Callable<Boolean>() {
            public Boolean call() {
                return downloaded != null;
            }
        }));
    }

    @Test
    public void newerBuildIsAnnouncedDownloadedAndHandedToTheInstaller() throws Exception {
        check();
        // The server's build 9 against the app's 8 sets needUpdate and the download URL.
        assertTrue(answer.needUpdate);
        assertEquals("http://upgrade.vendor.example/ddt.apk", answer.downLoadUrl);
        assertTrue(MyApk.getInstance().hasNewVersion());
        download(true);
        // The last progress value is 100 while the file holds 16384 bytes, so current is not a
        // byte count here.
        assertEquals(100, progress);
        assertEquals(16384, new File(downloaded).length());
        // The installer intent must point at exactly the downloaded path.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(downloaded, install.getData().getPath());
    }

    @Test
    public void aDownloadLeftUninstalledLetsTheNextCheckRun() throws Exception {
        check();
        download(false);
        // Cleared so that the wait in the second check() can end only on a new answer.
        answer = null;
        check(); // not only told that a download is still running
        assertTrue(answer.needUpdate);
    }

    @Test
    public void sameBuildIsEqual() throws Exception {
        // The server build is set equal to the app's 8.
        World.get().upgrade().put("versionCode", 8);
        check();
        assertFalse(answer.needUpdate);
        assertFalse(MyApk.getInstance().hasNewVersion());
    }
}
