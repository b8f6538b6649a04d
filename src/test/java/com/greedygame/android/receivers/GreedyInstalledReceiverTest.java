/*
 * Checks that a getack broadcast is answered with an ack broadcast carrying the package name and
 * SDK version, and that the exchange is logged.
 */
package com.greedygame.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.greedygame.android.Harness;
import com.greedygame.android.example.ExampleGameActivity;
import com.greedygame.stub.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GreedyInstalledReceiverTest {

    @Test
    public void getackIsAnsweredWithAnAckThatIsLogged() throws Exception {
        StubAdServer stub = Harness.stub();
        ExampleGameActivity game = Harness.startGame(stub);

        game.sendBroadcast(new Intent("com.greedygame.getack"));
        // Running the looper delivers the broadcast to its receiver.
        Harness.idle();

        // Every broadcast sent so far is scanned, and the last one with the ack action is kept.
        Intent ack = null;
        for (Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            ack = "com.greedygame.ack".equals(sent.getAction()) ? sent : ack;
        }
        assertEquals("com.greedygame.android", ack.getStringExtra("packagename"));
        assertEquals("7.5.5", ack.getStringExtra("sdkv"));
        // The log line arrives asynchronously, so the test waits for it.
        Harness.await(() -> ShadowLog.getLogsForTag("GreedyGameAgent").stream().anyMatch(
                log -> log.msg.equals("GETTING BACK INTENT com.greedygame.android: packname 7.5.5: sdk")));
        stub.stop();
    }
}
