/*
 * Gives each connected-device test a new ScamDevice in a temporary folder and a freshly prepared
 * TheApp, plus helpers that follow the user's path from the launcher to Home. Every activity
 * passed through track is recorded in started, and the recorded activities that are still alive
 * are destroyed in reverse order after the device has stopped. Subclasses override configureDevice
 * to seed settings that must be in place before the device starts.
 */
package com.ixronia.screencam;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.ixronia.screencam.devicemanager.SelectActivity;
import com.ixronia.screencam.devicemanager.SelectConnectingActivity;

import device.ScamDevice;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the device stand-in on loopback and the app as its users do: launcher, the device's row,
 * connecting, Home.
 */
public abstract class DeviceTestBase {
    protected ScamDevice device;
    protected TheApp app;
    protected final List<ActivityController<?>> started = new ArrayList<>();

    @Before
    public void startDeviceAndApp() throws Exception {
        File folder = Files.createTempDirectory("scam").toFile();
        // The device listens on the app's own TCP listen port; 29700 is passed to it as its second
        // port.
        device = new ScamDevice(folder, TheApp.SCAM_TCP_LISTEN_PORT, 29700);
        // Runs before start, so the device's first sync already carries the seeded settings.
        configureDevice(device);
        device.start();
        app = AppHarness.start();
    }

    /** Lets a test set the device's state before it starts. */
    protected void configureDevice(ScamDevice device) {
    }

    @After
    public void stopDeviceAndApp() {
        // The device stops first, then the looper runs for 200 ms so the app can react to the lost
        // link before its screens are destroyed.
        device.stop();
        AppHarness.waitFor(() -> false, 200);
        // Later screens are destroyed before the ones that opened them, and screens a test already
        // destroyed are skipped.
        for (int i = started.size() - 1; i >= 0; i--) {
            ActivityController<?> c = started.get(i);
            if (!c.get().isDestroyed())
                c.pause().stop().destroy();
        }
    }

    protected <T extends Activity> ActivityController<T> track(ActivityController<T> controller) {
        started.add(controller);
        return controller;
    }

    /** Launcher: SelectActivity, waiting until discovery lists the device. */
    protected ActivityController<SelectActivity> launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SelectActivity> select = track(Robolectric.buildActivity(SelectActivity.class, launch).setup());
        ListView list = select.get().findViewById(R.id.listViewConnected);
        // The adapter may still be null at first, and discovery is asynchronous, so the row is
        // awaited for up to 8 s.
        assertTrue("device listed", AppHarness.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 8000));
        return select;
    }

    /** Taps the device's row and returns the connecting screen. */
    protected ActivityController<SelectConnectingActivity> tapDevice(ActivityController<SelectActivity> select) {
        ListView list = select.get().findViewById(R.id.listViewConnected);
        // Assumes the device to connect to is the first row.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // The select screen is paused and stopped, as Android would do when the connecting screen
        // covers it.
        select.pause().stop();
        // Asserts that the tap started SelectConnectingActivity and builds that screen from the
        // same intent.
        return track(AppHarness.followStartedActivity(SelectConnectingActivity.class));
    }

    protected boolean waitForStart(Class<?> activity, long timeoutMs) {
        return AppHarness.waitFor(() -> {
            // peek leaves the intent queued, so followStartedActivity can still take it
            // afterwards.
            Intent next = shadowOf(app).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(activity.getName());
        }, timeoutMs);
    }

    /** Launcher, tap, connect: Home as the app opens it. */
    protected ActivityController<HomeActivity> connectHome() {
        ActivityController<SelectConnectingActivity> connecting = tapDevice(launch());
        assertTrue("Home opened", waitForStart(HomeActivity.class, 8000));
        // the device's sync follows the connection at once
        AppHarness.waitFor(() -> String.valueOf(TheApp.mPackageVersionCode).equals(device.settings.get("41")), 2000);
        // Destroyed before Home is built, so only Home is live when the test continues.
        connecting.pause().stop().destroy();
        ActivityController<HomeActivity> home = track(AppHarness.followStartedActivity(HomeActivity.class));
        // Home is returned once the socket client reports a connection, or after 2 s at most.
        AppHarness.waitFor(() -> TheApp.mSocketClientService.isSocketConnected(), 2000);
        return home;
    }

    protected boolean waitForCommand(String command, long timeoutMs) {
        // Matches a command by its opening <CM> element, so any payload may follow it.
        return AppHarness.waitFor(() -> device.receivedCommands().stream().anyMatch(m -> m.startsWith("<CM>" + command + "</CM>")), timeoutMs);
    }
}
