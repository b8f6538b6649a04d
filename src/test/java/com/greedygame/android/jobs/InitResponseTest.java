/*
 * Checks that init reports failure for a 500 response and for a body that is not JSON. It also
 * checks that an init job given JSON with no theme tells its listener false exactly once, while
 * the theme stored by an earlier successful init stays.
 */
package com.greedygame.android.jobs;

import static org.junit.Assert.assertEquals;

import com.greedygame.android.Harness;
import com.greedygame.android.example.ExampleGameActivity;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.stub.StubAdServer;
import com.path.android.jobqueue.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InitResponseTest {

    @Test
    public void serverErrorBodyThatIsNotJsonOrResponseWithoutThemeTellsInitFailedAndKeepsTheTheme() throws Exception {
        // Each call points the SDK at a new server that always gives one response, and starts a
        // fresh game against it.
        assertEquals(Boolean.FALSE, Harness.startGame(Harness.serve(500, "down")).done);
        assertEquals(Boolean.FALSE, Harness.startGame(Harness.serve(200, "not json")).done);

        StubAdServer stub = Harness.stub();
        ExampleGameActivity game = Harness.startGame(stub);
        final List<Boolean> told = new ArrayList<Boolean>();
        InitJob job = new InitJob(ExampleGameActivity.GAME_ID, game, new InitJob.IInitListner2() {
            public void onDone(Boolean success) {
                told.add(success);
            }
        }, new Params(1));

        // onSuccess is called directly, so the listener has already been told by the time the
        // assertions run, and no request is made.
        job.onSuccess("{\"events\":{\"cached\":true}}");

        assertEquals(1, told.size());
        assertEquals(Boolean.FALSE, told.get(0));
        assertEquals("theme-example-game", GlobalSingleton.getInstance().getIncomingTheme());
        stub.stop();
    }
}
