/*
 * Tests how the app's socket reader joins frames that arrive in pieces and how it reacts to
 * headers with impossible lengths. The first test runs a ScamDevice that cuts each frame at
 * splitFramesAt bytes, then compares the list and bitmap the app builds with what the device
 * holds. The second test acts as the device itself through a bare ServerSocket and sends single
 * hand-built frames. Both tests watch the app's observer notifications, which startApp collects in
 * notified.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import device.ScamDevice;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** SocketClientService reading MNSP frames: split reads, and lengths it must refuse. */
@RunWith(RobolectricTestRunner.class)
public class FrameReassemblyTest {

    /**
     * Every argument the app passes to its observers, in arrival order; a copy-on-write list
     * because entries may be added from another thread while the test reads it.
     */
    private final List<Object> notified = new CopyOnWriteArrayList<>();

    /**
     * Each test starts the app itself, since this class does not extend DeviceTestBase, and
     * registers the collector before any socket opens.
     */
    private TheApp startApp() {
        TheApp app = AppHarness.start();
        app.exObservable.addObserver((o, arg) -> notified.add(arg));
        return app;
    }

    @Test
    public void framesSplitAcrossReadsAreJoined() throws Exception {
        File folder = Files.createTempDirectory("scam").toFile();
        // Twelve files with long names make the list text span more than two frames; their sizes,
        // 0 to 11 bytes, do not matter here.
        for (int i = 0; i < 12; i++)
            Files.write(new File(folder, "meeting_recording_of_the_week_" + i + ".mp4").toPath(), new byte[i]);
        ScamDevice device = new ScamDevice(folder, TheApp.SCAM_TCP_LISTEN_PORT, 29700);
        // Each frame the device sends is cut after 300 bytes, so the app must join every frame
        // from more than one read.
        device.splitFramesAt = 300;
        device.start();
        try {
            startApp();
            TheApp.startSocket("127.0.0.1");
            // Notification 1 together with a connected socket shows the link is up before any
            // command is written.
            assertTrue(AppHarness.waitFor(() -> notified.contains(1) && TheApp.mSocketClientService.isSocketConnected(), 3000));
            String expected = device.fileList();
            // 992 is taken as the most payload one frame carries, matching
            // badLengthsEndTheConnection, where 993 is refused.
            assertTrue("the list takes several frames", expected.length() > 2 * 992);
            TheApp.socketWrite("<CM>CGRFL</CM>".getBytes());
            // CGRFL asks for the file list, and notification 6 follows once mListFiles holds the
            // whole joined text.
            assertTrue(AppHarness.waitFor(() -> notified.contains(6), 3000));
            assertEquals(expected, TheApp.mSocketClientService.mListFiles);

            // the last frame's first read ends inside its payload's final 32 bytes: the rest of
            // the payload is still to come, as the header's 32 bytes are no payload
            device.splitFramesAt = expected.length() % 992 + 16;
            notified.clear();
            TheApp.socketWrite("<CM>CGRFL</CM>".getBytes());
            assertTrue(AppHarness.waitFor(() -> notified.contains(6), 3000));
            assertEquals(expected, TheApp.mSocketClientService.mListFiles);
            device.splitFramesAt = 300;

            // CGCRD asks for an image; the test expects notification 5 and a 360-pixel-wide bitmap
            // in mRawBitmap.
            TheApp.socketWrite("<CM>CGCRD</CM>".getBytes());
            assertTrue(AppHarness.waitFor(() -> notified.contains(5), 3000));
            Bitmap frame = TheApp.mSocketClientService.mRawBitmap;
            assertEquals(360, frame.getWidth());
        } finally {
            // Stopping in finally frees the listening port for the next test even when an
            // assertion fails.
            device.stop();
        }
    }

    /**
     * Builds one frame as the app reads it: a little-endian header of tag, a zero int, the payload
     * length as a short, a zero short, the announced total and the offset, followed by zeros up to
     * TheApp.MAX_BUFFER_SIZE; only the lengths are under test.
     */
    private static byte[] frame(int tag, int payloadLength, int totalLength, int offset) {
        ByteBuffer b = ByteBuffer.allocate(TheApp.MAX_BUFFER_SIZE).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(tag).putInt(0).putShort((short) payloadLength).putShort((short) 0).putInt(totalLength).putInt(offset);
        return b.array();
    }

    /** Sends one frame to the app and tells whether its read loop then ended (notification 2). */
    private boolean appStopsReadingAfter(ServerSocket server, byte[] frame) throws Exception {
        // Cleared first so a 2 left from an earlier connection cannot count; the accepted socket
        // stays open during the wait, so an end of reading comes from the frame and not from the
        // peer closing.
        notified.clear();
        TheApp.startSocket("127.0.0.1");
        try (Socket s = server.accept()) {
            OutputStream out = s.getOutputStream();
            out.write(frame);
            out.flush();
            return AppHarness.waitFor(() -> notified.contains(2), 3000);
        }
    }

    @Test
    public void badLengthsEndTheConnection() throws Exception {
        startApp();
        assertFalse("no socket yet", TheApp.mSocketClientService.isSocketConnected());
        // Reuse is set before bind so the port, just released by another test, can be bound again
        // at once; the app then connects to this server as it would to a device.
        try (ServerSocket server = new ServerSocket()) {
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), TheApp.SCAM_TCP_LISTEN_PORT));
            // a payload longer than a frame can hold
            assertTrue(appStopsReadingAfter(server, frame(0x50534590, 993, 2000, 0)));
            // a payload that passes the announced total
            assertTrue(appStopsReadingAfter(server, frame(0x50534E4D, 100, 50, 0)));
            // a negative total
            assertTrue(appStopsReadingAfter(server, frame(0x50534590, 10, -1, 0)));
        }
    }
}
