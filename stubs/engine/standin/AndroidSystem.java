package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.ixlanex.echat.api.EChatSessionManager;
import com.ixlanex.echat.core.EChatService;
import com.ixlanex.ptt.ddt.audio.AudioContext;
import com.ixlanex.ptt.ddt.data.EchatUserConfig;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Plays the part of the Android system that Robolectric leaves out: starts the stand-in server,
 * grants the manifest's permissions, creates EChatService and lets bindService reach its binder,
 * hands the service its start intents, and feeds device location fixes.
 */
public class AndroidSystem {

    private static Application app;
    private static ServiceController<EChatService> service;
    private static int startId;

    /**
     * Call once per test (or start) with the application, before the SDK starts. The engine starts
     * afresh on a fresh world.
     */
    public static void boot(Application application) throws Exception {
        app = application;
        ShadowEchatJNI.reset();
        // the app's preferences holder and audio context go with its process (each keeps the first context it is given)
        ReflectionHelpers.setStaticField(EchatUserConfig.class, "instance", null);
        ReflectionHelpers.setStaticField(AudioContext.class, "smInstance", null);
        StandInServer.start();
        String[] permissions = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
        if (permissions != null) {
            shadowOf(app).grantPermissions(permissions);
        }
        // the device's SIM, which the upgrade check sends as MSIS
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("460001234567890");
        // as on Android, unbinding does not report a disconnection
        shadowOf(app).setUnbindServiceCallsOnServiceDisconnected(false);
        createService();
    }

    private static void createService() {
        service = Robolectric.buildService(EChatService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, EChatService.class),
                service.get().onBind(null));
    }

    /**
     * Hands every pending start of EChatService to onStartCommand (a stop destroys it, a later start
     * creates it again) and runs the main looper until both are idle.
     */
    public static void pump() {
        do {
            Intent intent;
            while ((intent = shadowOf(app).getNextStoppedService()) != null) {
                if (service != null && isEChatService(intent)) {
                    service.destroy();
                    service = null;
                }
            }
            while ((intent = shadowOf(app).getNextStartedService()) != null) {
                if (isEChatService(intent)) {
                    if (service == null) {
                        createService();
                    }
                    service.get().onStartCommand(intent, 0, ++startId);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (shadowOf(app).peekNextStartedService() != null);
    }

    /**
     * Ends the app's process as far as its screens and the SDK go (the JVM lives on between tests): closes the open
     * activities, lets the SDK's login/logout threads end, logs out, stops the SDK session and its service.
     */
    public static void shutdown() throws InterruptedException {
        Screen.closeLive();
        for (Map.Entry<Thread, StackTraceElement[]> t : Thread.getAllStackTraces().entrySet()) {
            for (StackTraceElement frame : t.getValue()) {
                if (frame.getClassName().startsWith(EChatSessionManager.class.getName())
                        && t.getKey() != Thread.currentThread()) {
                    t.getKey().join(5000);
                    break;
                }
            }
        }
        EChatSessionManager session = EChatSessionManager.getConnection();
        if (session != null) {
            session.getEChatService().logout();
            pump();
            session.stop();
        }
        pump();
    }

    /** Pumps until the condition holds, for at most 5 seconds (other threads get the time); returns it. */
    public static boolean pumpUntil(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        pump();
        while (!condition.call() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            pump();
        }
        return condition.call();
    }

    /**
     * Another user (uid) starts or stops talking in his group; the console hears it when that group
     * is its current or a watched one. Returns whether it was heard.
     */
    public static boolean otherUserTalks(long uid, boolean start) {
        boolean heard = ShadowEchatJNI.hear(uid, start);
        pump();
        return heard;
    }

    private static boolean isEChatService(Intent intent) {
        ComponentName c = intent.getComponent();
        return EChatService.class.getName().equals(c != null ? c.getClassName() : intent.getAction());
    }

    /** A device fix at lat/lon from the GPS and the network provider, to every android.location listener. */
    public static void feedLocation(double lat, double lon) {
        ShadowLocationManager lm = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            Location fix = new Location(provider);
            fix.setLatitude(lat);
            fix.setLongitude(lon);
            fix.setAccuracy(10);
            fix.setTime(System.currentTimeMillis());
            fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
            lm.setProviderEnabled(provider, true);
            lm.simulateLocation(fix);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
