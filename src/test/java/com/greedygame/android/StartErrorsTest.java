/*
 * Covers two failure paths that need no running game. Fetching a float ad or a button's incentive
 * before init throws AgentInitNotCalledException with a fixed message. A download whose body is
 * shorter than its declared Content-Length throws FileCorruptException without calling onDone.
 */
package com.greedygame.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.app.Activity;

import com.greedygame.android.exceptions.AgentInitNotCalledException;
import com.greedygame.android.exceptions.FileCorruptException;
import com.greedygame.android.native_elements.GreedyButton;
import com.greedygame.android.network.NetworkHandler;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class StartErrorsTest {

    @Test
    public void fetchingBeforeInitThrows() {
        // Only a plain activity is built here, and init is never called in this test.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        try {
            new FloatAdLayout(activity).fetchHeadAd("float_unit");
            fail("FloatAdLayout fetched before init");
        } catch (AgentInitNotCalledException expected) {
            assertEquals("GreedyGameAgent's init is not called", expected.getMessage());
        }
        try {
            new GreedyButton(activity).getIncent("button_unit", null);
            fail("GreedyButton fetched before init");
        } catch (AgentInitNotCalledException expected) {
            assertEquals("GreedyGameAgent's init is not called", expected.getMessage());
        }
    }

    @Test
    public void bodyShorterThanItsLengthIsCorrupt() throws Exception {
        // Port 0 lets the system pick a free port, which is read back later with getLocalPort.
        final ServerSocket server = new ServerSocket(0);
        Thread answer = new Thread() {
            public void run() {
                try (Socket socket = server.accept()) {
                    // The request is read and discarded, so the reply is sent after the client has
                    // written its request.
                    socket.getInputStream().read(new byte[1024]);
                    OutputStream out = socket.getOutputStream();
                    // The header promises 100 bytes but only ten digits follow. The socket then
                    // closes when the try block ends, leaving the body 90 bytes short.
                    out.write("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\n0123456789".getBytes(StandardCharsets.US_ASCII));
                    out.flush();
                } catch (Exception ignored) {
                }
            }
        };
        answer.start();
        File file = File.createTempFile("unit", ".png");
        final boolean[] done = {false};
        try {
            // download is expected to throw rather than return, so reaching the next line fails
            // the test.
            new NetworkHandler().download("http://127.0.0.1:" + server.getLocalPort() + "/unit", file.getPath(),
                    new NetworkHandler.FileDownloadInterface() {
                        public void progress(float fraction) {
                        }

                        public void onDone() {
                            done[0] = true;
                        }
                    });
            fail("a short body was taken whole");
        } catch (FileCorruptException expected) {
            // A corrupt download must not report completion.
            assertFalse(done[0]);
        } finally {
            server.close();
        }
    }
}
