/*
 * Checks that event sync pointed at a URL the stub server does not serve leaves an inserted
 * event's row at zero in index 0. Meanwhile index 2 of that row rises to at least one.
 */
package com.greedygame.android.sql;

import static com.greedygame.android.sql.DeathStarTest.row;
import static org.junit.Assert.assertEquals;

import com.greedygame.android.Harness;
import com.greedygame.stub.StubAdServer;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DeathStarFailureTest {

    @Test
    public void failingServerRaisesTries() throws Exception {
        StubAdServer stub = Harness.stub();
        Harness.startGame(stub);
        // As in DeathStarTest: the sync that init's timer starts finishes before this timer starts.
        Harness.await(() -> row("init")[0] != 0);
        // The event is inserted only after the init sync is done, so only the failing sync can act
        // on it.
        new GGDungoenMaster().insertEvent("adclose", 99L);

        DeathStarManager.getInstance().setValues(new JSONObject()
                .put("type", "all").put("batch", 1).put("url", stub.apiPath() + "/nowhere"));
        Harness.await(() -> row("adclose")[2] >= 1);
        assertEquals(0, row("adclose")[0]);
        stub.stop();
    }
}
