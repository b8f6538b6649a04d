/*
 * Checks a button made in code against the stub server. Fetching a known unit tells the listener
 * true and applies the served width and left margin, and a touch opens the ad window for that unit
 * as not floating. The listener hears false for an unknown unit or a missing creative, and true
 * for a creative whose name has no extension.
 */
package com.greedygame.android.native_elements;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.greedygame.android.AdHeadActivity;
import com.greedygame.android.Harness;
import com.greedygame.android.example.ExampleGameActivity;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.stub.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class GreedyButtonTest {

    /** What the listener of a new button hears for the unit. */
    private static Boolean incent(ExampleGameActivity game, String unit) throws Exception {
        // Each call builds a new button, so results from earlier fetches cannot mix with this one;
        // a thread-safe list takes the callback.
        final List<Boolean> told = new CopyOnWriteArrayList<Boolean>();
        new GreedyButton(game).getIncent(unit, told::add);
        Harness.await(() -> !told.isEmpty());
        return told.get(0);
    }

    @Test
    public void buttonMadeInCodeLoadsTheUnitAPressOpensTheWindowAndFailedFetchesTellTheListener() throws Exception {
        StubAdServer stub = Harness.stub();
        ExampleGameActivity game = Harness.startGame(stub);
        GreedyButton button = new GreedyButton(game);
        final List<Boolean> told = new CopyOnWriteArrayList<Boolean>();

        button.getIncent("button_unit", told::add);
        Harness.await(() -> !told.isEmpty());
        assertEquals(Boolean.TRUE, told.get(0));
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) button.getLayoutParams();
        assertEquals(96, params.width);
        assertEquals(10, params.leftMargin);

        long now = SystemClock.uptimeMillis();
        // A single ACTION_DOWN is enough to start the window; no ACTION_UP is sent.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // Robolectric records started activities instead of launching them, so the intent can be
        // read back.
        Intent intent = shadowOf(game).getNextStartedActivity();
        assertEquals(AdHeadActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("button_unit", intent.getStringExtra("unit_id"));
        assertEquals(stub.apiPath() + "/engage/button_unit", intent.getStringExtra("url"));
        assertFalse(intent.getBooleanExtra("isFloat", true));

        // An unknown unit, then a creative that is not there, then one whose name has no extension.
        assertEquals(Boolean.FALSE, incent(game, "no_such_unit"));
        // The unit JSON body is left open, so each case appends its creative URL, the closing
        // quote and the brace.
        String unit = "{\"checksum\":\"0\",\"url\":\"e\",\"width\":1,\"height\":1,\"x\":0,\"y\":0,\"creative\":\"";
        // Pointing the SDK at a server that answers every request with this body makes any unit
        // name resolve to it.
        Harness.pointAt(Harness.serve(200, unit + stub.apiPath() + "/creatives/missing.png\"}"));
        assertEquals(Boolean.FALSE, incent(game, "missing"));
        Harness.pointAt(Harness.serve(200, unit + stub.apiPath() + "/engage/plain\"}"));
        assertEquals(Boolean.TRUE, incent(game, "plain"));
        // With no extension in the unit name, the creative is saved under the bare name.
        assertTrue(new File(GlobalSingleton.getInstance().getUnitLocalPath("plain")).isFile());
        stub.stop();
    }
}
