/*
 * Checks SelectConnectSuccessActivity and the two account screens under Robolectric. success()
 * writes TheApp's static selection (device, client password, current Wi-Fi) before it builds the
 * activity, and the screen shows those values. Each call overwrites the statics, so a second
 * success() in one test replaces the first one's state. Started activities are read from the
 * application's queue through getNextStartedActivity.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import com.ixronia.screencam.accountmanager.HelloActivity;
import com.ixronia.screencam.accountmanager.SignUpActivity;
import com.ixronia.screencam.devicemanager.SelectConnectSuccessActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Jobs 3 and 18: the connect-success screen and the account screens. */
@RunWith(RobolectricTestRunner.class)
public class OtherScreensTest {

    /**
     * An empty password lets Start open Home directly. A non-empty one makes Start ask for it in a
     * dialog first.
     */
    private ActivityController<SelectConnectSuccessActivity> success(String password) {
        AppHarness.start();
        IPAddress device = new IPAddress();
        device.ip = "127.0.0.1";
        device.ssid = "SCam-02";
        TheApp.mSelectedDevice = device;
        TheApp.mClientConnectPassword = password;
        // Read from the harness's connected Wi-Fi, so the second caption is expected to equal
        // AppHarness.WIFI.
        TheApp.mCurrentWiFi = TheApp.getConnectedWiFi();
        return Robolectric.buildActivity(SelectConnectSuccessActivity.class).setup();
    }

    @Test
    public void successShowsDeviceAndWiFiAndStartOpensHome() {
        ActivityController<SelectConnectSuccessActivity> c = success("");
        assertEquals("SCam-02", ((TextView) c.get().findViewById(R.id.textViewCap)).getText().toString());
        assertEquals(AppHarness.WIFI, ((TextView) c.get().findViewById(R.id.textViewCap2)).getText().toString());
        c.get().findViewById(R.id.buttonStart).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(AppHarness.app()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(c.get().isFinishing());
    }

    @Test
    public void startAsksForThePasswordAndChangeCloses() {
        ActivityController<SelectConnectSuccessActivity> c = success("pin42");
        c.get().findViewById(R.id.buttonStart).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText("nope");
        // A wrong password starts nothing and leaves the screen open.
        dialog.findViewById(R.id.textViewClose2).performClick();
        // getNextStartedActivity removes what it returns, so the later check after the right
        // password sees only the Home start.
        assertNull(shadowOf(AppHarness.app()).getNextStartedActivity());
        assertFalse(c.get().isFinishing());

        c.get().findViewById(R.id.buttonStart).performClick();
        dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.editTextPassword)).setText("pin42");
        dialog.findViewById(R.id.textViewClose2).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(AppHarness.app()).getNextStartedActivity().getComponent().getClassName());

        ActivityController<SelectConnectSuccessActivity> other = success("");
        // Change only finishes this screen and starts nothing.
        other.get().findViewById(R.id.buttonChange).performClick();
        assertTrue(other.get().isFinishing());
        assertNull(shadowOf(AppHarness.app()).getNextStartedActivity());
    }

    @Test
    public void accountScreensShowTheirLayouts() {
        AppHarness.start();
        // Each account screen's caption comes from its layout.
        assertEquals("Hello", ((TextView) Robolectric.buildActivity(HelloActivity.class).setup().get().findViewById(R.id.textViewCap)).getText().toString());
        assertEquals("Sign up", ((TextView) Robolectric.buildActivity(SignUpActivity.class).setup().get().findViewById(R.id.textViewCap)).getText().toString());
    }
}
