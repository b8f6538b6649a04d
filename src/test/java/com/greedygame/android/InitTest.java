/*
 * Checks what init does against the stub server: the listener reports success, the theme from the
 * response is stored and the download-event flag is set. It also checks that an init beacon is
 * posted and that an init row lands in the event log.
 */
package com.greedygame.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.greedygame.android.example.ExampleGameActivity;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.stub.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class InitTest {

    @Test
    public void initStoresThemeSendsBeaconAppliesEventsAndWritesInitRow() throws Exception {
        final StubAdServer stub = Harness.stub();
        ExampleGameActivity game = Harness.startGame(stub);

        GlobalSingleton globals = GlobalSingleton.getInstance();
        assertEquals(Boolean.TRUE, game.done);
        assertEquals("theme-example-game", globals.getIncomingTheme());
        assertTrue(globals.getDownloadEventFlag());
        // The beacon is posted asynchronously, so the test waits for a POST whose b_id is init
        // before reading its fields.
        Harness.await(() -> !Harness.posts(stub, "b_id", "init").isEmpty());
        Map<String, String> beacon = Harness.posts(stub, "b_id", "init").get(0);
        assertEquals("/v1.5/beacon", beacon.get("path"));
        assertEquals("example-game", beacon.get("game_id"));
        assertTrue(beacon.get("beacon").contains("\"b_verbosity\":2"));

        // The condition holds only when the count of init rows is exactly one.
        Harness.await(() -> Harness.rows("SELECT event FROM eventlog WHERE event = ?", "init").size() == 1);
        stub.stop();
    }
}
