package standin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Run by {@link Start}, not by the test suite: launches the console and prints what the screen shows at the start
 * and after each step of the system property {@code start.steps} (one a line; see {@link Screen} for the steps).
 */
@RunWith(RobolectricTestRunner.class)
public class StartConsole {
    @Test
    public void run() throws Exception {
        Screen screen = Screen.launch();
        System.out.print("== start\n" + screen.render());
        for (String step : System.getProperty("start.steps", "").split("\n")) {
            if (step.trim().length() > 0) {
                screen.perform(step.trim());
                System.out.print("== " + step.trim() + "\n" + screen.render());
            }
        }
    }
}
