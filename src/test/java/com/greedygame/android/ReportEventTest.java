/*
 * Drives an ad window through create, pause, stop and destroy. It checks that an ad-open and an
 * ad-close event are each posted to the stub server with the theme, unit, a zero retry count and a
 * numeric timestamp, and that both are written to the event log. It then round-trips a report job
 * through its serializer and checks that the request URL and value survive.
 */
package com.greedygame.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.content.Intent;
import android.util.Pair;

import com.greedygame.android.example.ExampleGameActivity;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.jobqueue.GGReportEventJobSerializer;
import com.greedygame.android.jobs.ReportEventJob;
import com.greedygame.android.network.GreedyAPI;
import com.greedygame.stub.StubAdServer;
import com.path.android.jobqueue.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ReportEventTest {

    @Test
    public void openAndCloseAreReportedAndWrittenAndAReportJobSurvivesTheSerializer() throws Exception {
        final StubAdServer stub = Harness.stub();
        ExampleGameActivity game = Harness.startGame(stub);
        // The extras name the unit, its saved creative path and its engage URL on the stub server,
        // and isFloat false marks the window as not floating.
        Intent intent = new Intent(game, AdHeadActivity.class)
                .putExtra("localpath", GlobalSingleton.getInstance().getUnitLocalPath("native_bg.png"))
                .putExtra("url", stub.apiPath() + "/engage/native_bg")
                .putExtra("unit_id", "native_bg")
                .putExtra("isFloat", false);

        // Running the activity through its whole lifecycle in one go gives it the chance to report
        // both the open and the close.
        Robolectric.buildActivity(AdHeadActivity.class, intent).setup().pause().stop().destroy();

        for (final String event : new String[]{"gg_adopen", "gg_adclose"}) {
            Harness.await(() -> !Harness.posts(stub, "event", event).isEmpty());
            Map<String, String> post = Harness.posts(stub, "event", event).get(0);
            assertEquals("/v1.5/example-game/event", post.get("path"));
            assertEquals("theme-example-game", post.get("theme_id"));
            assertEquals("native_bg", post.get("unit"));
            assertEquals("0", post.get("retry"));
            // Long.valueOf throws on a non-numeric ts, and that is the real check; assertNotNull
            // only holds the parsed result.
            assertNotNull(Long.valueOf(post.get("ts")));
        }
        // The log rows are named adopen and adclose, without the gg_ prefix that the posted events
        // carry.
        Harness.await(() -> Harness.rows("SELECT event FROM eventlog WHERE event IN (?, ?)", "adopen", "adclose")
                .size() == 2);

        List<Pair<String, String>> pairs = Arrays.asList(new Pair<String, String>("theme_id", "t1"),
                new Pair<String, String>("unit", "u1"));
        GGReportEventJobSerializer serializer = new GGReportEventJobSerializer();
        ReportEventJob job = new ReportEventJob(GreedyAPI.apiEvent("gg_adopen", pairs), new Params(10));
        ReportEventJob back = serializer.deserialize(serializer.serialize(job));
        assertEquals(job.api.url, back.api.url);
        assertEquals(job.api.value, back.api.value);
        stub.stop();
    }
}
