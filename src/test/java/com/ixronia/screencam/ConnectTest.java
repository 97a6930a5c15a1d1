/*
 * Drives discovery, connection, the password prompt, the connection timeout and link loss through
 * the screens a user sees, against devices on loopback. DeviceTestBase starts one device and the
 * app before each test and destroys the tracked activities afterwards. Results are read from the
 * device's settings map, TheApp's static fields, shown dialogs and the activities Robolectric
 * records as started. Several checks reach private fields by reflection, so renaming those fields
 * in the app breaks these tests.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.text.InputType;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.screencam.devicemanager.SelectActivity;
import com.ixronia.screencam.devicemanager.SelectConnectFailActivity;
import com.ixronia.screencam.devicemanager.SelectConnectingActivity;

import device.ScamDevice;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 1, 2 and 4: finding, connecting, the device's sync and its loss. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest extends DeviceTestBase {

    @Test
    public void selectActivityListsTheDeviceUnderThePhonesWiFi() throws Exception {
        // a second device on this machine, at its own loopback address
        ScamDevice second = new ScamDevice(Files.createTempDirectory("scam2").toFile(),
                InetAddress.getByName("127.0.0.2"), TheApp.SCAM_TCP_LISTEN_PORT, 29700);
        // Distinct names let each row be matched to its address below.
        second.name = "SCam-02";
        second.start();
        try {
            ActivityController<SelectActivity> select = launch();
            ListView list = select.get().findViewById(R.id.listViewConnected);
            // Discovery answers arrive asynchronously, so the list is polled for up to 8 s until
            // both devices are in it.
            assertTrue("both devices listed", AppHarness.waitFor(() -> list.getAdapter().getCount() == 2, 8000));
            Map<String, String> rows = new HashMap<>();
            for (int i = 0; i < 2; i++) {
                // Each row is built through the adapter; its second caption must show the phone's
                // Wi-Fi name from AppHarness, not the device's.
                View row = list.getAdapter().getView(i, null, list);
                assertEquals(AppHarness.WIFI, ((TextView) row.findViewById(R.id.textViewCap2)).getText().toString());
                Object result = list.getAdapter().getItem(i);
                // The adapter's item keeps its IPAddress in a private ipAddress field, read here
                // by reflection.
                Field address = result.getClass().getDeclaredField("ipAddress");
                address.setAccessible(true);
                // Keyed by the trimmed row caption, so a name shown with padding still matches.
                rows.put(((TextView) row.findViewById(R.id.textViewCap)).getText().toString().trim(), ((IPAddress) address.get(result)).ip);
            }
            assertEquals("127.0.0.1", rows.get(device.name));
            assertEquals("127.0.0.2", rows.get(second.name));
        } finally {
            // Stopped in finally so that a failed assertion does not leave the second device
            // listening into the next test.
            second.stop();
        }
    }

    /** The poll threads the given screen has started that are still running. */
    private static long pollThreads(SelectActivity screen) {
        // Inner-class threads carry their enclosing instance in this$0; a thread counts when that
        // instance is this screen. Threads without the field throw and are left out.
        return Thread.getAllStackTraces().keySet().stream().filter(t -> {
            try {
                Field outer = t.getClass().getDeclaredField("this$0");
                outer.setAccessible(true);
                return outer.get(t) == screen;
            } catch (ReflectiveOperationException e) {
                return false;
            }
        }).count();
    }

    @Test
    public void foundDevicesReachTheRowsOnTheUiThreadAndEachResumeKeepsOnePoll() throws Exception {
        // Built directly rather than through launch(), because launch runs the main looper, which
        // would deliver the row before the first check.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SelectActivity> select = track(Robolectric.buildActivity(SelectActivity.class, launch).setup());
        ListView list = select.get().findViewById(R.id.listViewConnected);
        long until = System.currentTimeMillis() + 8000;
        // Waits on the app's observable without running the main looper, until discovery has
        // stored an address.
        while (app.exObservable.ipAddress == null && System.currentTimeMillis() < until)
            Thread.sleep(20);
        // A further 200 ms would let an update from a background thread reach the adapter, if
        // there were one, before checking that the list is still empty.
        Thread.sleep(200);
        assertEquals("not before the UI thread runs", 0, list.getAdapter().getCount());
        // Running the main looper delivers the posted update, and the single row appears.
        AppHarness.idle();
        assertEquals(1, list.getAdapter().getCount());

        // left and back within a second: the earlier poll ends
        select.pause().resume();
        // A condition that is never true just runs the looper and the real clock for 3.5 s, enough
        // time for the earlier poll to end.
        AppHarness.waitFor(() -> false, 3500);
        // Exactly one poll thread tied to this screen must remain after the pause and resume.
        assertEquals(1, pollThreads(select.get()));
    }

    @Test
    public void tappingTheDeviceConnectsAndOpensHomeWithTheDevicesSettings() {
        // Seeded on the device before connecting, so the sync must carry them into TheApp. DDM 8
        // becomes MODE_AUTO_FACE_2, the escaped DMFS list becomes face centres 10, 120 and 250,
        // and D3 becomes a separator width of 12.
        device.settings.put("DDM", "8");
        device.settings.put("DMFS", "&lt;FaceCount&gt;3&lt;/FaceCount&gt;&lt;FCD1&gt;10&lt;/FCD1&gt;&lt;FCD2&gt;120&lt;/FCD2&gt;&lt;FCD3&gt;250&lt;/FCD3&gt;");
        device.settings.put("D3", "12.0");
        connectHome();
        assertEquals("127.0.0.1", TheApp.mSelectedDevice.ip);
        assertEquals(TheApp.DrawingMode.MODE_AUTO_FACE_2, TheApp.mCurrentDrawingMode);
        assertEquals(java.util.Arrays.asList(10, 120, 250), TheApp.mManualFaceCenterDegress);
        assertEquals(12.0f, TheApp.mSeperatorWidth, 0.0f);
        // -65536 is the ARGB int 0xFFFF0000, opaque red.
        assertEquals(-65536, TheApp.mSeperatorColor);
        // The projection URL uses the connected device's loopback address.
        assertEquals("rtsp://127.0.0.1:8554/cam", TheApp.mProjectRtspUrl);
    }

    @Test
    public void aClientPasswordIsAskedOnTheNextConnection() {
        // D1 on the device holds the client password, which the first sync hands to the app.
        device.settings.put("D1", "secret");
        connectHome();  // the first connection learns the password from the sync
        assertEquals("secret", TheApp.mClientConnectPassword);
        // Every screen from the first connection is destroyed, so the second launch starts as if
        // the user had left the app.
        for (ActivityController<?> c : started)
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();

        ActivityController<SelectConnectingActivity> connecting = tapDevice(launch());
        // The dialog comes up only after connection work off the main thread, so the looper is run
        // until it shows.
        assertTrue("password asked", AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 8000));
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText field = dialog.findViewById(R.id.editTextPassword);
        View eye = dialog.findViewById(R.id.imageViewIcon);
        eye.performClick();     // shown
        assertFalse(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        eye.performClick();     // masked again, and still a text field
        assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
        // Masking and unmasking must change only the transformation method; the input class stays
        // plain text.
        assertEquals(InputType.TYPE_CLASS_TEXT, field.getInputType() & InputType.TYPE_MASK_CLASS);
        eye.performClick();     // left shown
        // A wrong password, typed while the field is unmasked.
        field.setText("wrong");
        dialog.findViewById(R.id.textViewClose2).performClick();
        AppHarness.idle();
        // A wrong entry must neither finish the connecting screen nor start another activity.
        assertFalse(connecting.get().isFinishing());
        assertEquals(null, shadowOf(app).peekNextStartedActivity());

        // the dialog closed on the wrong entry; connecting again asks again
        connecting.pause().resume();
        // The new prompt must be a different dialog object from the first one.
        assertTrue(AppHarness.waitFor(() -> ShadowDialog.getLatestDialog() != dialog && ShadowDialog.getLatestDialog().isShowing(), 8000));
        Dialog second = ShadowDialog.getLatestDialog();
        ((EditText) second.findViewById(R.id.editTextPassword)).setText("secret");
        second.findViewById(R.id.textViewClose2).performClick();
        // The right password must lead to Home and finish the connecting screen.
        assertTrue(waitForStart(HomeActivity.class, 2000));
        assertTrue(connecting.get().isFinishing());
    }

    @Test
    public void anUnreachableDeviceOpensTheFailScreenAfterFiveSeconds() {
        ActivityController<SelectActivity> select = launch();
        // Stopped after it has been listed, so the row exists but the connection cannot be made.
        device.stop();
        ActivityController<SelectConnectingActivity> connecting = tapDevice(select);
        // Up to 7 s are allowed, leaving margin over the five seconds the test expects the app to
        // wait.
        assertTrue(AppHarness.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 7000));
        ActivityController<SelectConnectFailActivity> fail = track(AppHarness.followStartedActivity(SelectConnectFailActivity.class));
        // The fail screen's caption comes from TheApp.mSelectedDevice.ssid, so it must show the
        // tapped device's name.
        assertEquals(device.name, ((TextView) fail.get().findViewById(R.id.textViewCap)).getText().toString().trim());
        assertTrue(connecting.get().isFinishing());
    }

    @Test
    public void losingTheConnectionClosesHome() {
        ActivityController<HomeActivity> home = connectHome();
        // Closing the device's client sockets must be noticed by the app, which then finishes Home
        // and reports the socket as closed.
        device.disconnectClients();
        assertTrue(AppHarness.waitFor(() -> home.get().isFinishing(), 5000));
        assertFalse(TheApp.mSocketClientService.isSocketConnected());
    }
}
