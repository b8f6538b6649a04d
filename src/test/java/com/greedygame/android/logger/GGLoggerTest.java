/*
 * Checks that the shared logger, with file writing enabled, writes nothing to a file until a
 * directory and file name are set. After that it writes records with their level tag.
 */
package com.greedygame.android.logger;

import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.Harness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class GGLoggerTest {

    @Test
    public void recordsReachTheFileOnlyOnceItIsEnabledAndOpened() throws Exception {
        GreedyGameAgent.gameActivity = Robolectric.buildActivity(Activity.class).get();
        File dir = Files.createTempDirectory("gglogger").toFile();
        final File file = new File(dir, "records.txt");
        GGLogger logger = GGLogger.getLogger();

        logger.setFileWriteEnabled(true);
        logger.i("before open");
        // The thread handles records in order: once this one is in logcat, the first has been handled.
        logger.i("handled");
        Harness.await(() -> ShadowLog.getLogsForTag("GreedyGameAgent").stream().anyMatch(log -> log.msg.equals("handled")));
        logger.setFilePath(dir.getPath());
        // The directory is set before the file name that is opened in it.
        logger.refreshLogFile("records.txt");
        logger.e("after open");
        Harness.await(() -> new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)
                .contains("[ERROR] after open"));
        // The earlier record must be absent, which shows it was not held back and written once the
        // file opened.
        assertFalse(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).contains("before open"));
    }
}
