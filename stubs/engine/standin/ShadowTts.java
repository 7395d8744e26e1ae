package standin;

import com.ixlanex.echat.hal.Tts;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the native half of the engine's hal.Tts: the engine takes note that a spoken prompt
 * ended and has nothing more to say.
 */
@Implements(Tts.class)
public class ShadowTts {

    @Implementation
    public static void notityTtsFinish() {
    }
}
