/*
 * Checks the logon and logoff broadcasts. Logon is ignored when its path is outside the SDK's
 * gglog folder or its file name climbs out of it. A valid logon makes logger records land in that
 * file and stores the path and name, and logoff stops further records.
 */
package com.greedygame.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;

import com.greedygame.android.GreedyGameAgent;
import com.greedygame.android.Harness;
import com.greedygame.android.helper.GlobalSingleton;
import com.greedygame.android.helper.StorageSingleton;
import com.greedygame.android.logger.GGLogger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
public class GreedyLoggingReceiverTest {

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    @Test
    public void logonWritesRecordsToTheGivenFileInTheSdkFolderOnlyAndLogoffStops() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        GreedyGameAgent.gameActivity = game;
        // The allowed folder is gglog inside the SDK's active path; a temp directory serves as the
        // outside location.
        Path dir = Files.createDirectories(Paths.get(GlobalSingleton.getInstance().getActivePath(), "gglog"));
        Path outside = Files.createTempDirectory("gglog");
        game.sendBroadcast(new Intent("com.greedygame.logon").putExtra("path", outside.toString())
                .putExtra("filename", "gg.log"));
        // relativize gives a name made of .. segments, so resolving it under dir would point
        // outside.
        game.sendBroadcast(new Intent("com.greedygame.logon").putExtra("path", dir.toString())
                .putExtra("filename", dir.relativize(outside.resolve("up.log")).toString()));
        Harness.idle();
        // Neither rejected logon may create a file outside.
        assertFalse(Files.exists(outside.resolve("gg.log")) || Files.exists(outside.resolve("up.log")));
        final File file = new File(dir.toFile(), "gg.log");

        game.sendBroadcast(new Intent("com.greedygame.logon").putExtra("path", dir.toString())
                .putExtra("filename", "gg.log"));
        Harness.idle();
        GGLogger.getLogger().i("record while on");
        Harness.await(() -> file.exists() && read(file).contains("[INFO] record while on"));
        // New StorageSingleton instances read back the stored path and name, so the values outlive
        // the receiver call.
        assertEquals(dir.toString(), new StorageSingleton(game).getLogPath());
        assertEquals("gg.log", new StorageSingleton(game).getLogFileName());

        game.sendBroadcast(new Intent("com.greedygame.logoff"));
        Harness.idle();
        GGLogger.getLogger().i("record while off");
        // There is nothing to await for a record that must not appear, so a fixed pause gives the
        // logger time to act first.
        Thread.sleep(300);
        assertFalse(read(file).contains("record while off"));
    }
}
