/*
 * Tests helper functions, each on a fresh temp directory. deleteChild removes every child except
 * the named file and DEBUG, and delete removes a whole tree. The checksum is an MD5 hex string, or
 * null for a missing file. LogI prints only once debug is on, and startLogging also copies records
 * to a log file in the SDK's active path.
 */
package com.greedygame.android.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.greedygame.android.GreedyGameAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private File dir;

    @Before
    public void setUp() throws Exception {
        // Each test starts with a new static game activity, which is only created and not set up.
        GreedyGameAgent.gameActivity = Robolectric.buildActivity(Activity.class).get();
        dir = Files.createTempDirectory("utilities").toFile();
    }

    @Test
    public void deleteChildKeepsExceptAndDebugAndDeleteRemovesAWholeTree() throws Exception {
        new File(dir, "units").mkdir();
        for (String name : new String[]{"units/a.png", "Keep.gif", "DEBUG", "old.png"}) {
            new File(dir, name).createNewFile();
        }
        // The kept name differs in case from Keep.gif, so the match ignores case. The units folder
        // and old.png are removed, while DEBUG stays although it is not named.
        Utilities.deleteChild(dir.getPath(), "keep.GIF");
        assertEquals(new HashSet<String>(Arrays.asList("Keep.gif", "DEBUG")), new HashSet<String>(Arrays.asList(dir.list())));

        Utilities.delete(dir.getPath());
        assertFalse(dir.exists());
    }

    @Test
    public void checksumIsTheFilesMd5HexOrNullWhenMissing() throws Exception {
        File file = new File(dir, "creative.gif");
        Files.write(file.toPath(), "hello".getBytes(StandardCharsets.UTF_8));
        // The expected value is the MD5 digest of the five bytes written, as 32 lowercase hex
        // digits.
        assertEquals("5d41402abc4b2a76b9719d911017c592", Utilities.getFileCheckSum(file.getPath()));
        assertNull(Utilities.getFileCheckSum(new File(dir, "missing.gif").getPath()));
    }

    @Test
    public void logIWritesOnlyInDebugAndStartLoggingCopiesToLogsnik() throws Exception {
        // Debug is still off here, so this message must not appear under the tag.
        Utilities.LogI("before debug");
        Utilities.setDebug(true);
        Utilities.LogI("in debug");
        assertEquals(Arrays.asList("in debug"), ShadowLog.getLogsForTag("GreedyGame Agent").stream()
                .map(log -> log.msg).collect(java.util.stream.Collectors.toList()));

        // The storage permission and the context are set up before file logging is started.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GlobalSingleton.getInstance().setContext(GreedyGameAgent.gameActivity);
        Utilities.startLogging();
        Utilities.LogE("to the file");
        File log = new File(GlobalSingleton.getInstance().getActivePath(), "logsnik.log");
        String text = new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
        assertTrue(text.contains("GreedyGame Agent : to the file"));
        // Besides the record, the file also gets a line containing Model.
        assertTrue(text.contains("Model : "));
    }
}
