/*
 * Checks that a float ad layout fetches a unit after the example game finishes init against the
 * stub server. It shows the unit's GIF creative at the size and margins the server gives and keeps
 * a byte-identical copy on disk. Fetched a second time, it shows again without waiting.
 */
package com.greedygame.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.view.View;
import android.widget.FrameLayout;

import com.greedygame.android.ads_head.GifImageView;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.Utilities;
import com.greedygame.stub.StubAdServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FloatAdTest {

    @Test
    public void fetchShowsTheCreativeAtTheAdsSizeAndPlaceThenServesItFromCache() throws Exception {
        StubAdServer stub = Harness.stub();
        final FloatAdLayout ad = Harness.startGame(stub).floatAd;

        ad.fetchHeadAd("float_unit");
        // The fetch finishes asynchronously, so the looper is run until the layout holds exactly
        // one child view.
        Harness.await(() -> ad.getChildCount() == 1);

        assertNotNull(((GifImageView) ad.getChildAt(0)).getDrawable());
        assertEquals(View.VISIBLE, ad.getVisibility());
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ad.getLayoutParams();
        assertEquals(120, params.width);
        assertEquals(60, params.height);
        assertEquals(40, params.leftMargin);
        assertEquals(60, params.topMargin);
        // Matching checksums show that the saved file equals the served creative byte for byte.
        assertEquals(Utilities.getFileCheckSum("stubs/creatives/float_unit.gif"),
                Utilities.getFileCheckSum(GlobalSingleton.getInstance().getUnitLocalPath("float_unit.gif")));

        // The unit already held is shown again at once, with no request to wait for.
        ad.removeAllHeadAd();
        assertEquals(View.GONE, ad.getVisibility());
        ad.fetchHeadAd("float_unit");
        assertEquals(View.VISIBLE, ad.getVisibility());
        stub.stop();
    }
}
