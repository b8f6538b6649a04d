/*
 * Starts the example game against StubAdServer and checks the whole init path. The game's listener
 * gets its progress and a true result, every unit file on disk matches the server's creative byte
 * for byte, and a gg_download event reaches the server with the theme and a non-negative duration.
 * The test then asks DownloadJob for a unit the server lacks and expects false.
 */
package com.greedygame.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.greedygame.android.example.ExampleGameActivity;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.jobs.DownloadJob;
import com.greedygame.stub.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    @Test
    public void initDownloadsEachUnitReportsProgressThenDoneAndTheDownloadEventAndAFailedUnitTellsFalse() throws Exception {
        final StubAdServer stub = Harness.stub();
        ExampleGameActivity game = Harness.startGame(stub);

        // Exactly one progress report, of 50, is expected before done becomes TRUE.
        assertEquals(Arrays.asList(50f), game.progress);
        assertEquals(Boolean.TRUE, game.done);
        for (String unit : ExampleGameActivity.UNITS) {
            assertArrayEquals(Files.readAllBytes(new File("stubs/creatives", unit).toPath()),
                    Files.readAllBytes(new File(GlobalSingleton.getInstance().getUnitLocalPath(unit)).toPath()));
        }
        // The event job runs in the background, so the test waits until the server has received
        // the post.
        Harness.await(() -> !Harness.posts(stub, "event", "gg_download").isEmpty());
        Map<String, String> event = Harness.posts(stub, "event", "gg_download").get(0);
        assertEquals("/v1.5/example-game/event", event.get("path"));
        assertEquals("theme-example-game", event.get("theme_id"));
        // Only the sign is checked, since the duration depends on how long the process has been
        // alive.
        assertTrue(Long.parseLong(event.get("duration")) >= 0);

        // Cleared so the wait below sees only the result of the new job.
        game.done = null;
        // The server has no missing.png, so the download fails and the listener receives false.
        new DownloadJob(new String[]{"missing.png"}, GreedyGameAgent.FETCH_TYPE.DOWNLOAD_BY_PATH, game).execute();
        Harness.await(() -> game.done != null);
        assertEquals(Boolean.FALSE, game.done);
        stub.stop();
    }
}
