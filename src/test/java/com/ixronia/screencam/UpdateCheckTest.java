/*
 * Checks Home's app-update check against a local UpdateServer. serve() writes the server's URL
 * into the default shared preferences under UpdateServerUrl, so it must run before connectHome.
 * The @After method stops the last server started. The check shows its dialog from work off the
 * main thread, so dialogs are polled rather than read once. Later steps in one test depend on the
 * don't-show flag left by earlier ones.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import update.UpdateServer;

/** Job 13: Home's app update check against the update server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest extends DeviceTestBase {
    private UpdateServer server;

    private void serve(int versionCode) throws Exception {
        // Port 0 lets the system choose a free port, and url() then gives the address to store.
        server = new UpdateServer(0, "YOUR_PRODUCT_ID", versionCode, "2.0");
        server.start();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UpdateServerUrl", server.url("YOUR_PRODUCT_ID")).commit();
    }

    @After
    public void stopServer() {
        if (server != null)
            server.stop();
    }

    private AlertDialog updateDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest alert dialog stays recorded after it is dismissed, so only one that is still
        // showing counts.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    /** The check runs off the main thread: waits for the dialog it shows. */
    private AlertDialog awaitUpdateDialog() {
        assertTrue(AppHarness.waitFor(() -> updateDialog() != null, 3000));
        return updateDialog();
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndUpdateReachesTheDevice() throws Exception {
        serve(5);
        connectHome();
        AlertDialog dialog = awaitUpdateDialog();
        // The server's version code and name end up in TheApp's statics.
        assertEquals(5, TheApp.mPackageVersionCodeFromCloud);
        assertEquals("2.0", TheApp.mPackageVersionName);
        // The update button makes the app send a command containing CSAU to the device and closes
        // the dialog.
        dialog.findViewById(R.id.textViewClose3).performClick();
        assertTrue(waitForCommand("CSAU", 2000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void remindMeDontShowAgainAndNoNewerVersion() throws Exception {
        serve(5);
        ActivityController<HomeActivity> home = connectHome();
        // Remind me leaves the don't-show flag false, so the next connect offers the update again.
        awaitUpdateDialog().findViewById(R.id.textViewClose).performClick();   // remind me next time
        assertNull(updateDialog());
        assertFalse(TheApp.getDontShowAppWithUpdateNextTime());
        home.pause().stop().destroy();

        home = connectHome();
        awaitUpdateDialog().findViewById(R.id.textViewClose2).performClick();  // don't show this again
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.textViewCap).getVisibility());
        assertTrue(TheApp.getDontShowAppWithUpdateNextTime());
        home.pause().stop().destroy();

        ActivityController<HomeActivity> marked = connectHome();
        // With the flag set, the newer version is marked only by imageViewIcon4, and no dialog is
        // shown.
        assertTrue(AppHarness.waitFor(() -> marked.get().findViewById(R.id.imageViewIcon4).getVisibility() == View.VISIBLE, 3000));
        assertNull(updateDialog());
        home = marked;
        home.pause().stop().destroy();

        TheApp.setDontShowAppWithUpdateNextTime(false);
        server.stop();
        serve(1);   // the device's own version
        home = connectHome();
        // Waits until version 1 has been read, so the absence of a dialog and mark below comes
        // after the check and not before it.
        assertTrue(AppHarness.waitFor(() -> TheApp.mPackageVersionCodeFromCloud == 1, 3000));
        AppHarness.idle();
        assertNull(updateDialog());
        assertEquals(View.GONE, home.get().findViewById(R.id.imageViewIcon4).getVisibility());
        home.pause().stop().destroy();

        server.stop();
        // a server that takes the request and never answers: the main thread does not wait for it
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            PreferenceManager.getDefaultSharedPreferences(app).edit().putString("UpdateServerUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/").commit();
            Thread main = Thread.currentThread();
            AtomicReference<String> mainWhileAsked = new AtomicReference<>();
            Thread answerer = new Thread(() -> {
                try (Socket asked = silent.accept()) {
                    // After 300 ms the request is in progress, and the main thread's stack is
                    // captured at that moment.
                    Thread.sleep(300);
                    mainWhileAsked.set(Arrays.toString(main.getStackTrace()));
                } catch (Exception e) {
                    mainWhileAsked.set(e.toString());
                }
            });
            answerer.start();
            home = connectHome();
            answerer.join(5000);
            // If the check ran on the main thread, its method would be on that stack, and the
            // failure message prints the stack.
            assertFalse(mainWhileAsked.get(), mainWhileAsked.get().contains("checkLatestVersionOfAppFromCloud"));
            // Another 2.5 s with the silent server still brings no dialog and no mark.
            AppHarness.waitFor(() -> false, 2500);
            assertNull(updateDialog());
            assertEquals(View.GONE, home.get().findViewById(R.id.imageViewIcon4).getVisibility());
        }
    }
}
