/*
 * Checks the cold start. After AppHarness.start, both of TheApp's services must be bound, the
 * package's launcher intent must name SelectActivity, and that screen must show the Wi-Fi name the
 * harness gave the phone.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.ixronia.screencam.devicemanager.SelectActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherOpensSelectActivityWithWiFiAndBothServices() {
        TheApp app = AppHarness.start();
        assertNotNull(TheApp.mSocketClientService);
        assertNotNull(TheApp.mBTService);

        // Resolved from the manifest, so the test fails if the launcher entry moves to another
        // activity.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(SelectActivity.class.getName(), launch.getComponent().getClassName());
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class, launch).setup();
        TextView wifi = controller.get().findViewById(R.id.textViewCap2);
        assertEquals("Connected Wi-Fi: " + AppHarness.WIFI, wifi.getText().toString());
        // Torn down here because this test builds the activity directly, with no tracking list to
        // clean it up.
        controller.pause().stop().destroy();
    }
}
