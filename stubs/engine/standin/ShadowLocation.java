package standin;

import com.ixlanex.echat.hal.Location;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of the engine's hal.Location: a position report goes to the engine
 * stand-in, which keeps it in World for the location server.
 */
@Implements(Location.class)
public class ShadowLocation {

    @Implementation
    public static void notityLocationsInfo(double latitude, double longitude, double accuracy, int type) {
        ShadowEchatJNI.report(latitude, longitude, accuracy, type);
    }
}
