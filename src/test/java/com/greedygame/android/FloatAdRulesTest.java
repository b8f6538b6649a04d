/*
 * Checks three float-ad rules against StubAdServer. A creative already on disk with a matching MD5
 * is not downloaded again, and the caller's x and y become the layout margins. Fetching with
 * override keeps layout params the game set. removeAllHeadAd right after a fetch keeps the later
 * result from being shown.
 */
package com.greedygame.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.example.ExampleGameActivity;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.stub.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class FloatAdRulesTest {

    @Test
    public void matchingChecksumSkipsDownloadCallerPlacesAndRemoveDropsLateResult() throws Exception {
        StubAdServer stub = Harness.stub();
        ExampleGameActivity game = Harness.startGame(stub);

        // A creative on disk whose MD5 matches is used as it is.
        File creative = new File(GlobalSingleton.getInstance().getUnitLocalPath("button_unit.gif"));
        Files.copy(new File("stubs/creatives/button_unit.gif").toPath(), creative.toPath(),
                StandardCopyOption.REPLACE_EXISTING);
        // A fixed modification time marks the file; any rewrite would change it.
        creative.setLastModified(1000000L);
        final FloatAdLayout placed = new FloatAdLayout(game);
        placed.fetchHeadAd("button_unit", 5, 7);
        Harness.await(() -> placed.getChildCount() == 1);
        // The unchanged time shows that the creative was used without being downloaded again.
        assertEquals(1000000L, creative.lastModified());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) placed.getLayoutParams();
        // diX and diY from fetchHeadAd("button_unit", 5, 7) end up as the left and top margins.
        assertEquals(5, params.leftMargin);
        assertEquals(7, params.topMargin);

        // Overriding keeps the layout the game gave.
        final FloatAdLayout kept = new FloatAdLayout(game);
        kept.setLayoutParams(new FrameLayout.LayoutParams(300, 200));
        FloatAdLayout removed = new FloatAdLayout(game);
        removed.fetchHeadAd("float_unit");
        // The removal comes before that fetch's result can arrive.
        removed.removeAllHeadAd();
        kept.fetchHeadAd("float_unit", true);
        Harness.await(() -> kept.getChildCount() == 1);
        // The width of 300 set by the game survives the overriding fetch.
        assertEquals(300, kept.getLayoutParams().width);

        // Gives the removed view's fetch time to finish, then runs the pending main-thread work so
        // that any late result would be applied.
        Thread.sleep(500);
        Harness.idle();
        assertEquals(0, removed.getChildCount());
        assertEquals(View.GONE, removed.getVisibility());
        // Null layout params show that the late result was dropped and never laid out.
        assertNull(removed.getLayoutParams());
        stub.stop();
    }
}
