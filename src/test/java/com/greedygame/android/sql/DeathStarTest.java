package com.greedygame.android.sql;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.greedygame.android.Harness;
import com.greedygame.android.jobqueue.GreedyJobManager;
import com.greedygame.android.jobs.SyncJobDB;
import com.greedygame.stub.StubAdServer;
import com.path.android.jobqueue.JobStatus;
import com.path.android.jobqueue.Params;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.stream.LongStream;

@RunWith(RobolectricTestRunner.class)
public class DeathStarTest {

    /** syncedat, queued and tries of the event's row, or null. */
    static long[] row(String event) {
        List<List<String>> rows = Harness.rows("SELECT syncedat, queued, tries FROM eventlog WHERE event = ?", event);
        return rows.isEmpty() ? null : rows.get(0).stream().mapToLong(Long::parseLong).toArray();
    }

    @Test
    public void rowsWrittenBySyncJobDBAreSentToTheServerAndMarkedSynced() throws Exception {
        final StubAdServer stub = Harness.stub();
        Harness.startGame(stub);
        // The SDK's shared helper closes its database after each call, from several threads: let the
        // sync that init's timer starts finish, then the jobs up to this one, before syncing here.
        Harness.await(() -> row("init")[0] != 0);
        Params params = new Params(1);
        params.setPersistent(true);
        long id = GreedyJobManager.getInstance().addJob(new SyncJobDB("adopen", 1234L, params));
        Harness.await(() -> LongStream.rangeClosed(1, id).allMatch(
                job -> GreedyJobManager.getInstance().getJobStatus(job, true) == JobStatus.UNKNOWN));

        DeathStarManager.getInstance().startDeathStarSyncing();
        Harness.await(() -> row("adopen")[0] != 0);

        boolean sent = false;
        for (Map<String, String> post : Harness.posts(stub, "path", "/v1.5/example-game/deathstar")) {
            sent |= post.get("deathstar").contains("\"event\":\"adopen\",\"createdat\":1234");
        }
        assertTrue(sent);
        assertEquals(0, row("adopen")[1]);
        stub.stop();
    }
}
