/*
 * Starts the example game against the stub server and lets it settle. It then prints the stored
 * theme, the download result and progress, each unit file's size and every POST the server
 * received. It asserts nothing and serves as a runnable demonstration.
 */
package com.greedygame.android.example;

import com.greedygame.android.Harness;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.stub.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;

/**
 * Runs the example game under Robolectric against the stand-in ad server and prints what came
 * back (README: mvn -B test -Dtest=ExampleGameRun).
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGameRun {

    @Test
    public void run() throws Exception {
        StubAdServer stub = Harness.stub();
        ExampleGameActivity game = Harness.startGame(stub);
        // The sleep and one more looper pass give downloads still in flight time to finish before
        // anything is printed.
        Thread.sleep(1000);
        Harness.idle();
        System.out.println("theme: " + GlobalSingleton.getInstance().getIncomingTheme());
        System.out.println("download done: " + game.done + ", progress: " + game.progress);
        for (String unit : ExampleGameActivity.UNITS) {
            File file = new File(GlobalSingleton.getInstance().getUnitLocalPath(unit));
            System.out.println("unit on disk: " + file + " (" + file.length() + " bytes)");
        }
        for (Map<String, String> post : stub.received()) {
            System.out.println("the stand-in received: " + post);
        }
        stub.stop();
    }
}
