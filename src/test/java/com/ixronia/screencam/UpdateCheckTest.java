package com.ixronia.screencam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.preference.PreferenceManager;
import android.view.View;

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
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    @Test
    public void aNewerVersionOffersTheUpdateAndUpdateReachesTheDevice() throws Exception {
        serve(5);
        connectHome();
        AlertDialog dialog = updateDialog();
        assertEquals(5, TheApp.mPackageVersionCodeFromCloud);
        assertEquals("2.0", TheApp.mPackageVersionName);
        dialog.findViewById(R.id.textViewClose3).performClick();
        assertTrue(waitForCommand("CSAU", 2000));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void remindMeDontShowAgainAndNoNewerVersion() throws Exception {
        serve(5);
        ActivityController<HomeActivity> home = connectHome();
        updateDialog().findViewById(R.id.textViewClose).performClick();   // remind me next time
        assertNull(updateDialog());
        assertFalse(TheApp.getDontShowAppWithUpdateNextTime());
        home.pause().stop().destroy();

        home = connectHome();
        updateDialog().findViewById(R.id.textViewClose2).performClick();  // don't show this again
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.textViewCap).getVisibility());
        assertTrue(TheApp.getDontShowAppWithUpdateNextTime());
        home.pause().stop().destroy();

        home = connectHome();
        assertNull(updateDialog());
        assertEquals(View.VISIBLE, home.get().findViewById(R.id.imageViewIcon4).getVisibility());
        home.pause().stop().destroy();

        TheApp.setDontShowAppWithUpdateNextTime(false);
        server.stop();
        serve(1);   // the device's own version
        home = connectHome();
        assertNull(updateDialog());
        assertEquals(View.GONE, home.get().findViewById(R.id.imageViewIcon4).getVisibility());
        home.pause().stop().destroy();

        server.stop();  // no answer
        home = connectHome();
        assertNull(updateDialog());
        assertEquals(View.GONE, home.get().findViewById(R.id.imageViewIcon4).getVisibility());
    }
}
