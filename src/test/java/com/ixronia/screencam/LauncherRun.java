package com.ixronia.screencam;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.ixronia.screencam.devicemanager.SelectActivity;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start (README): Robolectric, as Android, launches the launcher activity with TheApp as
 * the Application and its two services bound; prints what SelectActivity shows once discovery has
 * had its time (-Dscreencam.wait=seconds, 6 by default) and writes target/screenshots/start.png.
 * Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherRun {

    @Test
    public void start() throws Exception {
        TheApp app = AppHarness.start();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SelectActivity> controller = Robolectric.buildActivity(SelectActivity.class, launch).setup();
        SelectActivity activity = controller.get();
        AppHarness.waitFor(() -> false, Long.getLong("screencam.wait", 6) * 1000);

        System.out.println("== " + activity.getClass().getSimpleName());
        System.out.println(((TextView) activity.findViewById(R.id.textViewCap2)).getText());
        ListView list = activity.findViewById(R.id.listViewConnected);
        System.out.println("devices found: " + list.getAdapter().getCount());
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            android.view.View row = list.getAdapter().getView(i, null, list);
            System.out.println("  " + ((TextView) row.findViewById(R.id.textViewCap)).getText().toString().trim()
                    + "  (" + TheApp.mCurrentWiFi + ")");
        }
        File png = AppHarness.screenshot(activity, "start");
        System.out.println("screenshot: " + png.getAbsolutePath());
        controller.pause().stop().destroy();
    }
}
