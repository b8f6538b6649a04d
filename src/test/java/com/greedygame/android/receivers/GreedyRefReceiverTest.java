/*
 * Checks the install-referrer receiver. A broadcast with no referrer extra is ignored. One with a
 * URL-encoded referrer is decoded and posted once as an INSTALL_REFERRER event, with each pair as
 * a field plus the package name; it is also passed to observers and kept for getReferrer.
 */
package com.greedygame.android.receivers;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.greedygame.android.Harness;
import com.greedygame.android.example.ExampleGameActivity;
import com.greedygame.stub.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GreedyRefReceiverTest {

    @Test
    public void referrerIsReportedWithItsPairsObservedAndKeptAndOneWithoutExtraIsNot() throws Exception {
        final StubAdServer stub = Harness.stub();
        ExampleGameActivity game = Harness.startGame(stub);
        final List<Object> observed = new CopyOnWriteArrayList<Object>();
        GreedyRefReceiver.getObservable().addObserver((observable, referrer) -> observed.add(referrer));

        // Sent first, this broadcast carries no referrer extra.
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER"));
        game.sendBroadcast(new Intent("com.android.vending.INSTALL_REFERRER")
                .putExtra("referrer", "utm_source%3Dstore%26utm_campaign%3Dspring"));
        Harness.await(() -> !Harness.posts(stub, "event", "INSTALL_REFERRER").isEmpty());

        // After the first post arrives, a short pause lets any second post arrive too, so the
        // count of one is meaningful.
        Thread.sleep(300);
        List<Map<String, String>> posts = Harness.posts(stub, "event", "INSTALL_REFERRER");
        assertEquals(1, posts.size());
        assertEquals("store", posts.get(0).get("utm_source"));
        assertEquals("spring", posts.get(0).get("utm_campaign"));
        assertEquals("com.greedygame.android", posts.get(0).get("package_name"));
        assertEquals(1, observed.size());
        // Observers get the decoded string, not the encoded extra.
        assertEquals("utm_source=store&utm_campaign=spring", observed.get(0));
        assertEquals("utm_source=store&utm_campaign=spring", GreedyRefReceiver.getReferrer(game));
        stub.stop();
    }
}
