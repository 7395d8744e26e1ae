package standin;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The start example: runs the console in Robolectric, from its launcher activity, with the stand-ins, and prints what
 * the screen shows after each step given on the command line (see {@link StartConsole} for the steps).
 */
public class Start {
    public static void main(String[] args) {
        StringBuilder steps = new StringBuilder();
        for (String a : args) {
            steps.append(a).append('\n');
        }
        System.setProperty("start.steps", steps.toString());
        Result result = new JUnitCore().run(StartConsole.class);
        for (Failure f : result.getFailures()) {
            System.out.println("FAILED: " + f.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
